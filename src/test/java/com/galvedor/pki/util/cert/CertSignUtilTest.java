/*
 * Exercises certificate issuance through named crypto tokens for both RSA and the SM2 identifier:
 * root certificates, PKCS#10 requests, issued, reissued and channel certificates, and CRLs. Each
 * test builds a fresh root on its CA token, then issues from a request made on a separate user
 * token. It checks signatures, names, serials and revocation entries on the results. Token names
 * embed the algorithm, and NCSTokenManager keeps one object per name, so the RSA and SM2 runs
 * never share a token.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.galvedor.pki.ncstoken.INCSToken;
import com.galvedor.pki.ncstoken.NCSTokenManager;

/** 经加密卡签发：根证书、P10、用户证书、通道证书、CRL，RSA与ECC两种算法 */
@RunWith(Parameterized.class)
public class CertSignUtilTest {

	static final String ROOT_DN = "CN=Test Root,O=Galvedor,C=CN";
	static final String USER_DN = "CN=Alice,O=Galvedor,C=CN";
	static final Date START = Fixtures.START;
	static final Date END = Fixtures.END;

	@Parameters(name = "{0}")
	public static List<Object[]> algorithms() {
		// Each inner array is one constructor argument, and the name pattern labels each run by
		// its algorithm.
		return Arrays.asList(new Object[][] { { "SHA1WithRSA" }, { X509CertUtil.ID_SM2 } });
	}

	private final String alg;
	private final String ca;
	private final String user;

	public CertSignUtilTest(String alg) {
		this.alg = alg;
		this.ca = "ca-" + alg;
		this.user = "user-" + alg;
	}

