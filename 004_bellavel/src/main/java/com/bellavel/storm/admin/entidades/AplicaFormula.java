package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Aplicacion de una formula (una fila de STR_REL_FORMULA): tipo de informe, tipo y codigo de la
 * formula, peso y vigencia.
 */
public class AplicaFormula implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCoTiIn;
    private String strCoTiFo;
    private String strCoDeFo;
    private String strInPeso;
    private String strFecIni;
    private String strFecFin;

    public AplicaFormula() {
    }

    public String getStrCoTiIn() {
        return strCoTiIn;
    }

    public void setStrCoTiIn(String strCoTiIn) {
        this.strCoTiIn = strCoTiIn;
    }

    public String getStrCoTiFo() {
        return strCoTiFo;
    }

    public void setStrCoTiFo(String strCoTiFo) {
        this.strCoTiFo = strCoTiFo;
    }

    public String getStrCoDeFo() {
        return strCoDeFo;
    }

    public void setStrCoDeFo(String strCoDeFo) {
        this.strCoDeFo = strCoDeFo;
    }

    public String getStrInPeso() {
        return strInPeso;
    }

    public void setStrInPeso(String strInPeso) {
        this.strInPeso = strInPeso;
    }

    public String getStrFecIni() {
        return strFecIni;
    }

    public void setStrFecIni(String strFecIni) {
        this.strFecIni = strFecIni;
    }

    public String getStrFecFin() {
        return strFecFin;
    }

    public void setStrFecFin(String strFecFin) {
        this.strFecFin = strFecFin;
    }
}
