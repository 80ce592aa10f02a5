package com.bellavel.storm.codigotxs;

/**
 * Un envio (fila de STR_CTL_CODIGO_TXS) con sus valores como texto y el archivo enviado.
 */
public class CodigoTxs {

    private String strsecuencia;
    private String strnitso;
    private String strcotiin;
    private String strfecbal;
    private String strfecrec;
    private String strhorrec;
    private String strcodper;
    private String strcodres;
    private String strnomarc;
    private byte[] strarcenv;

    public CodigoTxs() {
    }

    public String getStrsecuencia() {
        return strsecuencia;
    }

    public void setStrsecuencia(String strsecuencia) {
        this.strsecuencia = strsecuencia;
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

    public String getStrfecbal() {
        return strfecbal;
    }

    public void setStrfecbal(String strfecbal) {
        this.strfecbal = strfecbal;
    }

    public String getStrfecrec() {
        return strfecrec;
    }

    public void setStrfecrec(String strfecrec) {
        this.strfecrec = strfecrec;
    }

    public String getStrhorrec() {
        return strhorrec;
    }

    public void setStrhorrec(String strhorrec) {
        this.strhorrec = strhorrec;
    }

    public String getStrcodper() {
        return strcodper;
    }

    public void setStrcodper(String strcodper) {
        this.strcodper = strcodper;
    }

    public String getStrcodres() {
        return strcodres;
    }

    public void setStrcodres(String strcodres) {
        this.strcodres = strcodres;
    }

    public String getStrnomarc() {
        return strnomarc;
    }

    public void setStrnomarc(String strnomarc) {
        this.strnomarc = strnomarc;
    }

    public byte[] getStrarcenv() {
        return strarcenv;
    }

    public void setStrarcenv(byte[] strarcenv) {
        this.strarcenv = strarcenv;
    }
}
