/*
 * Builds PKCS#7 certificate bundles (p7b) from a user certificate and an optional CA chain, and
 * reads certificates, CRLs and the signing certificate back out of DER-encoded PKCS#7 data.
 * Reading goes through an instance: one of the getInstance factories or constructors wraps a
 * PKCS7SignedData in p7Data, and every accessor reads from that field. Writing is static: both
 * generatePKCS7Certificate overloads go through convertCertX5092PKCS7Format, which assembles the
 * ASN.1 structure by hand and returns its DER bytes.
 */
package com.galvedor.pki.util.cert;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.PKCS7SignedData;

/**
 * <b> 功能:通过输入的字节流获取p7b证书链 </b> 
 * 
 */  

public class PKCS7CertUtil { 
    
    protected static Logger logger = Logger.getLogger(PKCS7CertUtil.class);
    
    /**
     * Set only by the constructors and never reassigned; the byte constructor throws rather than
     * leaving it null.
     */
    PKCS7SignedData p7Data = null;

    /**
     * Returns the argument itself if it is already a PKCS7CertUtil and wraps a PKCS7SignedData;
     * anything else, including null (instanceof is false), ends in IllegalArgumentException.
     */
    public static PKCS7CertUtil getInstance(Object obj) {
        if (obj instanceof PKCS7CertUtil)
            return (PKCS7CertUtil) obj;
        if (obj instanceof PKCS7SignedData) 
            return new PKCS7CertUtil((PKCS7SignedData)obj);

        throw new IllegalArgumentException("unknown object in factory");
    }

    /**
     * @param p7DerBytes 输入字节流信息
     */
    public static PKCS7CertUtil getInstance(byte[] p7DerBytes) {
        return new PKCS7CertUtil(p7DerBytes);
    }
    
    /**
     * Constructor 
     * 
     * @param obj PKCS7签名数据
     */
    public PKCS7CertUtil (PKCS7SignedData obj) {
       this.p7Data = obj;
    }
    /**
     * Constructor 
     * 
     * @param p7DerBytes 输入字节流信息
     */
    public PKCS7CertUtil (byte[] p7DerBytes) {
        try {

            // Parsing below names the "BC" provider, so the provider has to be registered first.
            CertSignUtil.installBCProvider();

            this.p7Data = new PKCS7SignedData(p7DerBytes,"BC");
        }  
        catch (Exception e) {
            logger.error("构造函数异常：字节输入流错误");
            // Every parse or provider failure comes out as IllegalArgumentException with the
            // cause's message appended, so callers only need to catch that one type.
            throw new IllegalArgumentException("字节输入流错误" + e.getMessage());
        }
    }

