/*
 * Wraps a java.security.KeyStore loaded from a PKCS#12 file, from a byte array or from an existing
 * KeyStore, and reads certificates, chains and private keys from it by alias or by serial number.
 * The factory methods read input into memory, then a constructor picks the keystore type and
 * provider and loads it with the password; every later getter works on the keyStore field. Several
 * paths call CertSignUtil.installBCProvider first so the Bouncy Castle provider name resolves. The
 * two generatePKCS12Cert methods go the other way: they build a fresh in-memory store with one key
 * entry and its chain and return its encoded bytes. Constructors and alias lookups turn failures
 * into IllegalArgumentException, while getCertificate returns null.
 */
package com.galvedor.pki.util.cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS#12证书文件的读取、解析与生成工具。
 **/
public class PKCS12CertUtil {
	
	protected static Logger logger = Logger.getLogger(PKCS12CertUtil.class);

	
	public static final String P12S_KEYENTRY_ALIAS = "p12KeyentryAlias";
	/**
	 * The loaded keystore; only constructors assign it, and every instance method reads it.
	 */
	KeyStore keyStore;

	/**
	 * Returns an existing wrapper unchanged and wraps a KeyStore using the Bouncy Castle provider
	 * name; any other argument, null included, is rejected.
	 */
	public static PKCS12CertUtil getInstance(Object obj) {
		CertSignUtil.installBCProvider();
		if (obj instanceof PKCS12CertUtil) {
			return (PKCS12CertUtil) obj;
		} else if (obj instanceof KeyStore) {
			return new PKCS12CertUtil((KeyStore) obj, BouncyCastleProvider.PROVIDER_NAME);
		}
		throw new IllegalArgumentException("unknown object in factory");
	}

	/**
	 * 从文件中读取P12证书，文件名为P12文件的目录+文件名
	 * 
	 * @param p12FileName
	 *            P12文件名
	 * @param keystorePassword
	 *            keystore口令
	 * @return 返回创建的keystore对象
	 **/
	public static PKCS12CertUtil getInstance(String p12FileName,
			char[] keystorePassword) {
		// Reads the whole file into memory and closes it in finally even when reading fails;
		// loading then works from the bytes, not the file.
		FileInputStream file = null;
		byte[] p12 = null;
		try {
			file = new FileInputStream(p12FileName);
			p12 = new byte[file.available()];
			file.read(p12);

		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("\u6587\u4ef6\u4e0d\u5b58\u5728" + e.getMessage());
		} catch (Exception e) {
			throw new IllegalArgumentException("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5f02\u5e38" + e.getMessage());
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}

		ByteArrayInputStream bio = new ByteArrayInputStream(p12);
		// This overload always loads with Bouncy Castle, which the four-argument constructor
		// registers first.
		return new PKCS12CertUtil(bio, keystorePassword, "PKCS12", BouncyCastleProvider.PROVIDER_NAME);
	}
	
	
	/**
	 * 从文件中读取P12证书，文件名为P12文件的目录+文件名
	 * 
	 * @param p12FileName
	 *            P12文件名
	 * @param keystorePassword
	 *            keystore口令
	 * @param provider
	 *            提供者的名称
	 * @return 返回创建的keystore对象
	 * @throws IllegalArgumentException
	 *             文件无法读取或提供者不存在
	 **/
	public static PKCS12CertUtil getInstance(String p12FileName,
			char[] keystorePassword, String provider) {
		FileInputStream file = null;
		// Only Bouncy Castle is registered here, so any other provider name must already be
		// registered, or the constructor throws IllegalArgumentException.
		CertSignUtil.installBCProvider();
		byte[] p12 = null;
		try {
			file = new FileInputStream(p12FileName);
			p12 = new byte[file.available()];
			file.read(p12);

		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("\u6587\u4ef6\u4e0d\u5b58\u5728" + e.getMessage());
		} catch (Exception e) {
			throw new IllegalArgumentException("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5f02\u5e38" + e.getMessage());
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}

		ByteArrayInputStream bio = new ByteArrayInputStream(p12);
		return new PKCS12CertUtil(bio, keystorePassword, "PKCS12", provider);
	}

