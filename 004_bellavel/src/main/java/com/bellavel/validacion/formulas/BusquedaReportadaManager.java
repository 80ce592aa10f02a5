package com.bellavel.validacion.formulas;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Solucionador de la funcion de busqueda reportada 
 */
public  class BusquedaReportadaManager implements Serializable{
	/**
	 * Version Serial
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fila de la Busqueda
	 */
	protected int filaBusqueda = -1;
	
	/**
	 * Contexto que posee los registros
	 */
	protected Contexto contexto;
	
	/**
	 * Constructor del BusquedaReportadaManager
	 * @param contexto Contexto donde quedan los registros
	 */
	public BusquedaReportadaManager(Contexto contexto){
	    this.contexto = contexto; 
	}
	
	/**
	 * Buscar las filas que tiene los parametros
	 * @param parameters parameters donde vienen varios de los parametros disponibles, ifbr, ifb, c, cc
	 * @param cuantos de cuantos resultados se requiere la busqueda
	 * @return lista de Valores encontrados, o null si no hay datos para buscar
	 */
	public ArrayList buscar(ArrayList parameters, int cuantos){
	    // 0. Buscar el IFBR de paramatero.get(0)
	    ArrayList ret =null;
	    
	    int indPrimerCC =3;
	    if(parameters!=null && parameters.size()>2){
		if(parameters.get(2) instanceof CC){ 
		    indPrimerCC =2;
		}
	    }
	    
	    // Without at least one CC the method returns null.
	    if(parameters !=null && parameters.size()>=indPrimerCC+1){
		IFBR ifbr = (IFBR)parameters.get(0);
		IFB ifb = (IFB)parameters.get(1);
		
		
		Integer c =null;
		if(parameters.get(2) instanceof Integer){
		    c = (Integer)parameters.get(2);
		}else if(parameters.get(2) instanceof C){
		    C tmpC = (C)parameters.get(2);
		    c = new Integer(tmpC.getColumna());
		}
		
		int formato =ifbr.getFormato(); // formato del buscado
		int bloque =ifbr.getBloque(); // bloque del buscado
		int fila = ifbr.getRenglon(); // fila del buscado
		// When the formula applies by row and belongs to the source block, the current formula row
		// replaces the IFBR row.
		if(contexto.getFc().isAplvar()){ // Ir a bucar la fila de la formula si el formato y bloque es del buscado
		    if(contexto.getFc().getFormato().equals(""+formato) &&
			    contexto.getFc().getBloque().equals(""+bloque)){
			fila =contexto.getFilaFormula();
		    }
		}
		
		setFilaBusqueda(fila);
		MatrizDispersa matriz =(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);

		// Returns null, not an empty list, when either block has no stored data.
		if(matriz ==null){
		    return ret;
		}
		// 1. Encontrar los valores de la fila.
		int tot = parameters.size()-indPrimerCC;		
		int []cb = new int[tot];
		String []datos = new String[tot];
		for (int i=0;i<tot;i++) {
		    CC cc = (CC)parameters.get(indPrimerCC+i);
		    int j = cc.getColumna1();
		    Tipo4 t4 = (Tipo4) matriz.getCell(fila,j);
		    // Missing source cells compare as "0", and so do missing target cells, so an empty
		    // cell matches an explicit "0".
		    if(t4 ==null){
			cb[i]=cc.getColumna2();
			datos[i]="0";
		    }else{
			cb[i]=cc.getColumna2();
			datos[i]=t4.getValor_rep();
		    }
		}
		// 2. Buscar los resultados de la buscada basado on los parametros 
		formato =ifb.getFormato(); // formato del buscado
		bloque =ifb.getBloque(); // bloque del buscado

		matriz =(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
		if(matriz ==null){
		    return ret;
		}
		
		ArrayList rows =  matriz.getOrderRowsKeys();
		ret = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
		    Integer filaB = (Integer) rows.get(i);
		    int total=0;
		    for (int j = 0; j < cb.length; j++) {
			Tipo4 t4 = (Tipo4) matriz.getCell(filaB,cb[j]);
			String comparer = null;
			if(t4==null) {
			    comparer="0";
			}else {
			    comparer= t4.getValor_rep();
			}
			// Comparison is exact text, so "1" and "1.0" do not match.
			if(!comparer.equals(datos[j])){
			    break;
			}
			total++;
		    }
		    if(total==cb.length){
			Valores val = new Valores();
			val.setFila(filaB);
			// A negative or absent result column still records the matching row, with valor and
			// signo left null.
			if(c!=null && c.intValue()>=0){
			    Tipo4 t4 = (Tipo4) matriz.getCell(filaB,c);
			    if(t4!=null){
				val.setValor(t4.getValor_rep());
				val.setSigno(t4.getSigno());
			    }
				
			}
			ret.add(val);
			// Stops at exactly cuantos matches. Zero or a negative count is never reached, so
			// every matching row is returned.
			if(ret.size()==cuantos)
			    return ret;
		    }
		    
		}

	    }
	    return ret;
	}
	
	/**
	 * Clase que se utiliza para guardar los valores de la busqueda
	 */
	class Valores implements Serializable{
	    
	    /**
	     * Version serial
	     */
	    private static final long serialVersionUID = 1L;

	    /**
	     * Fila que se tuvo resultado dentro de la buscada la comparacion
	     */
	    private int fila;
	    
	    
	    /**
	     * El valor dentro de la columna del parametro "C"
	     */
	    private String valor;
	    
	    /**
	     * Si el valor dentro de la columna del parametro "C" lleva signo para saber
	     */
	    private String signo;

	    /**
	     * @return Returns the fila.
	     */
	    public int getFila() {
	        return fila;
	    }

	    /**
	     * @param fila The fila to set.
	     */
	    public void setFila(int fila) {
	        this.fila = fila;
	    }

	    /**
	     * @return Returns the signo.
	     */
	    public String getSigno() {
	        return signo;
	    }

	    /**
	     * @param signo The signo to set.
	     */
	    public void setSigno(String signo) {
	        this.signo = signo;
	    }

	    /**
	     * @return Returns the valor.
	     */
	    public String getValor() {
	        return valor;
	    }

	    /**
	     * @param valor The valor to set.
	     */
	    public void setValor(String valor) {
	        this.valor = valor;
	    }
	    
	}

	/**
	 * @return Returns the filaBusqueda.
	 */
	public int getFilaBusqueda() {
	    return filaBusqueda;
	}

	/**
	 * @param filaBusqueda The filaBusqueda to set.
	 */
	public void setFilaBusqueda(int filaBusqueda) {
	    this.filaBusqueda = filaBusqueda;
	}
}
