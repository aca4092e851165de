/*
 * Holds the data of one license request as a serializable JavaBean: name and machineCode, the
 * connecter, tel and province strings, the alg and licnum ints, a reqdate string and two boolean
 * flags. Each field has a plain getter and setter, and none of them validates its value.
 */
package com.galvedor.pki.domain;

import java.io.Serializable;

/**
 * The serialVersionUID is fixed at 1L, so adding fields keeps older serialized streams readable,
 * and on deserialization any new field is left at its default.
 */
public class LicenseReq implements Serializable
{
	// field -- Serial verUID
	private static final long serialVersionUID = 1L;
	private String name;
	private String machineCode;
	
	private String connecter;
	private String tel;
	private String province;
	/**
	 * alg and licnum are primitive ints, so an unset request reads 0 rather than null; nothing in
	 * this class checks their range.
	 */
	private int alg;
	private int licnum;
	/**
	 * reqdate is a free-form String; this class parses no date format and enforces none.
	 */
	private String reqdate;
	
	/**
	 * With accessors isOCSP()/setOCSP() and isPortal()/setPortal(), JavaBeans introspection
	 * reports properties named OCSP and portal, while tools that map by field name see isOCSP and
	 * isPortal.
	 */
	private boolean isOCSP;
	private boolean isPortal;
	//getter setter
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getConnecter() {
		return connecter;
	}
	public void setConnecter(String connecter) {
		this.connecter = connecter;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public int getAlg() {
		return alg;
	}
	public void setAlg(int alg) {
		this.alg = alg;
	}
	public int getLicnum() {
		return licnum;
	}
	public void setLicnum(int licnum) {
		this.licnum = licnum;
	}
	public String getReqdate() {
		return reqdate;
	}
	public void setReqdate(String reqdate) {
		this.reqdate = reqdate;
	}
	public String getMachineCode() {
		return machineCode;
	}
	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}
	public boolean isOCSP() {
		return isOCSP;
	}
	public void setOCSP(boolean isOCSP) {
		this.isOCSP = isOCSP;
	}

	public boolean isPortal() {
		return isPortal;
	}

	public void setPortal(boolean isPortal) {
		this.isPortal = isPortal;
	}
	
}
