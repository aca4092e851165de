/*
 * Builds PKCS#10 requests, X.509 certificates and CRLs whose signatures come from a key pair held
 * by an INCSToken, which it fetches by name from NCSTokenManager. Each signing method first
 * re-registers the BouncyCastle provider. A helper (PKCS10CertRequestUtil, X509CertUtil or
 * X509CrlUtil) then encodes the to-be-signed bytes, the token signs them with a private key chosen
 * by index, and the same helper assembles the final structure. Only the request and root methods
 * call init(false) on the token. The issuing and CRL methods sign with the token's current
 * cert-sign key pair index, and the channel method signs with its channel-sign index. Most methods
 * rethrow failures as a plain Exception carrying only a prefix and the original message.
 */
package com.galvedor.pki.util.cert;

import com.galvedor.pki.ncstoken.INCSToken;
import com.galvedor.pki.ncstoken.NCSTokenManager;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p>
 * <p>
 * 签发的流程如下 a,生成PKCS10的请求。 b,根据PKCS10的请求生成证书。
 * <p>
 * </p>
 */
public class CertSignUtil {

	/**
	 * Used only by installBCProvider, to report a provider that could not be added back.
	 */
	protected static Logger logger = Logger.getLogger(CertSignUtil.class);

	/**
	 * <p>
	 * <p>
	 * 生成证书申请
	 * <p>
	 * </p>
	 */
	public static byte[] generateP10Request(String dn, int keyIndex,
			String whichToken, String sigAlg, int exchange) throws Exception {
		// Exports the public key at keyIndex with the given exchange flag and signs the request
		// with the signing key at the same keyIndex. Any failure is printed and rethrown as a plain
		// Exception carrying just the message.
		try {
			installBCProvider();
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance()
					.getNCSToken(whichToken);
			// INCSToken初始化
			incstoken.init(false);
			// 得到公钥
			PublicKey publicKey = incstoken.exportPubKeyWithIndex(sigAlg, Integer.toString(keyIndex), exchange);
			// 生成PKCS10CertificationRequestInfo
			byte[] requestInfo = PKCS10CertRequestUtil
					.generatePKCS10CertRequestInfo(dn, publicKey);
			// 对PKCS10CertificationRequestInfo进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					Integer.toString(keyIndex), requestInfo);
			// PKCS10源文
			return PKCS10CertRequestUtil.generatePKCS10CertRequest(
					requestInfo, signatureValue, sigAlg);
		} catch (Exception e) {
			// The wrapping Exception below keeps only the message and not the cause, so this print
			// is the only place the original stack trace shows up.
			e.printStackTrace();
			throw new Exception("生成P10请求信息错误:" + e.getMessage());
		}

	}


	/**
	 * Unlike the overload above, keyIndex here is a position in the token's
	 * getOtherKeyPairIndexSet() array, not the key index itself, and the public key is always
	 * exported with exchange flag 0. For example, keyIndex 1 selects the second entry of that set.
	 * A position past the end throws ArrayIndexOutOfBoundsException, which the catch below
	 * rewraps.
	 */
	public static byte[] generateP10Request(String dn, int keyIndex,
			String whichToken, String sigAlg) throws Exception {
		try {
			installBCProvider();
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance()
					.getNCSToken(whichToken);
			// The selected index is stored on the token before init(false) rather than passed
			// along. Both the export and the signing steps read it back through
			// getCertSignKeyPairIndex(), so the public key and the signing private key come from
			// the same pair.
			incstoken.setCertSignKeyPairIndex(incstoken.getOtherKeyPairIndexSet()[keyIndex]);
			// INCSToken初始化
			incstoken.init(false);
			// 得到公钥
			PublicKey publicKey = incstoken.exportPubKeyWithIndex(sigAlg, incstoken.getCertSignKeyPairIndex(), 0);
			// 生成PKCS10CertificationRequestInfo
			byte[] requestInfo = PKCS10CertRequestUtil
					.generatePKCS10CertRequestInfo(dn, publicKey);
			// 对PKCS10CertificationRequestInfo进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// PKCS10源文
			return PKCS10CertRequestUtil.generatePKCS10CertRequest(
					requestInfo, signatureValue, sigAlg);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("生成P10请求信息错误:" + e.getMessage());
		}

	}

