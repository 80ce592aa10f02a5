/*
 * Clears total cells from the received data matrices in place. Each key of the context's
 * reg4Recibi map names a form and a capture unit. The rule matrix stored under that key in
 * aplicaFormatos marks the columns whose sign is T. Each existing cell under such a rule is set to
 * null. Errors of any kind are passed to contexto.exception, and 0 is returned.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComponenteLimpiarTotales implements Componente, Cloneable {

    public ComponenteLimpiarTotales() {
    }
    /**
     * Recorre las celdas marcadas como totales (signo T) y las deja vacias.
     *
     * @param contexto Contexto
     * @throws Exception error
     * @return int
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
        try {
        	HashMap reg4ENVIAR = contexto.getReg4Recibi();
        	HashMap reg2Recibi = contexto.getReg2Recibi();
            HashMap reg2Enviar = contexto.getReg2Enviar();
            HashMap aplicaFormatos = contexto.getAplicaFormatos();
            reg2Recibi.keySet().iterator();
            Iterator iter_reportada=reg4ENVIAR.keySet().iterator();
            
            while(iter_reportada.hasNext()){
                String key=(String)iter_reportada.next();
	         	// Keys have the form form_unit, as built by ComponenteLoadReportesFromExcel:
	         	// '12_3' gives form '12' and unit '3'. A key without an underscore fails at the
	         	// unit lookup, which ends the whole loop through the catch below.
	         	String[] tmpSep=key.split("_");
	            String strcodfor=tmpSep[0];//formulario	
	            

	            //solo filtro
	            if (contexto.getFilterFormato() > 0) {   	            	
	            	// With a positive filter only the chosen form is processed: filter 12 keeps
	            	// '12_3' and skips '7_1'. The form part must be numeric.
	            	if (Integer.parseInt(strcodfor) != contexto.getFilterFormato()) {
	            		continue; 
	            	} 
	           }
	            
	            String strcounca=tmpSep[1];//captura de datos
	            MatrizDispersa matriz=(MatrizDispersa)reg4ENVIAR.get(key);
	            MatrizDispersa aplica=(MatrizDispersa)aplicaFormatos.get(key);	  
	            
	            // Blocks with no rule matrix are left untouched.
	            if(aplica==null)continue;
	            
	            Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar.get(strcodfor);
                // Rows are walked in the order getOrderRowsKeys gives.
                ArrayList filas = matriz.getOrderRowsKeys();
                for (int fi = 0; fi < filas.size(); fi++) {
                    int i = (Integer) filas.get(fi);
                    Map aplicaCeldas;
	            	//para este tipo de formato se usan las celdas de la fila 10
	            	if (formato.isStrTipFor(Integer.parseInt(strcounca)) && i != 999999) {
	            		aplicaCeldas = aplica.getColumsMap(10);
	            	} else {
	            		aplicaCeldas = aplica.getColumsMap(i);
	            	}
                    if(aplicaCeldas!=null)
	                    {
	                        Iterator itCeldas = aplicaCeldas.keySet().iterator();
	                        while (itCeldas.hasNext()) {
	                            Integer columna = (Integer) itCeldas.next();
	                            ValidaCeldaVO vc = (ValidaCeldaVO) aplicaCeldas.get(columna);
	                            Tipo4 t4 = (Tipo4) matriz.getCell(i, columna);
	                            if (t4 != null) {
                                    // A cell is cleared only when its column rule has sign T and
                                    // the cell already exists.
                                    if(vc.getStrSigno().equals("T")){
                                        matriz.setCell(i, columna,null);
                                    }
	                            }
	                        }
	                    }
                }
            }
        } catch (Throwable exception) {
            contexto.exception(exception);
        }
        return 0;
    }

    public String getNombreComponente() {
        String retorno="Componente 0: Limpiar totales ";
        return retorno;
    }

    public String getDescripcionComponente() {
        String retorno="Coloca las celdas totales en vacio";
        return  retorno;
    }

    public Object clone() throws CloneNotSupportedException{
        Object copia=super.clone();
       return copia;
     }
}
