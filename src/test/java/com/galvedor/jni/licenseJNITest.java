/*
 * Checks that the native machine code equals the hardware address of one of this host's network
 * interfaces, formatted the same way.
 */
package com.galvedor.jni;

import static org.junit.Assert.assertTrue;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** 本机机器码是本机某块网卡的MAC地址 */
public class licenseJNITest {

	@Test
	public void machineCodeIsTheHardwareAddressOfAnInterface() throws Exception {
		List<String> addresses = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			// Interfaces without a hardware address return null and are skipped.
			if (mac != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Builds uppercase two-digit hex joined by "-": bytes 0x00, 0x1A, 0xFF give
					// "00-1A-FF". %02X prints a negative byte as its unsigned value.
					sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
				}
				addresses.add(sb.toString());
			}
		}
		String code = licenseJNI.getLocalMachineCode();
		assertTrue(code + " not in " + addresses, addresses.contains(code));
	}
}
