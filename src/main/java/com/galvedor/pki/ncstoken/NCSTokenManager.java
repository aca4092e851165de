/*
 * Process-wide registry that hands out one device object per token name, created on first request.
 */
package com.galvedor.pki.ncstoken;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码设备管理：按名称取得设备，同一名称在JVM生命周期内是同一对象。
 */
public class NCSTokenManager {

	private static final NCSTokenManager manager = new NCSTokenManager();

	private final Map<String, INCSToken> tokens = new HashMap<String, INCSToken>();

	public static NCSTokenManager instance() {
		return manager;
	}

	/**
	 * Synchronized, so concurrent first calls for one name create only one token. A new token is
	 * cached as constructed; this method does not call init on it.
	 */
	public synchronized INCSToken getNCSToken(String whichToken) {
		INCSToken token = tokens.get(whichToken);
		if (token == null) {
			token = new Westone0901NCSToken();
			tokens.put(whichToken, token);
		}
		return token;
	}
}
