package com.bellavel.stormserver.componentes.modelo.beans;

/**
 * Interface para Formatos de Archivo (Fijo o de Tamanio Variable)
 * 
 */
public interface Formato
{
    /**
     * Denota si el formato es de tamanio variable de columnas o 
     * fijo por celdas (filas y columnas)
     * @return Verdadero si es de tamanio variable
     */
	public boolean esVariable();
}
