package com.bellavel.storm.repr.beans;

import java.io.Serializable;

/**
 * Subtarea de una tarea de alertas (STR_TRA_PRC_ALERTA): un envio (secuencia) a reprocesar.
 */
public class SubtareaAlerta implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subPrId;
    private String reprId;
    private String secuencia;
    private int estado;

    public SubtareaAlerta() {
    }

    public String getSubPrId() {
        return subPrId;
    }

    public void setSubPrId(String subPrId) {
        this.subPrId = subPrId;
    }

    public String getReprId() {
        return reprId;
    }

    public void setReprId(String reprId) {
        this.reprId = reprId;
    }

    public String getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(String secuencia) {
        this.secuencia = secuencia;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
