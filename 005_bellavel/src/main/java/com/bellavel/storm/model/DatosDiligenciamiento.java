package com.bellavel.storm.model;

import java.util.Date;

/**
 * The report being filled in: the entity signed in, its area, the report, its cut-off date,
 * periodicity and currency.
 */
public class DatosDiligenciamiento {

    /** Entity code, digits only. */
    private String nit;
    private String nomEmpresa;
    private int codArea;
    private String nomArea;
    private String password;
    /** Report code. */
    private int cotiin;
    /** Report name. */
    private String nominf;
    private Date fecCort;
    private int periodicidad;
    private int codMoneda;

    public DatosDiligenciamiento() {
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNomEmpresa() {
        return nomEmpresa;
    }

    public void setNomEmpresa(String nomEmpresa) {
        this.nomEmpresa = nomEmpresa;
    }

    public int getCodArea() {
        return codArea;
    }

    public void setCodArea(int codArea) {
        this.codArea = codArea;
    }

    public String getNomArea() {
        return nomArea;
    }

    public void setNomArea(String nomArea) {
        this.nomArea = nomArea;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCotiin() {
        return cotiin;
    }

    public void setCotiin(int cotiin) {
        this.cotiin = cotiin;
    }

    public String getNominf() {
        return nominf;
    }

    public void setNominf(String nominf) {
        this.nominf = nominf;
    }

    public Date getFecCort() {
        return fecCort;
    }

    public void setFecCort(Date fecCort) {
        this.fecCort = fecCort;
    }

    public int getPeriodicidad() {
        return periodicidad;
    }

    public void setPeriodicidad(int periodicidad) {
        this.periodicidad = periodicidad;
    }

    public int getCodMoneda() {
        return codMoneda;
    }

    public void setCodMoneda(int codMoneda) {
        this.codMoneda = codMoneda;
    }

}
