/*
 * Mutable bean whose identifier fields default to placeholder strings, while its VR references,
 * configuration-type strings and condition list stay null until set; getters return the stored
 * objects themselves.
 */
package com.bellavel.storm.admin.objetos;

import com.bellavel.storm.parser.funciones.VR;

import java.util.ArrayList;

/**
 * Almacena la información de las condiciones de un BFC.
 * 
 */
public class BFC {
    /**
     * Each of these VR references sits beside a plain string (informe, nit, fechaCorte) and a
     * tipoConf string for the same subject; the bean does not keep them consistent, so callers
     * must set whichever form they use.
     */
    private VR vrInforme;
    private VR vrNit;
    private VR vrFechaCorte;

    /**
     * Numeric identifiers are kept as strings, with "0" as the unset value.
     */
    private String informe = "0";
    private String formato = "0";
    private String bloque = "0";
    /**
     * The cut-off date is a string, not a Date, so setFechaCorte stores any text without a format
     * check.
     */
    private String fechaCorte = "0000-00-00";
    private String nit = "0";
    private String tipoConfInforme;
    private String tipoConfFechaCorte;
    private String tipoConfNit;
    /**
     * Null until setCondiciones is called, so callers must check before iterating.
     */
    private ArrayList<Condicion> condiciones;


    public String getInforme() {
        return informe;
    }

    public void setInforme(String informe) {
        this.informe = informe;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getBloque() {
        return bloque;
    }

    public void setBloque(String bloque) {
        this.bloque = bloque;
    }

    /**
     * Returns the list itself, so adding to the result changes this bean's conditions.
     */
    public ArrayList<Condicion> getCondiciones() {
        return condiciones;
    }

    public void setCondiciones(ArrayList<Condicion> condiciones) {
        this.condiciones = condiciones;
    }

    public String getFechaCorte() {
        return fechaCorte;
    }

    public void setFechaCorte(String fechaCorte) {
        this.fechaCorte = fechaCorte;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getTipoConfInforme() {
        return tipoConfInforme;
    }

    public void setTipoConfInforme(String tipoConfInforme) {
        this.tipoConfInforme = tipoConfInforme;
    }

    public String getTipoConfFechaCorte() {
        return tipoConfFechaCorte;
    }

    public void setTipoConfFechaCorte(String tipoConfFechaCorte) {
        this.tipoConfFechaCorte = tipoConfFechaCorte;
    }

    public String getTipoConfNit() {
        return tipoConfNit;
    }

    public void setTipoConfNit(String tipoConfNit) {
        this.tipoConfNit = tipoConfNit;
    }

    public VR getVrInforme() {
        return vrInforme;
    }

    public void setVrInforme(VR vrInforme) {
        this.vrInforme = vrInforme;
    }

    public VR getVrNit() {
        return vrNit;
    }

    public void setVrNit(VR vrNit) {
        this.vrNit = vrNit;
    }

    public VR getVrFechaCorte() {
        return vrFechaCorte;
    }

    public void setVrFechaCorte(VR vrFechaCorte) {
        this.vrFechaCorte = vrFechaCorte;
    }
}
