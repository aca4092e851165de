/*
 * Runs one full issuance cycle against two named crypto tokens. It builds a self-signed root on
 * token "ca" and a PKCS#10 request signed on token "user", then issues a user certificate from
 * that request and checks it against the root. It then makes a CRL revoking that certificate and a
 * P7B holding the user and root certificates. Every result is written to the output directory and
 * key fields are printed. The steps must run in this order, because the root is needed to issue
 * and the issued serial is needed to revoke.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.galvedor.pki.util.cert.CertSignUtil;
import com.galvedor.pki.util.cert.ExtendKeyUsageMacro;
import com.galvedor.pki.util.cert.PKCS7CertUtil;
import com.galvedor.pki.util.cert.X509CertUtil;
import com.galvedor.pki.util.cert.X509CrlUtil;

/**
 * 示例：在令牌"ca"上建根CA，在令牌"user"上生成证书申请，签发用户证书，吊销它并生成CRL与P7B。
 * 用法：java -cp ... example/CaExample.java 输出目录
 */
public class CaExample {

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : "example-out");
		out.mkdirs();
		// BC must be registered before any of the utility calls that build or parse certificates.
		Security.addProvider(new BouncyCastleProvider());
		String alg = "SHA1WithRSA";
		Date start = new Date();
		// 365L forces long arithmetic: 365*24*3600*1000 is 31,536,000,000 ms, which would overflow
		// an int.
		Date end = new Date(start.getTime() + 365L * 24 * 3600 * 1000);

		byte[] root = CertSignUtil.generateRootCertificate("CN=Example Root CA,O=Galvedor,C=CN", start, end, 0,
				"ca", alg);
		X509Certificate rootCert = (X509Certificate) X509CertUtil.convertCertBytesArray2Certificate(root);

		byte[] p10 = CertSignUtil.generateP10Request("CN=Example User,O=Galvedor,C=CN", 0, "user", alg);
		byte[] user = CertSignUtil.generateX509Certificate(p10, X509KeyUsage.digitalSignature | X509KeyUsage.keyEncipherment,
				ExtendKeyUsageMacro.kp_clientAuth, start, end, null, null, null, rootCert, "ca", 0, false, alg);
		X509Certificate userCert = (X509Certificate) X509CertUtil.convertCertBytesArray2Certificate(user);
		X509CertUtil.verify(userCert, Collections.singleton(rootCert));

		// The serial is passed as a hex string, the same form printed below. The three arrays are
		// parallel, with one entry per revoked certificate.
		X509CRL crl = CertSignUtil.generateX509CRL(rootCert, start, end,
				new String[] { userCert.getSerialNumber().toString(16) }, new Date[] { start },
				new int[] { X509CrlUtil.keyCompromise }, "ca", 0, alg);
		byte[] p7b = PKCS7CertUtil.generatePKCS7Certificate(userCert, new Certificate[] { rootCert });

		write(out, "RootCA.cer", root);
		write(out, "user.p10", p10);
		write(out, "user.cer", user);
		write(out, "ca.crl", crl.getEncoded());
		write(out, "user.p7b", p7b);

		System.out.println("subject: " + userCert.getSubjectX500Principal());
		System.out.println("issuer:  " + userCert.getIssuerX500Principal());
		System.out.println("serial:  " + userCert.getSerialNumber().toString(16));
		// Re-parses the encoded CRL rather than using the in-memory object, so the printed list
		// comes from the same bytes that go into ca.crl.
		for (Object revoked : X509CrlUtil.getInstance(crl.getEncoded()).getAllRevokedCertificateSerialNumbers()) {
			System.out.println("revoked: " + ((BigInteger) revoked).toString(16));
		}
	}

	private static void write(File dir, String name, byte[] data) throws Exception {
		FileOutputStream file = new FileOutputStream(new File(dir, name));
		file.write(data);
		file.close();
	}
}
