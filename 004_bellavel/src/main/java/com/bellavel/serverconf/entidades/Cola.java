package com.bellavel.serverconf.entidades;

/**
 * Una fila de STR_TRA_COLAS: estado "1" activa, "0" inactiva; fechaLimite en texto de Timestamp o null.
 */
public class Cola {

    private String idCola;
    private String idServidor;
    private String nombre;
    private String estado;
    private String tipoCola;
    private String idTipoProc;
    private String fechaLimite;

    public String getIdCola() {
        return idCola;
    }

    public void setIdCola(String idCola) {
        this.idCola = idCola;
    }

    public String getIdServidor() {
        return idServidor;
    }

    public void setIdServidor(String idServidor) {
        this.idServidor = idServidor;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTipoCola() {
        return tipoCola;
    }

    public void setTipoCola(String tipoCola) {
        this.tipoCola = tipoCola;
    }

    public String getIdTipoProc() {
        return idTipoProc;
    }

    public void setIdTipoProc(String idTipoProc) {
        this.idTipoProc = idTipoProc;
    }

    public String getFechaLimite() {
        return fechaLimite;
    }

    public void setFechaLimite(String fechaLimite) {
        this.fechaLimite = fechaLimite;
    }
}
