/*
 * Holds an EC public key as its field size plus raw X and Y coordinates, and rebuilds a JCE key
 * from them. Only 256-bit keys can be rebuilt.
 */
package com.galvedor.pki.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

/**
 * 加密卡ECCref结构的ECC公钥：模长、X坐标、Y坐标。
 */
public class ECCrefPublicKey {

	private int bits;

	private byte[] x;

	private byte[] y;

	public ECCrefPublicKey(PublicKey publicKey) {
		ECPublicKey ecKey = (ECPublicKey) publicKey;
		bits = ecKey.getParams().getCurve().getField().getFieldSize();
		// toByteArray is signed and may add a leading zero byte, so a coordinate with its top bit
		// set gives 33 bytes. new BigInteger(1, ...) below reads it back as the same positive
		// value.
		x = ecKey.getW().getAffineX().toByteArray();
		y = ecKey.getW().getAffineY().toByteArray();
	}

	/**
	 * 还原为带曲线名称的公钥
	 */
	public PublicKey getPublicKey() throws Exception {
		if (bits != 256) {
			throw new IllegalArgumentException("不支持的ECC模长：" + bits);
		}
		// Bouncy Castle 1.45 没有SM2曲线，256位以prime256v1代替
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("prime256v1");
		ECPublicKeySpec keySpec = new ECPublicKeySpec(spec.getCurve().createPoint(new BigInteger(1, x),
				new BigInteger(1, y), false), spec);
		return KeyFactory.getInstance("EC", "BC").generatePublic(keySpec);
	}
}
