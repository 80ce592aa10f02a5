/*
 * Plain holder for one condition: a connective string, a column code, an operation, a value, a
 * variable flag and a VR reference, with no evaluation logic of its own.
 */
package com.bellavel.storm.admin.objetos;

import com.bellavel.storm.parser.funciones.VR;

public class Condicion {
    /**
     * Stored as given; no set of accepted connectives is enforced here.
     */
    private String condicional;
    private String codCol;
    private String operacion;
    /**
     * The value starts as the string "-1" rather than null; the other strings and vr start null
     * and the flag false.
     */
    private String valor="-1";
    private boolean variable;
    private VR vr;

    public String getCondicional() {
        return condicional;
    }

    public void setCondicional(String condicional) {
        this.condicional = condicional;
    }

    public String getCodCol() {
        return codCol;
    }

    public void setCodCol(String codCol) {
        this.codCol = codCol;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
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

    public VR getVr() {
        return vr;
    }

    public void setVr(VR vr) {
        this.vr = vr;
    }
}
