/*
 * Checks the native date-signing call. For a label and a date it must return 0 and report a
 * 32-byte result through the one-element length array. That result must equal SHA-256 over the
 * label bytes followed by the date bytes.
 */
package com.galvedor.pki.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.Test;

/** 令牌对时间签名 */
public class LoginTokenTest {

	@Test
	public void tokenSignsTheDateAndRefusesAnEmptyLabel() throws Exception {
		byte[] date = "20261216120000".getBytes("US-ASCII");
		byte[] signature = new byte[64];
		int[] length = new int[1];
		assertEquals(0, LoginToken.nativeSynSignDate("token1", date, signature, length));
		assertEquals(32, length[0]);
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update("token1".getBytes("US-ASCII"));
		byte[] expected = sha256.digest(date);
		byte[] actual = new byte[32];
		System.arraycopy(signature, 0, actual, 0, 32);
		assertArrayEquals(expected, actual);

		// An empty label must make the call return a non-zero status.
		assertTrue(LoginToken.nativeSynSignDate("", date, new byte[64], new int[1]) != 0);
	}
}
