/*
 * Plain holder for one assignment: an operation string, a column code, a value, a variable flag
 * and a VR reference. It has no logic, so how the flag relates to the value or the VR is left to
 * the code that fills it.
 */
package com.bellavel.storm.admin.objetos;

import com.bellavel.storm.parser.funciones.VR;

public class Asignacion {
    private String operacion;
    private String codCol;
    private String valor;
    private boolean variable;
    /**
     * Null until setVr is called.
     */
    private VR vr;

    public String getCodCol() {
        return codCol;
    }

    public void setCodCol(String codCol) {
        this.codCol = codCol;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public boolean isVariable() {
        return variable;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
    }

    public VR getVr() {
        return vr;
    }

    public void setVr(VR vr) {
        this.vr = vr;
    }
}
