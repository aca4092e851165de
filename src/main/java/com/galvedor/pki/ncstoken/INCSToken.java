/*
 * Abstraction over a crypto device whose key pairs are addressed by string index. Callers fetch a
 * public key with exportPubKeyWithIndex and have the device sign with the matching private key
 * through signDataWithPriKey.
 */
package com.galvedor.pki.ncstoken;

import java.security.PublicKey;

/**
 * 密码设备（加密卡）的通用接口，密钥按索引存放在设备中。
 */
public interface INCSToken {

	/**
	 * 初始化设备
	 */
	public void init(boolean reset) throws Exception;

	/**
	 * 导出索引对应的公钥
	 * 
	 * @param sigAlg 签名算法或密钥算法
	 * @param keyIndex 密钥索引
	 * @param exchange 0为签名密钥对，1为交换密钥对
	 */
	public PublicKey exportPubKeyWithIndex(String sigAlg, String keyIndex, int exchange) throws Exception;

	/**
	 * 用索引对应的签名私钥对数据签名
	 */
	public byte[] signDataWithPriKey(String sigAlg, String keyIndex, byte[] data) throws Exception;

	public String getCertSignKeyPairIndex();

	public void setCertSignKeyPairIndex(String keyIndex);

	public String[] getOtherKeyPairIndexSet();

	public String getChannelSignKeyPairIndex();
}
