package com.bellavel.conexiondb;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Unidad de captura (bloque) de un formato, una fila de STR_GRL_UCAPTURA: strtipunca es true para
 * los bloques variables ("V"); strcouncaref es el bloque padre (null o 0 = raiz).
 */
public class StrBloque implements Serializable {

    private static final long serialVersionUID = 1L;

    private int strcodfor;
    private int strcounca;
    private String strnomunca;
    private boolean strtipunca;
    private Integer strcouncaref;
    private Timestamp strfecini;
    private Timestamp strfecfin;
    private String strTipoCuenta;
    private String strTipoDestinacion;
    private String strDiligenciable;
    private String strCodigo;

    public StrBloque() {
    }

    public int getStrcodfor() {
        return strcodfor;
    }

    public void setStrcodfor(int strcodfor) {
        this.strcodfor = strcodfor;
    }

    public int getStrcounca() {
        return strcounca;
    }

    public void setStrcounca(int strcounca) {
        this.strcounca = strcounca;
    }

    public String getStrnomunca() {
        return strnomunca;
    }

    public void setStrnomunca(String strnomunca) {
        this.strnomunca = strnomunca;
    }

    public boolean isStrtipunca() {
        return strtipunca;
    }

    public void setStrtipunca(boolean strtipunca) {
        this.strtipunca = strtipunca;
    }

    public Integer getStrcouncaref() {
        return strcouncaref;
    }

    public void setStrcouncaref(Integer strcouncaref) {
        this.strcouncaref = strcouncaref;
    }

    public Timestamp getStrfecini() {
        return strfecini;
    }

    public void setStrfecini(Timestamp strfecini) {
        this.strfecini = strfecini;
    }

    public Timestamp getStrfecfin() {
        return strfecfin;
    }

    public void setStrfecfin(Timestamp strfecfin) {
        this.strfecfin = strfecfin;
    }

    public String getStrTipoCuenta() {
        return strTipoCuenta;
    }

    public void setStrTipoCuenta(String strTipoCuenta) {
        this.strTipoCuenta = strTipoCuenta;
    }

    public String getStrTipoDestinacion() {
        return strTipoDestinacion;
    }

    public void setStrTipoDestinacion(String strTipoDestinacion) {
        this.strTipoDestinacion = strTipoDestinacion;
    }

    public String getStrDiligenciable() {
        return strDiligenciable;
    }

    public void setStrDiligenciable(String strDiligenciable) {
        this.strDiligenciable = strDiligenciable;
    }

    public String getStrCodigo() {
        return strCodigo;
    }

    public void setStrCodigo(String strCodigo) {
        this.strCodigo = strCodigo;
    }
}
