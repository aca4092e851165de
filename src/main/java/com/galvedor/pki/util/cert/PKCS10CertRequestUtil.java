/*
 * Wraps a Bouncy Castle PKCS#10 certification request and builds new ones in two steps. The caller
 * first encodes a subject DN and public key into a DER CertificationRequestInfo. It signs those
 * bytes outside this class, for example with a token as main shows. It then passes the info bytes,
 * the signature and an algorithm name to generatePKCS10CertRequest, which assembles the three-part
 * request and returns it as Base64. For parsing, getInstance or a constructor wraps DER, Base64 or
 * an ASN.1 sequence into certReq, and the getters read the subject and public key from it.
 */
package com.galvedor.pki.util.cert;

import com.galvedor.pki.ncstoken.Westone0901NCSToken;
import com.galvedor.pki.util.CertTools;
import com.galvedor.pki.util.ECCrefPublicKey;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.PublicKey;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#10证书申请对象的生成、解析工具。
 **/
public class PKCS10CertRequestUtil {

	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * The wrapped request; every constructor sets it and every instance getter reads it.
	 */
	PKCS10CertificationRequest certReq;

	/**
	 * Returns an existing wrapper unchanged and wraps an ASN1Sequence through the size-checked
	 * constructor; anything else, null included, is rejected.
	 */
	public static PKCS10CertRequestUtil getInstance(Object obj) {
		if (obj instanceof PKCS10CertRequestUtil) {
			return (PKCS10CertRequestUtil) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new PKCS10CertRequestUtil((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("unknown object in factory");
	}

	/**
	 * 创建证书请求对象，传入的是DER或 Base64编码后的证书请求。
	 *
	 * @param pkcs10ReqBytes
	 *            证书请求DER或 Base64编码后字节
	 * @param derCoding
	 *            是否为DER格式，true则是，false则不是，是Base64格式
	 * @return 返回创建的证书请求对象
	 **/
	public static PKCS10CertRequestUtil getInstance(byte[] pkcs10ReqBytes,
			boolean derCoding) throws Exception {
		// When derCoding is false the bytes are treated as Base64 text and decoded first, so PEM
		// header and footer lines must already be removed, for example with
		// isPEMFormatCertRequest.
		if (derCoding) {
			return new PKCS10CertRequestUtil(pkcs10ReqBytes);
		} else {
			byte[] p10Bytes = Base64.decode(pkcs10ReqBytes);
			return new PKCS10CertRequestUtil(p10Bytes);
		}
	}

	public PKCS10CertRequestUtil(ASN1Sequence seq) {
		// A PKCS#10 request has exactly three parts (info, algorithm, signature), so any other
		// element count is refused before Bouncy Castle parses it.
		if (seq.size() == 3) {
			certReq = new PKCS10CertificationRequest(seq);
		} else {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1asequence wrong size for a PKCS10CertRequestUtil");
			throw new IllegalArgumentException(
					"sequence wrong size for a PKCS10CertRequestUtil");
		}
	}

	public PKCS10CertRequestUtil(PKCS10CertificationRequest obj) {
		certReq = obj;
	}

	/**
	 * 类的构造函数，传入的是DER编码后的证书请求。
	 *
	 * @param p10DerBytes
	 *            DER编码后的P10证书请求
	 * @throws IllegalArgumentException
	 *             输入的证书请求字节数组有错
	 **/
	public PKCS10CertRequestUtil(byte[] p10DerBytes) {
		try {
			// Any parse failure is logged and rethrown as IllegalArgumentException with the cause
			// message appended.
			certReq = new PKCS10CertificationRequest(p10DerBytes);
		} catch (Exception e) {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1a\u8f93\u5165\u7684\u8bc1\u4e66\u8bf7\u6c42\u5b57\u8282\u6570\u7ec4\u6709\u9519");
			throw new IllegalArgumentException("\u8f93\u5165\u7684\u8bc1\u4e66\u8bf7\u6c42\u5b57\u8282\u6570\u7ec4\u6709\u9519"
					+ e.getMessage());
		}

	}

	/**
	 * 用bc生成证书请求的证书请求信息部分。
	 *
	 * @param dn
	 *            证书持有者的dn
	 * @param publicKey
	 *            证书持有者的公钥，格式为Java的PublicKey类
	 * @return 证书请求信息的DER字节数组
	 **/
	public static byte[] generatePKCS10CertRequestInfo(String dn,
			PublicKey publicKey) {
		X509Name dnName = new X509Name(dn);
		// getEncoded on a Java PublicKey yields its X.509 SubjectPublicKeyInfo DER, which is read
		// back as a sequence to build the Bouncy Castle structure.
		byte[] bytes = publicKey.getEncoded();
		ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
		ASN1InputStream dIn = new ASN1InputStream(bIn);
		CertificationRequestInfo reqInfo = null;
		try {
			// Attributes are null, so the request carries no extensions or other attributes.
			reqInfo = new CertificationRequestInfo(dnName,
					new SubjectPublicKeyInfo(
							(ASN1Sequence) dIn.readObject()), null);
			// These exact DER bytes are what must be signed, and they must later reach
			// generatePKCS10CertRequest unchanged, or the signature will not match.
			return reqInfo.getEncoded();
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"\u6784\u9020\u8bc1\u4e66\u8bf7\u6c42\u4fe1\u606f\u5f02\u5e38" + e.getMessage());
		}
	}

	/**
	 * 如果是PEM格式p10，去除PEM头尾部；没有PEM头则原样返回。
	 * @param base64P10CertReq
	 *            编码后的P10证书请求
	 **/
	public static byte[] isPEMFormatCertRequest(byte[] base64P10CertReq)
			throws Exception {

		ByteArrayInputStream baIn = new ByteArrayInputStream(base64P10CertReq);

		String beginKey = "-----BEGIN NEW CERTIFICATE REQUEST-----";
		String endKey = "-----END NEW CERTIFICATE REQUEST-----";
		BufferedReader bufRdr = new BufferedReader(new InputStreamReader(baIn));
		// An empty input array is not ready, so the method returns null rather than the input.
		if (bufRdr.ready()) {
			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
			PrintStream opstr = new PrintStream(ostr);
			String temp;
			// Skips lines until one equals the begin marker exactly; if none does, the input is
			// returned unchanged, so plain Base64 passes through.
			while (((temp = bufRdr.readLine()) != null)
					&& !temp.equals(beginKey)) {
				;
			}
			if (temp == null) {
				return base64P10CertReq;
			}
			// Body lines are joined without line breaks, giving one continuous Base64 string ready
			// for decoding.
			while (((temp = bufRdr.readLine()) != null)
					&& !temp.equals(endKey)) {
				opstr.print(temp);
			}
			// A begin marker with no matching end marker is treated as malformed input.
			if (temp == null) {
				throw new IOException("Error in " + base64P10CertReq.toString()
						+ ", missing " + endKey + " boundary");
			}
			opstr.close();
			byte[] p10buf = ostr.toByteArray();

			ostr.close();
			return p10buf;
		} else
			return null;
	}

	/**
	 * 用bc生成Base64编码的证书请求。
	 *
	 * @param certReqInfoBytes
	 *            证书请求中的CertReqInfo字节
	 * @param signResultBytes
	 *            签名结果字节
	 * @param sigAlg
	 *            算法类型，支持MD5WithRSA、SHA1WithRSA、1.2.156.197.1.501、1.2.840.10045.4.1
	 * @return Base64编码的证书请求字节
	 **/
	public static byte[] generatePKCS10CertRequest(byte[] certReqInfoBytes,
			byte[] signResultBytes, String sigAlg) {
		CertificationRequestInfo reqInfo = null;
		AlgorithmIdentifier sigAlgId = null;
		DERBitString sigBits = null;
		ByteArrayInputStream bIn = new ByteArrayInputStream(certReqInfoBytes);
		ASN1InputStream dIn = new ASN1InputStream(bIn);
		try {
			// The info bytes are parsed again so they can be embedded as a structure; they must be
			// a DER SEQUENCE like the output of generatePKCS10CertRequestInfo.
			reqInfo = new CertificationRequestInfo(
					(ASN1Sequence) dIn.readObject());
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"\u6784\u9020\u8bc1\u4e66\u8bf7\u6c42\u4fe1\u606f\u5f02\u5e38" + e.getMessage());
		}
		// Matching ignores case, so "sha1withrsa" picks the same identifier, and any name not
		// listed is rejected. Every identifier is built without parameters.
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.197.1.501"));
		} else if (X509CertUtil.ID_SM2.equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier(X509CertUtil.ID_SM2));
		} else {
			throw new IllegalArgumentException("\u7b7e\u540d\u7b97\u6cd5\u53c2\u6570\u9519\u8bef\uff1a" + sigAlg);
		}
		// The signature bytes are wrapped as they are, with zero unused bits; they must already be
		// in the form the chosen algorithm expects.
		sigBits = new DERBitString(signResultBytes);

