package com.bellavel.conexiondb;

/**
 * Celda de un formato (STR_GRL_CELDAS_FTO) con sus codigos como enteros.
 */
public class Str_Grl_Celdas_Fto_VO {

    private int strCodFor;
    private int strCoUnCa;
    private int strCodCol;
    private int strCodRen;
    private boolean strSigno;
    private int strCodLis;
    private boolean strColObl;

    public Str_Grl_Celdas_Fto_VO() {
    }

    public int getStrCodFor() {
        return strCodFor;
    }

    public void setStrCodFor(int strCodFor) {
        this.strCodFor = strCodFor;
    }

    public int getStrCoUnCa() {
        return strCoUnCa;
    }

    public void setStrCoUnCa(int strCoUnCa) {
        this.strCoUnCa = strCoUnCa;
    }

    public int getStrCodCol() {
        return strCodCol;
    }

    public void setStrCodCol(int strCodCol) {
        this.strCodCol = strCodCol;
    }

    public int getStrCodRen() {
        return strCodRen;
    }

    public void setStrCodRen(int strCodRen) {
        this.strCodRen = strCodRen;
    }

    public boolean isStrSigno() {
        return strSigno;
    }

    public void setStrSigno(boolean strSigno) {
        this.strSigno = strSigno;
    }

    public int getStrCodLis() {
        return strCodLis;
    }

    public void setStrCodLis(int strCodLis) {
        this.strCodLis = strCodLis;
    }

    public boolean isStrColObl() {
        return strColObl;
    }

    public void setStrColObl(boolean strColObl) {
        this.strColObl = strColObl;
    }
}
