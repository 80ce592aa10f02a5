package com.bellavel.stormserver.componentes.modelo.beans;

import java.util.ArrayList;

/**
 * Representacion de un Formato de Columnas de Tamanio Variable
 * 
 */
public class FormatoVariable implements Formato
{
    /***
     * Nombre del Formato
     */
    private String nombre;

    /***
     * Codigo del Formato
     */
    private int codigo;

    /***
     * Nombre de la Tabla Destino de los Valores Procesados
     */
    private String tablaDestino;

    /***
     * Columna que Funciona como llave Primaria en la Tabla Destino
     */
    private String pkTabla;

    /***
     * Columna que Funciona como llave Foranea en la Tabla Destino
     */
    private String fkTabla;

    /***
     * Informe Referenciado con Pk
     */
    private String informeRef;

    /***
     * Formato Referenciado con Pk
     */
    private String formatoRef;

    /***
     * LLaves Foraneas con Informes Relacionados
     */
    private ArrayList<LlaveForanea> foraneas;

    /***
     * Relaciones de las Columnas con Columnas de la Tabla Destino
     */
    private ArrayList<RelacionColumna> colRel;

    /**
     * Both lists start empty so the loader can add through the getters without null checks.
     */
    public FormatoVariable()
    {
        foraneas = new ArrayList<LlaveForanea>();
        colRel = new ArrayList<RelacionColumna>();
    }


    public String getNombre()
    {
        return nombre;
    }


    public void setNombre( String nombre )
    {
        this.nombre = nombre;
    }


    public int getCodigo()
    {
        return codigo;
    }


    public void setCodigo( int codigo )
    {
        this.codigo = codigo;
    }


    public String getTablaDestino()
    {
        return tablaDestino;
    }


    public void setTablaDestino( String tablaDestino )
    {
        this.tablaDestino = tablaDestino;
    }


    public String getPkTabla()
    {
        return pkTabla;
    }


    public void setPkTabla( String pkTabla )
    {
        this.pkTabla = pkTabla;
    }


    public ArrayList<LlaveForanea> getForaneas()
    {
        return foraneas;
    }


    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show here.
     */
    public void setForaneas( ArrayList<LlaveForanea> foraneas )
    {
        this.foraneas = foraneas;
    }


    /**
     * Returns the live list. ModelManager adds column relations through it.
     */
    public ArrayList<RelacionColumna> getColRel()
    {
        return colRel;
    }


    public void setColRel( ArrayList<RelacionColumna> colRel )
    {
        this.colRel = colRel;
    }


    @Override
    public String toString()
    {
        // codigo, fkTabla, informeRef, formatoRef and foraneas are not printed. Line breaks use
        // the platform separator.
        String info = "<FORMATO VARIABLE>" + System.getProperty( "line.separator" ) +
        "Nombre : " + getNombre() + System.getProperty( "line.separator" ) +
        "Primaria en Tabla : " + getPkTabla() + System.getProperty( "line.separator" ) +
        "Tabla Destino : " + getTablaDestino() + System.getProperty( "line.separator" ) +
        "Relaciones Columnas : " + System.getProperty( "line.separator" ) + getColRel() +
        System.getProperty( "line.separator" );
        return info;
    }


    /**
     * Equality depends only on codigo. Another type or null is never equal.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof FormatoVariable ) )
            return false;
        FormatoVariable fmt = (FormatoVariable) obj;
        return fmt.getCodigo() == this.getCodigo();
    }


    @Override
    public int hashCode()
    {
        return getCodigo();
    }


    @Override
    public boolean esVariable()
    {
        return true;
    }


    /**
     * Set by the loader from the colBD attribute of foraneas. It is null when that element is
     * absent.
     */
    public String getFkTabla()
    {
        return fkTabla;
    }


    public void setFkTabla( String fkTabla )
    {
        this.fkTabla = fkTabla;
    }


    /**
     * Set from the informeRef attribute of foraneas, or null without it.
     */
    public String getInformeRef()
    {
        return informeRef;
    }


    public void setInformeRef( String informeRef )
    {
        this.informeRef = informeRef;
    }


    /**
     * Set from the formatoRef attribute of foraneas, or null without it.
     */
    public String getFormatoRef()
    {
        return formatoRef;
    }


    public void setFormatoRef( String formatoRef )
    {
        this.formatoRef = formatoRef;
    }

}