	@BeforeClass
	public static void provider() {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Builds the root at key index 0. provider picks the factory that parses it, with null meaning
	 * the JDK one.
	 */
	private X509Certificate root(String provider) throws Exception {
		return root(0, provider);
	}

	private X509Certificate root(int keyIndex, String provider) throws Exception {
		return Fixtures.parse(CertSignUtil.generateRootCertificate(ROOT_DN, START, END, keyIndex, ca, alg), provider);
	}

	/**
	 * The request is signed with key index 2 on the user token, a different key from the CA's
	 * index 0.
	 */
	private byte[] p10() throws Exception {
		return CertSignUtil.generateP10Request(USER_DN, 2, user, alg);
	}

	/**
	 * Issues a digitalSignature certificate from a fresh request, signed with CA key index 0, and
	 * parses the result with the JDK factory.
	 */
	private X509Certificate issue(X509Certificate root) throws Exception {
		return Fixtures.parse(CertSignUtil.generateX509Certificate(p10(), X509KeyUsage.digitalSignature, 0, START, END,
				null, null, null, root, ca, 0, false, alg), null);
	}

	@Test
	public void rootVerifiesWithItsOwnKeyAtAnyKeyIndex() throws Exception {
		// Index 2 shows the root is self-signed with whichever key index it was asked for.
		for (int keyIndex : new int[] { 0, 2 }) {
			X509Certificate root = root(keyIndex, null);
			root.verify(root.getPublicKey(), "BC");
		}
	}

	@Test
	public void p10RequestsReadBackAndVerify() throws Exception {
		// false marks the request bytes as Base64, which is why the next line decodes them before
		// BC parses and verifies the signature.
		PKCS10CertRequestUtil request = PKCS10CertRequestUtil.getInstance(p10(), false);
		assertEquals(new X509Name(USER_DN), request.getPKCS10CertRequestX509NameSubject());
		assertTrue(new PKCS10CertificationRequest(Base64.decode(p10())).verify("BC"));
		for (int keyIndex : new int[] { 0, 3 }) {
			// The five-argument overload, with a trailing 0, must also give verifiable requests at
			// key indexes 0 and 3 on a separate token.
			byte[] fiveArguments = CertSignUtil.generateP10Request(USER_DN, keyIndex, "p10-" + alg, alg, 0);
			assertTrue(new PKCS10CertificationRequest(Base64.decode(fiveArguments)).verify("BC"));
		}
	}

	@Test
	public void issuedCertificateVerifiesAgainstRootParsedByEitherFactory() throws Exception {
		// Parsing the root with both the JDK and BC factories checks issuing and verification
		// whichever X509Certificate implementation the root comes from.
		for (String provider : new String[] { null, "BC" }) {
			X509Certificate root = root(provider);
			X509Certificate cert = issue(root);
			assertTrue(X509CertUtil.verify(cert, Collections.singleton(root)));
			assertEquals(root.getSubjectX500Principal(), cert.getIssuerX500Principal());
			assertEquals(new X509Name(USER_DN), new X509Name(cert.getSubjectDN().getName()));
		}
	}

	@Test
	public void givenSerialIsKeptAndReissueKeepsSubjectAndKey() throws Exception {
		X509Certificate root = root(null);
		// 0x1234abcd is 305441741. The explicit-serial overload must put it into the certificate
		// unchanged.
		BigInteger serial = new BigInteger("1234abcd", 16);
		X509Certificate cert = Fixtures.parse(CertSignUtil.generateX509Certificate(serial, p10(),
				X509KeyUsage.digitalSignature, 0, START, END, null, null, null, root, ca, 0, false, alg), null);
		assertEquals(serial, cert.getSerialNumber());
		// Reissuing from an existing certificate keeps its subject and public key, but must give a
		// serial other than the one from the first issue.
		X509Certificate again = Fixtures.parse(CertSignUtil.generateX509Certificate(cert, X509KeyUsage.digitalSignature,
				0, START, END, null, null, null, root, ca, 0, false, alg), null);
		assertEquals(cert.getSubjectX500Principal(), again.getSubjectX500Principal());
		assertEquals(cert.getPublicKey(), again.getPublicKey());
		assertTrue(!serial.equals(again.getSerialNumber()));
		X509CertUtil.verify(again, Collections.singleton(root));
	}

	@Test
	public void certificateForUserPublicKeyVerifies() throws Exception {
		X509Certificate root = root(null);
		// Exports the signing key (exchange 0) at index "3" of the user token, so this certificate
		// is built from a bare public key rather than from a request.
		PublicKey key = NCSTokenManager.instance().getNCSToken(user).exportPubKeyWithIndex(alg, "3", 0);
		X509Certificate cert = Fixtures.parse(CertSignUtil.generateX509CertificateWithUserPublicKey(USER_DN, key,
				X509KeyUsage.digitalSignature, 0, START, END, null, null, null, root, ca, 0, false, alg), null);
		assertTrue(X509CertUtil.verify(cert, Collections.singleton(root)));
		// The same call with a leading serial argument, where BigInteger.TEN must come out as the
		// serial.
		X509Certificate given = Fixtures.parse(CertSignUtil.generateX509CertificateWithUserPublicKey(BigInteger.TEN,
				USER_DN, key, X509KeyUsage.digitalSignature, 0, START, END, null, null, null, root, ca, 0, false, alg),
				null);
		assertEquals(BigInteger.TEN, given.getSerialNumber());
		assertTrue(X509CertUtil.verify(given, Collections.singleton(root)));
	}

	@Test
	public void channelCertificateIsSignedWithChannelKey() throws Exception {
		INCSToken token = NCSTokenManager.instance().getNCSToken(ca);
		X509Certificate cert = Fixtures.parse(CertSignUtil.generateChannnelCertificate(p10(),
				X509KeyUsage.digitalSignature, 0, START, END, null, null, null, root(null), ca, 0, false, alg), null);
		// A channel certificate is checked against the CA token's channel signing key, not against
		// the root's public key.
		cert.verify(token.exportPubKeyWithIndex(alg, token.getChannelSignKeyPairIndex(), 0), "BC");
	}

	@Test
	public void crlsFromBothOverloadsNameTheCaAndVerify() throws Exception {
		for (String provider : new String[] { null, "BC" }) {
			X509Certificate root = root(provider);
			// List entries use these three keys: the serial is hex text and "1" is the
			// keyCompromise reason code. Both overloads must therefore give the same CRL entry.
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("userSerialNumber", "1a2b");
			entry.put("revocationDate", START);
			entry.put("reason", "1");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			list.add(entry);
			X509CRL fromList = CertSignUtil.generateX509CRL(root, START, END, list, ca, 0, alg);
			X509CRL fromArrays = CertSignUtil.generateX509CRL(root, START, END, new String[] { "1a2b" },
					new Date[] { START }, new int[] { X509CrlUtil.keyCompromise }, ca, 0, alg);
			for (X509CRL crl : new X509CRL[] { fromList, fromArrays }) {
				assertEquals(root.getSubjectX500Principal(), crl.getIssuerX500Principal());
				// Each CRL must name the root subject as issuer and verify with the root public
				// key.
				crl.verify(root.getPublicKey(), "BC");
				X509CrlUtil read = X509CrlUtil.getInstance(crl.getEncoded());
				assertEquals(Collections.singletonList(new BigInteger("1a2b", 16)),
						read.getAllRevokedCertificateSerialNumbers());
				// Element 2 of the revoked-entry list is the reason code. The serial 0x1a2b is
				// 6699.
				assertEquals(X509CrlUtil.keyCompromise, read.getRevokedCertificate(new BigInteger("1a2b", 16)).get(2));
			}
		}
	}

	@Test
	public void unknownAlgorithmIsRefused() throws Exception {
		try {
			// SHA256WithRSA is not an accepted algorithm string here. The error message must
			// contain the prefix followed by the rejected name.
			CertSignUtil.generateX509Certificate(p10(), X509KeyUsage.digitalSignature, 0, START, END, null, null, null,
					root(null), ca, 0, false, "SHA256WithRSA");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("签名算法参数错误：SHA256WithRSA"));
		}
	}
}
