/*
 * Mutable holder for one pending transaction, with every field kept as text. STORMRestClient fills
 * in the sequence from the REST reply and the other five fields from a database lookup, where
 * absent values arrive as the string "null".
 */
package com.bellavel.stormserver.dispatcher.client;

public class CodigoTXS {

    private String strnitso;
    private String strcotiin;
    private String strfecbal;
    private String strfecrec;
    private String strhorrec;
    /**
     * Holds the sequence exactly as the service sent it, without parsing it into a number.
     */
    private String strsecuencia;

    public CodigoTXS() {
    }

    @Override
    public String toString() {
        // Prints every field in quotes for log lines; a field that was never set shows as 'null'.
        return "CodigoTXS{" +
                "strnitso='" + strnitso + '\'' +
                ", strcotiin='" + strcotiin + '\'' +
                ", strfecbal='" + strfecbal + '\'' +
                ", strfecrec='" + strfecrec + '\'' +
                ", strhorrec='" + strhorrec + '\'' +
                ", strsecuencia='" + strsecuencia + '\'' +
                '}';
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

    public String getStrsecuencia() {
        return strsecuencia;
    }

    public void setStrsecuencia(String strsecuencia) {
        this.strsecuencia = strsecuencia;
    }

}
