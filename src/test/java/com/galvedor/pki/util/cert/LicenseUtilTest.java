/*
 * Checks that both license lookups fail with LicenseException when the license file in the test
 * JAVA_HOME is absent or cannot be decrypted. It also pins the digest helper's output for one
 * input.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;

import com.galvedor.pki.util.exception.LicenseException;

/** 许可检查：没有可用的许可文件时拒绝 */
public class LicenseUtilTest {

	@After
	public void removeLicense() {
		Fixtures.javaHome("license.ncs");
	}

	private static void assertRefused(String codePattern) {
		// Both entry points must refuse with the same code pattern, and the message must end with
		// the code after a full-width colon.
		for (int call = 0; call < 2; call++) {
			try {
				if (call == 0) {
					LicenseUtil.getLicenseInfo();
				} else {
					LicenseUtil.validateLicense(0);
				}
				fail();
			} catch (LicenseException e) {
				assertTrue(e.getMessage(), e.getMessage().matches(".*Error Code：" + codePattern));
			}
		}
	}

	@Test
	public void missingLicenseFileIsRefused() {
		Fixtures.javaHome("license.ncs");
		assertRefused("1000");
	}

	@Test
	public void licenseFileThatDoesNotDecryptIsRefused() throws Exception {
		FileOutputStream file = new FileOutputStream(new File(Fixtures.javaHome(), "license.ncs"));
		file.write("AAECAwQFBgcICQ==".getBytes("US-ASCII"));
		file.close();
		// Accepts any four-digit code that starts with 2.
		assertRefused("2\\d{3}");
	}

	@Test
	public void md5GivesTheMiddleSixteenHexDigits() {
		// The expected value has 16 hex digits, half the length of a full MD5 hex digest.
		assertEquals("3cd24fb0d6963f7d", LicenseUtil.md5("abc"));
	}
}
