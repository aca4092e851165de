/*
 * Checked exception with only a message, returned later by getMessage.
 */
package com.galvedor.pki.util.exception;

public class VersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersionException(String msg) {
		super(msg);
	}
}
