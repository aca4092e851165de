/*
 * Loads the native licenseJNI library when the class loads and exposes a native machine-code
 * query, which main prints.
 */
package com.galvedor.jni;

public class licenseJNI 
{
	static 
	{
		System.loadLibrary("licenseJNI");
	}
	
	public static native String getLocalMachineCode();
	
	public static void main(String[] args)
	{
		System.out.println("1:" + getLocalMachineCode());
	}
}
