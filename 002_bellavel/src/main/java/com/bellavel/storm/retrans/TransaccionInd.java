/*
 * Plain data holder for one indicator record, with every value kept as a string and no conversion
 * or validation in any accessor. toString gives a short labeled summary meant for reading, not for
 * parsing back.
 */
package com.bellavel.storm.retrans;

public class TransaccionInd {
  
    /**
     * None of these fields has a default value, so any getter returns null until the matching
     * setter has been called.
     */
    private String codAre;
    private String nitSo;
    private String coTiFo;
    private String coDeFo;
    private String coTiIn;
    private String fecBal;
    private String tipInd;
    private String valInd;
    private String ptoInd;
    private String valFor;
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

    /**
     * Shows five fields only (coTiIn, codAre, coTiFo, coDeFo, fecBal), each on its own labeled
     * line ending in "\n". Unset fields print as null, so a record with only codAre "7" set gives
     * "Informe: null\nArea: 7\n..." and the remaining lines also show null.
     */
    @Override
    public String toString() {
        return "Informe: "+coTiIn+
                "\nArea: "+codAre+
                "\nCotifo: "+coTiFo+
                "\nCodefo: "+coDeFo+
                "\nFC: "+fecBal+
                "\n";
    }

    public String getConsec() {
        return consec;
    }

    public void setConsec(String consec) {
        this.consec = consec;
    }
}
