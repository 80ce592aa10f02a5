/*
 * Empties total cells in the received matrices. Each reg4Recibi key is split on "_" into form code
 * and a second part, then matched with the rule matrix of the same key in aplicaFormatos. Every
 * filled cell whose rule has sign "T" is set to null. Rules come from row 10 for forms flagged by
 * isStrTipFor, except on the configured totals row, and from the row itself otherwise. Matrices
 * are changed in place inside the maps returned by the Contexto.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Deja en vacio las celdas de totales de los formatos recibidos.
 */
public class ComponenteLimpiarTotales implements Componente, Cloneable {
    /**
     * Row number of the totals row, refreshed from ConfiguracionServer at each run. Only that row
     * keeps its own rules in flagged forms.
     */
    private int totalFilas=0;
public int ejecutarComponente(Contexto contexto) throws Exception {
    try{
        this.totalFilas= ConfiguracionServer.getTotalFilas();    
        HashMap reg4Recibi=contexto.getReg4Recibi();
        HashMap reg2Recibi=contexto.getReg2Recibi();
        HashMap reg2Enviar=contexto.getReg2Enviar();
        HashMap aplicaFormatos=contexto.getAplicaFormatos();
        reg2Recibi.keySet().iterator();
        Iterator iter_matricereportada=reg4Recibi.keySet().iterator();
        while (iter_matricereportada.hasNext()){
            String key = (String)iter_matricereportada.next();
            String [] tmpSep = key.split("_");
            // A positive filter skips every other form code. parseInt throws on a non-numeric
            // code, which ends the whole run through the catch.
            String strcodfor = tmpSep[0];
            //Si se especifico un formato y no corresponde, se brincara las validaciones            
            if(contexto.getFilterFormato() > 0 && Integer.parseInt(strcodfor) != contexto.getFilterFormato())
                continue;
            
            // Keys must contain "_"; for example "12_3" gives form 12 and part 3. A key without it
            // throws here.
            String strcounca = tmpSep[1];
            MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
            MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);
            
            if (aplica==null) // No puede validar las filas por que esta forma no tiene validaciones
            {
                continue;
            }
            Map collection = null;
            // Looked up by form code alone, and used without a null check for every row.
            Str_Grl_Formatos_VO formato= (Str_Grl_Formatos_VO)reg2Enviar.get(strcodfor);
            ArrayList filas= matriz.getOrderRowsKeys();
            for (int fi=0; fi<filas.size(); fi++){
                int i = ((Integer)filas.get(fi)).intValue();
                // For example, with totalFilas 99 in a flagged form, row 5 is checked against row
                // 10's columns, while row 99 uses its own.
                if (formato.isStrTipFor(Integer.parseInt(strcounca))&& (i!=this.totalFilas)){
                    collection = aplica.getColumsMap(10);
                }
                else
                    collection = aplica.getColumsMap(i);
                if(collection != null){
                    //Recorre las columnas de cada fila
                    Iterator itCeldas = collection.keySet().iterator();
                    while(itCeldas.hasNext()){
                        Integer columna = (Integer)itCeldas.next();
                        ValidaCeldaVO vc = (ValidaCeldaVO)collection.get(columna);
                        // Only cells that hold a value are examined. Rule columns with no cell are
                        // left untouched.
                        Tipo4 t4 = (Tipo4)matriz.getCell(i,columna);
                        if(t4!=null){
                            //Si la celda tiene validacion de total se deja vacia
                            if (vc.getStrSigno().equals("T")){
                            	matriz.setCell(i,columna,null);
                            }
                        }
                        
                    }
                }
            }            
        }        
    }
    catch(Exception e){
        // Errors go to the Contexto. Matrices already cleared stay cleared, since changes are not
        // rolled back.
        contexto.exception(e);
    }
    return 0;
}
public String getNombreComponente() {
    return "Componente 0: Limpiar totales ";
}
public String getDescripcionComponente() {
    return "Coloca las celdas totales en vacio";
}
/**
 * Shallow copy; totalFilas is overwritten at the start of each run anyway.
 */
public Object clone() throws CloneNotSupportedException{
    return super.clone();
}
}
