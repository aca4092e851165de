/*
 * Tests how VersionUtil reads version.ncs from the directory given by Fixtures.javaHome(): install
 * writes the file there, each test queries VersionUtil, and the @After hook makes the same
 * Fixtures call that the missing-file test makes before it expects VersionException.
 */
package com.galvedor.pki.util.cert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import com.galvedor.pki.util.exception.VersionException;

/** 从 $JAVA_HOME/version.ncs 读取版本 */
public class VersionUtilTest {

	@After
	public void removeVersionFile() {
		// This runs after every test so that a version.ncs written by install cannot leak into the
		// next test, because JUnit does not fix the order of tests.
		Fixtures.javaHome("version.ncs");
	}

	/** 把随库发布的 version.ncs 放进 $JAVA_HOME，返回其内容 */
	private static Properties install(String extra) throws Exception {
		Properties shipped = new Properties();
		FileOutputStream out = new FileOutputStream(new File(Fixtures.javaHome(), "version.ncs"));
		InputStream in = VersionUtil.class.getResourceAsStream("/version.ncs");
		byte[] bytes = new byte[4096];
		for (int n; (n = in.read(bytes)) > 0;) {
			out.write(bytes, 0, n);
		}
		in.close();
		// Properties.load(InputStream) decodes ISO-8859-1, so the extra text is encoded the same
		// way.
		out.write(extra.getBytes("ISO-8859-1"));
		out.close();
		// These values are loaded from the classpath resource, not from the written file, so the
		// returned values never include the extra text.
		shipped.load(VersionUtil.class.getResourceAsStream("/version.ncs"));
		return shipped;
	}

	@Test
	public void shippedFileGivesItsVersions() throws Exception {
		Properties shipped = install("");
		assertEquals(shipped.getProperty("Version"), VersionUtil.getVersionInfo());
		assertEquals(shipped.getProperty("KMC"), VersionUtil.getVersion(VersionUtil.KMC));
	}

	@Test
	public void missingOrEmptyKeyGivesThePlaceholder() throws Exception {
		// The leading newline stops Empty= from joining the shipped file's last line when that
		// line has no line break.
		install("\nEmpty=\n");
		assertEquals(VersionUtil.getVersion("NoSuchKey"), VersionUtil.getVersion("Empty"));
		assertEquals("未知错误的版本信息", VersionUtil.getVersion("NoSuchKey"));
	}

	@Test(expected = VersionException.class)
	public void missingFileGivesVersionException() throws Exception {
		Fixtures.javaHome("version.ncs");
		VersionUtil.getVersionInfo();
	}
}
