package com.bellavel.storm.repr.beans;

/**
 * Tarea de reprocesamiento de alertas e indicadores (STR_CTL_REPR); conf es el XML de la tarea.
 */
public class TareaAlerta {

    private String reprId;
    private String fecRec;
    private String conf;
    private int estado;

    public TareaAlerta() {
    }

    public String getReprId() {
        return reprId;
    }

    public void setReprId(String reprId) {
        this.reprId = reprId;
    }

    public String getFecRec() {
        return fecRec;
    }

    public void setFecRec(String fecRec) {
        this.fecRec = fecRec;
    }

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
