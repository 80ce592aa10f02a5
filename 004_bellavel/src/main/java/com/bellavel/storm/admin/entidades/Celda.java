package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Definicion de una celda de un formato (STR_GRL_CELDAS_FTO): signo, lista, longitud maxima,
 * caracteres permitidos y expresion de formato.
 */
public class Celda implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCodFor;
    private String strCoUnca;
    private String strCodCol;
    private String strCodRen;
    private String strSigno;
    private String strCodLis;
    private String strMaxCar;
    private String strCarPer;
    private String strFormat;
    private String strFecIni;
    private String strFecFin;

    public Celda() {
    }

    public String getStrCodFor() {
        return strCodFor;
    }

    public void setStrCodFor(String strCodFor) {
        this.strCodFor = strCodFor;
    }

    public String getStrCoUnca() {
        return strCoUnca;
    }

    public void setStrCoUnca(String strCoUnca) {
        this.strCoUnca = strCoUnca;
    }

    public String getStrCodCol() {
        return strCodCol;
    }

    public void setStrCodCol(String strCodCol) {
        this.strCodCol = strCodCol;
    }

    public String getStrCodRen() {
        return strCodRen;
    }

    public void setStrCodRen(String strCodRen) {
        this.strCodRen = strCodRen;
    }

    public String getStrSigno() {
        return strSigno;
    }

    public void setStrSigno(String strSigno) {
        this.strSigno = strSigno;
    }

    public String getStrCodLis() {
        return strCodLis;
    }

    public void setStrCodLis(String strCodLis) {
        this.strCodLis = strCodLis;
    }

    public String getStrMaxCar() {
        return strMaxCar;
    }

    public void setStrMaxCar(String strMaxCar) {
        this.strMaxCar = strMaxCar;
    }

    public String getStrCarPer() {
        return strCarPer;
    }

    public void setStrCarPer(String strCarPer) {
        this.strCarPer = strCarPer;
    }

    public String getStrFormat() {
        return strFormat;
    }

    public void setStrFormat(String strFormat) {
        this.strFormat = strFormat;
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
