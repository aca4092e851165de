/*
 * Checks P7B bundles made from a signer certificate, with and without a chain. All certificates
 * must come back, the signer and serial lookups must return the user certificate, and no CRLs may
 * be present.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.cert.Certificate;
import java.util.Arrays;

import org.junit.Test;

/** P7B证书链的生成与读取 */
public class PKCS7CertUtilTest {

	@Test
	public void p7bWithChainGivesEveryCertificateAndTheSigner() throws Exception {
		PKCS7CertUtil p7 = PKCS7CertUtil.getInstance(PKCS7CertUtil.generatePKCS7Certificate(Fixtures.USER,
				new Certificate[] { Fixtures.ROOT }));
		Certificate[] all = p7.getAllCertificates();
		assertEquals(2, all.length);
		assertTrue(Arrays.asList(all).containsAll(Arrays.asList(Fixtures.chain())));
		assertEquals(Fixtures.USER, p7.getSigningCertificate());
		assertEquals(Fixtures.USER, p7.getCertificateBySerialNumber(Fixtures.USER.getSerialNumber()));
		// Indexes are zero-based, in the same order as getAllCertificates, so index 2 of two
		// certificates must throw.
		assertArrayEquals(all[1].getEncoded(), p7.getCertificateFromPKCS7Certificate(1));
		assertTrue(p7.getAllCrls().isEmpty());
		try {
			p7.getCertificateFromPKCS7Certificate(2);
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void p7bWithoutChainHoldsOneCertificate() throws Exception {
		PKCS7CertUtil p7 = PKCS7CertUtil.getInstance(PKCS7CertUtil.generatePKCS7Certificate(Fixtures.USER));
		assertArrayEquals(new Certificate[] { Fixtures.USER }, p7.getAllCertificates());
	}
}
