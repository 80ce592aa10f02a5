/*
 * Checks that the mandatory columns of each received format have values, adding error C6E00030 for
 * each empty cell and returning -1 if any was found. ejecutarComponente chooses the formats: only
 * the context's filter format when that is nonzero, otherwise every format key in Reg2Recibi.
 * Formats lacking either a mandatory-column list or a block list are skipped. verificaColObl walks
 * each block's data matrix from Reg4Recibi row by row. For each mandatory column it only checks
 * cells whose sign cell in AplicaFormatos is nonblank, with matrices keyed as "format_block".
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <b>Title:</b> ComponenteValidaColObl<br/> <b>Description:</b> Componente que
 * se encarga de verificar si se diligenciaron todos los campos que se
 * encuentran marcados como obligatorios para algun reporte durante el proceso
 * de recepción<br/>
 */
public class ComponenteValidaColObl implements Componente, Cloneable {
    
    /**
     * Returns 0 when every checked cell is filled and -1 otherwise; the individual errors are left
     * in the context.
     */
    public int ejecutarComponente( Contexto contexto ) throws Exception {
        boolean correcto = true;
        System.out.println( "INICIO Valida el diligenciamiento de columnas obligatorias." );
        
        Iterator iterFtos = contexto.getReg2Recibi().keySet().iterator();
        HashMap hmColsObl = contexto.getColumnasObligatorias();
        HashMap hmBloqesFto = contexto.getBloquesFormato();
        
        
        // With a nonzero filter only that format is checked. If it lacks either list, correcto
        // stays true and the result is 0.
        if( contexto.getFilterFormato()!=0 )
        {
            int codFto = contexto.getFilterFormato();

            ArrayList colsObl = (ArrayList) hmColsObl.get("" + codFto);
            ArrayList bloFto = (ArrayList) hmBloqesFto.get("" + codFto);

            if(colsObl != null && bloFto != null)
            {
                correcto = verificaColObl( codFto, colsObl, bloFto, contexto );
            }

            
        }else{
            
            while( iterFtos.hasNext() ) {
                // Reg2Recibi keys must be numeric strings, or parseInt throws
                // NumberFormatException.
                int codFto = Integer.parseInt( (String) iterFtos.next() );

                // columnas obligatorias para el formato dado!
                ArrayList colsObl = (ArrayList) hmColsObl.get("" + codFto);

                // bloques del formato
                ArrayList bloFto = (ArrayList) hmBloqesFto.get("" + codFto);

                if(colsObl != null && bloFto != null)
                {
                    // Every format is checked; one that fails leaves correcto false.
                    correcto = verificaColObl( codFto, colsObl, bloFto, contexto ) && correcto;
                }

            }
        }
        

        if( correcto )
            return 0;
        else
            return -1;
    }
    
    public String getDescripcionComponente() {
        String mensaje = "Valida el diligenciamiento de columnas obligatorias.";
        return mensaje;
    }
    
    public String getNombreComponente() {
        String nombre = "Validaci\u00f3n Columnas obligatorias.";
        return nombre;
    }
    
    /**
     * @return Componente Clonado
     * @throws java.lang.CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Registra un error por cada columna obligatoria sin diligenciar en los
     * bloques del formato.
     * 
     * @param codFto
     * @param columnasObl
     * @param listaBloques
     * @param contexto
     * @return
     */
    private boolean verificaColObl( int codFto, ArrayList columnasObl, ArrayList listaBloques, 
            Contexto contexto )
    {
        
        boolean correcto = true;
        for( int indBlq = 0; indBlq < listaBloques.size(); indBlq++ ) {
            // Block entries are converted through toString, so the list may hold strings or
            // numbers.
            int bloque = Integer.parseInt( listaBloques.get( indBlq ).toString() );
            MatrizDispersa mtMatrizDato = (MatrizDispersa) contexto.getReg4Recibi().get( codFto + "_" + bloque );
            Matriz matrizSigno = (Matriz) contexto.getAplicaFormatos().get( codFto + "_" + bloque );
            // A block missing either its sign matrix or its data matrix is skipped without any
            // error.
            if( matrizSigno != null && mtMatrizDato != null ) {
                ArrayList iterFilas = mtMatrizDato.getOrderRowsKeys();
                for( int indFila = 0; indFila < iterFilas.size(); indFila++ ) {
                    // Row keys and mandatory column codes are cast to Integer, so both lists must
                    // hold Integer objects.
                    int codFila = (Integer) iterFilas.get( indFila );
                    for( int indCol = 0; indCol < columnasObl.size(); indCol++ ) {
                        int codCol = (Integer) columnasObl.get( indCol );
                        
                        ValidaCeldaVO validaCelda = (ValidaCeldaVO) matrizSigno.getCell( codFila, codCol );
                        
                        // Only a cell with a nonblank sign counts as required in that row, so a
                        // mandatory column is not checked in rows where its sign is empty.
                        if( validaCelda != null && validaCelda.getStrSigno() != null &&
                                validaCelda.getStrSigno().trim().length() > 0 ) {
                            Tipo4 regDiligencia = (Tipo4) mtMatrizDato.getCell( codFila, codCol );
                            // An absent data cell and a blank value both raise the same error. For
                            // example, an empty cell in format 12, block 3, row 5, column 7 adds
                            // C6E00030 with {"3","12","5","7"}, block first.
                            if( regDiligencia != null ) {
                                if( regDiligencia.getValor_rep() == null ||
                                        regDiligencia.getValor_rep().trim().length() <= 0 ) {
                                    contexto.agregarError( "C6E00030", new Object[] { "" + bloque, "" + codFto,
                                    "" + codFila, "" + codCol } );
                                    correcto = false;
                                }
                            } else {
                                contexto.agregarError( "C6E00030", new Object[] { "" + bloque, "" + codFto,
                                "" + codFila, "" + codCol } );
                                correcto = false;
                            }
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        // false if any cell failed. The loops never stop early, so every empty cell gets its own
        // error.
        return correcto;
        
    }
    
}
