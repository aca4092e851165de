/*
 * Checks building a PKCS#10 request from a subject and key, signing it outside the utility, and
 * reading it back from DER, Base64 and stripped PEM. It also checks the refusals for a PEM header
 * without a footer, a wrongly sized sequence and an unaccepted algorithm.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.security.KeyPair;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/** 证书申请的读取与构造 */
public class PKCS10CertRequestUtilTest {

	static final String DN = "CN=Carol,O=Galvedor,C=CN";

	/** 用内存中的用户私钥签名的Base64证书申请 */
	static byte[] request() {
		return request(Fixtures.USER_KEYS);
	}

	/**
	 * Builds the unsigned request body and signs it with the private key through BC. It then joins
	 * body, signature and algorithm into a Base64 request.
	 */
	static byte[] request(KeyPair keys) {
		byte[] info = PKCS10CertRequestUtil.generatePKCS10CertRequestInfo(DN, keys.getPublic());
		byte[] signature = X509CrlUtil.generateSignature(info, keys.getPrivate(), "BC", Fixtures.ALG);
		return PKCS10CertRequestUtil.generatePKCS10CertRequest(info, signature, Fixtures.ALG);
	}

	@Test
	public void requestFromInfoAndSignatureReadsBackInEveryEncoding() throws Exception {
		byte[] base64 = request();
		assertTrue(new PKCS10CertificationRequest(Base64.decode(base64)).verify("BC"));
		// Wraps the Base64 in PEM markers with a line break after the first 64 characters. This
		// needs the request to be longer than 64 characters, which a request carrying a 1024-bit
		// RSA key is.
		String pem = "-----BEGIN NEW CERTIFICATE REQUEST-----\n" + new String(base64, 0, 64, "US-ASCII") + "\n"
				+ new String(base64, 64, base64.length - 64, "US-ASCII") + "\n-----END NEW CERTIFICATE REQUEST-----\n";
		byte[] stripped = PKCS10CertRequestUtil.isPEMFormatCertRequest(pem.getBytes("US-ASCII"));
		// true marks DER input and false marks Base64; all three forms must give the same subject
		// and public key.
		for (PKCS10CertRequestUtil read : new PKCS10CertRequestUtil[] {
				PKCS10CertRequestUtil.getInstance(Base64.decode(base64), true),
				PKCS10CertRequestUtil.getInstance(base64, false), PKCS10CertRequestUtil.getInstance(stripped, false) }) {
			assertEquals(new X509Name(DN), read.getPKCS10CertRequestX509NameSubject());
			assertEquals(Fixtures.USER_KEYS.getPublic(), read.getPKCS10CertRequestPublicKey());
		}
		// Input without PEM markers comes back as the very same array, not a copy.
		assertTrue(base64 == PKCS10CertRequestUtil.isPEMFormatCertRequest(base64));
	}

	@Test(expected = IOException.class)
	public void beginMarkerWithoutEndMarkerIsRefused() throws Exception {
		PKCS10CertRequestUtil.isPEMFormatCertRequest("-----BEGIN NEW CERTIFICATE REQUEST-----\nMIIB\n".getBytes());
	}

	@Test
	public void wrongSizeSequenceAndUnknownAlgorithmAreRefused() {
		try {
			// An empty sequence fails the size check.
			PKCS10CertRequestUtil.getInstance(new DERSequence());
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("sequence wrong size"));
		}
		byte[] info = PKCS10CertRequestUtil.generatePKCS10CertRequestInfo(DN, Fixtures.USER_KEYS.getPublic());
		try {
			// An unaccepted algorithm name is refused, and the name ends the message.
			PKCS10CertRequestUtil.generatePKCS10CertRequest(info, new byte[128], "SHA256WithRSA");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("SHA256WithRSA"));
		}
	}
}
