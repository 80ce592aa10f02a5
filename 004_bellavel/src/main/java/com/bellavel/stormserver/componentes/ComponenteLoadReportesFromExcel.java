/*
 * Loads received report data from a fixed Excel workbook into the context, reading one sheet per
 * form. Each sheet gives the report type, form number and entity in column 2 of its top rows,
 * followed by blocks. Each block holds a label, a row of column numbers and data rows. Values
 * become Tipo4 cells stored in reg4Recibi under form_block. Block labels are listed per form in
 * bloquesFormato. There is no try block, so read and parse errors propagate to the caller.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizExcel;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Componente para cargar los formularios desde excel.
 * Extrae la informacion reportada.
 */
public class ComponenteLoadReportesFromExcel implements Componente, Cloneable {
    /**
     * constructor
     */
    public ComponenteLoadReportesFromExcel() {
    }
    /**
     *  ejecuta la logica asociada al componente
     * @param contexto Contexto del componente
     * @throws Exception excepcion del sistema
     * @return Codigo de retorno
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
        // reg4Recibi and bloquesFormato are replaced with new maps, so earlier data in the context
        // is dropped.
        HashMap mat = new HashMap();
        contexto.setReg4Recibi(mat);
        MatrizExcel me=new MatrizExcel("01_000000203_20070531.xls");
        contexto.setBloquesFormato(new HashMap());	     
        
        HashMap aplicaPrevio=contexto.getAplicaFormatos();
        // Decided once, before the loop: rule matrices are built from the workbook only if the
        // context had none at the start.
        boolean loadAplica=aplicaPrevio==null || aplicaPrevio.size()==0;
        int hoja=0;
        // Sheets are read from index 0 until setCurrentSheet returns false, up to 1000 sheets.
        while(hoja<1000 && me.setCurrentSheet(hoja)){
            String tipInf=me.getOriginalCell(0,2).toString();
            String formulario=""+((Double)me.getOriginalCell(1,2)).intValue();
            String entidad=me.getOriginalCell(3,2).toString();
            ArrayList bloques=new ArrayList();
            contexto.getBloquesFormato().put(formulario,bloques);
            
            // Each sheet overwrites the NIT, so the entity of the last sheet remains.
            contexto.setNit(entidad);
            Matriz info;
            Matriz aplica;          
            
            HashMap aplicaFormatos=contexto.getAplicaFormatos();
            // A new rule map is created, and cotiIn is set from the report type, whenever rules
            // are being loaded and the context's map is still empty; the first sheet always
            // qualifies.
            if(loadAplica && (aplicaFormatos==null || aplicaFormatos.size()==0)){
                //cargamos los datos desde la misma info del excel
                aplicaFormatos=new HashMap();
                contexto.setAplicaFormatos(aplicaFormatos);            	
                contexto.setCotiIn(Integer.parseInt(tipInf));            	 
            }
            int posini=5;            
            while(true){
            	//capturar la columna de valores.
                ArrayList columnas=new ArrayList();
                // posini is raised before each label read, so the first label is on row 6.
                posini++;
                String bloque=(String)me.getOriginalCell(posini,0);
                if(bloque==null)break;
                // The first and last characters of the label are dropped, so '(3)' becomes '3';
                // the rest must parse as an integer for Tipo4 below.
                bloque=bloque.substring(1,bloque.length()-1);
                info=new Matriz();
                aplica=new Matriz();
                if(loadAplica)aplicaFormatos.put(formulario+"_"+bloque,aplica);
                mat.put(formulario+"_"+bloque,info);
              	bloques.add(bloque);
              	//capturar columnas 
                for(int j=2;j<100;j++){
                    // Column numbers come from the row after the label, starting at column 2 and
                    // stopping at the first empty cell or column 99; each one gets a rule at row 0
                    // only.
                    Object dato=me.getOriginalCell(posini+1,j);
                    if(dato==null)break;
                    columnas.add(new Integer(((Double)dato).intValue()));
                    //crear la logica de validaciones para probar los componentes correctamente
                    ValidaCeldaVO valCelda=new ValidaCeldaVO();valCelda.setStrSigno("A");valCelda.setStrColObl(false);
                    aplica.setCell(0,((Double)dato).intValue(),valCelda);
                }
                // Skips one row after the column row: a label on row 6 puts the columns on row 7,
                // and data starts on row 9.
                posini=posini+2;
                //capturar numero_fila
                int fila_anterior=-1;
                int filaactual=-1;
                while(true){
                    posini++;
                    Object read;
                    // An empty first column ends the block, and the next label is read from the
                    // row right after it.
                    if((read=me.getOriginalCell(posini,0))==null){break;}
                    if(filaactual!=-1){fila_anterior=filaactual;}
                    int fila=((Double)read).intValue();
                    // A repeated row number, or a zero after a row, becomes the previous row plus
                    // 10: 5,0,0 gives 5,15,25 and 5,5 gives 5,15, while a zero on the first row
                    // stays 0.
                    if(fila==fila_anterior){
                        fila=10+fila_anterior;fila_anterior=fila;
                    }else{
                        if(fila_anterior!=-1 && fila==0){
                            fila=10+fila_anterior;fila_anterior=fila;
                        }
                    }
                    filaactual=fila;
                    			
                    
                   //capturar valores fila. 
                    for(int j=0;j<columnas.size();j++){
                    	

                        // Each value sits two columns right of its position in the column list,
                        // matching the column row read above.
                        Object dato=me.getOriginalCell(posini,j+2);
                        if(dato!=null){
                            Tipo4 t4=new Tipo4();
                            t4.setNum_formato(new Double(formulario).longValue());//formulario
                            t4.setNum_ucaptura(new Integer(bloque));//bloque
                            t4.setNum_columna((Integer)columnas.get(j));
                            t4.setNum_renglon(fila);
                            if(dato instanceof Double){
                            	// NaN numbers are skipped. Numbers get sign +, dates get F and
                            	// anything else gets A, and the value's text is kept as reported.
                            	if(((Double)dato).isNaN()) continue;
                                t4.setSigno("+");
                            }else if (dato instanceof Date){
                                t4.setSigno("F");
                            }else{
                                t4.setSigno("A");
                            }
                            t4.setValor_rep(dato.toString());
                            // Stored under the renumbered row, so with numbers 5,5,5 (giving
                            // 5,15,5) the third cell replaces the first.
                            info.setCell(fila,(Integer)columnas.get(j),t4);
                        }
                    }
                }
            }
            hoja++;
        }
        return 0;
    }
    /**
     * Retorna el nombre del componente
     * @return nombre
     */
    public String getNombreComponente() {
        String retorno="Informacion Reportada Excel";
        return retorno;
    }
    /**
     * Retorna la descripcion del componente
     * @return Descripcion
     */
    public String getDescripcionComponente() {
        String retorno="Informacion desde excel";
        return  retorno;
    }
    /**
     * Clona el componente
     * @throws CloneNotSupportedException error al clonar
     * @return instancia clonada
     */
    public Object clone() throws CloneNotSupportedException{
        Object copia=super.clone();
       return copia;
     }
}
