/*
 * Thin wrappers over certificate utilities. installBCProvider must run before
 * getCertificateFactory, which asks for the "BC" provider by name and otherwise fails with
 * NoSuchProviderException.
 */
package com.galvedor.pki.util;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import com.galvedor.pki.util.cert.CertSignUtil;

/**
 * 证书处理的公共工具
 */
public class CertTools {

	/**
	 * 安装BC provider
	 */
	public static void installBCProvider() {
		CertSignUtil.installBCProvider();
	}

	/**
	 * 取得Bouncy Castle的X.509证书工厂
	 */
	public static CertificateFactory getCertificateFactory() throws CertificateException, NoSuchProviderException {
		return CertificateFactory.getInstance("X.509", "BC");
	}
}
