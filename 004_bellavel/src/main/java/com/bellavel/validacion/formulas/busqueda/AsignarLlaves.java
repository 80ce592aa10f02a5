package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Clase que se encarga de generar llaves mediante el solucionador AsignarLlaves. Esta clase busca
 * una llave en una matriz de datos especifica, si este combinación de valores existe se le asigna
 * a la variable el renglon. Si la llave no existe entonces lo que se hace es crear la
 * llave en una nueva fila.
 */
public class AsignarLlaves extends ISNULLManager {
    private Contexto contexto = null;

    public AsignarLlaves(Contexto ctx) {
        super(ctx);
        this.contexto = ctx;
    }

    public Object solucionar(Funcion funcion) throws STORMParserException {        
        int filaRetorno = 0;
        String buffer[] = getDatos((FuncionGenerica)funcion);
        String varName  = buffer[0];

        // Obtencion de la lista de parametros de la variable.
        HashMap varList  = this.contexto.getFc().getMapVars();
        FuncionGenerica mapping = (FuncionGenerica)varList.get(varName);
        ArrayList lp = mapping.getListaParams();

        //Revisión del origen de los datos.
        IFBR locOrigen =  null;
        IFB locDestino = null;
        C colEdit = null;
        try {
            //Revision de los objetos de llave.
            locOrigen =  (IFBR)lp.get(0);
            locDestino = (IFB)lp.get(1);
            colEdit = (C)lp.get(2);
        } catch (Exception exc){
            throw new STORMParserException("[AsignarLlaves]: Los parametros no son los adecuados","");
        }
        
        // Extraccion de la informacion de las matrices de datos que contienen la informacion
        // a consultar.
        HashMap mapRep = this.contexto.getReg4Recibi();
        int fmtOrigen = locOrigen.getFormato();
        int blkOrigen = locOrigen.getBloque();
        int fmtDest = locDestino.getFormato();
        int blkDest = locDestino.getBloque();
        MatrizDispersa matrizOrigen = (MatrizDispersa)mapRep.get(fmtOrigen+"_"+blkOrigen);
        MatrizDispersa matrizDest = (MatrizDispersa)mapRep.get(fmtDest+"_"+blkDest);
               
        if ( this.contexto.getFilaFormula() == 10){
        }

        //Revision de las llaves.
        boolean failedKey = false; //Indica si se encontro la llave en la matriz de destino.
        
        // Carga de la llave actual.
        ArrayList<String> llave = new ArrayList<String>();
        for(int col = 0 ; col < lp.size()-3 ; col ++){
            CC curr = (CC)lp.get(col+3);
            int colDest = curr.getColumna2();
            int colOrigen = curr.getColumna1();
            Tipo4 celdaO = (Tipo4)matrizOrigen.getCell(this.contexto.getFilaFormula(),colOrigen);
            String savedKey = null;
            //Verificacion de llenado de la llave.
            if (celdaO != null){
                savedKey = celdaO.getValor_rep();
            }
            llave.add(savedKey);
        }
        
        Iterator iterRows = matrizDest.getRowsKeys();
        int keyFind = 0;
        while (iterRows.hasNext()){
            int rowNum = Integer.parseInt(iterRows.next().toString());
            for(int col = 0 ; col < lp.size()-3 ; col ++){                        
                //Obtenemos las 2 celdas y las consultamos.
                CC curr  = (CC)lp.get(col+3);
                int colDest = curr.getColumna2();
                String savedKey = llave.get(col);
                Tipo4 celda = (Tipo4) matrizDest.getCell(rowNum,colDest);

                if (celda == null){                    
                    if (savedKey == null){
                        if ( col == lp.size()-4){
                            failedKey = true;
                            keyFind = rowNum;
                        }
                    } else {break;}
                } else {
                    String currentKey = celda.getValor_rep();
                    if ( savedKey != null && savedKey.equals(currentKey)){
                        if ( col == lp.size()-4){
                            failedKey = true;
                            keyFind = rowNum;                            
                        }
                    } else {break;}
                }                
            }
            if (failedKey) break;
        }
                        
        //En caso de no encontrar deberemos crear la llave en ese renglon con un 
        // destino en la matriz de destino.
        if(!failedKey){
            // Obtencion del renglon posible donde se grabaria la informacion.
            ArrayList rowKeys = matrizDest.getBase().getOrderRowsKeys();
            int maxRow = 0;
            if(rowKeys.size() == 0){
                maxRow = 10;
            } else {
                maxRow = Integer.parseInt(rowKeys.get(rowKeys.size()-1).toString());
                if (maxRow == 999999){
                    //La ultima fila está reservada para los totales.
                    if( rowKeys.size() == 1){
                        maxRow = 10;
                    } else {
                        maxRow = 10+Integer.parseInt(rowKeys.get(rowKeys.size()-2).toString());
                    }
                } else {
                    maxRow = maxRow+10;
                } 
            }
            
            //Generacion de la nueva fila en la matriz de destino.
            matrizDest.addRow(maxRow);
            
            //Adición de todas las columnas en matriz de la clase principal.
            for ( int i = 3 ; i < lp.size() ;i++){
                int colDest = -1;
                try{
                    CC curr  = (CC)lp.get(i);
                    colDest = curr.getColumna2();
                    int colOrigen = curr.getColumna1();

                    //Obtenemos la celda de origen.
                    Tipo4 celdaO = (Tipo4)matrizOrigen.getCell(contexto.getFilaFormula(),colOrigen);
                    if  (celdaO != null){
                        String savedKey = celdaO.getValor_rep();
                        Tipo4 newCell = new Tipo4();
                        newCell.setNum_columna(colDest);
                        newCell.setNum_formato(fmtDest);
                        newCell.setNum_ucaptura(blkDest);
                        newCell.setNum_renglon(maxRow);
                        newCell.setSigno(celdaO.getSigno());
                        newCell.setValor_rep(savedKey);
                        newCell.setTip_reg(4);
                        matrizDest.setCell(maxRow, colDest,newCell);                                    
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    throw new STORMParserException("[AsignarLlaves]: La combinacion Fila-Columna es ilegal ("+maxRow+","+colDest,"");
                }
            } 
            return new Integer(maxRow);
        } else {
            return new Integer(keyFind);
        }
    }
}
