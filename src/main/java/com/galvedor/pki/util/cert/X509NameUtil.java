/*
 * Reorders distinguished names whose last attribute is C, so a name written CN,...,C comes out as
 * C,...,CN.
 */
package com.galvedor.pki.util.cert;

import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * X509Name的处理工具
 */
public class X509NameUtil {

	/**
	 * 按X.500编码顺序（国家在前）给出名称：最后一项为C的名称倒序返回，其它名称原样返回。
	 */
	public static X509Name reverseDN(X509Name name) {
		Vector oids = name.getOIDs();
		if (oids.isEmpty() || !X509Name.C.equals(oids.lastElement())) {
			return name;
		}
		Vector values = name.getValues();
		Vector reversedOids = new Vector();
		Vector reversedValues = new Vector();
		// OIDs and values are reversed in the same loop so each value stays paired with its OID.
		// For example, "CN=a,O=b,C=CN" becomes C, O, CN.
		for (int i = oids.size() - 1; i >= 0; i--) {
			reversedOids.add(oids.get(i));
			reversedValues.add(values.get(i));
		}
		return new X509Name(reversedOids, reversedValues);
	}
}
