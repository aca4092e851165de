/*
 * Reads and builds X.509 certificate revocation lists with the JDK certificate API and Bouncy
 * Castle ASN.1 classes. An instance wraps one parsed X509CRL, obtained through getInstance or the
 * constructor, and answers questions about its issuer, next update and revoked entries. The static
 * methods build a CRL in three calls made in order. generateTBSCertListInformation encodes the
 * to-be-signed list, generateSignature signs those bytes with a private key, and
 * generateCertX509CRL joins the list, algorithm and signature into a parsed X509CRL.
 * getCrlDistributionPoint uses two private helpers to read the first distribution-point URL from a
 * certificate's extension.
 */
package com.galvedor.pki.util.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class X509CrlUtil {
	/**
	 * Used only by getCrlDistributionPoint, to log a parse failure before it is rethrown.
	 */
	protected static Logger logger = Logger.getLogger(X509CrlUtil.class);

	/**
	 * The wrapped CRL, set once by the constructor. Every instance getter reads it, so a null here
	 * surfaces as a NullPointerException on the first call.
	 */
	X509CRL crl;

	/**
	 * Return a X509CrlUtil Object from the given object.
	 * <p>
	 * 
	 * @param obj
	 *            the object we want the adapter for
	 * @exception IllegalArgumentException
	 *                if the object cannot be interpreted as a X509 CRL
	 */
	public static X509CrlUtil getInstance(Object obj) {
		// An existing wrapper is returned as is rather than wrapped again. Anything else, null
		// included, falls through to the IllegalArgumentException.
		if (obj instanceof X509CrlUtil) {
			return (X509CrlUtil) obj;
		} else if (obj instanceof X509CRL) {
			return new X509CrlUtil((X509CRL) obj);
		}
		throw new IllegalArgumentException("unknown object in factory");
	}

	/**
	 * create an X509CrlUtil object from the X509CRL byte array.
	 * 
	 * @param crlBytes
	 *            the encoded CRL
	 * @return the wrapping X509CrlUtil
	 */
	public static X509CrlUtil getInstance(byte[] crlBytes) {
		ByteArrayInputStream inStream = new ByteArrayInputStream(crlBytes);
		X509CRL crl = null;
		try {
			// The platform X.509 factory does the parsing. Both of its checked exceptions become
			// IllegalArgumentException with the cause message appended, so callers see only
			// unchecked failures.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			crl = (X509CRL) cf.generateCRL(inStream);
		} catch (CertificateException e) {
			throw new IllegalArgumentException("证书工厂实例化异常"
					+ e.getMessage());
		} catch (CRLException e) {
			throw new IllegalArgumentException("证书工厂产生CRL异常"
					+ e.getMessage());
		}
		try {
			inStream.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("字节输入流关闭异常"
					+ e.getMessage());
		}
		return new X509CrlUtil(crl);
	}

	/**
	 * @param crlCert
	 *            the CRL to wrap
	 */
	public X509CrlUtil(X509CRL crlCert) {
		this.crl = crlCert;
	}

	/**
	 * Return the issuerDN of the CRL.
	 * 
	 * @return the issuerDN.
	 */
	public String getIssuerDN() {
		// getName() with no format argument gives the RFC 2253 string form of the issuer.
		return this.crl.getIssuerX500Principal().getName();
	}

	/**
	 * Return the next Update date from the given CRL.
	 */
	public Date getNextUpdateDate() {
		// Null when the CRL carries no nextUpdate field.
		return this.crl.getNextUpdate();
	}

	/**
	 * Return all serial number entries from the given CRL. If the given CRL
	 * doesn't contain any entries, returns an empty collection.
	 */
	public Collection getAllRevokedCertificateSerialNumbers() {
		ArrayList list = new ArrayList();
		// The JDK returns null, not an empty set, for a CRL with no entries, hence the check. Both
		// paths return the same list, which is empty in that case.
		Set crls = this.crl.getRevokedCertificates();
		if (crls != null) {
			Object entries[] = crls.toArray();
			for (int i = 0; i < entries.length; i++) {
				list.add(((X509CRLEntry) entries[i]).getSerialNumber());
			}
			return list;
		}
		return list;

	}

	/**
	 * Return the specified revoked certificate entry from the given CRL. Return
	 * null if the requested entry cannot be found.
	 */
	public Vector getRevokedCertificate(BigInteger sn) {
		// Null when the serial is not listed on this CRL.
		X509CRLEntry entry = this.crl.getRevokedCertificate(sn);
		if (entry == null)
			return null;
		// Result layout by position: 0 is the serial BigInteger, 1 the revocation Date, and 2 the
		// reason code Integer, present only when the entry has a reason extension.
		Vector vector = new Vector();
		vector.add(entry.getSerialNumber());
		vector.add(entry.getRevocationDate());
		byte[] reasonCode = entry.getExtensionValue(X509Extensions.ReasonCode.getId());
		if (reasonCode != null) {
			ASN1InputStream ain = new ASN1InputStream(reasonCode);
			try {
				// getExtensionValue returns the DER OCTET STRING that wraps the extension. Its
				// octets are the ENUMERATED encoding: tag, length, value.
				ASN1OctetString value = ASN1OctetString
						.getInstance(ain.readObject());
				byte[] reasonBytes = value.getOctets();
				// Index 2 is the first content byte after tag and length. Example: keyCompromise
				// encodes as 0A 01 01, so reason is 1, matching the constants below.
				int reason = reasonBytes[2];
				vector.add(reason);
			} catch (IOException e) {
				throw new IllegalArgumentException("读取字节输入流异常"
						+ e.getMessage());
			}
		}
		return vector;
	}

	/**
	 * Builds one DER revokedCertificates entry per serial: a sequence of serial INTEGER,
	 * revocation Time and, when needed, an extensions block. The three arrays are read by the same
	 * index, so revocationDate and reason must be at least as long as userSerialNumberArray.
	 * Serials are hexadecimal strings, so "1A" becomes 26.
	 */
	public static Vector addCRLEntry(String[] userSerialNumberArray,
			Date[] revocationDate, int[] reason) {
		Vector crlentries = new Vector();
		for (int i = 0; i < userSerialNumberArray.length; i++) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			DERInteger sn = new DERInteger(new BigInteger(
					userSerialNumberArray[i], 16));
			v.add(sn);
			v.add(new Time(revocationDate[i]));
			// 在处理扩展项验证
			Vector extOids = new Vector();
			Vector extValues = new Vector();
			// Reason unspecified (0) adds no reasonCode extension at all, so with the extension
			// lists left empty the entry holds only serial and date. Any other code is added as a
			// non-critical reasonCode extension.
			if (reason[i] != X509CrlUtil.unspecified) {
				CRLReason crlReason = new CRLReason(reason[i]);
				try {
					extOids.addElement(X509Extensions.ReasonCode);
					extValues.addElement(new X509Extension(false,
							new DEROctetString(crlReason.getEncoded())));
				} catch (IOException e) {
					throw new IllegalArgumentException("撤销原因编码异常 "
							+ e.getMessage());
				}
			}
			if (extOids.size() != 0) {
				X509Extensions ex = new X509Extensions(extOids, extValues);
				v.add(ex);
			}
			crlentries.addElement(new DERSequence(v));
		}
		return crlentries;
	}

	/**
	 * Builds the same entries as the array form, taken from a list of maps keyed userSerialNumber
	 * (hex String), revocationDate (Date) and reason (decimal String). A reason that is missing or
	 * not a number stops the build with NumberFormatException.
	 */
	public static Vector addCRLEntry(List list) {
		Vector crlentries = new Vector();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String userSerialNumber = (String) map.get("userSerialNumber");
			Date revocationDate = (Date) map.get("revocationDate");
			int reason = Integer.parseInt((String) map.get("reason"));

			ASN1EncodableVector v = new ASN1EncodableVector();
			DERInteger sn = new DERInteger(new BigInteger(userSerialNumber, 16));
			v.add(sn);
			v.add(new Time(revocationDate));
			// 在处理扩展项验证
			Vector extOids = new Vector();
			Vector extValues = new Vector();
			if (reason != X509CrlUtil.unspecified) {
				CRLReason crlReason = new CRLReason(reason);
				try {
					extOids.addElement(X509Extensions.ReasonCode);
					extValues.addElement(new X509Extension(false,
							new DEROctetString(crlReason.getEncoded())));
				} catch (IOException e) {
					throw new IllegalArgumentException("撤销原因编码异常 "
							+ e.getMessage());
				}
			}
			if (extOids.size() != 0) {
				X509Extensions ex = new X509Extensions(extOids, extValues);
				v.add(ex);
			}
			crlentries.addElement(new DERSequence(v));
		}
		return crlentries;
	}

	/**
	 * Encodes the TBSCertList in field order: version, signature algorithm, issuer, thisUpdate,
	 * optional nextUpdate, revoked entries. Its result is the input to generateSignature and then
	 * to generateCertX509CRL. The same sigAlg must go to both calls so the inner and outer
	 * algorithm identifiers agree.
	 */
	public static byte[] generateTBSCertListInformation(Certificate caCert,
			Date thisUpdate, Date nextUpdate, String[] userSerialNumberArray,
			Date[] revocationDate, int[] reason, String sigAlg)
			throws Exception {
		// CRL版本字段取整数1
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The version INTEGER 1 denotes a v2 CRL in X.509.
		DERInteger version = new DERInteger(1);
		// sigAlg is matched, ignoring case, against two RSA names and two OID strings. Any other
		// value throws IllegalArgumentException before any encoding work.
		AlgorithmIdentifier signatureAlgorithm = null;
		// ---------准备签名算法--------------------//
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					"1.2.156.197.1.501"));
		} else if (X509CertUtil.ID_SM2.equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					X509CertUtil.ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// --------准备撤销公钥证书列表--------------------//
		Vector crlentries = addCRLEntry(userSerialNumberArray, revocationDate,
				reason);
		X509CertUtil caX509Cert = X509CertUtil.getInstance(caCert);
		// ------------准备时间-------------------------//
		v.add(version);
		v.add(signatureAlgorithm);
		// The CRL issuer is taken from the CA certificate's subject, passed through
		// X509NameUtil.reverseDN before it is added.
		v.add(X509NameUtil.reverseDN(caX509Cert.getSubjectX509Name()));
		v.add(new Time(thisUpdate));
		// nextUpdate is optional in the encoding, so a null date simply leaves the field out.
		if (nextUpdate != null) {
			v.add(new Time(nextUpdate));
		}
		// 撤销证书条目列表
		if (crlentries != null) {
			// addCRLEntry always returns a Vector, so this sequence is always added, and it is
			// empty when no serials are given.
			ASN1EncodableVector certs = new ASN1EncodableVector();
			for (Enumeration en = crlentries.elements(); en.hasMoreElements();) {
				certs.add((ASN1Sequence) en.nextElement());
			}
			v.add(new DERSequence(certs));
		}
		TBSCertList crlInfo = new TBSCertList(new DERSequence(v));
		// 返回 TBSCertList 信息字节
		return crlInfo.getEncoded();
	}

	/**
	 * Produces the same encoding as the array overload, with entries taken from the map list
	 * through addCRLEntry(List).
	 */
	public static byte[] generateTBSCertListInformation(Certificate caCert,
			Date thisUpdate, Date nextUpdate, List list, String sigAlg)
			throws Exception {
		// CRL版本字段取整数1
		ASN1EncodableVector v = new ASN1EncodableVector();
		DERInteger version = new DERInteger(1);
		AlgorithmIdentifier signatureAlgorithm = null;
		// ---------准备签名算法--------------------//
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					"1.2.156.197.1.501"));
		} else if (X509CertUtil.ID_SM2.equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					X509CertUtil.ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// --------准备撤销公钥证书列表--------------------//
		Vector crlentries = addCRLEntry(list);
		X509CertUtil caX509Cert = X509CertUtil.getInstance(caCert);
		// ------------准备时间-------------------------//
		v.add(version);
		v.add(signatureAlgorithm);
		v.add(X509NameUtil.reverseDN(caX509Cert.getSubjectX509Name()));
		v.add(new Time(thisUpdate));
		if (nextUpdate != null) {
			v.add(new Time(nextUpdate));
		}
		// 撤销证书条目列表
		if (crlentries != null) {
			ASN1EncodableVector certs = new ASN1EncodableVector();
			for (Enumeration en = crlentries.elements(); en.hasMoreElements();) {
				certs.add((ASN1Sequence) en.nextElement());
			}
			v.add(new DERSequence(certs));
		}
		TBSCertList crlInfo = new TBSCertList(new DERSequence(v));
		// 返回 TBSCertList 信息字节
		return crlInfo.getEncoded();
	}

	/**
	 * 产生CRL对象
	 */
	public static X509CRL generateCertX509CRL(byte[] certListInfo,
			byte[] signatureValue, String sigAlg) throws Exception {
		// --------------准备算法--------------//
		AlgorithmIdentifier signatureAlgorithm = null;
		// ---------准备签名算法--------------------//
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					"1.2.156.197.1.501"));
		} else if (X509CertUtil.ID_SM2.equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					X509CertUtil.ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// -----------字节数组转换为数据对象-----------------//
		ByteArrayInputStream byIn = new ByteArrayInputStream(certListInfo);
		// Only the first ASN.1 object in certListInfo is read, which is the whole TBSCertList when
		// the bytes come from generateTBSCertListInformation.
		ASN1InputStream aIn = new ASN1InputStream(byIn);
		// Assembles a CertificateList as a sequence of TBSCertList, signature algorithm and
		// signature BIT STRING. Its DER is then reparsed through the X.509 factory to get an
		// X509CRL.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(aIn.readObject());
		v.add(signatureAlgorithm);
		v.add(new DERBitString(signatureValue));
		ASN1Sequence seq = new DERSequence(v);
		// ----------实例化证书工厂和并产生CRL对象------------//
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new IllegalArgumentException("证书工厂实例化异常 "
					+ e.getMessage());
		}
		return (X509CRL) cf.generateCRL(new ByteArrayInputStream(seq
				.getEncoded()));
	}

	/**
	 * 返回digital signature byte[] 签名流水项返回字节
	 */
	public static byte[] generateSignature(byte[] plainText,
			PrivateKey signingKey, String provider, String sigAlg) {
		Signature sig = null;
		// 签名算法的数据对象
		AlgorithmIdentifier signatureAlgorithm = null;
		// 1.获取签名算法
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.md5WithRSAEncryption);
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.sha1WithRSAEncryption);
		} else if ("1.2.156.197.1.501".equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					"1.2.156.197.1.501"));
		} else if (X509CertUtil.ID_SM2.equalsIgnoreCase(sigAlg)) {
			signatureAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
					X509CertUtil.ID_SM2));
		} else {
			throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
		}
		// 2.注册BouncyCastleProvider
		CertSignUtil.installBCProvider();
		// 3.获取签名算法实例
		try {
			// The provider is asked for the OID string of the chosen algorithm, not a name like
			// SHA1WithRSA, so the named provider must register that OID as a Signature alias.
			// installBCProvider runs just before, so a provider it installs can be found here.
			sig = Signature.getInstance(signatureAlgorithm.getObjectId().getId(),
					provider);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("签名算法异常 " + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("密码服务提供者异常 " + e.getMessage());
		}
		// 4.使用私钥初始签名
		try {
			// Each checked exception from lookup, initSign, update and sign becomes
			// IllegalArgumentException, so the method declares none.
			sig.initSign(signingKey);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException("无效的签名私钥 " + e.getMessage());
		}
		// 5.跟新签名数据
		try {
			sig.update(plainText);
		} catch (SignatureException e) {
			throw new IllegalArgumentException("签名处理异常 " + e.getMessage());
		}
		// 返回签名字节
		try {
			return sig.sign();
		} catch (SignatureException e) {
			throw new IllegalArgumentException("签名处理异常 " + e.getMessage());
		}
	}
	
	/**
	 * 获取证书的CRL分发点
	 * 
	 * @param certificate
	 *            the certificate for wich to extract the CRL distribution point
	 * @return the CRL Distribution Point or null if no distribution point exist
	 */
	public static URL getCrlDistributionPoint(X509Certificate certificate)
			throws CertificateParsingException {
		DERObject crldp = null;
		try {
			// crldp is the decoded CRLDistributionPoints SEQUENCE, or null when the certificate
			// has no such extension.
			crldp = getExtensionValue(certificate,
					X509Extensions.CRLDistributionPoints.getId());
			if (crldp == null)
				return null;
			ASN1Sequence distributionPoints = (ASN1Sequence) crldp;
			for (int i = 0; i < distributionPoints.size(); i++) {
				ASN1Sequence distrPoint = (ASN1Sequence) distributionPoints
						.getObjectAt(i);
				for (int j = 0; j < distrPoint.size(); j++) {
					ASN1TaggedObject tagged = (ASN1TaggedObject) distrPoint
							.getObjectAt(j);
					// Tag 0 within a DistributionPoint is its distributionPoint name, and fields
					// with other tags are skipped. The first point whose name yields a string
					// wins.
					if (tagged.getTagNo() == 0) {
						String url = getStringFromGeneralNames(tagged
								.getObject());
						if (url != null) {
							return new URL(url);
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Any failure here is logged and rethrown as CertificateParsingException, including a
			// cast on an unexpected structure or a malformed URL.
			logger.error("Error parsing CrlDistributionPoint", e);
			throw new CertificateParsingException(e.toString());
		}
	}


	/**
	 * 读取证书扩展项的值
	 * 
	 * @param cert
	 *            certificate from which the extension value should be extracted
	 * @param oid
	 *            OID for the extension
	 * @return ASN1Obiect containing the extension
	 * @throws IOException
	 *             IOException
	 */
	private static DERObject getExtensionValue(X509Certificate cert, String oid)
			throws IOException {
		// cert.getExtensionValue returns the extnValue still wrapped in a DER OCTET STRING.
		// Decoding therefore takes two reads, one for the wrapper and one for the extension's own
		// structure.
		byte[] bytes = cert.getExtensionValue(oid);
		if (bytes == null)
			return null;
		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(
				bytes));
		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
		aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
		return aIn.readObject();
	}

	/**
	 * 解析CRL分发点返回值
	 * 
	 * @param names
	 *            DERObject for the crl distribution point
	 * @return string
	 */
	private static String getStringFromGeneralNames(DERObject names) {

		DERTaggedObject taggedObject;
		// names is the DistributionPointName choice. Read implicitly as a sequence, it gives the
		// fullName GeneralNames.
		ASN1Sequence namesSequence = ASN1Sequence.getInstance(
				(ASN1TaggedObject) names, false);
		if (namesSequence.size() == 0)
			return null;
		// Only the first GeneralName is used. Its contents are read as implicit octets and turned
		// into a String with the platform default charset.
		taggedObject = (DERTaggedObject) namesSequence.getObjectAt(0);
		return new String(ASN1OctetString.getInstance(taggedObject,
				false).getOctets());
	}

	// 撤销原因常量
	public final static int unspecified = 0;// "unspecified" 未指定原因
	public final static int keyCompromise = 1;// "keyCompromise"用户密钥遗失
	public final static int cACompromise = 2;// "cACompromise" CA 密钥遗失
	public final static int affiliationChanged = 3;// "affiliationChanged" 用户身份改变或更名
	public final static int superseded = 4;// "superseded" 有比原证书好的证书
	public final static int cessationOfOperation = 5;// "cessationOfOperation"
	public final static int certificateHold = 6;// "certificateHold"临时冻结证书
	/**
	 * There is no constant for 7: the codes go from certificateHold 6 to removeFromCRL 8, as in
	 * the CRLReason enumeration.
	 */
	public final static int removeFromCRL = 8;// "removeFromCRL" 从CRL中撤销此证书
	public final static int privilegeWithdrawn = 9;// "privilegeWithdrawn"
													// 用户权力已经收回
	public final static int aACompromise = 10;// "aACompromise"


	public static void main(String[] args) throws Exception {
	}
}
