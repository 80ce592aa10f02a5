/*
 * A plain mutable holder with one private field and one getter and setter pair per value, and no
 * checks or conversions. Object fields stay null and numeric fields stay 0 until set, and setters
 * accept null. The two byte array accessors store and return the caller's own array reference. Any
 * change made to such an array after a get or a set is therefore seen through this object.
 */
package com.bellavel.stormserver.dao;

import java.sql.Date;
import java.sql.Timestamp;

public class StrCtlCodigoTxsVO {

	private String strcodare;
	private String strnitso;
	private int strcotiin;
	private Timestamp strfecbal;
	private Timestamp strfecrec;
	/**
	 * Kept as a String beside the Timestamp fields; nothing here parses it or compares it with
	 * strfecrec.
	 */
	private String strhorrec;
	private String strct;
	private int strcodres;
	private int strnumreg;
	/**
	 * Unlike the three Timestamp fields, this one is a java.sql.Date, so callers must supply that
	 * type.
	 */
	private Date strperrep;
	private String strnumrad;
	private Timestamp strfecrad;
	private String strnomarc;
	/**
	 * The raw byte array is shared with callers rather than copied, as is strarcenv.
	 */
	private byte[] strarcres;
	private int strnucola;
	private byte[] strarcenv;
	private int strcodper;
	/**
	 * The only long field; every other numeric field is an int.
	 */
	private long strsecuencia;
	private int strpriori;

	public byte[] getStrarcenv() {
		return strarcenv;
	}

	public void setStrarcenv(byte[] strarcenv) {
		this.strarcenv = strarcenv;
	}

	public byte[] getStrarcres() {
		return strarcres;
	}

	public void setStrarcres(byte[] strarcres) {
		this.strarcres = strarcres;
	}

	public int getStrcodper() {
		return strcodper;
	}

	public void setStrcodper(int strcodper) {
		this.strcodper = strcodper;
	}

	public int getStrcodres() {
		return strcodres;
	}

	public void setStrcodres(int strcodres) {
		this.strcodres = strcodres;
	}

	public int getStrcotiin() {
		return strcotiin;
	}

	public void setStrcotiin(int strcotiin) {
		this.strcotiin = strcotiin;
	}

	public String getStrct() {
		return strct;
	}

	public void setStrct(String strct) {
		this.strct = strct;
	}

	public Timestamp getStrfecbal() {
		return strfecbal;
	}

	public void setStrfecbal(Timestamp strfecbal) {
		this.strfecbal = strfecbal;
	}

	public Timestamp getStrfecrad() {
		return strfecrad;
	}

	public void setStrfecrad(Timestamp strfecrad) {
		this.strfecrad = strfecrad;
	}

	public Timestamp getStrfecrec() {
		return strfecrec;
	}

	public void setStrfecrec(Timestamp strfecrec) {
		this.strfecrec = strfecrec;
	}

	public String getStrhorrec() {
		return strhorrec;
	}

	public void setStrhorrec(String strhorrec) {
		this.strhorrec = strhorrec;
	}

	public String getStrnitso() {
		return strnitso;
	}

	public void setStrnitso(String strnitso) {
		this.strnitso = strnitso;
	}

	public String getStrnomarc() {
		return strnomarc;
	}

	public void setStrnomarc(String strnomarc) {
		this.strnomarc = strnomarc;
	}

	public int getStrnucola() {
		return strnucola;
	}

	public void setStrnucola(int strnucola) {
		this.strnucola = strnucola;
	}

	public String getStrnumrad() {
		return strnumrad;
	}

	public void setStrnumrad(String strnumrad) {
		this.strnumrad = strnumrad;
	}

	public int getStrnumreg() {
		return strnumreg;
	}

	public void setStrnumreg(int strnumreg) {
		this.strnumreg = strnumreg;
	}

	public Date getStrperrep() {
		return strperrep;
	}

	public void setStrperrep(Date strperrep) {
		this.strperrep = strperrep;
	}

	public int getStrpriori() {
		return strpriori;
	}

	public void setStrpriori(int strpriori) {
		this.strpriori = strpriori;
	}

	public long getStrsecuencia() {
		return strsecuencia;
	}

	public void setStrsecuencia(long strsecuencia) {
		this.strsecuencia = strsecuencia;
	}

	public String getStrcodare() {
		return strcodare;
	}

	public void setStrcodare(String strcodare) {
		this.strcodare = strcodare;
	}

}
