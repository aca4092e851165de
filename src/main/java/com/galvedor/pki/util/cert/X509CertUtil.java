/*
 * Wraps one X.509 certificate so its fields can be read, and provides static helpers that build,
 * assemble, convert and check certificates with Bouncy Castle ASN.1 classes. Issuing a certificate
 * takes two steps. First, a generate...StructureInformation method turns a PKCS#10 request, or a
 * subject DN and a public key, into DER to-be-signed bytes, passing through one of the two base
 * methods and then generateTBSCertificateStructureBytes. Second, generateX509Certificate wraps
 * those bytes with a signature that is produced outside this class. Each step maps the sigAlg name
 * to an algorithm identifier on its own, so the same name is meant to be given to both. Instance
 * methods all read the x509Cert field, which a constructor, getInstance or setX509Cert fills.
 */
package com.galvedor.pki.util.cert;

import com.galvedor.pki.util.CertTools;
import com.galvedor.pki.util.ECCrefPublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class X509CertUtil {
	/**
	 * Shared by all instances and by the static helpers; only the stream constructor and verify
	 * write to it.
	 */
	protected static Logger logger = Logger.getLogger(X509CertUtil.class);

	/**
	 * 支持国密算法sm2
	 */
	public static final String ID_SM2 = "1.2.840.10045.4.1";

	/**
	 * Bouncy Castle密钥算法名称sm2_sign_sm2
	 */
	public static final String BC_SIGNALG_SM2 = "EC";

	/**
	 * Every instance getter dereferences this field, so a wrapper built around null throws
	 * NullPointerException on first use. setX509Cert replaces the reference without copying the
	 * certificate.
	 */
	X509Certificate x509Cert;

	/**
	 * 返回公用证书
	 * 
	 * @return Returns the x509Cert.
	 */
	public X509Certificate getX509Cert() {
		return x509Cert;
	}

	/**
	 * 实例化证书
	 * 
	 * @param x509Cert The x509Cert to set.
	 */
	public void setX509Cert(X509Certificate x509Cert) {
		this.x509Cert = x509Cert;
	}

	/**
	 * 根据证书实例化证书结构转换类
	 * 
	 * @param obj 输入Certificate或X509Certificate
	 * @return 转换完毕的证书
	 * @throws IllegalArgumentException
	 */
	public static X509CertUtil getInstance(Object obj) {
		// An existing wrapper comes back as the same object, not a new one. Any other type,
		// including null (instanceof is false for null), ends in IllegalArgumentException.
		if (obj instanceof X509CertUtil) {
			return (X509CertUtil) obj;
		} else if (obj instanceof Certificate) {
			// Every X509Certificate is also a Certificate, so X.509 input is handled by this
			// branch. A Certificate of any other kind fails the cast with ClassCastException.
			return new X509CertUtil((X509Certificate) obj);
		} else if (obj instanceof X509Certificate) {
			return new X509CertUtil((X509Certificate) obj);
		} else {
			throw new IllegalArgumentException("unknown object in factory");
		}
	}

	/**
	 * 根据字节数组获得X509证书
	 * 
	 * @param x509CertBytes 字节的证书输入流
	 * @return 实例化完毕的X509CertUtil
	 */
	public static X509CertUtil getInstance(byte[] x509CertBytes) {
		// A null array throws NullPointerException here. Malformed bytes surface as
		// IllegalArgumentException from the stream constructor.
		ByteArrayInputStream bis = new ByteArrayInputStream(x509CertBytes);
		return new X509CertUtil(bis);
	}

	/**
	 * Reads one certificate from the stream's current position using the default X.509 factory.
	 * The stream is not closed here, so closing it stays the caller's job.
	 */
	public X509CertUtil(InputStream inStream) {
		Certificate cert = null;

		try {
			// 1. 取得证书工厂,根据证书类型获得实例
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = cf.generateCertificate(inStream);
		} catch (CertificateException e) {
			logger.error("构造函数异常：证书工厂处理字节输入流错误");
			// Parse failures are rethrown unchecked with the factory message appended, so callers
			// never see a checked exception from this constructor.
			throw new IllegalArgumentException("证书工厂处理字节输入流错误" + e.getMessage());
		}
		// The cast relies on the X.509 factory returning an X509Certificate.
		this.x509Cert = (X509Certificate) cert;
	}

	public X509CertUtil(X509Certificate obj) {
		x509Cert = obj;
	}

	/**
	 * 获取当前证书的签发者名称
	 * 
	 * @return 签发者的名称，字符串
	 */
	public String getIssuerStringName() {
		Principal name = x509Cert.getIssuerDN();
		return name.getName();
	}

	/**
	 * 获得X500Principal类型的证书持有者的签发者名称
	 * 
	 * @return X500Principal类型的签发者名称
	 */
	public X500Principal getIssuerX500PrincipalName() {
		return x509Cert.getIssuerX500Principal();
	}

	/**
	 * 获取X509Name类型的签发者名称
	 * 
	 * @return X509Name之类型的签发者名称
	 */
	public X509Name getIssuerX509Name() {
		// Parsed from the issuer DN string with the X509Name reverse flag set, whereas
		// getSubjectX509Name parses its string without that flag.
		return new X509Name(true, getIssuerStringName());
	}

	/**
	 * 获得String类型的主体名称
	 * 
	 * @return 主体名称字符串
	 */
	public String getSubjectStringName() {
		Principal name = x509Cert.getSubjectDN();
		return name.getName();
	}

	/**
	 * 获取X500Principal类型的证书持有者的主体名称
	 * 
	 * @return X500Principal类型的主体名称
	 */

	public X500Principal getSubjectX500PrincipalName() {
		return x509Cert.getSubjectX500Principal();
	}

	/**
	 * 获取X509Name类型的主体名称
	 * 
	 * @return X509Name类型的主体名称
	 */
	public X509Name getSubjectX509Name() {
		return new X509Name(getSubjectStringName());
	}

	/**
	 * 获取证书序列号（大数）
	 * 
	 * @return BigInteger类型的证书序列号
	 */
	public BigInteger getCertSerialNumber() {
		return x509Cert.getSerialNumber();
	}

	/**
	 * 返回十六进制的抬头形式的证书序列号
	 * 
	 * @return Hex编码的证书序列号字符串
	 */
	public String getCertSerialNumberString() {
		// Hex digits are lowercase with no leading zeros or padding: a serial of 255 gives "ff",
		// and 4096 gives "1000".
		return getCertSerialNumber().toString(16);
	}

	/**
	 * 获取证书开始生效时间
	 * 
	 * @return Date类证书开始生效时间
	 */
	public Date getCertStartDate() {
		return x509Cert.getNotBefore();
	}

	/**
	 * 获取当前证先失效时间
	 * 
	 * @return Date类的失效时间
	 */
	public Date getCertEndDate() {
		return x509Cert.getNotAfter();
	}

	/**
	 * 获取证书公钥
	 * 
	 * @return 证书中对应的公钥
	 */
	public PublicKey getCertPublicKey() {
		return x509Cert.getPublicKey();
	}

	/**
	 * 输出TBSCertificateStructure结构的字节串
	 * 
	 * @param version 证书版本
	 * @param serialNumber 证书序列号
	 * @param signature 证书签名算法信息对（算法id和算法参数值）
	 * @param issuer 证书签发者X509Name类型的主体名称信息
	 * @param startDate 证书开始生效时间
	 * @param endDate 证书失效时间
	 * @param subject 证书主体X509Name类型的主体名称信息
	 * @param subjectPublicKeyInfo 证书主体公钥信息
	 * @param issuerUniqueId 证书签发者唯一标识符
	 * @param subjectUniqueId 证书主体唯一标识符
	 * @param extensions 证书扩展信息
	 * @return DER格式的证书主体部分字节数组
	 */
	public static byte[] generateTBSCertificateStructureBytes(DERInteger version, DERInteger serialNumber,
			AlgorithmIdentifier signature, X509Name issuer, Time startDate, Time endDate, X509Name subject,
			SubjectPublicKeyInfo subjectPublicKeyInfo, DERBitString issuerUniqueId, DERBitString subjectUniqueId,
			X509Extensions extensions) {
		// The optional fields become context-tagged objects numbered 0 to 3 so they can be told
		// apart inside the sequence. A null argument leaves its tagged object null.
		DERTaggedObject obj0 = null;
		DERTaggedObject obj1 = null;
		DERTaggedObject obj2 = null;
		DERTaggedObject obj3 = null;

		if (version != null)
			obj0 = new DERTaggedObject(0, version);

		if (issuerUniqueId != null)
			obj1 = new DERTaggedObject(1, issuerUniqueId);

		if (subjectUniqueId != null)
			obj2 = new DERTaggedObject(2, subjectUniqueId);

		if (extensions != null)
			obj3 = new DERTaggedObject(3, extensions);

		ASN1EncodableVector v = new ASN1EncodableVector();

		// The version is written only when it is given; a null version leaves out the tag 0 field.
		if (obj0 != null)
			v.add(obj0);

		// From here the fields follow the fixed TBSCertificate order: serial, signature algorithm,
		// issuer, validity, subject, public key info. Reordering these adds would produce bytes
		// that no longer parse as a certificate body.
		v.add(serialNumber);

		// 证书签名
		v.add(signature);

		// 签发者
		v.add(X509NameUtil.reverseDN(issuer));

		// 有效期
		ASN1EncodableVector validity = new ASN1EncodableVector();
		// Validity is an inner sequence of exactly two times, start time first.
		validity.add(startDate);
		validity.add(endDate);
		v.add(new DERSequence(validity));

		// 主体
		v.add(X509NameUtil.reverseDN(subject));

		// 主体公钥信息
		v.add(subjectPublicKeyInfo);

		// 唯一标识符本身不写入，仅在三者齐全时写入扩展
		if (obj1 != null && obj2 != null && obj3 != null)
			v.add(obj3);

		ASN1Sequence seq = new DERSequence(v);
		new TBSCertificateStructure(seq);

		try {
			// Returns the DER encoding of the assembled sequence; only an IOException from
			// encoding is turned into IllegalArgumentException.
			return seq.getEncoded();
		} catch (IOException e) {
			throw new IllegalArgumentException("证书结构编码错误" + e.getMessage());
		}
	}

	/**
	 * 输出证书主体字节串，用于签名 *
	 * 
	 * @param certSerialNumber 证书序列号
	 * @param pkcs10Base64CertRequest 证书请求文件字节数组
	 * @param keyUsage 证书密钥用法
	 * @param extendKeyUsage 证书扩展密钥用法或者说 增强形私钥用法
	 * @param notBefore 证书开始生效时间，证书的签发时间
	 * @param notAfter 证书失效时间，证书失效时间 *
	 * @return TBSCertificateStructure结构的字节串
	 * @throws Exception
	 */
	public static byte[] generateX509CertificateStructureInformation(BigInteger certSerialNumber,
			byte[] pkcs10Base64CertRequest, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter,
			String domainUserName, String crlDistributePointDN, Hashtable otherCertExtend, Certificate caCert,
			boolean isCA, String sigAlg) throws Exception {
		X509Name certRequestSubject = null;
		PublicKey certRequestPublicKey = null;

		// The result of isPEMFormatCertRequest is Base64-decoded, so that helper has to return
		// Base64 text rather than DER.
		byte[] pkcs10DerCertReq = Base64.decode(PKCS10CertRequestUtil
				.isPEMFormatCertRequest(pkcs10Base64CertRequest)); // byte[] 转为Der编码后的byte[]
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(pkcs10DerCertReq);

		// The request's own signature algorithm OID, not the sigAlg argument, decides how the
		// public key is read.
		String signOid = p10CertReq.getSignatureAlgorithm().getObjectId().getId();

		// For the two listed OIDs the key is read through PKCS10CertRequestUtil and rewrapped by
		// ECCrefPublicKey. Any other OID uses the key that Bouncy Castle decodes from the request.
		if (("1.2.156.197.1.501").equalsIgnoreCase(signOid) || ID_SM2.equalsIgnoreCase(signOid)) {
			PKCS10CertRequestUtil p10 = PKCS10CertRequestUtil.getInstance(pkcs10Base64CertRequest, false);
			certRequestPublicKey = p10.getPKCS10CertRequestPublicKey();
			ECCrefPublicKey ecpub = new ECCrefPublicKey(certRequestPublicKey);
			certRequestPublicKey = ecpub.getPublicKey();
		} else {
			certRequestPublicKey = p10CertReq.getPublicKey();
		}

		// The subject comes from the request and is passed on as a string, which the base method
		// parses again into an X509Name.
		CertificationRequestInfo reqInfo = p10CertReq.getCertificationRequestInfo();
		certRequestSubject = reqInfo.getSubject();

		return generateX509CertificateStructureInformationBase(certSerialNumber, certRequestSubject.toString(),
				certRequestPublicKey, keyUsage, extendKeyUsage, notBefore, notAfter, domainUserName,
				crlDistributePointDN, otherCertExtend, caCert, isCA, sigAlg);
	}

	/**
	 * 输出CA证书字节串
	 * 
	 * @param certSerialNumber 证书序列号
	 * @param dn 主体DN
	 * @param pubKey 证书公钥
	 * @param keyUsage 证书密钥用法扩展
	 * @param extendKeyUsage 证书扩展密钥用法扩展
	 * @param notBefore 证书生效时间
	 * @param notAfter 证书失效时间
	 * @return CA证书结构的字节串
	 * @throws Exception
	 */
	public static byte[] generateCAX509CertificateStructureInformation(BigInteger certSerialNumber, String dn,
			PublicKey pubKey, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter, String sigAlg)
			throws Exception {
		// Delegates with no extra extensions. The CA base builds a self-issued structure whose
		// issuer is dn itself.
		return generateCAX509CertificateStructureInformationBase(certSerialNumber, dn, pubKey, keyUsage, extendKeyUsage,
				notBefore, notAfter, null, sigAlg);
	}

	/**
	 * 输出CA证书字节串
	 * 
	 * @param certSerialNumber 证书序列号
	 * @param pkcs10Base64CertRequest 证书请求信息包字节数组
	 * @param keyUsage 证书密钥用法扩展
	 * @param extendKeyUsage 证书扩展密钥用法扩展
	 * @param notBefore 证书生效时间
	 * @param notAfter 证书失效时间
	 * @return CA证书结构的字节串
	 * @throws Exception
	 */
	public static byte[] generateCAX509CertificateStructureInformation(BigInteger certSerialNumber,
			byte[] pkcs10Base64CertRequest, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter,
			String sigAlg) throws Exception {
		byte[] pkcs10DerCertReq = Base64.decode(PKCS10CertRequestUtil
				.isPEMFormatCertRequest(pkcs10Base64CertRequest)); // byte[] 转为Der编码后的byte[]
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(pkcs10DerCertReq);
		// The key always comes from Bouncy Castle's decoding of the request, with no branch on the
		// request's signature algorithm.
		PublicKey certRequestPublicKey = p10CertReq.getPublicKey();
		CertificationRequestInfo reqInfo = p10CertReq.getCertificationRequestInfo();
		X509Name certRequestSubject = reqInfo.getSubject();

		return generateCAX509CertificateStructureInformationBase(certSerialNumber, certRequestSubject.toString(),
				certRequestPublicKey, keyUsage, extendKeyUsage, notBefore, notAfter, null, sigAlg);
	}

	/**
	 * 输出证书主体字节串，用于签名 *
	 * 
	 * @param certSerialNumber 证书序列号
	 * @param subjectDN 主体DN
	 * @param pkcs10Base64CertRequest 证书请求信息包字节数组
	 * @param keyUsage 证书密钥用法
	 * @param extendKeyUsage 证书扩展密钥用法或者说 增强形私钥用法
	 * @param notBefore 证书开始生效时间， 证书的签发时间
	 * @param notAfter 证书失效时间，证书失效时间
	 * @param domainUserName 域主体名
	 * @param crlDistributePointDN 吊销列表点DN地址
	 * @param otherCertExtend 其它证书扩展
	 * @param caCert 父证书
	 * @param isCA 是否CA证书标记
	 * @throws Exception
	 * @return TBSCertificateStructure结构字节数组
	 */
	public static byte[] generateX509CertificateStructureInformation(BigInteger certSerialNumber, String subjectDN,
			byte[] pkcs10Base64CertRequest, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter,
			String domainUserName, String crlDistributePointDN, Hashtable otherCertExtend, Certificate caCert,
			boolean isCA, String sigAlg) throws Exception {
		byte[] pkcs10DerCertReq = Base64.decode(PKCS10CertRequestUtil
				.isPEMFormatCertRequest(pkcs10Base64CertRequest)); // byte[] 转为Der编码后的byte[]
		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest(pkcs10DerCertReq);
		// The subjectDN argument is used instead of the request's own subject; only the public key
		// is taken from the request.
		PublicKey certRequestPublicKey = p10CertReq.getPublicKey();

		return generateX509CertificateStructureInformationBase(certSerialNumber, subjectDN, certRequestPublicKey,
				keyUsage, extendKeyUsage, notBefore, notAfter, domainUserName, crlDistributePointDN, otherCertExtend,
				caCert, isCA, sigAlg);
	}

	/**
	 * Builds the to-be-signed bytes for a certificate issued by caCert. It collects each extension
	 * into a Hashtable keyed by OID string, encodes them all as non-critical, maps sigAlg to an
	 * identifier and hands everything to generateTBSCertificateStructureBytes. caCert has to be an
	 * X.509 certificate; null fails in getInstance with IllegalArgumentException before the key
	 * identifiers are built.
	 */
	public static byte[] generateX509CertificateStructureInformationBase(BigInteger certSerialNumber, String subjectDN,
			PublicKey userCertPublicKey, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter,
			String domainUserName, String crlDistributePointDN, Hashtable otherCertExtend, Certificate caCert,
			boolean isCA, String sigAlg) throws Exception {
		// The value 2 is the zero-based encoding of X.509 version 3, the version that allows
		// extensions.
		DERInteger version = new DERInteger(2);
		X509Name certRequestSubject = new X509Name(subjectDN);
		// A later put with the same OID replaces the earlier entry, so a key in otherCertExtend
		// can override a built-in extension.
		Hashtable extensions = new Hashtable();

		// 基本限制
		BasicConstraints bc = new BasicConstraints(isCA);
		// Basic constraints are always present; isCA sets only the CA flag, with no path length
		// limit.
		extensions.put(X509Extensions.BasicConstraints.getId(), bc);

		// 密钥用法限制
		if (keyUsage != 0) {
			// The key usage bits are passed through as an int, so only the low 32 bits of the long
			// reach the extension. A value of zero leaves the extension out.
			X509KeyUsage kUsage = new X509KeyUsage((int) keyUsage);
			extensions.put(X509Extensions.KeyUsage.getId(), kUsage);
		}

		// CA证书发布机构名称
		X509CertUtil ca509Cert = X509CertUtil.getInstance(caCert);
		GeneralNames ganames = new GeneralNames(new GeneralName(GeneralName.rfc822Name, ca509Cert.getSubjectStringName()));
		// The authority key identifier is derived from the issuing CA's public key, read back from
		// its encoding as a SubjectPublicKeyInfo sequence.
		SubjectPublicKeyInfo apki = new SubjectPublicKeyInfo(
				(ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(caCert.getPublicKey().getEncoded()))
						.readObject());
		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(apki);
		extensions.put(X509Extensions.AuthorityKeyIdentifier.getId(), aki);

		// The subject key identifier is derived the same way from the new certificate's key. spki
		// is also written as the certificate's public key info.
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(
				new ByteArrayInputStream(userCertPublicKey.getEncoded())).readObject());
		SubjectKeyIdentifier ski = new SubjectKeyIdentifier(spki);
		extensions.put(X509Extensions.SubjectKeyIdentifier.getId(), ski);

		// 证书以及被申请者扩展
		Vector extendKeyUsageV = new Vector();
		// 是否服务端认证
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_serverAuth) != 0) {
			// Each purpose bit is tested on its own, so several purposes can be set together and
			// each one adds its own KeyPurposeId.
			extendKeyUsageV.add(KeyPurposeId.id_kp_serverAuth);
		}
		// 是否客户端认证
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_clientAuth) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_clientAuth);
		}
		// 是否代码签名
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_codeSigning) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_codeSigning);
		}
		// 是否电子邮件
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_emailProtection) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_emailProtection);
		}
		// 是否标识个人-终点系统
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecEndSystem) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecEndSystem);
		}
		// 是否标识个人-隧道
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecTunnel) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecTunnel);
		}
		// 是否标识个人-用户
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecUser) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecUser);
		}
		// 是否TSA
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_timeStamping) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_timeStamping);
		}
		// 是否OCSPSigning
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_OCSPSigning) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_OCSPSigning);
		}
		// 是否智能卡登录
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_smartcardlogon) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_smartcardlogon);
		}
		// 加入扩展密钥选项
		if (extendKeyUsage != 0) {
			// Any nonzero mask adds this extension, even a mask that sets none of the tested bits,
			// in which case the purpose list is empty.
			ExtendedKeyUsage extendKUsage = new ExtendedKeyUsage(extendKeyUsageV);
			extensions.put(X509Extensions.ExtendedKeyUsage.getId(), extendKUsage);
		}
		// 是否设定了 Vpn域识别
		if ((domainUserName != null) && (domainUserName.length() > 0)) {
			// 是否智能卡登录
			if (extendKeyUsageV.contains(KeyPurposeId.id_kp_smartcardlogon)) {
				// When smart-card logon is selected, the name goes into an otherName: a sequence
				// of the fixed OID and the value as a UTF8String under explicit tag 0.
				ASN1EncodableVector otherName = new ASN1EncodableVector();
				DERTaggedObject taggedDomainUserName = new DERTaggedObject(0, new DERUTF8String(domainUserName));
				otherName.add(new DERObjectIdentifier("1.3.6.1.4.1.311.20.2.3"));
				otherName.add(taggedDomainUserName);
				GeneralName subjectAlternativeName = new GeneralName(GeneralName.otherName, new DERSequence(otherName));
				extensions.put(X509Extensions.SubjectAlternativeName.getId(), new GeneralNames(subjectAlternativeName));
			} else {
				// 设定信息
				DEREncodableVector dVector = new DEREncodableVector();
				// Otherwise the name is stored as an rfc822Name inside a one-element sequence.
				GeneralName rfc822Name = new GeneralName(GeneralName.rfc822Name, domainUserName);
				dVector.add(rfc822Name);
				// 加入证书中
				ASN1Sequence sequence = new DERSequence(dVector);
				extensions.put(X509Extensions.SubjectAlternativeName.getId(), sequence);
			}
		}

		// 如果包含吊销列表发布点名称 添加此扩展
		if ((crlDistributePointDN != null) && (crlDistributePointDN.length() > 0)) {
			// Adds a single distribution point whose full name is the given string as a URI; the
			// reasons and CRL issuer fields are left out.
			GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, crlDistributePointDN);
			GeneralNames fullName = new GeneralNames(gn);
			DistributionPointName dpn = new DistributionPointName(DistributionPointName.FULL_NAME, fullName);
			DistributionPoint dp = new DistributionPoint(dpn, null, null);
			DistributionPoint dparray[] = new DistributionPoint[1];
			dparray[0] = dp;
			CRLDistPoint cdp = new CRLDistPoint(dparray);
			extensions.put(X509Extensions.CRLDistributionPoints.getId(), cdp);
		}

		// 设定其它证书扩展
		if (otherCertExtend != null) {
			// Keys and values have to be Strings, otherwise the casts throw ClassCastException.
			for (Enumeration otherCertExtendEnum = otherCertExtend.keys(); otherCertExtendEnum.hasMoreElements();) {
				String key = (String) otherCertExtendEnum.nextElement();
				String value = (String) otherCertExtend.get(key);
				if (key.equals("1.3.6.1.4.1.311.20.2")) { // 申请者类型扩展 如： 个人用户 单位用户 客户端 服务端 等
					// This one OID gets a BMPString value; every other key is encoded as a
					// PrintableString.
					DERBMPString asn1Value = new DERBMPString(value);
					extensions.put(key, asn1Value);
				} else {
					// The bytes come from the platform default charset, so how non-ASCII text is
					// encoded depends on the JVM's settings.
					DERPrintableString asn1Value = new DERPrintableString(value.getBytes());
					extensions.put(key, asn1Value);
				}

			}
		}

		// Each entry becomes an Extension sequence of OID, critical flag, and the value wrapped in
		// an octet string. Hashtable enumeration order, not insertion order, sets the order of
		// extensions in the output.
		ASN1EncodableVector v = new ASN1EncodableVector();

		for (Enumeration keyEnumOfCertExtensions = extensions.keys(); keyEnumOfCertExtensions.hasMoreElements();) {
			// The flag starts false and the key-identifier check also sets false, so every
			// extension built by this method is non-critical.
			boolean bCritical = false;
			String key = (String) keyEnumOfCertExtensions.nextElement();
			if (key.equals(X509Extensions.SubjectKeyIdentifier.getId())
					|| key.equals(X509Extensions.AuthorityKeyIdentifier.getId()))
				bCritical = false;
			ASN1EncodableVector v1 = new ASN1EncodableVector();
			v1.add(new DERObjectIdentifier(key));
			v1.add(new DERBoolean(bCritical));
			// Every value has to implement ASN1Encodable; DEROctetString holds the value's DER
			// encoding.
			v1.add(new DEROctetString((ASN1Encodable) extensions.get(key)));
			v.add(new DERSequence(v1));
		}

		// 证书颁发者取父证书的主体名称
		X509Name temIssuer = X509CertUtil.getInstance(caCert).getSubjectX509Name();
		X509Name revIssuer = new X509Name(true, temIssuer.toString());
		AlgorithmIdentifier sigAlgId = null;
		// The match on the four accepted names ignores case: "sha1withrsa" selects
		// sha1WithRSAEncryption. An unknown name throws IllegalArgumentException only after all
		// the extensions have been built.
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.197.1.501"));
		} else if (ID_SM2.equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier(ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// The issuer identifier, subject identifier and extensions passed here are all non-null,
		// so this path always writes the extensions.
		return generateTBSCertificateStructureBytes(version,
				// 证书版本 V3
				new DERInteger(certSerialNumber), // 证书序列号
				sigAlgId, // 证书签名算法
				revIssuer, // 证书颁发者 即 父证书的主题名称
				new Time(notBefore), // 证书生效时间
				new Time(notAfter), // 证书失效时间
				certRequestSubject, // 证书主题 （申请者）
				spki, // 证书合法主题
				new DERBitString(aki.getEncoded()), // 颁发者识别码 即 父证书的秘钥识别码
				new DERBitString(ski.getEncoded()),
				// 使用者识别码 即 子证书的秘钥识别码
				new X509Extensions(new DERSequence(v)));// 证书扩展信息
	}

	/**
	 * 输出CA证书
	 * 
	 * @param certSerialNumber
	 * @param subjectDN
	 * @param pubKey
	 * @param keyUsage
	 * @param extendKeyUsage
	 * @param notBefore
	 * @param notAfter
	 * @param otherCertExtend
	 * @param sigAlg
	 * @return
	 * @throws Exception
	 */
	private static byte[] generateCAX509CertificateStructureInformationBase(BigInteger certSerialNumber,
			String subjectDN, PublicKey pubKey, long keyUsage, long extendKeyUsage, Date notBefore, Date notAfter,
			Hashtable otherCertExtend, String sigAlg) throws Exception {
		// Follows the same steps as the issuer-signed base, but the certificate is self-issued:
		// one key supplies both key identifiers, the issuer is subjectDN, and extensions are
		// critical by default.
		DERInteger version = new DERInteger(2);
		X509Name certRequestSubject = new X509Name(subjectDN);
		Hashtable extensions = new Hashtable();
		// Always true, so basic constraints always mark the certificate as a CA.
		boolean isCACert = true;

		// 基本限制
		BasicConstraints bc = new BasicConstraints(isCACert);
		extensions.put(X509Extensions.BasicConstraints.getId(), bc);

		// 密钥用法限制
		if (keyUsage != 0) {
			X509KeyUsage kUsage = new X509KeyUsage((int) keyUsage);
			extensions.put(X509Extensions.KeyUsage.getId(), kUsage);
		}

		// 自签名CA的公钥信息
		SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(pubKey.getEncoded()))
				.readObject());

		// The authority and subject key identifiers come from the same key info, so both carry the
		// same identifier.
		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(pki);
		extensions.put(X509Extensions.AuthorityKeyIdentifier.getId(), aki);

		SubjectKeyIdentifier ski = new SubjectKeyIdentifier(pki);
		extensions.put(X509Extensions.SubjectKeyIdentifier.getId(), ski);

		// 证书以及被申请者扩展
		Vector extendKeyUsageV = new Vector();
		// 是否服务端认证
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_serverAuth) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_serverAuth);
		}
		// 是否客户端认证
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_clientAuth) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_clientAuth);
		}
		// 是否代码签名
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_codeSigning) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_codeSigning);
		}
		// 是否电子邮件
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_emailProtection) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_emailProtection);
		}
		// 是否标识个人-终点系统
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecEndSystem) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecEndSystem);
		}
		// 是否标识个人-隧道
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecTunnel) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecTunnel);
		}
		// 是否标识个人-用户
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_ipsecUser) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_ipsecUser);
		}
		// 是否TSA
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_timeStamping) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_timeStamping);
		}
		// 是否OCSPSigning
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_OCSPSigning) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_OCSPSigning);
		}
		// 是否智能卡登录
		if ((extendKeyUsage & ExtendKeyUsageMacro.kp_smartcardlogon) != 0) {
			extendKeyUsageV.add(KeyPurposeId.id_kp_smartcardlogon);
		}
		// 加入扩展密钥选项
		if (extendKeyUsage != 0) {
			ExtendedKeyUsage extendKUsage = new ExtendedKeyUsage(extendKeyUsageV);
			extensions.put(X509Extensions.ExtendedKeyUsage.getId(), extendKUsage);
		}

		// 设定其它证书扩展
		if (otherCertExtend != null) {
			for (Enumeration otherCertExtendEnum = otherCertExtend.keys(); otherCertExtendEnum.hasMoreElements();) {
				String key = (String) otherCertExtendEnum.nextElement();
				String value = (String) otherCertExtend.get(key);
				// Every value here is encoded as a BMPString, with no special-case key, unlike the
				// issuer-signed base.
				DERBMPString asn1Value = new DERBMPString(value);
				extensions.put(key, asn1Value);
				System.out.println(value);
			}
		}

		ASN1EncodableVector v = new ASN1EncodableVector();

		for (Enumeration keyEnumOfCertExtensions = extensions.keys(); keyEnumOfCertExtensions.hasMoreElements();) {
			// Only the two key identifiers are non-critical here; basic constraints, key usage,
			// extended key usage and any extra extensions are all written as critical.
			boolean bCritical = true;
			String key = (String) keyEnumOfCertExtensions.nextElement();
			if (key.equals(X509Extensions.SubjectKeyIdentifier.getId())
					|| key.equals(X509Extensions.AuthorityKeyIdentifier.getId()))
				bCritical = false;
			ASN1EncodableVector v1 = new ASN1EncodableVector();
			v1.add(new DERObjectIdentifier(key));
			v1.add(new DERBoolean(bCritical));
			v1.add(new DEROctetString((ASN1Encodable) extensions.get(key)));
			v.add(new DERSequence(v1));
		}
		// Uses the same name-to-identifier mapping as the other base and generateX509Certificate,
		// so one sigAlg string yields the same identifier for the body and for the outer
		// certificate.
		AlgorithmIdentifier sigAlgId = null;
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.197.1.501"));
		} else if (ID_SM2.equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier(ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// Issuer and subject are both parsed from subjectDN, which makes the certificate
		// self-issued.
		return generateTBSCertificateStructureBytes(version,
				// 证书版本 V3
				new DERInteger(certSerialNumber), // 证书序列号
				sigAlgId, // 证书签名算法
				new X509Name(subjectDN), // 证书颁发者 即 自身的主题名称
				new Time(notBefore), // 证书生效时间
				new Time(notAfter), // 证书失效时间
				certRequestSubject, // 证书主题 （申请者）
				pki, // 证书合法主题
				new DERBitString(aki.getEncoded()), // 颁发者识别码
				new DERBitString(pki.getEncoded()), // 使用者识别码
				new X509Extensions(new DERSequence(v))); // 证书扩展信息
	}

	/**
	 * 输出X509证书
	 * 
	 * @param certStructureInfo 证书结构信息字节数组
	 * @param signatureValue 证书签名值
	 * @param sigAlg 签名算法说明
	 * @return 输出X509证书类型的证书
	 * @throws Exception
	 */
	public static Certificate generateX509Certificate(byte[] certStructureInfo, byte[] signatureValue, String sigAlg)
			throws Exception {
		// 证书签名算法OID
		AlgorithmIdentifier sigAlgId = null;
		// The identifier is chosen from sigAlg alone and is not compared with the one already
		// inside certStructureInfo.
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.197.1.501"));
		} else if (ID_SM2.equalsIgnoreCase(sigAlg)) {
			sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier(ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}

		// 装载证书结构信息
		ByteArrayInputStream byIn = new ByteArrayInputStream(certStructureInfo);
		// Only the first ASN.1 object in certStructureInfo is read, so it has to be one complete
		// to-be-signed sequence; any bytes after it are ignored.
		ASN1InputStream aIn = new ASN1InputStream(byIn);
		// Builds the outer Certificate sequence in its fixed order: to-be-signed body, signature
		// algorithm, signature bit string.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(aIn.readObject());
		// 证书签名算法OID
		v.add(sigAlgId);
		// 证书签名值
		v.add(new DERBitString(signatureValue));
		ASN1Sequence seq = new DERSequence(v);

		// 装载X.509证书工厂
		CertificateFactory cf = null;
		X509Certificate cert = null;
		try {
			// Needs the Bouncy Castle provider registered under "BC". If it is missing,
			// NoSuchProviderException is not caught here and propagates as the declared Exception.
			cf = CertificateFactory.getInstance("X.509", "BC");
		} catch (CertificateException e) {
			throw new IllegalArgumentException("证书工厂实例化异常" + e.getMessage());
		}
		try {
			// Parsing the assembled bytes yields a certificate object; the signature is not
			// verified at this point.
			cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(seq.getEncoded()));
		} catch (CertificateException e) {
			throw new IllegalArgumentException("产生证书异常" + e.getMessage());
		}

		return cert;
	}

	/**
	 * 转化证书数组字节成证书类
	 * 
	 * @param certBytes 字节数组
	 * @return 类型为Certificate的证书
	 */
	public static Certificate convertCertBytesArray2Certificate(byte[] certBytes) {
		ByteArrayInputStream bIn = new ByteArrayInputStream(certBytes);
		CertificateFactory fact = null;
		try {
			// Uses the default provider, unlike generateX509Certificate and verify, which ask for
			// Bouncy Castle. Both kinds of failure become IllegalArgumentException.
			fact = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new IllegalArgumentException("证书工厂实例化异常" + e.getMessage());
		}
		try {
			return fact.generateCertificate(bIn);
		} catch (CertificateException e) {
			throw new IllegalArgumentException("证书工厂产生证书异常" + e.getMessage());
		}
	}

	/**
	 * 将证书转化为X509证书
	 * 
	 * @param cert 类型为X509Certificate的证书
	 * @return X509Certificate证书
	 */
	public static X509Certificate convertCertificate2X509Certificate(Certificate cert) {
		// A plain cast: a non-X.509 certificate throws ClassCastException, and null passes through
		// as null.
		return (X509Certificate) cert;
	}

	/**
	 * 将证书转化为一般证书
	 * 
	 * @param cert 类型为X509Certificate的证书
	 * @return Certificate证书
	 */
	public static Certificate convertX509Certificate2XCertificate(X509Certificate cert) {
		return cert;
	}

	/**
	 * 用CA证书集合中的第一张证书作为信任锚验证证书
	 * 
	 * @param certificate 待验证的证书
	 * @param caCertPath CA证书集合
	 * @return 验证通过返回true，否则抛出异常
	 */
	public static boolean verify(X509Certificate certificate, Collection caCertPath) throws Exception {
		try {
			// The path holds only the target certificate; other certificates in caCertPath are not
			// added to it.
			ArrayList certlist = new ArrayList();
			certlist.add(certificate);
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			CertPath cp = cf.generateCertPath(certlist);

			// Anchor是根证书
			X509Certificate[] cac = (X509Certificate[]) caCertPath.toArray(new X509Certificate[0]);
			TrustAnchor anchor = new TrustAnchor(cac[0], null);

			// anchor 代表根证书
			PKIXParameters params = new PKIXParameters(Collections.singleton(anchor));

			// PKIX validation:
			params.setRevocationEnabled(false);

			// Revocation checking is switched off above, so only the signature link to the anchor
			// and the validity dates checked by PKIX decide the outcome.
			CertPathValidator cpv = CertPathValidator.getInstance("PKIX", "BC");

			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv.validate(cp, params);

			logger.debug("Certificate verify result: " + result.toString());
			// Success always returns true and every failure is an exception, so callers have no
			// false result to test for.
			return true;
		} catch (CertPathValidatorException cpve) {
			// Path validation failures and other errors get different message prefixes, which lets
			// callers tell a rejected certificate from a setup or input problem.
			throw new Exception("Invalid certificate or certificate not issued by specified CA: " + cpve.getMessage());
		} catch (Exception e) {
			throw new Exception("Error checking certificate chain: " + e.getMessage());
		}
	}

	public static boolean isSelfSigned(X509Certificate cert) throws Exception {
		try {
			// The certificate is parsed again from its encoding through the CertTools factory
			// before its names are read.
			CertificateFactory cf = CertTools.getCertificateFactory();
			X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert
					.getEncoded()));
			// Compares the subject and issuer DN strings only; no signature is checked, so any
			// certificate whose issuer name equals its subject name counts as self-signed.
			return x509cert.getSubjectDN().getName().equals(x509cert.getIssuerDN().getName());
		} catch (Exception e) {
			throw new Exception("证书解析异常：" + e.getMessage());
		}
	}

	/**
	 * Returns a new array in reverse order and leaves the input unchanged: [leaf, intermediate,
	 * root] becomes [root, intermediate, leaf]. Null gives null, and an empty array gives an empty
	 * array.
	 */
	public static Certificate[] reverseChain(Certificate[] cachain) {
		if (cachain != null) {
			List list = new ArrayList();
			Certificate reverse[] = new Certificate[cachain.length];
			// i counts down from length to 1 and the loop reads i - 1, so it visits indices length
			// - 1 down to 0.
			for (int i = cachain.length; i > 0; i--) {
				list.add(cachain[i - 1]);
			}
			for (int j = 0; j < list.size(); j++) {
				reverse[j] = (Certificate) list.get(j);
			}
			return reverse;
		} else {
			return null;
		}

	}

	/**
	 * 用于取出证书的开始日期
	 * 
	 * @return
	 */
	public String getStartDate() {
		Date date = x509Cert.getNotBefore();
		// A new formatter per call means no SimpleDateFormat is shared, which matters because that
		// class is not thread-safe. The JVM default time zone applies.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  hh:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * 用于取出证书的结束日期
	 * 
	 * @return
	 */
	public String getEndDate() {
		Date date = x509Cert.getNotAfter();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  hh:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * 用于取出证书的主题公钥算法
	 * 
	 * @return
	 */
	public String getPublicKeyAlg() {
		PublicKey publicKey = x509Cert.getPublicKey();
		return publicKey.getAlgorithm();

	}

	/**
	 * 用于取出证书的版本
	 * 
	 * @return
	 */
	public String getVersion() {
		// getVersion is one-based, so a version 3 certificate gives "V3".
		return "V" + x509Cert.getVersion();
	}

	/**
	 * 用于取出证书的签名算法
	 * 
	 * @return
	 */
	public String getSignatureAlgorithm() {
		return x509Cert.getSigAlgName();

	}

	/**
	 * 用于取出证书的主题公钥数据
	 * 
	 * @return
	 */
	public String getPublicKeyData() {
		PublicKey publicKey = x509Cert.getPublicKey();
		StringBuffer pukEncodeData = new StringBuffer("");
		// Hex-encodes the key's whole standard encoding, which for X.509-format keys includes the
		// algorithm identifier. The output is lowercase, two characters per byte.
		byte[] publicKeyData = publicKey.getEncoded();
		pukEncodeData.append(new String(Hex.encode(publicKeyData)));
		return pukEncodeData.toString();
	}

	/**
	 * Diagnostic entry point. It reads RootCA.cer from the JAVA_HOME directory, parses it as raw
	 * DER with the low-level ASN.1 classes, prints its fields, then decodes two extensions.
	 */
	public static void main(String[] args) throws Exception {
		// 读取根证书并打印其结构信息
		FileInputStream file = new FileInputStream(System.getenv("JAVA_HOME") + File.separator + "RootCA.cer");
		byte[] c = new byte[file.available()];
		file.read(c);
		file.close();
		ByteArrayInputStream bis = new ByteArrayInputStream(c);
		// DERInputStream reads binary DER, so a PEM text file fails at this point.
		DERInputStream derInput = new DERInputStream(bis);
		// 获得证书类型
		ASN1Sequence seq = (ASN1Sequence) derInput.readObject();
		X509CertificateStructure cert = new X509CertificateStructure(seq);
		// 1.证书版本
		System.out.println("证书版本:" + cert.getVersion());

		// 2.证书序列号
		System.out.println("序列号:" + cert.getSerialNumber().getValue().toString(16));

		// 3.算法标识
		System.out.println("算法标识:" + cert.getSignatureAlgorithm().getObjectId().getId());

		// 4.签发者
		System.out.println("签发者:" + cert.getIssuer());

		// 5.开始时间
		System.out.println("开始时间:" + cert.getStartDate().getTime());

		// 6.结束时间
		System.out.println("结束时间:" + cert.getEndDate().getTime());

		// 7.主体名
		System.out.println("主体名:" + cert.getSubject());

		// 8.签名值
		System.out.print("签名值:");
		DERBitString signature = cert.getSignature();
		String strSign = new String(Hex.encode(signature.getBytes()));
		System.out.println(strSign);

		// 9.主体公钥
		System.out.println("主体公钥:");
		SubjectPublicKeyInfo pukinfo = cert.getSubjectPublicKeyInfo();

		// The key algorithm OID sits inside SubjectPublicKeyInfo and is separate from the
		// signature algorithm printed above.
		System.out.println("标识符:" + pukinfo.getAlgorithmId().getObjectId().getId());

		// This is the raw key bit string without its algorithm identifier, unlike the instance
		// method getPublicKeyData, which hex-encodes the whole key encoding.
		byte[] byPuk = pukinfo.getPublicKeyData().getBytes();

		String strPuk = new String(Hex.encode(byPuk));
		System.out.println("公钥值:" + strPuk);

		// 10.Extension
		X509Extensions exts = cert.getTBSCertificate().getExtensions();

		DERObjectIdentifier derOid = new DERObjectIdentifier("2.5.29.15");
		X509Extension item = null;
		ASN1OctetString value;
		// A certificate with no extensions, or without this one, throws inside the try, and main
		// returns quietly without printing the rest.
		try {
			item = exts.getExtension(derOid);
			value = item.getValue();
		} catch (Exception ex) {
			return;
		}

		System.out.println(new String(Hex.encode(value.getOctets())));

		// If this extension is absent, item is null and the following call throws
		// NullPointerException out of main.
		item = exts.getExtension(new DERObjectIdentifier("2.5.29.19"));

		byte[] bytes = item.getValue().getOctets();
		DERInputStream din = new DERInputStream(new ByteArrayInputStream(bytes));
		ASN1Sequence sq = (ASN1Sequence) din.readObject();
		// Only a two-element sequence, a boolean followed by an integer, is examined; a sequence
		// of any other size prints nothing.
		if (sq.size() == 2) {
			DERBoolean isCa = (DERBoolean) sq.getObjectAt(0);
			if (isCa.isTrue()) {
				// The second element is read as the path length limit and converted to an int.
				int pathlen = ((DERInteger) sq.getObjectAt(1)).getValue().intValue();
				System.out.println("是CA证书/tmax path len=" + pathlen);
			} else
				System.out.println("不是ca证书!");
		}
	}
}
