/*
 * Tests X509CrlUtil on CRLs made three ways: by CertSignUtil with the CA token, by Bouncy Castle's
 * generator with hand-built entry extensions, and from a separately built TBS body and signature.
 * getRevokedCertificate returns each revoked entry as a list of the serial, the revocation date
 * and, when a reason is set, the reason code.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.net.URL;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.Test;

/** CRL的读取与构造 */
public class X509CrlUtilTest {

	/**
	 * This is 255, the serial written as "ff" in the first test and used as the entry serial in
	 * the second.
	 */
	static final BigInteger OTHER = new BigInteger("ff", 16);

	@Test
	public void parsedCrlGivesIssuerNextUpdateAndEntries() throws Exception {
		BigInteger user = Fixtures.USER.getSerialNumber();
		// Serials, dates and reasons are parallel arrays matched by index, and the serials are hex
		// strings.
		X509CRL crl = CertSignUtil.generateX509CRL(Fixtures.ROOT, Fixtures.START, Fixtures.END,
				new String[] { user.toString(16), "ff" }, new Date[] { Fixtures.START, Fixtures.START },
				new int[] { X509CrlUtil.superseded, X509CrlUtil.unspecified }, Fixtures.CA_TOKEN, 0, Fixtures.ALG);
		X509CrlUtil read = X509CrlUtil.getInstance(crl.getEncoded());
		assertEquals(Fixtures.ROOT.getSubjectX500Principal().getName(), read.getIssuerDN());
		// The times are compared in whole seconds because CRL times are encoded without
		// milliseconds; for example, 12:00:00.750 reads back as 12:00:00.
		assertEquals(Fixtures.END.getTime() / 1000, read.getNextUpdateDate().getTime() / 1000);
		// Sets are compared so that the order of the revoked entries is not checked.
		assertEquals(new HashSet<Object>(Arrays.asList(user, OTHER)),
				new HashSet<Object>(read.getAllRevokedCertificateSerialNumbers()));
		// The date at index 1 is taken from the result itself, so only the serial and the reason
		// are checked.
		assertEquals(Arrays.asList(user, read.getRevokedCertificate(user).get(1), X509CrlUtil.superseded),
				read.getRevokedCertificate(user));
		// With an unspecified reason, the entry's list stays at two elements.
		assertEquals(2, read.getRevokedCertificate(OTHER).size());
		assertNull(read.getRevokedCertificate(BigInteger.ONE));
	}

	@Test
	public void reasonIsReadFromTheReasonCodeBesideACriticalInvalidityDate() throws Exception {
		X509ExtensionsGenerator extensions = new X509ExtensionsGenerator();
		// The test expects the reason to be found even though a critical InvalidityDate extension
		// comes before it in the entry.
		extensions.addExtension(X509Extensions.InvalidityDate, true, new DERGeneralizedTime(Fixtures.START));
		extensions.addExtension(X509Extensions.ReasonCode, false, new CRLReason(X509CrlUtil.cACompromise));
		X509V2CRLGenerator generator = new X509V2CRLGenerator();
		generator.setIssuerDN(Fixtures.USER.getSubjectX500Principal());
		generator.setThisUpdate(Fixtures.START);
		generator.setNextUpdate(Fixtures.END);
		generator.setSignatureAlgorithm(Fixtures.ALG);
		generator.addCRLEntry(OTHER, Fixtures.START, extensions.generate());
		// "BC" is looked up among the installed JCA providers, so Bouncy Castle must already be
		// registered.
		X509CRL crl = generator.generate(Fixtures.USER_KEYS.getPrivate(), "BC");
		assertEquals(X509CrlUtil.cACompromise, X509CrlUtil.getInstance(crl.getEncoded()).getRevokedCertificate(OTHER)
				.get(2));
	}

	@Test
	public void crlBuiltFromPartsAndSignedWithAPrivateKeyVerifies() throws Exception {
		byte[] tbs = X509CrlUtil.generateTBSCertListInformation(Fixtures.USER, Fixtures.START, Fixtures.END,
				new String[] { "ab" }, new Date[] { Fixtures.START }, new int[] { X509CrlUtil.keyCompromise },
				Fixtures.ALG);
		byte[] signature = X509CrlUtil.generateSignature(tbs, Fixtures.USER_KEYS.getPrivate(), "BC", Fixtures.ALG);
		X509CRL crl = X509CrlUtil.generateCertX509CRL(tbs, signature, Fixtures.ALG);
		// verify throws if the signature does not match USER's public key, which fails the test.
		crl.verify(Fixtures.USER_KEYS.getPublic());
		assertEquals(Fixtures.USER.getSubjectX500Principal(), crl.getIssuerX500Principal());
	}

	@Test
	public void crlDistributionPointIsTheUrlSetAtIssue() throws Exception {
		// USER carries the distribution point URL set when it was issued; ROOT has none, which
		// gives null.
		assertEquals(new URL(Fixtures.CRL_URL), X509CrlUtil.getCrlDistributionPoint(Fixtures.USER));
		assertNull(X509CrlUtil.getCrlDistributionPoint(Fixtures.ROOT));
	}
}
