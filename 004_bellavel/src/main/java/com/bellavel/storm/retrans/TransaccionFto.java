/*
 * Holds one reported value of a format transaction as plain strings, with a getter and setter per
 * field and a labeled multi-line text form. RetransFacadeImpl receives these objects in the list
 * from recuperarTransaccionFtoPorTxs and hands each one to crearModTransFto before the FTO rows
 * are deleted.
 */
package com.bellavel.storm.retrans;

//valor reportado de una transaccion de formato
public class TransaccionFto {
    /**
     * Every field is a String and starts as null; no setter checks or converts its input, so any
     * format rules depend on the code that fills the object.
     */
    private String consec;
    private String coTiIn;
    private String fecBal;
    private String nitSo;
    private String codFor;
    private String codCol;
    private String unCaptura;
    private String codRen;
    private String codMon;
    private String codAre;
    private String valRep;
    private String texRep;
    private String fecRec;
    private String codlis;


    //getters, setters
    //----------------------------------------------------------------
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

    public String getNitSo() {
        return nitSo;
    }
    public void setNitSo(String nitSo) {
        this.nitSo = nitSo;
    }

    public String getCodFor() {
        return codFor;
    }
    public void setCodFor(String codFor) {
        this.codFor = codFor;
    }

    public String getCodCol() {
        return codCol;
    }
    public void setCodCol(String codCol) {
        this.codCol = codCol;
    }

    public String getUnCaptura() {
        return unCaptura;
    }
    public void setUnCaptura(String unCaptura) {
        this.unCaptura = unCaptura;
    }

    public String getCodRen() {
        return codRen;
    }
    public void setCodRen(String codRen) {
        this.codRen = codRen;
    }

    public String getCodMon() {
        return codMon;
    }
    public void setCodMon(String codMon) {
        this.codMon = codMon;
    }

    public String getCodAre() {
        return codAre;
    }
    public void setCodAre(String codAre) {
        this.codAre = codAre;
    }

    public String getValRep() {
        return valRep;
    }
    public void setValRep(String valRep) {
        this.valRep = valRep;
    }

    public String getTexRep() {
        return texRep;
    }
    public void setTexRep(String texRep) {
        this.texRep = texRep;
    }

    public String getFecRec() {
        return fecRec;
    }
    public void setFecRec(String fecRec) {
        this.fecRec = fecRec;
    }



    //metodos publicos
    //----------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public String toString(){
    	// Builds eight labeled lines and leaves out consec, nitSo, codMon, fecRec and codlis; a
    	// field never set prints as "null".
    	return "Informe: " + coTiIn + "\n" + 
    	"Area: " + codAre + "\n" +
    	"Formato: " + codFor + "\n" +
    	"Columna: " + codCol + "\n" +
    	"Bloque: " + unCaptura + "\n" +
    	"Renglon: " + codRen + "\n" +
    	"Dato: " + valRep + "," + texRep + "\n" +
    	"FC: " + fecBal + "\n";
    }

	/**
	 * codlis and consec, like the fields above, are only stored and returned here and are not part
	 * of toString.
	 */
	public String getCodlis() {
		return codlis;
	}

	public void setCodlis(String codlis) {
		this.codlis = codlis;
	}

	public String getConsec() {
		return consec;
	}

	public void setConsec(String consec) {
		this.consec = consec;
	}
}
