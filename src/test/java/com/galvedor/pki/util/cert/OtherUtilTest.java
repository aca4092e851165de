/*
 * Checks key-pair matching, encrypting a session key to the key in a PKCS#10 request or
 * certificate, and serial number generation. Each encryption is confirmed by decrypting with the
 * matching private key, using RSA with PKCS#1 v1.5 padding, and comparing the result with the
 * plain session key.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/** 密钥匹配与会话密钥加密 */
public class OtherUtilTest {

	@Test
	public void keyMatchesOnlyItsOwnPublicKey() throws Exception {
		assertTrue(OtherUtil.isKeyMatch(Fixtures.USER_KEYS.getPrivate(), Fixtures.USER.getPublicKey()));
		// The user's private key must not match the root's public key.
		assertFalse(OtherUtil.isKeyMatch(Fixtures.USER_KEYS.getPrivate(), Fixtures.ROOT.getPublicKey()));
	}

	@Test
	public void sessionKeyEncryptedForARequestDecryptsWithItsPrivateKey() throws Exception {
		// The request is signed with the fixture user key pair, so its private key is the one to
		// decrypt with. The result comes back as Base64.
		String encrypted = OtherUtil.encryptSessionKeyWithPKCS10(PKCS10CertRequestUtilTest.request(), "0123456789abcdef");
		assertDecrypts(Fixtures.USER_KEYS.getPrivate(), Base64.decode(encrypted));
	}

	@Test
	public void sessionKeyForA2048BitKeyDecryptsFromTheRequestAndTheGivenCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// A fresh 2048-bit key shows the encryption works beyond the 1024-bit fixture key size.
		// Its certificate is issued by the fixture root.
		byte[] cert = CertSignUtil.generateX509CertificateWithUserPublicKey("CN=Dave,O=Galvedor,C=CN", keys.getPublic(),
				X509KeyUsage.digitalSignature, 0, Fixtures.START, Fixtures.END, null, null, null, Fixtures.ROOT,
				Fixtures.CA_TOKEN, 0, false, Fixtures.ALG);
		// encryptSessionKeyWithCert returns raw ciphertext, unlike the Base64 string returned by
		// the request variant.
		assertDecrypts(keys.getPrivate(), OtherUtil.encryptSessionKeyWithCert(cert, "0123456789abcdef"));
		String encrypted = OtherUtil.encryptSessionKeyWithPKCS10(PKCS10CertRequestUtilTest.request(keys),
				"0123456789abcdef");
		assertDecrypts(keys.getPrivate(), Base64.decode(encrypted));
	}

	private static void assertDecrypts(PrivateKey key, byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		assertEquals("0123456789abcdef", new String(cipher.doFinal(encrypted), "US-ASCII"));
	}

	@Test
	public void serialNumbersMadeInARowDiffer() throws Exception {
		Set<BigInteger> serials = new HashSet<BigInteger>();
		for (int i = 0; i < 20; i++) {
			serials.add(OtherUtil.generatorSerialNumber());
		}
		// Twenty calls in a row must give twenty distinct serials.
		assertEquals(20, serials.size());
	}
}
