package com.bellavel.serverconf.entidades;

/**
 * Una fila de STR_GRL_SERVIDORES; ip es "host:puerto" del socket de comandos.
 */
public class Servidor {

    private String idServidor;
    private String nombre;
    private String ip;
    private String estado;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
