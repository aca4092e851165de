/*
 * Checks PKCS#12 files made from the fixture user key and chain. It covers reading them from bytes
 * or a file, looking up certificates by alias and by hex serial, and refusing a wrong password or
 * alias. It also covers wrapping a loaded store and storing a private key that was already
 * password-encrypted.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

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

	/** 用户私钥与证书链生成的.p12 */
	static byte[] userP12() throws Exception {
		// The same password protects both the key entry and the file.
		return PKCS12CertUtil.generatePKCS12Cert("bob", Fixtures.USER_KEYS.getPrivate(), PASSWORD, PASSWORD,
				Fixtures.chain());
	}

	@Test
	public void madeFromKeyAndChainReadsBackFromBytesAndFile() throws Exception {
		byte[] bytes = userP12();
		// The file goes under target, which must already exist for createTempFile, and is removed
		// when the JVM exits.
		File file = File.createTempFile("bob", ".p12", new File("target"));
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		for (PKCS12CertUtil p12 : new PKCS12CertUtil[] { PKCS12CertUtil.getInstance(bytes, PASSWORD),
				PKCS12CertUtil.getInstance(file.getPath(), PASSWORD, "BC") }) {
			assertArrayEquals(Fixtures.chain(), p12.getCertificateChain("bob"));
			assertEquals(Fixtures.USER, p12.getUserCertificate("bob"));
			// Certificates can also be looked up by serial in lowercase hex; an unknown serial
			// gives null rather than an exception.
			assertEquals(Fixtures.USER, p12.getCertificate(Fixtures.USER.getSerialNumber().toString(16)));
			assertNull(p12.getCertificate("abcdef"));
			assertTrue(OtherUtil.isKeyMatch(p12.getEncryptedPrivateKey("bob", PASSWORD), Fixtures.USER.getPublicKey()));
		}
	}

	@Test
	public void wrongPasswordAndUnknownAliasAreRefused() throws Exception {
		byte[] bytes = userP12();
		try {
			// A wrong store password must surface as IllegalArgumentException.
			PKCS12CertUtil.getInstance(bytes, "wrong".toCharArray());
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			PKCS12CertUtil.getInstance(bytes, PASSWORD).getCertificateChain("nobody");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("the alias not exist"));
		}
	}

	@Test
	public void wrappedKeyStoreGivesChainAndKey() throws Exception {
		PKCS12CertUtil p12 = PKCS12CertUtil.getInstance(KeyStoreUtilTest.store("PKCS12", "BC"));
		assertArrayEquals(Fixtures.chain(), p12.getCertificateChain("bob"));
		KeyStoreUtilTest.assertIsUserKey(p12.getEncryptedPrivateKey("bob", PASSWORD));
	}

	@Test
	public void protectedKeyBytesReadBackToTheOriginalKey() throws Exception {
		char[] keyPassword = "key-pass".toCharArray();
		// An 8-byte salt and 1024 iterations feed the password-based encryption.
		// cipher.getParameters() then carries them, with the algorithm, into the
		// EncryptedPrivateKeyInfo.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		Cipher cipher = Cipher.getInstance("PBEWithSHA1AndDESede");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec(keyPassword)),
				new PBEParameterSpec(salt, 1024));
		byte[] protectedKey = new EncryptedPrivateKeyInfo(cipher.getParameters(),
				cipher.doFinal(Fixtures.USER_KEYS.getPrivate().getEncoded())).getEncoded();

		// This overload takes the key already encrypted, so the entry is read back with the key
		// password, not the store password.
		byte[] p12 = PKCS12CertUtil.generatePKCS12Cert("bob", protectedKey, PASSWORD, Fixtures.chain());
		KeyStoreUtil read = KeyStoreUtil.getInstance(p12, PASSWORD, "PKCS12");
		assertArrayEquals(Fixtures.chain(), read.getCertificateChain("bob"));
		KeyStoreUtilTest.assertIsUserKey(read.getEncryptedPrivateKey("bob", keyPassword));
	}
}
