/*
 * Shared test data, built once per JVM. It registers BC, creates an RSA root on token "fixture-ca"
 * and generates an in-memory 1024-bit RSA user key. It then issues a client-auth user certificate
 * for that key with a CRL URL. Any class that touches these fields triggers this setup first,
 * which is also how BC gets registered for tests that never add it themselves.
 */
package com.galvedor.pki.util.cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** 测试共用：令牌"fixture-ca"上的RSA根证书，以及由它签发、私钥在内存中的用户证书 */
final class Fixtures {

	static final String ALG = "SHA1WithRSA";
	static final String CA_TOKEN = "fixture-ca";
	static final String CRL_URL = "http://localhost/crl/ca.crl";
	/**
	 * Starts one day back, so the certificates are already valid when the tests use them.
	 */
	static final Date START = new Date(System.currentTimeMillis() - 86400000L);
	static final Date END = new Date(System.currentTimeMillis() + 365L * 86400000L);

	static final X509Certificate ROOT;
	static final KeyPair USER_KEYS;
	static final X509Certificate USER;

	static {
		Security.addProvider(new BouncyCastleProvider());
		try {
			ROOT = parse(CertSignUtil.generateRootCertificate("CN=Fixture Root,O=Galvedor,C=CN", START, END, 0,
					CA_TOKEN, ALG));
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
			generator.initialize(1024);
			USER_KEYS = generator.generateKeyPair();
			USER = parse(CertSignUtil.generateX509CertificateWithUserPublicKey("CN=Bob,O=Galvedor,C=CN",
					USER_KEYS.getPublic(), X509KeyUsage.digitalSignature, ExtendKeyUsageMacro.kp_clientAuth, START, END,
					null, CRL_URL, null, ROOT, CA_TOKEN, 0, false, ALG));
		} catch (Exception e) {
			// A failure here leaves the class unusable: later accesses throw NoClassDefFoundError,
			// so the first error is the one to read.
			throw new ExceptionInInitializerError(e);
		}
	}

	static Certificate[] chain() {
		// Leaf first and root last, the order that keystore and P7B results are compared against.
		return new Certificate[] { USER, ROOT };
	}

	/** 测试JVM的 $JAVA_HOME：pom 指向 target 下的目录，绝不是真正的JDK */
	static File javaHome(String... removed) {
		// Refuses any directory whose path does not end in "javahome", so the deletions below run
		// only in such a folder. An unset JAVA_HOME makes new File(null) throw
		// NullPointerException.
		File home = new File(System.getenv("JAVA_HOME"));
		if (!home.getPath().endsWith("javahome")) {
			throw new IllegalStateException("JAVA_HOME is not the test folder: " + home);
		}
		home.mkdirs();
		// Deletes each named file so a test starts without it. A name that does not exist is not
		// an error, since delete just returns false.
		for (String name : removed) {
			new File(home, name).delete();
		}
		return home;
	}

	static X509Certificate parse(byte[] der) throws Exception {
		return parse(der, null);
	}

	/** provider为null时用JDK的证书工厂 */
	static X509Certificate parse(byte[] der, String provider) throws Exception {
		CertificateFactory cf = provider == null ? CertificateFactory.getInstance("X.509")
				: CertificateFactory.getInstance("X.509", provider);
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
	}

	private Fixtures() {
	}
}
