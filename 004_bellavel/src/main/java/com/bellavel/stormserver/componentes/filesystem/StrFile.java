package com.bellavel.stormserver.componentes.filesystem;

/**
 * Archivo guardado en un sistema de archivos (STR_GRL_FILE); fecha "yyyy-MM-dd HH:mm:ss".
 */
public class StrFile {

    private String secuencia;
    private String codFileSys;
    private String nombre;
    private String fecha;

    public StrFile() {
    }

    public String getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(String secuencia) {
        this.secuencia = secuencia;
    }

    public String getCodFileSys() {
        return codFileSys;
    }

    public void setCodFileSys(String codFileSys) {
        this.codFileSys = codFileSys;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    @Override
    public String toString() {
        return "StrFile[secuencia=" + secuencia + ", codFileSys=" + codFileSys + ", nombre=" + nombre + ", fecha=" + fecha + "]";
    }
}
