package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertArrayEquals;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

/** 生成与读取PKCS#12文件 */
public class PKCS12CertUtilTest {

	static final char[] PASSWORD = KeyStoreUtilTest.PASSWORD;

	@Test
	public void wrappedKeyStoreGivesChainAndKey() throws Exception {
		PKCS12CertUtil p12 = PKCS12CertUtil.getInstance(KeyStoreUtilTest.store("PKCS12", "BC"));
		assertArrayEquals(Fixtures.chain(), p12.getCertificateChain("bob"));
		KeyStoreUtilTest.assertIsUserKey(p12.getEncryptedPrivateKey("bob", PASSWORD));
	}

	@Test
	public void protectedKeyBytesReadBackToTheOriginalKey() throws Exception {
		char[] keyPassword = "key-pass".toCharArray();
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		Cipher cipher = Cipher.getInstance("PBEWithSHA1AndDESede");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec(keyPassword)),
				new PBEParameterSpec(salt, 1024));
		byte[] protectedKey = new EncryptedPrivateKeyInfo(cipher.getParameters(),
				cipher.doFinal(Fixtures.USER_KEYS.getPrivate().getEncoded())).getEncoded();

		byte[] p12 = PKCS12CertUtil.generatePKCS12Cert("bob", protectedKey, PASSWORD, Fixtures.chain());
		KeyStoreUtil read = KeyStoreUtil.getInstance(p12, PASSWORD, "PKCS12");
		assertArrayEquals(Fixtures.chain(), read.getCertificateChain("bob"));
		KeyStoreUtilTest.assertIsUserKey(read.getEncryptedPrivateKey("bob", keyPassword));
	}
}
