/*
 * Writes hierarchical column totals into the received blocks of a format and always returns 0.0,
 * so its effect lies in the shared sparse matrices. solucionar takes a quoted format and an
 * optional block, and totalizar picks that block's node or each node returned by the format's
 * hierarchy. totalizarBloque then recurses: leaves sum their signed cells per column, and inner
 * nodes add up their children's maps. At each level, totals are stored in row totalFilas for the
 * columns whose template sign is T.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.formato.BloqueNodo;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TotalesJerarquiaManager  implements SolucionadorFuncion{
    private Contexto contexto;
    /**
     * This row index is read once from ConfiguracionServer. Totals are written to it, and T signs
     * are read from the same row of aplMatrix.
     */
    private int totalFilas;

    public TotalesJerarquiaManager(Contexto contexto) throws Exception{
        this.contexto=contexto;
        totalFilas=ConfiguracionServer.getTotalFilas();
    }
    
    public boolean validarEstructura(String[] datos, HashMap mapaVariables) {
		if(datos == null || datos.length == 0 || datos.length > 2 )return false;
		return true;
    }
    public Object solucionar(Funcion funcion)throws STORMParserException{
        FuncionGenerica fg=(FuncionGenerica)funcion;
        String[] params=(String[])fg.getListaParams().get(0);
        if(params==null || params.length == 0 || params.length > 2)return new Double(0.0);
        if(params.length == 1){
        	totalizar(params[0].substring(1, params[0].length()-1), null);
        }else{
        	totalizar(params[0].substring(1, params[0].length()-1), params[1].substring(1, params[1].length()-1));
        }
		return new Double(0.0);
    }
    
    private void totalizar(String formato, String bloque)throws STORMParserException{
    	FormatoJerarquico fj=(FormatoJerarquico)contexto.getFormatosJerarquicos().get(formato);
    	if(fj == null) return;
    	if(bloque != null){
    		BloqueNodo nodo = fj.getBloque( bloque);
    		totalizarBloque(nodo, 0);
    	}else{
    		List<BloqueNodo> nodos=fj.getBloques();
    		for(BloqueNodo nodo:nodos){
    			totalizarBloque(nodo, 0);
    		}
    	}
    }
    
    /**
     * Returns totals per column, keyed by the column number as a string. A leaf with no received
     * matrix returns an empty map. An inner node returns the column-wise sum of its children; for
     * example, {3:7.0} and {3:2.0, 4:1.0} give {3:9.0, 4:1.0}.
     */
    private HashMap<String,Double> totalizarBloque(BloqueNodo nodo, int nivel)throws STORMParserException{
    	HashMap<String,Double> ret = new HashMap<String, Double>();
    	String formato = nodo.getFormato();
    	String bloque = nodo.getBloque();
    	String formatoBloque = formato+"_"+bloque;
    	MatrizDispersa md =(MatrizDispersa)contexto.getReg4Recibi().get(formatoBloque);
    	if(nodo.esHoja()){
    		if (md!=null){
    			ret = totalizarHoja(md, nodo);
    		}
    	}else{
    		List<BloqueNodo> hijos = nodo.getHijos();
    		for(BloqueNodo hijo:hijos){
    			HashMap<String, Double> tmp = totalizarBloque(hijo, nivel+1);
    			Set<String> keys = tmp.keySet(); 
    			for (String key: keys){
    				Double sum = ret.get(key);
    				if (sum == null)sum = new Double(0);
    				sum = new Double(sum.doubleValue()+tmp.get(key).doubleValue());
    				ret.put(key, sum);
    			}
    		}
    		if (ret.size()>0){
    			// An inner block with no received data still gets totals, using the matrix
    			// returned by contexto.getMatriz.
    			if (md==null) md = contexto.getMatriz(formato, bloque);
    			setTotalesBloque(formato, bloque,md, ret);
    		}
    	}
    	return ret;
    }
    
    private HashMap<String, Double> totalizarHoja(MatrizDispersa md, BloqueNodo nodo)throws STORMParserException{
    	String formato =  nodo.getFormato();
    	String bloque =  nodo.getBloque();
    	String formatoBloque = formato+"_"+bloque;
    	ArrayList filas=md.getOrderRowsKeys();
    	HashMap<String ,Double> totalesPorColumna = new HashMap<String, Double>();
    	
    	HashMap aplicaFormatos=contexto.getAplicaFormatos();
    	MatrizDispersa aplMatrix=(MatrizDispersa)aplicaFormatos.get(formatoBloque);
    	Str_Grl_Formatos_VO formatoVO=(Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(formato);
		// In a block the format marks as dynamic, every row except the totals row takes its column
		// set from aplMatrix row 10 instead of its own row.
		boolean esDinamico=formatoVO.isStrTipFor(Integer.parseInt(bloque));
    	
		int n = filas.size();
		for (int pfilas=0; pfilas< n;pfilas++){
			String  fila=filas.get(pfilas).toString();
			int i=Integer.parseInt(fila);
			Iterator columnas=null;
			if(esDinamico  && i!= totalFilas)  columnas=aplMatrix.getColums(10);   else{ columnas=aplMatrix.getColums(i); }
			while(columnas.hasNext()){
				String columna=columnas.next().toString();
				int j=Integer.parseInt(columna);
				Tipo4 t4=(Tipo4) md.getCell(i, j);
				String signo = (t4!=null)?t4.getSigno():null;
				// Only cells signed + or - with a non-empty value are summed, so T cells,
				// including totals already in row totalFilas, are not counted twice. A - sign
				// negates the value, so +5, -2 and +4 in one column give 7.0.
				if(signo==null || (!signo.startsWith("+") && !signo.startsWith("-")) || t4.getValor_rep().length()==0) continue;
				double valor=Double.parseDouble(t4.getValor_rep());
				if(signo.startsWith("-"))valor*=-1;
				Double acumulado=(Double)totalesPorColumna.get(columna);
				if(acumulado==null)acumulado=new Double(valor); else acumulado=new Double(acumulado.doubleValue()+valor);
				totalesPorColumna.put(columna, acumulado);
			}
		}
    		setTotalesBloqueHojas(formato, bloque,md, aplMatrix, totalesPorColumna);
		return totalesPorColumna;    	
    }
    private void setTotalesBloque(String formato, String bloque,MatrizDispersa md, HashMap<String, Double> totalesPorColumna){
    	HashMap aplicaFormatos=contexto.getAplicaFormatos();
    	MatrizDispersa aplMatrix=(MatrizDispersa)aplicaFormatos.get(formato+"_"+bloque);
    	setTotalesBloqueHojas(formato, bloque, md, aplMatrix, totalesPorColumna);
    }

    private void setTotalesBloqueHojas(String formato,String bloque,MatrizDispersa md, MatrizDispersa aplMatrix, HashMap<String ,Double> totalesPorColumna){
    	Set<String> keys = totalesPorColumna.keySet();
		for(String key:keys){
			int col = Integer.parseInt(key);
			String total = String.valueOf(totalesPorColumna.get(key));
			String signo = recuperarSigno(aplMatrix, col);
			// Columns whose template sign is not T are skipped here but stay in the returned map,
			// so they still add to the parent's totals. A written total such as 7.0 is stored as
			// "7.0" and replaces any existing cell.
			if ("T".equals(signo)){
				Tipo4 t4 = new Tipo4();
				t4.setNum_formato(Integer.parseInt(formato));
				t4.setNum_ucaptura(Integer.parseInt(bloque));
				t4.setNum_renglon(totalFilas);
				t4.setNum_columna(col);
				t4.setSigno("T");
				t4.setValor_rep(total);
				t4.setTip_reg(4);
				md.setCell(totalFilas, col, t4);
			}
		}    	
    }
    private String recuperarSigno(MatrizDispersa aplMatrix, int columna ){
		ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(totalFilas, columna);
		// A column with no template cell in the totals row gives null, so it gets no total.
		if(valCelda == null)return null;
		return valCelda.getStrSigno();
    	
    }
}
