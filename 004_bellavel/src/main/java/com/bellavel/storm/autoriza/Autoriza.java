/*
 * Mutable holder for twelve String values, with a no-argument constructor and one getter and
 * setter per field. AutorizaFacadeImpl creates one per row of table str_ctl_autoriza and fills it
 * column by column.
 */
package com.bellavel.storm.autoriza;

public class Autoriza {
    
    /**
     * Fields are declared in the order of result columns 0 to 11 as AutorizaFacadeImpl copies
     * them: strnitso is column 0 and strcodper is column 11. A field stays null when its column
     * value is null.
     */
    private String strnitso;
    private String strcotiin;
    private String strfecbal;
    private String strsecaut; 
    /**
     * recuperarAutorizaRetransmisionByNitso only returns rows whose value in this column is 'R'.
     */
    private String strobjaut;
    /**
     * Both queries in AutorizaFacadeImpl select only rows where this column equals 0.
     */
    private String strindrec;
    private String strusrnt;
    private String strfecaut;
    private String strtipoestado;
    private String strfecinicial;
    private String strfecfinal;
    private String strcodper;
    
    public Autoriza() {
    }

    public String getStrnitso() {
        return strnitso;
    }

    public void setStrnitso(String strnitso) {
        this.strnitso = strnitso;
    }

    public String getStrcotiin() {
        return strcotiin;
    }

    public void setStrcotiin(String strcotiin) {
        this.strcotiin = strcotiin;
    }

    public String getStrsecaut() {
        return strsecaut;
    }

    public void setStrsecaut(String strsecaut) {
        this.strsecaut = strsecaut;
    }

    public String getStrobjaut() {
        return strobjaut;
    }

    public void setStrobjaut(String strobjaut) {
        this.strobjaut = strobjaut;
    }

    public String getStrindrec() {
        return strindrec;
    }

    public void setStrindrec(String strindrec) {
        this.strindrec = strindrec;
    }

    public String getStrusrnt() {
        return strusrnt;
    }

    public void setStrusrnt(String strusrnt) {
        this.strusrnt = strusrnt;
    }

    public String getStrfecaut() {
        return strfecaut;
    }

    public void setStrfecaut(String strfecaut) {
        this.strfecaut = strfecaut;
    }

    public String getStrtipoestado() {
        return strtipoestado;
    }

    public void setStrtipoestado(String strtipoestado) {
        this.strtipoestado = strtipoestado;
    }

    public String getStrfecinicial() {
        return strfecinicial;
    }

    public void setStrfecinicial(String strfecinicial) {
        this.strfecinicial = strfecinicial;
    }

    public String getStrfecfinal() {
        return strfecfinal;
    }

    public void setStrfecfinal(String strfecfinal) {
        this.strfecfinal = strfecfinal;
    }

    public String getStrcodper() {
        return strcodper;
    }

    public void setStrcodper(String strcodper) {
        this.strcodper = strcodper;
    }

    public String getStrfecbal() {
        return strfecbal;
    }

    public void setStrfecbal(String strfecbal) {
        this.strfecbal = strfecbal;
    }
    
}