	/**
	 * 从字节数组中读取P12证书
	 * 
	 * @param keystoreBytes
	 *            P12证书字节
	 * @param keystorePassword
	 *            keystore口令
	 * @return 返回创建的keystore对象
	 **/
	public static PKCS12CertUtil getInstance(byte[] keystoreBytes,
			char[] keystorePassword) {
		ByteArrayInputStream infile = new ByteArrayInputStream(keystoreBytes);

		// The three-argument constructor asks for the Bouncy Castle provider but does not register
		// it, so the provider must already be installed before this call.
		return new PKCS12CertUtil(infile, keystorePassword, "PKCS12");
	}

	/**
	 * 从字节数组中读取P12证书
	 * 
	 * @param keystoreBytes
	 *            P12证书字节
	 * @param keystorePassword
	 *            keystore口令
	 * @param provider
	 *            提供者的名称
	 * @return 返回创建的keystore对象
	 **/
	public static PKCS12CertUtil getInstance(byte[] keystoreBytes,
			char[] keystorePassword, String provider) {
		ByteArrayInputStream infile = new ByteArrayInputStream(keystoreBytes);

		return new PKCS12CertUtil(infile, keystorePassword, "PKCS12", provider);
	}

	/**
	 * 类的构造函数，从ByteArrayInputStream中读取keystore，
	 * 
	 * @param in
	 *            ByteArrayInputStream
	 * @param keystorePassword
	 *            keystore口令
	 * @param type
	 *            keystore类型
	 * @throws IllegalArgumentException
	 *             读取传入参数失败
	 **/
	public PKCS12CertUtil(ByteArrayInputStream in, char[] keystorePassword,
			String type) {
		try {
			keyStore = KeyStore.getInstance(type, BouncyCastleProvider.PROVIDER_NAME);
			// A wrong password or damaged data fails here and, like an unknown type or provider,
			// surfaces as IllegalArgumentException.
			keyStore.load(in, keystorePassword);
		}

		catch (Exception e) {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1a\u8bfb\u53d6\u5b57\u8282\u8f93\u5165\u6d41\u9519\u8bef");
			throw new IllegalArgumentException("\u8bfb\u53d6\u5b57\u8282\u8f93\u5165\u6d41\u9519\u8bef" + e.getMessage());
		}
	}

	public PKCS12CertUtil(ByteArrayInputStream in, char[] keystorePassword,
			String type, String provider) {
		CertSignUtil.installBCProvider();
		try {
			keyStore = KeyStore.getInstance(type, provider);
			keyStore.load(in, keystorePassword);
		}

		catch (Exception e) {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1a\u8bfb\u53d6\u5b57\u8282\u8f93\u5165\u6d41\u9519\u8bef");
			throw new IllegalArgumentException("\u8bfb\u53d6\u5b57\u8282\u8f93\u5165\u6d41\u9519\u8bef" + e.getMessage());
		}
	}

	public PKCS12CertUtil(KeyStore obj, String provider) {
		try {
			// This lookup only confirms that the named provider exists and offers PKCS12; the
			// KeyStore passed in is then kept as it is, whatever its type.
			keyStore = KeyStore.getInstance("PKCS12", provider);
		}

		catch (KeyStoreException e) {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1aKeystore\u5bf9\u8c61\u9519\u8bef");
			throw new IllegalArgumentException("Keystore\u5bf9\u8c61\u9519\u8bef" + e.getMessage());
		} catch (NoSuchProviderException e) {
			logger.error("\u6784\u9020\u51fd\u6570\u5f02\u5e38\uff1a\u6ca1\u6709\u8be5\u5bc6\u7801\u670d\u52a1\u63d0\u4f9b\u8005");
			throw new IllegalArgumentException("\u6ca1\u6709\u8be5\u5bc6\u7801\u670d\u52a1\u63d0\u4f9b\u8005"
					+ e.getMessage());
		}
		keyStore = obj;
	}

	/**
	 * 获取keystore的类型，以string格式返回。
	 * 
	 * @return keystore的类型
	 **/
	public String getKeyStoreType() {
		return keyStore.getType();
	}

