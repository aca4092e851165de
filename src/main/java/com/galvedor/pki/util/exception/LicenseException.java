/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.galvedor.pki.util.exception;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造许可证异常
	 * 
	 * @param msg
	 *            错误信息
	 */
	public LicenseException(String msg) {
		super(msg);
	}
}