	/**
	 * <p>
	 * <p>
	 * 生成根CA信息（作为CA中心）
	 * <p>
	 * </p>
	 */
	public static byte[] generateRootCertificate(String dn, Date StartDate,
			Date EndDate, int keyIndex, String whichToken, String sigAlg)
			throws Exception {
		// No try block, so failures reach the caller unwrapped. keyIndex picks the key pair whose
		// public key goes into the root and whose private key signs it.
		installBCProvider();
		// 得到INCSToken通用接口
		INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
				whichToken);
		// INCSToken初始化
		incstoken.init(false);

		// 得到公钥
		PublicKey publicKey = incstoken.exportPubKeyWithIndex(sigAlg, Integer.toString(keyIndex), 0);
		// 产生序列号
		BigInteger serialNumber = OtherUtil.generatorSerialNumber();
		// 密钥使用用途
		long extendKeyUsage = 0;
		// Both usage values are fixed here rather than taken from the caller; extendKeyUsage 0 has
		// none of the ExtendKeyUsageMacro bits set.
		long keyusage = 6L;
		byte[] requestInfo = X509CertUtil
				.generateCAX509CertificateStructureInformation(serialNumber, dn,
						publicKey, keyusage, extendKeyUsage, StartDate, EndDate, sigAlg);
		// 对证书内容信息进行签名
		byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg, Integer.toString(keyIndex),
				requestInfo);
		// 产生证书
		Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
				signatureValue, sigAlg);
		// getEncoded yields the DER bytes of the certificate, and every certificate-building
		// method here returns this byte[] form.
		return cert.getEncoded();
	}

	/*
	 * 生成证书的信息
	 */
	public static byte[] generateX509Certificate(byte[] pkcs10Base64CertRequest,
			long keyUsage, long extendKeyUsage, Date StartDate, Date EndDate,
			String domainUserName, String crlDistributePointDN,
			Hashtable otherCertExtend, Certificate certParentCert,
			String whichToken, int keyIndex, boolean isCA, String sigAlg) throws Exception {
		// OtherUtil produces a new serial number on each call rather than the caller supplying
		// one; when the caller must assign the serial, use the overload further down that takes a
		// BigInteger.
		try {
			installBCProvider();
			BigInteger serialNumber = OtherUtil.generatorSerialNumber();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformation(serialNumber,
							pkcs10Base64CertRequest, keyUsage, extendKeyUsage,
							StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend,
							certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
					signatureValue, sigAlg);
			return cert.getEncoded();
		} catch (Exception e) {
			// Only the message survives: the cause and stack trace of e are not attached, and
			// nothing is printed before this rethrow.
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}
	
	/**
	 * Re-issues an existing certificate. Its public key and subject name are placed into a new
	 * structure with a newly generated serial, the given validity period and extensions, and a
	 * signature from the token's cert-sign key.
	 */
	public static byte[] generateX509Certificate(X509Certificate cert,
			long keyUsage, long extendKeyUsage, Date StartDate, Date EndDate,
			String domainUserName, String crlDistributePointDN,
			Hashtable otherCertExtend, Certificate certParentCert,
			String whichToken, int keyIndex, boolean isCA, String sigAlg) throws Exception {
		try {
			installBCProvider();
			BigInteger serialNumber = OtherUtil.generatorSerialNumber();
			// 公钥
			PublicKey publicKey = cert.getPublicKey();
			// 证书主体名称
			String dn = cert.getSubjectDN().getName();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformationBase(
							serialNumber, dn, publicKey, keyUsage,
							extendKeyUsage, StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend, certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate certInfo = X509CertUtil.generateX509Certificate(
					requestInfo, signatureValue, sigAlg);
			return certInfo.getEncoded();
		} catch (Exception e) {
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}

	/**
	 * Same path as the PKCS#10 overload above, except that the caller supplies serialNumber, so
	 * keeping serials distinct is up to the caller.
	 */
	public static byte[] generateX509Certificate(BigInteger serialNumber,
			byte[] pkcs10Base64CertRequest, long keyUsage, long extendKeyUsage,
			Date StartDate, Date EndDate, String domainUserName,
			String crlDistributePointDN, Hashtable otherCertExtend,
			Certificate certParentCert, String whichToken, int keyIndex,
			boolean isCA, String sigAlg) throws Exception {
		try {
			installBCProvider();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformation(serialNumber,
							pkcs10Base64CertRequest, keyUsage, extendKeyUsage,
							StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend,
							certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
					signatureValue, sigAlg);
			return cert.getEncoded();
		} catch (Exception e) {
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}

	/**
	 * <p>
	 * <p>
	 * 通过用户的证书公钥生成证书
	 * <p>
	 * </p>
	 */
	public static byte[] generateX509CertificateWithUserPublicKey(String dn,
			PublicKey publicKey, long keyUsage, long extendKeyUsage,
			Date StartDate, Date EndDate, String domainUserName,
			String crlDistributePointDN, Hashtable otherCertExtend,
			Certificate certParentCert, String whichToken, int keyIndex,
			boolean isCA, String sigAlg) throws Exception {
		// Takes the subject dn and public key directly instead of a request. Only RuntimeException
		// is caught here, so checked exceptions thrown by the helpers or the token reach the
		// caller unwrapped.
		try {
			installBCProvider();
			BigInteger serialNumber = OtherUtil.generatorSerialNumber();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformationBase(
							serialNumber, dn, publicKey, keyUsage,
							extendKeyUsage, StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend,
							certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
					signatureValue, sigAlg);
			return cert.getEncoded();
		} catch (RuntimeException e) {
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}

	/**
	 * <p>
	 * <p>
	 * 通过用户的证书公钥生成证书
	 * <p>
	 * </p>
	 */
	public static byte[] generateX509CertificateWithUserPublicKey(
			BigInteger serialNumber, String dn, PublicKey publicKey,
			long keyUsage, long extendKeyUsage, Date StartDate, Date EndDate,
			String domainUserName, String crlDistributePointDN,
			Hashtable otherCertExtend, Certificate certParentCert,
			String whichToken, int keyIndex, boolean isCA, String sigAlg) throws Exception {
		// Variant of the method above with a caller-supplied serial; it also catches only
		// RuntimeException.
		try {
			installBCProvider();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformationBase(
							serialNumber, dn, publicKey, keyUsage,
							extendKeyUsage, StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend,
							certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
					signatureValue, sigAlg);
			return cert.getEncoded();
		} catch (RuntimeException e) {
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}

	/*
	 * 生成CRL的信息
	 */
	public static X509CRL generateX509CRL(Certificate caCert, Date thisUpdate,
			Date nextUpdate, List revokedCertificates, String whichToken,
			int keyIndex, String sigAlg) throws Exception {
		// Returns the X509CRL object rather than encoded bytes. revokedCertificates and caCert go
		// to X509CrlUtil unchanged, and the token's cert-sign index supplies the signing key.
		try {
			installBCProvider();
			// CRL的内容信息
			byte[] tbsCertList = X509CrlUtil.generateTBSCertListInformation(
					caCert, thisUpdate, nextUpdate, revokedCertificates, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), tbsCertList);
			// 产生CRL
			return X509CrlUtil.generateCertX509CRL(tbsCertList,
					signatureValue, sigAlg);
		} catch (Exception e) {
			throw new Exception("生成X509CRL信息错误" + e.getMessage());
		}
	}

	/*
	 * 生成CRL的信息
	 */
	public static X509CRL generateX509CRL(Certificate caCert, Date thisUpdate,
			Date nextUpdate, String[] serialNumbers, Date[] revokeTimes,
			int[] revokeReasons, String whichToken, int keyIndex, String sigAlg)
			throws Exception {
		// Takes the revocation data as three separate arrays instead of a list; this method makes
		// no length check and hands them to X509CrlUtil as they are.
		try {
			installBCProvider();
			// CRL的内容信息
			byte[] tbsCertList = X509CrlUtil.generateTBSCertListInformation(
					caCert, thisUpdate, nextUpdate, serialNumbers, revokeTimes,
					revokeReasons, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getCertSignKeyPairIndex(), tbsCertList);
			// 产生CRL
			return X509CrlUtil.generateCertX509CRL(tbsCertList,
					signatureValue, sigAlg);
		} catch (Exception e) {
			throw new Exception("生成X509CRL信息错误" + e.getMessage());
		}
	}

	/*
	 * 生成通道证书
	 */
	public static byte[] generateChannnelCertificate(
			byte[] pkcs10Base64CertRequest, long keyUsage, long extendKeyUsage,
			Date StartDate, Date EndDate, String domainUserName,
			String crlDistributePointDN, Hashtable otherCertExtend,
			Certificate certParentCert, String whichToken, int keyIndex,
			boolean isCA, String sigAlg) throws Exception {
		// Follows the same steps as the PKCS#10 issuing overload except for the signing key: it
		// uses getChannelSignKeyPairIndex() in place of the cert-sign index, so the pair the token
		// reports as its channel-sign pair signs these certificates.
		try {
			installBCProvider();
			BigInteger serialNumber = OtherUtil.generatorSerialNumber();
			// 证书的内容信息
			byte[] requestInfo = X509CertUtil
					.generateX509CertificateStructureInformation(serialNumber,
							pkcs10Base64CertRequest, keyUsage, extendKeyUsage,
							StartDate, EndDate, domainUserName,
							crlDistributePointDN, otherCertExtend,
							certParentCert, isCA, sigAlg);
			// 得到INCSToken通用接口
			INCSToken incstoken = NCSTokenManager.instance().getNCSToken(
					whichToken);
			// 对证书内容信息进行签名
			byte[] signatureValue = incstoken.signDataWithPriKey(sigAlg,
					incstoken.getChannelSignKeyPairIndex(), requestInfo);
			// 产生证书
			Certificate cert = X509CertUtil.generateX509Certificate(requestInfo,
					signatureValue, sigAlg);
			return cert.getEncoded();
		} catch (Exception e) {
			throw new Exception("生成证书信息错误" + e.getMessage());
		}
	}

	/**
	 * <p>
	 * <p>
	 * 安装provider
	 * <p>
	 * </p>
	 * 
	 * @return void
	 */
	public static void installBCProvider() {
		// Security.addProvider returns -1 when a provider with the same name is already
		// registered. In that case the existing BC entry is removed and a new instance is appended
		// at the end of the list. Each call therefore leaves a freshly constructed BC provider in
		// the lowest-preference position.
		if (Security.addProvider(new BouncyCastleProvider()) < 0) {
			Security.removeProvider("BC");
			int result = Security.addProvider(new BouncyCastleProvider());
			// A second failure is only logged; the method still returns normally and the caller
			// goes on with whatever providers are registered.
			if (result < 0) {
				logger.error("Cannot even install BC provider again!");
			}
		}
	}

	/**
	 * Manual entry point that runs the first generateP10Request overload with key index 1 and
	 * exchange flag 1.
	 */
	public static void main(String[] args) throws Exception {
		CertSignUtil.generateP10Request("cn=bj", 1, "", "", 1);
	}

}
