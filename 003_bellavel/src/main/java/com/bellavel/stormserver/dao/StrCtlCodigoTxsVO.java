package com.bellavel.stormserver.dao;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Plain value holder with no validation. Unset int and long fields read as 0, so a stored 0 cannot
 * be told apart from a value never set.
 */
public class StrCtlCodigoTxsVO {
	
	private String strcodare;
	
	private String strnitso;
	
	/**
	 * Held as int here, while CodigoTXS keeps the same name as a String.
	 */
	private int strcotiin;	
	
	private Timestamp strfecbal;	
	
	private Timestamp strfecrec;	
	
	private String strhorrec;	
	
	private String strct;	
	
	private int strcodres;	
	
	private int strnumreg;	
	
	/**
	 * java.sql.Date holds a date only, unlike the Timestamp fields.
	 */
	private Date strperrep;	
	
	private String strnumrad;	
	
	private Timestamp strfecrad;	
	
	private String strnomarc;	
	
	/**
	 * Byte array fields are stored and returned by reference. A change made through either side is
	 * visible to the other.
	 */
	private byte[] strarcres;	
	
	private int strnucola;	
	
	private byte[] strarcenv;	
	
	private int strcodper;	
	
	/**
	 * Held as long here, while CodigoTXS and FileSystemComp pass the sequence as a String.
	 */
	private long strsecuencia;	
	
	private int strpriori;

	private String strFilePath;

	/**
	 * @return the strarcenv
	 */
	public byte[] getStrarcenv() {
		return strarcenv;
	}
	/**
	 * @param strarcenv the strarcenv to set
	 */
	public void setStrarcenv(byte[] strarcenv) {
		// The caller's array is kept as is, not copied.
		this.strarcenv = strarcenv;
	}
	/**
	 * @return the strarcres
	 */
	public byte[] getStrarcres() {
		return strarcres;
	}
	/**
	 * @param strarcres the strarcres to set
	 */
	public void setStrarcres(byte[] strarcres) {
		this.strarcres = strarcres;
	}
	/**
	 * @return the strcodper
	 */
	public int getStrcodper() {
		return strcodper;
	}
	/**
	 * @param strcodper the strcodper to set
	 */
	public void setStrcodper(int strcodper) {
		this.strcodper = strcodper;
	}
	/**
	 * @return the strcodres
	 */
	public int getStrcodres() {
		return strcodres;
	}
	/**
	 * @param strcodres the strcodres to set
	 */
	public void setStrcodres(int strcodres) {
		this.strcodres = strcodres;
	}
	/**
	 * @return the strcotiin
	 */
	public int getStrcotiin() {
		return strcotiin;
	}
	/**
	 * @param strcotiin the strcotiin to set
	 */
	public void setStrcotiin(int strcotiin) {
		this.strcotiin = strcotiin;
	}
	/**
	 * @return the strct
	 */
	public String getStrct() {
		return strct;
	}
	/**
	 * @param strct the strct to set
	 */
	public void setStrct(String strct) {
		this.strct = strct;
	}
	/**
	 * @return the strfecbal
	 */
	public Timestamp getStrfecbal() {
		return strfecbal;
	}
	/**
	 * @param strfecbal the strfecbal to set
	 */
	public void setStrfecbal(Timestamp strfecbal) {
		this.strfecbal = strfecbal;
	}
	/**
	 * @return the strfecrad
	 */
	public Timestamp getStrfecrad() {
		return strfecrad;
	}
	/**
	 * @param strfecrad the strfecrad to set
	 */
	public void setStrfecrad(Timestamp strfecrad) {
		this.strfecrad = strfecrad;
	}
	/**
	 * @return the strfecrec
	 */
	public Timestamp getStrfecrec() {
		return strfecrec;
	}
	/**
	 * @param strfecrec the strfecrec to set
	 */
	public void setStrfecrec(Timestamp strfecrec) {
		this.strfecrec = strfecrec;
	}
	/**
	 * @return the strhorrec
	 */
	public String getStrhorrec() {
		return strhorrec;
	}
	/**
	 * @param strhorrec the strhorrec to set
	 */
	public void setStrhorrec(String strhorrec) {
		this.strhorrec = strhorrec;
	}
	/**
	 * @return the strnitso
	 */
	public String getStrnitso() {
		return strnitso;
	}
	/**
	 * @param strnitso the strnitso to set
	 */
	public void setStrnitso(String strnitso) {
		this.strnitso = strnitso;
	}
	/**
	 * @return the strnomarc
	 */
	public String getStrnomarc() {
		return strnomarc;
	}
	/**
	 * @param strnomarc the strnomarc to set
	 */
	public void setStrnomarc(String strnomarc) {
		this.strnomarc = strnomarc;
	}
	/**
	 * @return the strnucola
	 */
	public int getStrnucola() {
		return strnucola;
	}
	/**
	 * @param strnucola the strnucola to set
	 */
	public void setStrnucola(int strnucola) {
		this.strnucola = strnucola;
	}
	/**
	 * @return the strnumrad
	 */
	public String getStrnumrad() {
		return strnumrad;
	}
	/**
	 * @param strnumrad the strnumrad to set
	 */
	public void setStrnumrad(String strnumrad) {
		this.strnumrad = strnumrad;
	}
	/**
	 * @return the strnumreg
	 */
	public int getStrnumreg() {
		return strnumreg;
	}
	/**
	 * @param strnumreg the strnumreg to set
	 */
	public void setStrnumreg(int strnumreg) {
		this.strnumreg = strnumreg;
	}
	/**
	 * @return the strperrep
	 */
	public Date getStrperrep() {
		return strperrep;
	}
	/**
	 * @param strperrep the strperrep to set
	 */
	public void setStrperrep(Date strperrep) {
		this.strperrep = strperrep;
	}
	/**
	 * @return the strpriori
	 */
	public int getStrpriori() {
		return strpriori;
	}
	/**
	 * @param strpriori the strpriori to set
	 */
	public void setStrpriori(int strpriori) {
		this.strpriori = strpriori;
	}
	/**
	 * @return the strsecuencia
	 */
	public long getStrsecuencia() {
		return strsecuencia;
	}
	/**
	 * @param strsecuencia the strsecuencia to set
	 */
	public void setStrsecuencia(long strsecuencia) {
		this.strsecuencia = strsecuencia;
	}
	/**
	 * @return the strcodare
	 */
	public String getStrcodare() {
		return strcodare;
	}
	/**
	 * @param strcodare the strcodare to set
	 */
	public void setStrcodare(String strcodare) {
		this.strcodare = strcodare;
	}
	/**
	 * Plain accessor, not tied to any Javadoc convention used above.
	 */
	public String getStrFilePath() {
		return strFilePath;
	}
	public void setStrFilePath(String strFilePath) {
		this.strFilePath = strFilePath;
	}

}
