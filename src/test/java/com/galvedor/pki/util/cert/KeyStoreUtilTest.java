/*
 * Checks KeyStoreUtil against keystores that hold the fixture user key and chain under alias
 * "bob". JKS bytes give the certificates but not the key. PKCS#12 bytes, or an already loaded
 * KeyStore, give the key as well.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;

import org.junit.Test;

/** 读取JKS与PKCS#12密钥库，包装已装载的KeyStore */
public class KeyStoreUtilTest {

	static final char[] PASSWORD = "123456".toCharArray();

	static KeyStore store(String type, String provider) throws Exception {
		// Fixtures must be touched before KeyStore.getInstance(type, "BC"), because its static
		// setup is what registers the provider.
		Certificate[] chain = Fixtures.chain(); // Fixtures注册BC
		KeyStore store = provider == null ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
		// Loading with null creates an empty store; setKeyEntry fails on a store that was never
		// loaded.
		store.load(null, null);
		store.setKeyEntry("bob", Fixtures.USER_KEYS.getPrivate(), PASSWORD, chain);
		return store;
	}

	static void assertIsUserKey(Object key) {
		// Compares private exponents, so a key read back through another provider still counts as
		// the same key.
		assertEquals(((RSAPrivateKey) Fixtures.USER_KEYS.getPrivate()).getPrivateExponent(),
				((RSAPrivateKey) key).getPrivateExponent());
	}

	@Test
	public void jksBytesGiveChainAndCertificateButNoKey() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		store("JKS", null).store(bytes, PASSWORD);
		KeyStoreUtil jks = KeyStoreUtil.getInstance(bytes.toByteArray(), PASSWORD);
		assertArrayEquals(Fixtures.chain(), jks.getCertificateChain("bob"));
		assertEquals(Fixtures.USER, jks.getUserCertificate("bob"));
		try {
			jks.getEncryptedPrivateKey("bob", PASSWORD);
			fail();
		} catch (IllegalArgumentException e) {
			// Only PKCS12 stores hand out private keys, and the JKS refusal is recognised by the
			// end of its message.
			assertTrue(e.getMessage().endsWith("the keystore type is not PKCS12"));
		}
	}

	@Test
	public void pkcs12BytesWithProviderGiveTheKey() throws Exception {
		byte[] bytes = PKCS12CertUtilTest.userP12();
		assertIsUserKey(KeyStoreUtil.getInstance(bytes, PASSWORD, "PKCS12", "BC").getEncryptedPrivateKey("bob",
				PASSWORD));
	}

	@Test
	public void wrappedKeyStoreGivesChainAndKey() throws Exception {
		KeyStoreUtil jks = KeyStoreUtil.getInstance(store("JKS", null));
		assertArrayEquals(Fixtures.chain(), jks.getCertificateChain("bob"));
		// Wrapping a PKCS#12 store needs its type passed in; the key is then returned for the
		// store password.
		KeyStoreUtil p12 = KeyStoreUtil.getInstance(store("PKCS12", "BC"), "PKCS12");
		assertArrayEquals(Fixtures.chain(), p12.getCertificateChain("bob"));
		assertIsUserKey(p12.getEncryptedPrivateKey("bob", PASSWORD));
	}
}