		// The elements are added in PKCS#10 order: request info, signature algorithm, signature.
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(reqInfo);
		v.add(sigAlgId);
		v.add(sigBits);

		DERSequence derSeq = new DERSequence(v);

		byte[] result = null;
		try {
			result = derSeq.getEncoded();
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"\u8bc1\u4e66\u8bf7\u6c42\u4fe1\u606f\u7f16\u7801\u5f02\u5e38" + e.getMessage());
		}

		// The result is Base64 text, not DER, so it must be read back with getInstance(bytes,
		// false), as main does.
		return Base64.encode(result);
	}

	/**
	 * 获取证书请求中的主题公钥信息，以DER字节格式返回。
	 **/
	public byte[] getPKCS10CertRequestPublicKeyByte() {
		try {
			// Returns the whole SubjectPublicKeyInfo DER, algorithm identifier included, not only
			// the key bits.
			SubjectPublicKeyInfo subInfo = certReq.getCertificationRequestInfo()
					.getSubjectPublicKeyInfo();
			return subInfo.getEncoded();
		} catch (IOException e) {
			logger.error("\u6784\u9020\u4e3b\u9898\u516c\u94a5\u4fe1\u606f\u5f02\u5e38");
			throw new IllegalArgumentException(
					"\u6784\u9020\u4e3b\u9898\u516c\u94a5\u4fe1\u606f\u5f02\u5e38" + e.getMessage());
		}
	}

	/**
	 * 获取证书请求中的公钥，以PublicKey格式返回。
	 **/
	public PublicKey getPKCS10CertRequestPublicKey() {
		try {
			// Turning the key into a PublicKey needs a registered provider that knows the key
			// algorithm; any failure becomes IllegalArgumentException.
			return certReq.getPublicKey();
		} catch (Exception e) {
			logger.error("\u89e3\u6790\u516c\u94a5\u5f02\u5e38");
			throw new IllegalArgumentException("\u89e3\u6790\u516c\u94a5\u5f02\u5e38" + e.getMessage());
		}
	}

	/**
	 * 获取证书请求中的主题项信息。
	 *
	 * @return 以X509Name格式返回证书主题项信息。
	 **/
	public X509Name getPKCS10CertRequestX509NameSubject() {
		return certReq.getCertificationRequestInfo().getSubject();
	}

	/**
	 * 获取证书请求中的主题项信息。
	 *
	 * @return 以字符串格式返回证书主题项信息。
	 **/
	public String getPKCS10CertRequestStringSubject() {
		X509Name subject = this.getPKCS10CertRequestX509NameSubject();
		return subject.toString();
	}

	/* 一个使用示例 */
	public static void main(String[] args) throws Exception {
		// The Bouncy Castle provider is installed first, because decoding the public key later
		// depends on it.
		CertTools.installBCProvider();
		Westone0901NCSToken myToken = new Westone0901NCSToken();
		
		PublicKey pubKey = myToken.exportPubKeyWithIndex("1.2.156.197.1.301",
				"0", 0);

		byte[] reqSource = PKCS10CertRequestUtil.generatePKCS10CertRequestInfo(
				"cn=test,c=cn", pubKey);
		
		// The token signs the DER info bytes as they are, and the same algorithm name is passed
		// on, so the request's algorithm matches the signature.
		byte[] signResult = myToken.signDataWithPriKey("1.2.156.197.1.501", "0",
				reqSource);
		
		byte[] reqResult = PKCS10CertRequestUtil.generatePKCS10CertRequest(
				reqSource, signResult, "1.2.156.197.1.501");


		FileOutputStream out = new FileOutputStream("c:/1.p10");
		out.write(reqResult);
		out.close();
		
		// false is passed because generatePKCS10CertRequest returned Base64.
		PKCS10CertRequestUtil p10 = PKCS10CertRequestUtil.getInstance(
				reqResult, false);
		p10.getPKCS10CertRequestPublicKeyByte();
		PublicKey pubKey2 =p10.getPKCS10CertRequestPublicKey();
		// This cast succeeds only when the request holds an EC public key.
		ECPublicKey ecp = (ECPublicKey)pubKey2;
		ECCrefPublicKey eccRefKey = new ECCrefPublicKey(ecp);
		eccRefKey.getPublicKey();
		
		
		String subject = p10.getPKCS10CertRequestStringSubject();
		System.out.println(subject);
	}
}
