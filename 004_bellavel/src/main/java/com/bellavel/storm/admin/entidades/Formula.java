package com.bellavel.storm.admin.entidades;

import java.io.Serializable;
import java.util.Objects;

/**
 * Formula (una fila de STR_GRL_FORMULAS, en el orden de sus columnas). StrDefFor es la definicion
 * XML de la formula.
 */
public class Formula implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCoTiFo;
    private String strCoDeFo;
    private String strTipInd;
    private String strDeDeFo;
    private String strDefFor;
    private String strExpInd;
    private String strEstFor;
    private String strExDeFo;
    private String strAplSrv;
    private String strAplVar;
    private String strCodFor;
    private String strCoUnCa;
    private String strAplBl;
    private String strLanguage;

    public Formula() {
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

    public String getStrTipInd() {
        return strTipInd;
    }

    public void setStrTipInd(String strTipInd) {
        this.strTipInd = strTipInd;
    }

    public String getStrDeDeFo() {
        return strDeDeFo;
    }

    public void setStrDeDeFo(String strDeDeFo) {
        this.strDeDeFo = strDeDeFo;
    }

    public String getStrDefFor() {
        return strDefFor;
    }

    public void setStrDefFor(String strDefFor) {
        this.strDefFor = strDefFor;
    }

    public String getStrExpInd() {
        return strExpInd;
    }

    public void setStrExpInd(String strExpInd) {
        this.strExpInd = strExpInd;
    }

    public String getStrEstFor() {
        return strEstFor;
    }

    public void setStrEstFor(String strEstFor) {
        this.strEstFor = strEstFor;
    }

    public String getStrExDeFo() {
        return strExDeFo;
    }

    public void setStrExDeFo(String strExDeFo) {
        this.strExDeFo = strExDeFo;
    }

    public String getStrAplSrv() {
        return strAplSrv;
    }

    public void setStrAplSrv(String strAplSrv) {
        this.strAplSrv = strAplSrv;
    }

    public String getStrAplVar() {
        return strAplVar;
    }

    public void setStrAplVar(String strAplVar) {
        this.strAplVar = strAplVar;
    }

    public String getStrCodFor() {
        return strCodFor;
    }

    public void setStrCodFor(String strCodFor) {
        this.strCodFor = strCodFor;
    }

    public String getStrCoUnCa() {
        return strCoUnCa;
    }

    public void setStrCoUnCa(String strCoUnCa) {
        this.strCoUnCa = strCoUnCa;
    }

    public String getStrAplBl() {
        return strAplBl;
    }

    public void setStrAplBl(String strAplBl) {
        this.strAplBl = strAplBl;
    }

    public String getStrLanguage() {
        return strLanguage;
    }

    public void setStrLanguage(String strLanguage) {
        this.strLanguage = strLanguage;
    }

    /**
     * Dos formulas son la misma si tienen el mismo tipo y el mismo codigo; asi removeAll quita de
     * las formulas que aplican las excluidas.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Formula)) {
            return false;
        }
        Formula otra = (Formula) obj;
        return Objects.equals(strCoTiFo, otra.strCoTiFo) && Objects.equals(strCoDeFo, otra.strCoDeFo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(strCoTiFo, strCoDeFo);
    }

    @Override
    public String toString() {
        return strCoTiFo + "-" + strCoDeFo;
    }
}
