/*
 * Each constant is a distinct single-bit flag, so usages combine with bitwise OR and are tested
 * with AND. For example, kp_serverAuth | kp_clientAuth gives 0x03, and 0x03 & kp_codeSigning is 0.
 */
package com.galvedor.pki.util.cert;

//数字证书使用用途中X509v3规定的汇总定义
public class ExtendKeyUsageMacro {
	public final static long kp_serverAuth = 0x01;
	public final static long kp_clientAuth = 0x02;
	public final static long kp_codeSigning = 0x04;
	public final static long kp_emailProtection = 0x08;
	public final static long kp_ipsecEndSystem = 0x10;
	public final static long kp_ipsecTunnel = 0x20;
	public final static long kp_ipsecUser = 0x40;
	public final static long kp_timeStamping = 0x80;
	public final static long kp_OCSPSigning = 0x100;
	public final static long kp_smartcardlogon = 0x200;
}