	/**
	 * 获取别名对应的证书链。
	 * 
	 * @param alias
	 *            证书所对应的别名，类型为String
	 * @return 以Certificate[]格式返回证书链。
	 **/
	public Certificate[] getCertificateChain(String alias) {
		try {
			// The alias is checked first, so an unknown alias, or a keystore that cannot answer,
			// raises IllegalArgumentException instead of returning a null chain.
			if (!keyStore.containsAlias(alias)) {
				throw new Exception("the alias not exist");
			}
		} catch (Exception e1) {
			logger.error("\u83b7\u53d6\u8bc1\u4e66\u94fe\u5f02\u5e38\uff1a\u522b\u540d\u4e0d\u5b58\u5728");
			throw new IllegalArgumentException("\u522b\u540d\u4e0d\u5b58\u5728" + e1.getMessage());
		}

		try {
			return keyStore.getCertificateChain(alias);
		} catch (KeyStoreException e) {

			logger.error("\u83b7\u53d6\u8bc1\u4e66\u94fe\u5f02\u5e38\uff1a\u522b\u540d\u5bf9\u5e94\u7684\u8bc1\u4e66\u94fe\u4e0d\u5b58\u5728");
			throw new IllegalArgumentException("\u522b\u540d\u5bf9\u5e94\u7684\u8bc1\u4e66\u94fe\u4e0d\u5b58\u5728"
					+ e.getMessage());

		}

	}
	
	public Certificate getUserCertificate(String alias) {
		try {
			// An unknown alias yields null rather than an exception; only a KeyStoreException is
			// turned into IllegalArgumentException.
			return keyStore.getCertificate(alias);
		} catch (KeyStoreException e) {
			logger.error("\u83b7\u53d6\u8bc1\u4e66\u5f02\u5e38\uff1a\u522b\u540d\u5bf9\u5e94\u7684\u8bc1\u4e66\u4e0d\u5b58\u5728");
			throw new IllegalArgumentException("\u522b\u540d\u5bf9\u5e94\u7684\u8bc1\u4e66\u4e0d\u5b58\u5728"
					+ e.getMessage());
		}
	}
	
	/**
	 * 获取序列号对应的证书。
	 * 
	 * @param serialNumber
	 *            证书序列号，类型为String
	 * @return 以Certificate格式返回证书，找不到时返回null。
	 **/
	public Certificate getCertificate(String serialNumber) {
		Certificate cert=null;
		try {
			// Visits aliases in enumeration order and returns the first certificate whose serial
			// string from X509CertUtil equals the argument exactly. The argument must use that
			// same string form.
			Enumeration<String> e = keyStore.aliases();

			while(e.hasMoreElements()){
				cert=keyStore.getCertificate(e.nextElement());
				X509CertUtil x509CertUtil=X509CertUtil.getInstance(cert.getEncoded());
				if(x509CertUtil.getCertSerialNumberString().equals(serialNumber)){
					return cert;
				}
				
			}
			
		} catch (KeyStoreException e) {
			e.printStackTrace();

		}catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		// A keystore or encoding error prints a stack trace and ends the search, giving the same
		// null as no match.
		return null; 
	}


