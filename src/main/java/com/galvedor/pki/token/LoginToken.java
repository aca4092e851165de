/*
 * Loads the SynSignDate native library when the class loads and declares one native signing entry
 * point.
 */
package com.galvedor.pki.token;

public class LoginToken {
	static {
		System.loadLibrary("SynSignDate");
	}

	// 签名并更新时间
	public static native int nativeSynSignDate(String label, byte[] dateIn,
			byte[] signature, int[] signatureLen);

}
