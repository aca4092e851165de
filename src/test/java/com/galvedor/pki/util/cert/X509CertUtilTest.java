/*
 * Exercises X509CertUtil against the USER and ROOT certificates from Fixtures, where USER is
 * issued by ROOT. It covers the field getters, the self-signed check, verification against a trust
 * set, chain reversal and the refusal of bad bytes. It also covers main, which reads RootCA.cer
 * from the Java home directory and prints it.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.cert.Certificate;
import java.util.Collections;

import org.junit.Test;

/** 证书的读取、验证与证书链 */
public class X509CertUtilTest {

	@Test
	public void readsTheFieldsOfACertificate() throws Exception {
		X509CertUtil cert = X509CertUtil.getInstance(Fixtures.USER.getEncoded());
		// Serials are compared in BigInteger.toString(16) form, which is lowercase hex without
		// leading zeros, so serial 255 reads "ff".
		assertEquals(Fixtures.USER.getSerialNumber().toString(16), cert.getCertSerialNumberString());
		assertEquals(Fixtures.ROOT.getSubjectDN().getName(), cert.getIssuerStringName());
		assertEquals(Fixtures.USER_KEYS.getPublic(), cert.getCertPublicKey());
		assertEquals("V3", cert.getVersion());
	}

	@Test
	public void selfSignedOnlyForTheRoot() throws Exception {
		assertTrue(X509CertUtil.isSelfSigned(Fixtures.ROOT));
		assertFalse(X509CertUtil.isSelfSigned(Fixtures.USER));
	}

	@Test
	public void verifyRefusesAnotherRoot() throws Exception {
		Certificate other = Fixtures.parse(CertSignUtil.generateRootCertificate("CN=Other Root,C=CN", Fixtures.START,
				Fixtures.END, 0, "other-ca", Fixtures.ALG));
		try {
			// The trust set holds only an unrelated root, so verify must throw; reaching fail()
			// means it accepted USER.
			X509CertUtil.verify(Fixtures.USER, Collections.singleton(other));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid certificate"));
		}
	}

	@Test
	public void reverseChainPutsTheLastFirst() {
		assertArrayEquals(new Certificate[] { Fixtures.ROOT, Fixtures.USER },
				X509CertUtil.reverseChain(Fixtures.chain()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void badBytesAreRefused() {
		// Three bytes cannot parse as a certificate, and the exception is unchecked, so the method
		// needs no throws clause.
		X509CertUtil.getInstance(new byte[] { 1, 2, 3 });
	}

	@Test
	public void mainPrintsTheRootInJavaHome() throws Exception {
		FileOutputStream file = new FileOutputStream(new File(Fixtures.javaHome(), "RootCA.cer"));
		file.write(Fixtures.ROOT.getEncoded());
		file.close();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush is true so that everything main prints reaches the buffer before the buffer is
		// read.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			X509CertUtil.main(new String[0]);
		} finally {
			// The original stream is restored in finally so that a main that throws cannot leave
			// later tests writing into the buffer.
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains(Fixtures.ROOT.getSerialNumber().toString(16)));
	}
}
