/*
 * 替身（stand-in）：卫士通 Westone 0901 加密卡是一块硬件设备，这里不驱动真实设备。
 * 本类只在内存中保存按索引生成的密钥对（用 Bouncy Castle 生成），让本库的签发流程可以运行；
 * 私钥不离开本对象，但也没有设备的任何保护。
 */
package com.galvedor.pki.ncstoken;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Westone0901NCSToken implements INCSToken {

	private static final Provider BC = new BouncyCastleProvider();

	/** 卡上可用的其它密钥对索引个数 */
	private static final int KEY_PAIR_COUNT = 8;

	private final Map<String, KeyPair> keyPairs = new HashMap<String, KeyPair>();

	private String certSignKeyPairIndex = "0";

	public void init(boolean reset) {
		// 替身没有需要打开的设备
	}

	public PublicKey exportPubKeyWithIndex(String sigAlg, String keyIndex, int exchange) throws Exception {
		return keyPair(sigAlg, keyIndex, exchange).getPublic();
	}

	public byte[] signDataWithPriKey(String sigAlg, String keyIndex, byte[] data) throws Exception {
		Signature signature = Signature.getInstance(signatureAlgorithm(sigAlg), BC);
		signature.initSign(keyPair(sigAlg, keyIndex, 0).getPrivate());
		signature.update(data);
		return signature.sign();
	}

	public String getCertSignKeyPairIndex() {
		return certSignKeyPairIndex;
	}

	public void setCertSignKeyPairIndex(String keyIndex) {
		certSignKeyPairIndex = keyIndex;
	}

	public String[] getOtherKeyPairIndexSet() {
		String[] indexes = new String[KEY_PAIR_COUNT];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = Integer.toString(i);
		}
		return indexes;
	}

	public String getChannelSignKeyPairIndex() {
		return "1";
	}

	/** 取得索引上的密钥对，第一次使用时生成：exchange为0是签名密钥对，为1是交换密钥对 */
	private synchronized KeyPair keyPair(String sigAlg, String keyIndex, int exchange) throws Exception {
		boolean rsa = isRSA(sigAlg);
		String name = (rsa ? "RSA:" : "EC:") + keyIndex + ":" + exchange;
		KeyPair pair = keyPairs.get(name);
		if (pair == null) {
			KeyPairGenerator generator;
			if (rsa) {
				generator = KeyPairGenerator.getInstance("RSA", BC);
				generator.initialize(1024);
			} else {
				// Bouncy Castle 1.45 没有SM2曲线，以prime256v1代替
				generator = KeyPairGenerator.getInstance("EC", BC);
				generator.initialize(new ECGenParameterSpec("prime256v1"));
			}
			pair = generator.generateKeyPair();
			keyPairs.put(name, pair);
		}
		return pair;
	}

	private static boolean isRSA(String sigAlg) {
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg) || "SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			return true;
		}
		if ("1.2.840.10045.4.1".equals(sigAlg) || "1.2.156.197.1.501".equals(sigAlg)
				|| "1.2.156.197.1.301".equals(sigAlg)) {
			return false;
		}
		throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
	}

	private static String signatureAlgorithm(String sigAlg) {
		if ("MD5WithRSA".equalsIgnoreCase(sigAlg)) {
			return "MD5withRSA";
		} else if ("SHA1WithRSA".equalsIgnoreCase(sigAlg)) {
			return "SHA1withRSA";
		} else if ("1.2.840.10045.4.1".equals(sigAlg)) {
			return "SHA1withECDSA";
		} else if ("1.2.156.197.1.501".equals(sigAlg)) {
			// SM2签名以SHA256withECDSA代替
			return "SHA256withECDSA";
		}
		throw new IllegalArgumentException("签名算法参数错误：" + sigAlg);
	}
}
