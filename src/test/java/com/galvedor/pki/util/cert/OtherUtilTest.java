package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/** 密钥匹配与会话密钥加密 */
public class OtherUtilTest {

	@Test
	public void keyMatchesOnlyItsOwnPublicKey() throws Exception {
		assertTrue(OtherUtil.isKeyMatch(Fixtures.USER_KEYS.getPrivate(), Fixtures.USER.getPublicKey()));
		assertFalse(OtherUtil.isKeyMatch(Fixtures.USER_KEYS.getPrivate(), Fixtures.ROOT.getPublicKey()));
	}

	@Test
	public void sessionKeyEncryptedForARequestDecryptsWithItsPrivateKey() throws Exception {
		String encrypted = OtherUtil.encryptSessionKeyWithPKCS10(PKCS10CertRequestUtilTest.request(), "0123456789abcdef");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, Fixtures.USER_KEYS.getPrivate());
		assertEquals("0123456789abcdef", new String(cipher.doFinal(Base64.decode(encrypted)), "US-ASCII"));
	}
}
