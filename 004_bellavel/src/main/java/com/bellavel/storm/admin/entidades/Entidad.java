package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Entidad vigilada (STR_GRL_ENTIDADES): codigo, razon social, area, tipo y numero de identificacion.
 */
public class Entidad implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strNitSo;
    private String strNomSoc;
    private String strCodAre;
    private String strTipoId;
    private String numId;

    public Entidad() {
    }

    public String getStrNitSo() {
        return strNitSo;
    }

    public void setStrNitSo(String strNitSo) {
        this.strNitSo = strNitSo;
    }

    public String getStrNomSoc() {
        return strNomSoc;
    }

    public void setStrNomSoc(String strNomSoc) {
        this.strNomSoc = strNomSoc;
    }

    public String getStrCodAre() {
        return strCodAre;
    }

    public void setStrCodAre(String strCodAre) {
        this.strCodAre = strCodAre;
    }

    public String getStrTipoId() {
        return strTipoId;
    }

    public void setStrTipoId(String strTipoId) {
        this.strTipoId = strTipoId;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numId) {
        this.numId = numId;
    }
}
