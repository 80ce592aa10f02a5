/*
 * Holds twelve string values as a plain mutable bean, with one getter and one setter for each
 * value. No setter checks or converts its input. toString renders five of the values as labelled
 * lines.
 */
package com.bellavel.storm.retrans;

public class TransaccionInd{
	
	private String codAre;
	
	private String nitSo;
	
	private String coTiFo;
	
	private String coDeFo;
	
	private String coTiIn;

	/**
	 * Kept as a String. Nothing here parses it or checks its format, so it is stored and printed
	 * exactly as set.
	 */
	private String  fecBal;
	
	private String tipInd ;
	
	private String valInd ;
	
	private String ptoInd;
	
	private String valFor ;
	
	private String indrPl;
	
	private String consec;

	public String getCodAre() {
		return codAre;
	}

	public void setCodAre(String codAre) {
		this.codAre = codAre;
	}

	public String getNitSo() {
		return nitSo;
	}

	public void setNitSo(String nitSo) {
		this.nitSo = nitSo;
	}

	public String getCoTiFo() {
		return coTiFo;
	}

	public void setCoTiFo(String coTiFo) {
		this.coTiFo = coTiFo;
	}

	public String getCoDeFo() {
		return coDeFo;
	}

	public void setCoDeFo(String coDeFo) {
		this.coDeFo = coDeFo;
	}

	public String getCoTiIn() {
		return coTiIn;
	}

	public void setCoTiIn(String coTiIn) {
		this.coTiIn = coTiIn;
	}

	public String getFecBal() {
		return fecBal;
	}

	public void setFecBal(String fecBal) {
		this.fecBal = fecBal;
	}

	public String getTipInd() {
		return tipInd;
	}

	public void setTipInd(String tipInd) {
		this.tipInd = tipInd;
	}

	public String getValInd() {
		return valInd;
	}

	public void setValInd(String valInd) {
		this.valInd = valInd;
	}

	public String getPtoInd() {
		return ptoInd;
	}

	public void setPtoInd(String ptoInd) {
		this.ptoInd = ptoInd;
	}

	public String getValFor() {
		return valFor;
	}

	public void setValFor(String valFor) {
		this.valFor = valFor;
	}

	public String getIndrPl() {
		return indrPl;
	}

	public void setIndrPl(String indrPl) {
		this.indrPl = indrPl;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Informe: ").append(this.coTiIn).append("\n");
		builder.append("Area: ").append(this.codAre).append("\n");
		builder.append("Cotifo: ").append(this.coTiFo).append("\n");
		builder.append("Codefo: ").append(this.coDeFo).append("\n");
		builder.append("FC: ").append(this.fecBal).append("\n");
		return builder.toString();
	}

	public String getConsec() {
		return consec;
	}

	public void setConsec(String consec) {
		this.consec = consec;
	}
	
	


}
