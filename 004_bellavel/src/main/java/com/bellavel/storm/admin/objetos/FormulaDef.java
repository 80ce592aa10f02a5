/*
 * Adds descriptive and configuration fields to AplicaFormula, storing each value exactly as set.
 * The only initialized field is the variables map, which starts empty, while the strings, the IFB
 * reference and the flags start null or false.
 */
package com.bellavel.storm.admin.objetos;

import com.bellavel.storm.admin.entidades.AplicaFormula;
import com.bellavel.stormserver.solucionadores.parametros.IFB;

import java.util.HashMap;

/**
 * Definición de la fórmula de un indicador.
 * 
 */
public class FormulaDef  extends AplicaFormula{

    /**
     * Defaults are false and null, as the class assigns them only in their setters.
     */
    private boolean straplbl;
    private String strlanguage;
    
    private String strIdeFor;//Identificador del indicador
    private String nombre;
    private String descripcion;
    private boolean variable;
    private boolean funcionaCliente;
    private boolean activo;
    /**
     * The formula text is stored unparsed; nothing here checks its syntax.
     */
    private String strFormula;
    /**
     * Raw HashMap, so keys and values are untyped and callers must cast what they read; it starts
     * empty rather than null.
     */
    private HashMap mapVariables=new HashMap();
    private String strTipInd;
    /**
     * Null until setIfb is called.
     */
    private IFB ifb;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public boolean isVariable() {
        return variable;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    public boolean isFuncionaCliente() {
        return funcionaCliente;
    }

    public void setFuncionaCliente(boolean funcionaCliente) {
        this.funcionaCliente = funcionaCliente;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    /**
     * Returns the map itself, so callers that put entries change this definition's variables.
     */
    public HashMap getMapVariables() {
        return mapVariables;
    }

    /**
     * Replaces the map reference wholesale; passing null makes later getMapVariables calls return
     * null.
     */
    public void setMapVariables(HashMap mapVariables) {
        this.mapVariables = mapVariables;
    }

    public IFB getIfb() {
        return ifb;
    }

    public void setIfb(IFB ifb) {
        this.ifb = ifb;
    }

    public String getStrFormula() {
        return strFormula;
    }

    public void setStrFormula(String strFormula) {
        this.strFormula = strFormula;
    }

    public String getStrIdeFor() {
        return strIdeFor;
    }

    public void setStrIdeFor(String strIdeFor) {
        this.strIdeFor = strIdeFor;
    }

    public String getStrTipInd() {
        return strTipInd;
    }

    public void setStrTipInd(String strTipInd) {
        this.strTipInd = strTipInd;
    }


    public boolean isStraplbl()
    {
        return straplbl;
    }

    public void setStraplbl(boolean straplbl)
    {
        this.straplbl = straplbl;
    }

    public String getStrlanguage()
    {
        return strlanguage;
    }

    public void setStrlanguage(String strlanguage)
    {
        this.strlanguage = strlanguage;
    }
}