	/**
	 * 获取别名对应的私钥。
	 * 
	 * @param alias
	 *            私钥所对应的别名，类型为String
	 * @param password
	 *            保护口令，类型为char[]
	 * @return 以PrivateKey格式返回私钥。
	 **/
	public PrivateKey getEncryptedPrivateKey(String alias,
			char[] password) {
		// Only a keystore whose type string is exactly "PKCS12" is accepted.
		if(!getKeyStoreType().equals("PKCS12")){
			try{
				throw new Exception("the keystore type is not PKCS12");
			}
			catch(Exception e){
				logger.error("\u83b7\u53d6\u88ab\u52a0\u5bc6\u79c1\u94a5\u5f02\u5e38\uff1akeystore\u7684\u7c7b\u578b\u9519\u8bef");
				throw new IllegalArgumentException("keystore\u7684\u7c7b\u578b\u9519\u8bef"
					+ e.getMessage());
			}
		}
		try{
			// A missing alias, or any error while checking for it, is reported as
			// IllegalArgumentException.
			if(!keyStore.containsAlias(alias)){
				throw new Exception("the alias not exist");
			}
		}catch(Exception e1){	
			logger.error("\u83b7\u53d6\u88ab\u52a0\u5bc6\u79c1\u94a5\u5f02\u5e38\uff1a\u522b\u540d\u4e0d\u5b58\u5728");
			throw new IllegalArgumentException("\u522b\u540d\u4e0d\u5b58\u5728"
				+ e1.getMessage());
		}

		PrivateKey priKey=null;	
		try{
			// A wrong password raises an error, but an alias that holds only a certificate makes
			// getKey return null, which is passed back.
			priKey = (PrivateKey)keyStore.getKey(alias, password);		
		}
		catch(Exception e){
			logger.error("\u83b7\u53d6\u88ab\u52a0\u5bc6\u79c1\u94a5\u5f02\u5e38\uff1a\u4fdd\u62a4\u53e3\u4ee4\u6709\u9519");
			throw new IllegalArgumentException("\u4fdd\u62a4\u53e3\u4ee4\u6709\u9519"
				+ e.getMessage());
		}
		return priKey;
	}

	public static byte[] generatePKCS12Cert(String keyEntryAlias, PrivateKey privateKey, char[] privatePassword, char[] keystorePassword,  Certificate[] chain) throws Exception {
		CertSignUtil.installBCProvider();
		// Creates an empty PKCS12 store with Bouncy Castle, adds one key entry protected by
		// privatePassword, then writes the whole store protected by keystorePassword.
		KeyStore store = KeyStore.getInstance("PKCS12",BouncyCastleProvider.PROVIDER_NAME);
		// load(null, null) initialises an empty store; entries cannot be set before it.
		store.load(null, null);
        store.setKeyEntry(keyEntryAlias, privateKey, privatePassword, chain);
             
		ByteArrayOutputStream fOut = new ByteArrayOutputStream();
        // The output is the complete encoded PKCS#12 file, ready to write to disk or to pass back
        // to getInstance(bytes, password).
        store.store(fOut, keystorePassword);
       
		return fOut.toByteArray();
	}

	/**
	 * Takes the key as already protected bytes, so unlike the other overload it needs no key
	 * password.
	 */
	public static byte[] generatePKCS12Cert(String keyEntryAlias, byte[] encryptedPrivateKey, char[] keystorePassword, Certificate[] chain) throws Exception {
		CertSignUtil.installBCProvider();
		// Bouncy Castle's PKCS12 keystore takes no key bytes, so the JDK's own one is used here.
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
        // The key bytes are stored as given, so they must already be a protected key encoding
        // (an EncryptedPrivateKeyInfo); they are not encrypted here.
        store.setKeyEntry(keyEntryAlias, encryptedPrivateKey, chain);
		ByteArrayOutputStream fOut = new ByteArrayOutputStream();
        store.store(fOut, keystorePassword);
        return fOut.toByteArray();
	}
	
	/* 一个使用实列 */
	public static void main(String args[]) {
		// Registers Bouncy Castle before loading, because the file-based getInstance loads with
		// that provider.
		Security.addProvider(new BouncyCastleProvider());
		PKCS12CertUtil p12 = PKCS12CertUtil.getInstance("c:/cert.p12", "111111"
				.toCharArray());

		System.out.println(p12.getKeyStoreType());
		Certificate[] certs = p12.getCertificateChain("152689b246589723");
		p12.getUserCertificate("152689b246589723");
		// The first element of a keystore chain is the entry's own certificate, so its issuer and
		// subject are printed.
		X509CertUtil x509 = X509CertUtil.getInstance(certs[0]);
		System.out.println(x509.getIssuerStringName());
		System.out.println(x509.getSubjectStringName());
		
		PrivateKey privKey = p12.getEncryptedPrivateKey("152689b246589723",
				"111111".toCharArray());
		
		// This cast holds only when the stored key is an EC key.
		ECPrivateKey ecp = (ECPrivateKey)privKey;
		System.out.println(ecp.getD().toString());
	}
}
