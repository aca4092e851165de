/*
 * Reads version strings from a properties file called version.ncs in the JAVA_HOME directory. The
 * constants are the keys that can be looked up, and each call to getVersion opens, reads and
 * closes the file again.
 */
package com.galvedor.pki.util.cert;

import com.galvedor.pki.util.exception.VersionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class VersionUtil {
	public static final String CA_MANAGE     = "CAManage";
	public static final String CA_SERVICE    = "CAService";
	public static final String RA_Manage     = "RAManage";
	public static final String RA_SERVICE    = "RAService";
	public static final String AUDIT_MANAGE  = "AuditManage";
	public static final String AUDIT_SERVICE = "AuditService";
	public static final String KMC           = "KMC";
	public static final String OCSP          = "OCSP";
	public static final String VERSION       = "Version";
	
	
	
	/**
	 * 获取目前的软件的版本信息
	 * 
	 * @return String 版本信息
	 */
	public static String getVersionInfo() throws VersionException{
		return getVersion(VERSION);
	}
	
	/**
	 * 抽象出的版本信息获取功能
	 * 
	 * @param name Properties内要读取的键
	 * @return 属性内键所对应的值
	 * @throws VersionException 版本文件无法读取时
	 */
	public static String getVersion(String name) throws VersionException
	{
		String version = null;
		// If JAVA_HOME is unset, getenv returns null and the path begins with "null", so the open
		// fails and a VersionException is thrown.
		String fileName = System.getenv("JAVA_HOME") + File.separator + "version.ncs";
		
		FileInputStream fis=null;
		Properties p = new Properties();
		
		try {
			fis = new FileInputStream(fileName);
			p.load(fis);
			version = p.getProperty(name);
			// A missing or empty key is not an error: the caller gets a fixed message string in
			// place of a version.
			if(version==null || version.equals(""))
				return "未知错误的版本信息";
	
			return version;
		} catch (FileNotFoundException e) {
			throw new VersionException("没有找到version许可文件,无法获得当前的版本信息!");
		} catch (IOException e) {
			throw new VersionException("没有找到version许可文件,无法获得当前的版本信息!");
		} finally {
			// A failure while closing is ignored, so the value or VersionException from the try
			// block is what the caller sees.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 测试版本号的获取
	 * @param args
	 * @throws VersionException 版本文件无法读取时
	 */
	public static void main(String[] args) throws VersionException, IOException {
		String version = VersionUtil.getVersionInfo();
		System.out.println(version);		
		System.out.println(VersionUtil.getVersion(VersionUtil.KMC));
	}
}
