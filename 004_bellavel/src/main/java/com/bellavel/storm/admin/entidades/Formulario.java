package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Formato de un informe (STR_GRL_FORMATOS). StrTipFor V = variable, StrJerarq T = jerarquico.
 */
public class Formulario implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCodFor;
    private String strNomFor;
    private String strObliga;
    private String strNumUca;
    private String strNumCol;
    private String strTipFor;
    private String strTipo;
    private String strJerarq;

    public Formulario() {
    }

    public String getStrCodFor() {
        return strCodFor;
    }

    public void setStrCodFor(String strCodFor) {
        this.strCodFor = strCodFor;
    }

    public String getStrNomFor() {
        return strNomFor;
    }

    public void setStrNomFor(String strNomFor) {
        this.strNomFor = strNomFor;
    }

    public String getStrObliga() {
        return strObliga;
    }

    public void setStrObliga(String strObliga) {
        this.strObliga = strObliga;
    }

    public String getStrNumUca() {
        return strNumUca;
    }

    public void setStrNumUca(String strNumUca) {
        this.strNumUca = strNumUca;
    }

    public String getStrNumCol() {
        return strNumCol;
    }

    public void setStrNumCol(String strNumCol) {
        this.strNumCol = strNumCol;
    }

    public String getStrTipFor() {
        return strTipFor;
    }

    public void setStrTipFor(String strTipFor) {
        this.strTipFor = strTipFor;
    }

    public String getStrTipo() {
        return strTipo;
    }

    public void setStrTipo(String strTipo) {
        this.strTipo = strTipo;
    }

    public String getStrJerarq() {
        return strJerarq;
    }

    public void setStrJerarq(String strJerarq) {
        this.strJerarq = strJerarq;
    }
}
