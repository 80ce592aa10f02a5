/*
 * Plain data holder for one reported cell value, kept entirely as strings with no parsing or
 * checks. Setters store exactly what they receive, and toString builds a readable summary from a
 * subset of the fields.
 */
package com.bellavel.storm.retrans;

public class TransaccionFto {
    /**
     * Each field starts as null and stays null until its setter is called, since neither the
     * constructor nor any method assigns a default.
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

    /**
     * Only eight of the fourteen fields appear in this text: consec, nitSo, codMon, fecRec and
     * codlis are left out. valRep and texRep share the "Dato" line, separated by a comma. String
     * concatenation prints unset fields as the word null, so valRep "12" with texRep unset gives
     * "Dato: 12,null". Each label line ends with "\n", including the last one after fecBal, so the
     * summary always ends in a line break.
     */
    @Override
    public String toString() {
        return "Informe: "+coTiIn+
                "\nArea: "+codAre+
                "\nFormato: "+codFor+
                "\nColumna: "+codCol+
                "\nBloque: "+unCaptura+
                "\nRenglon: "+codRen+
                "\nDato: "+valRep+","+texRep+
                "\nFC: "+fecBal+
               "\n";
    }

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