    /**
     * 生成P7B格式的证书
     * @param userCert 用户证书
     * @param caCertChain 根证书(或是证书链)
     * @return 输入的byte[]为p7b的证书链
     */
    private static byte[] convertCertX5092PKCS7Format (Certificate userCert,Certificate[] caCertChain) {
        // Produces ContentInfo { signedData OID, [0] SignedData } with version 1, an empty
        // digest-algorithm set, content type data with no content, the certificates, and one
        // SignerInfo naming the user certificate.
        try  {
            ASN1EncodableVector v = new ASN1EncodableVector();
            // The digest-algorithm set is built from this empty vector. A new vector is started
            // below for the certificates, so they do not go into it.
            DERSet algos = new DERSet(v);

            DERSequence contentinfo = new DERSequence(new DERObjectIdentifier(PKCSObjectIdentifiers.data.getId()));

            Certificate[] p7Certs = null;
            // The CA certificates keep their order and the user certificate goes last; with a
            // 2-certificate chain the array has 3 slots, indices 0 and 1 hold the CA certificates
            // and index 2 holds the user certificate.
            if (caCertChain != null) {
                p7Certs = new Certificate[caCertChain.length + 1];
                p7Certs[caCertChain.length] = userCert;
                for (int i = 0; i < caCertChain.length; i++) {
                    p7Certs[i] = caCertChain[i];
                }
            }
            else {
                p7Certs = new Certificate[1];
                p7Certs[0] = userCert;
            }
            v = new ASN1EncodableVector();
            for (int i = 0; i < p7Certs.length; i++) {
                // Each certificate must be an X509Certificate. Otherwise the cast throws, and the
                // catch below rethrows it.
                ASN1InputStream tempstream = new ASN1InputStream(new java.io.ByteArrayInputStream(((X509Certificate) p7Certs[i]).getEncoded()));
                v.add(tempstream.readObject());
            }
            DERSet dercertificates = new DERSet(v);

            // The SignerInfo identifies its signer by the user certificate's issuer name and
            // serial number, both read through X509CertUtil.
            IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(X509CertUtil.getInstance(userCert).getIssuerX509Name(),X509CertUtil.getInstance(userCert).getCertSerialNumber());

            // This one empty set is passed as both the authenticated and the unauthenticated
            // attributes.
            ASN1Set asnSet = new DERSet();


            // The SignerInfo declares SHA-1 as the digest and rsaEncryption as the signature
            // algorithm, and its signature is an empty octet string.
            SignerInfo signerInfo = new SignerInfo(new DERInteger(1),issuerAndSerialNumber,
                                            new AlgorithmIdentifier(new DERObjectIdentifier(OIWObjectIdentifiers.idSHA1.getId())),
                                            asnSet,
                                            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                                            new DEROctetString("".getBytes()),
                                            asnSet);
            ASN1EncodableVector body = new ASN1EncodableVector();
            body.add(new DERInteger(1));
            body.add(algos);
            body.add(contentinfo);
            // The certificates go under implicit tag [0], as the SignedData certificates field.
            body.add(new DERTaggedObject(false,0,dercertificates));
            body.add(new DERSet(signerInfo));
            ASN1EncodableVector whole = new ASN1EncodableVector();
            whole.add(new DERObjectIdentifier(PKCSObjectIdentifiers.signedData.getId()));
            // The one-argument-tag DERTaggedObject constructor tags explicitly, wrapping the
            // SignedData sequence as the ContentInfo content [0].
            whole.add(new DERTaggedObject(0,new DERSequence(body)));

            java.io.ByteArrayOutputStream bOut = new java.io.ByteArrayOutputStream();
            DEROutputStream dout = new DEROutputStream(bOut);
            dout.writeObject(new DERSequence(whole));
            dout.close();
            
            return bOut.toByteArray();
        }
        catch (Exception e) {
            // Only the message survives; the original exception type and stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }

    }
    /**
     * 生成带CA链的P7b证书
     * @param userX509Cert 用户证书
     * @param caCertChain CA证书链
     * @return p7b格式的证书
     */
    public static byte[] generatePKCS7Certificate(Certificate userX509Cert,Certificate[] caCertChain) {
        return PKCS7CertUtil.convertCertX5092PKCS7Format(userX509Cert, caCertChain);
        
    }
    /**
     * 生成不带CA链的P7b证书
     * @param userX509Cert 用户证书
     * @return p7b格式的证书
     */
    public static byte[] generatePKCS7Certificate(Certificate userX509Cert) {
        
        // With a null chain the bundle holds just the user certificate.
        return PKCS7CertUtil.convertCertX5092PKCS7Format(userX509Cert, null);
    }
    /**
     * 获取全部证书
     */
    public Certificate[] getAllCertificates() {
        return this.p7Data.getCertificates();
    }
    /**
     * 根据证书序列号获取证书信息
     * @param sn 证书序列号
     * @return 匹配的证书,未找到时返回null
     */
    public Certificate getCertificateBySerialNumber(BigInteger sn) {
        Certificate[] allCerts = this.getAllCertificates();
        for (int i = 0; i < allCerts.length; i++) {
            // Each certificate is cast to X509Certificate, and the first whose serial equals sn is
            // returned.
            if (((X509Certificate) allCerts[i]).getSerialNumber().equals(sn)) {
                return allCerts[i];
            }
        }   
        return null;
    }
    /**
     * 获取CRL列表
     */
    public Collection getAllCrls() {
        return this.p7Data.getCRLs();
    }
    /**
     * 获得签名证书信息
     * @return 签名证书信息
     */
    public X509Certificate getSigningCertificate() {
        return this.p7Data.getSigningCertificate();
    }
    
    /**
     * @param index 输入的索引值,表示需要获得P7b中第index个证书
     * @return 证书的编码,编码失败时返回null
     */
    public byte[] getCertificateFromPKCS7Certificate(int index) {
        Certificate[] certs = this.p7Data.getCertificates();
        // An index equal to or above the count is rejected; for example, with 3 certificates,
        // index 3 throws.
        if(index >= certs.length)
            throw new RuntimeException("输入的索引值无效,不能大于证书链的长度");  
		try {
			return certs[index].getEncoded();
		} catch (CertificateEncodingException e) {
			// After an encoding failure the stack trace is printed and null is returned instead of
			// an exception.
			e.printStackTrace();
		}
		return null;
        
    }

    /**
     * Manual check: reads a p7b file into a buffer sized by available(), parses it, and prints the
     * first certificate's issuer, subject, serial and start date.
     */
    public static void main(String[] args)throws Exception {
    	FileInputStream file = new FileInputStream("c:/raAdmin.p7b");
		byte[] certBytes = new byte[file.available()];  
		// 读取证书字节流  
		file.read(certBytes);  
		// 关闭文件输入流  
		file.close();
		
		PKCS7CertUtil cert = PKCS7CertUtil.getInstance(certBytes);
		Certificate[] certs = cert.getAllCertificates();
		X509CertUtil x509Cert = X509CertUtil.getInstance(certs[0].getEncoded());
		System.out.println(x509Cert.getIssuerStringName());
		System.out.println(x509Cert.getSubjectStringName());
		System.out.println(x509Cert.getCertSerialNumberString());
		System.out.println(x509Cert.getCertStartDate().toString());
		cert.getSigningCertificate();
    }
    

}
