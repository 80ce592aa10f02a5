/*
 * Builds a SQL SELECT over a format table joined to STR_CTL_CODIGO_TXS, with '?' placeholders
 * whose values go into the inherited parametros list. cargarLlaveFtoBloque must run first: it
 * loads the column mapping, fills baseQuery and enables agregarComparacion. cargarLlaveEnvio adds
 * optional submission filters. agregarComparacion adds one column condition at a time.
 * construirQueryCompleto joins these into the final text, and borrarComparaciones resets only the
 * comparison state so the same keys can be reused.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.mapping.ColMapping;
import com.bellavel.storm.mapping.Mapping;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteInsertaRegistrosManager;
import com.bellavel.utils.MatrizDispersa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class QueryBuilderModelo extends QueryBuilder {

	/**
	 * Holds the SELECT/FROM/WHERE prefix ending in "AND ". It stays empty until
	 * cargarLlaveFtoBloque sets the mapping.
	 */
	protected StringBuffer baseQuery = new StringBuffer();

	/**
	 * Accumulates submission filters on TXS columns; each call to cargarLlaveEnvio appends to it.
	 */
	protected StringBuffer condEnvio = new StringBuffer();

	/**
	 * Appended right after the submission filters in construirQueryCompleto.
	 */
	protected StringBuffer condFmt = new StringBuffer();

	protected StringBuffer condComp = new StringBuffer();

	/**
	 * These flags decide which pieces construirQueryCompleto emits and when it returns null.
	 */
	protected boolean tieneLlaveEnvio = false;

	protected boolean tieneLlaveFtoBloque = false;

	protected boolean tieneComparaciones = false;

	protected boolean comparandoContraNull = false;

	/**
	 * Kept in step with comparacionesObj and opBooleanos: one entry per successful
	 * agregarComparacion call, at the same index.
	 */
	protected ArrayList<String> comparaciones = new ArrayList<String>();

	protected ArrayList<Comparacion> comparacionesObj = new ArrayList<Comparacion>();

	//Operador booleano de cada comparacion ("Y" se guarda como "AND")
	protected ArrayList<String> opBooleanos = new ArrayList<String>();

	protected Contexto contexto = null; 
	
	protected String	informe   = null;
	protected String	fecbal    = null;
	protected String	nit       = null;
	protected String	codfor    = null;
	protected String	counca    = null;	
	
	/**
	 * Column mapping for the current format/block; agregarComparacion resolves column numbers to
	 * table column names through it.
	 */
	private  Mapping 	mapeo;

	/**
	 * buildBase runs here while tieneLlaveFtoBloque is still false, so baseQuery starts empty.
	 */
	public QueryBuilderModelo(Contexto ctx) {
		super(ctx);
		contexto = ctx;
		buildBase();
	}
	
	/**
	 * Reads mappings/<llave>.xml from the working directory and parses it into a Mapping.
	 */
	private Mapping cargarMapeoFormato(String llave) throws Exception{
	
		String xml = FileUtils.readFileToString(new File("mappings/" + llave + ".xml" ));
		Mapping mapeo = Mapping.construirMapping(xml);	
		return mapeo ;
	}

	public ArrayList<Comparacion> getComparacionesObj(){
		return comparacionesObj;
	}

	/**
	 * Clears and rebuilds baseQuery from the mapping's schema and table, aliased FTO and joined to
	 * TXS by sequence. It does nothing without a loaded format/block key.
	 */
	protected void buildBase() {

		if ( tieneLlaveFtoBloque ) {
			baseQuery.setLength(0);
			baseQuery.append("SELECT FTO.* FROM " + mapeo.getEsquema() + "." + mapeo.getTabla() + " FTO, STR_CTL_CODIGO_TXS TXS ");
			baseQuery.append("WHERE FTO.SECUENCIA = TXS.STRSECUENCIA AND ");
		}
	}

	/**
	 * The AND prefix goes only between conditions present in this call. The nit and report are
	 * written unquoted and the date in quotes, e.g. ("101","2012-12-31","6") gives "TXS.strnitso =
	 * 101 AND TXS.strfecbal = '2012-12-31' AND TXS.strcotiin = 6 ".
	 */
	public void cargarLlaveEnvio (String nit, String fc, String informe) {
	    String AND = "";
		if ( nit != null ) {
			setNit(nit);
			getCondEnvio().append(AND + "TXS.strnitso = " + nit + " ");
			AND = "AND ";
			tieneLlaveEnvio = true;
		}

		if ( fc != null ) {
			setFecbal(fc);
			getCondEnvio().append(AND + "TXS.strfecbal = '" + fc + "' ");
			AND = "AND ";
			tieneLlaveEnvio = true;
		}
		
		if ( informe != null ) {
			setInforme(informe);
			//El informe 50 incluye tambien los informes 6, 43, 44 y 45
			if (informe.equals("50")) {
				getCondEnvio().append(AND + "(TXS.strcotiin = 50 OR TXS.strcotiin = 6 OR TXS.strcotiin = 43 OR TXS.strcotiin = 44 OR TXS.strcotiin = 45) ");
			} else  {
				getCondEnvio().append(AND + "TXS.strcotiin = " + informe + " ");	
			}			
			tieneLlaveEnvio = true;
		}

	}

	/**
	 * The mapping key is fto + "_" + blk, e.g. "14230_1". Rebuilding baseQuery afterwards is what
	 * makes later comparisons and the full query possible.
	 */
	public void cargarLlaveFtoBloque(String fto, String blk) throws Exception {
		setCodfor(fto);
		setCounca(blk);
		mapeo = ComponenteInsertaRegistrosManager.cargarMapeoFormato(fto+"_"+blk,contexto.getConnection());
		tieneLlaveFtoBloque = true;
		// Reconstruir el query base después de cargar la llave fto bloque
		buildBase();	
	}

	/**
	 * Looks up the cell sign in the in-memory format matrix held by the context, always at row 10
	 * and the given column. Any failure is logged with the formula's location and rethrown
	 * wrapped.
	 */
	protected String recuperarSignoCeldaDinamico(String fto, String blk, String col) throws Exception {
		Celda cell = null;
		try
		{
			int columna=0,fila=0;
			HashMap aplicaFormatos = contexto.getAplicaFormatos();
			String llaveFormato = fto;
			Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(llaveFormato);
			formato.isStrTipFor(Integer.parseInt(blk));
			MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(llaveFormato+"_"+blk);
			columna = Integer.parseInt(col);
			fila = 10;
	
			ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(fila,columna);
			return valCelda.getStrSigno();
		}
		catch (Exception ex) 
		{
			String ubicacion = ex.getMessage()+"_"+contexto.getFc().getFormato()+"_"+contexto.getFc().getBloque()+"_"+contexto.getFilaFormula()+"_"+"0"+
							   "_"+contexto.getFc().getStrcotifo()+"_"+contexto.getFc().getStrcodefo()+"_"+contexto.getFc().getDedefo();
			String celda = fto+"_"+blk+"_"+col+"_"+"10";
			contexto.debug("CIE00001",new Object[] {"[QUERY BUILDER] : "+ex.getMessage()+" ("+celda+") -- "+ubicacion});
		    throw new Exception(ex);
		}
	}

	/**
	 * Same sign lookup as above, but it reads the cell (row "10") from the database through a form
	 * facade on the context's connection.
	 */
	protected String recuperarSignoCeldaDinamicoBD(String fto, String blk, String col) throws Exception {
		Celda cell = null;
		try
		{
			FormularioFacadeImpl facade = new FormularioFacadeImpl();
			facade.getManager().setConexion(contexto.getConnection());
			cell = facade.recuperarCeldaFormato(fto, blk, col, "10");

			return cell.getStrSigno();
		}
		catch (Exception ex) 
		{
			String ubicacion = ex.getMessage()+"_"+contexto.getFc().getFormato()+"_"+contexto.getFc().getBloque()+"_"+contexto.getFilaFormula()+"_"+"0"+
							   "_"+contexto.getFc().getStrcotifo()+"_"+contexto.getFc().getStrcodefo()+"_"+contexto.getFc().getDedefo();
			String celda = fto+"_"+blk+"_"+col+"_"+"10";
			contexto.debug("CIE00001",new Object[] {"[QUERY BUILDER] : "+ex.getMessage()+" ("+celda+") -- "+ubicacion});
		    throw new Exception(ex);
		}
	}
	

	/**
	 * Reads the row-"10" cell from the database and parses its list code as an int. Parse or
	 * lookup failures are logged and rethrown wrapped.
	 */
	private int recuperarCodigoListaBD(String fto, String blk, String col, Contexto contexto) throws Exception {

		Celda cell = null;
		try
		{
			FormularioFacadeImpl facade = new FormularioFacadeImpl();
			facade.getManager().setConexion(contexto.getConnection());
			cell = facade.recuperarCeldaFormato(fto, blk, col, "10");
			return Integer.parseInt(cell.getStrCodLis());
		}
		catch (Exception exc) 
		{
			String ubicacion = exc.getMessage()+"_"+contexto.getFc().getFormato()+"_"+contexto.getFc().getBloque()+"_"+contexto.getFilaFormula()+"_"+"0"+
							   "_"+contexto.getFc().getStrcotifo()+"_"+contexto.getFc().getStrcodefo()+"_"+contexto.getFc().getDedefo();
			String celda = fto+"_"+blk+"_"+col+"_"+"10";
			contexto.debug("CIE00001",new Object[] {"[QUERY BUILDER] : "+exc.getMessage()+" ("+celda+") -- "+ubicacion});
		    throw new Exception(exc);
		}
	}
	/**
	 * In-memory counterpart of recuperarCodigoListaBD, reading the list code from the context's
	 * matrix at row 10.
	 */
	private int recuperarCodigoLista(String fto, String blk, String col, Contexto contexto) {

		int columna = 0;
		int fila = 0;
		HashMap aplicaFormatos = contexto.getAplicaFormatos();
		String llaveFormato = fto;
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(llaveFormato);
		formato.isStrTipFor(Integer.parseInt(blk));
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(llaveFormato+"_"+blk);
		columna = Integer.parseInt(col);
		fila = 10;
		ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila,columna);
		return valCelda.getCodList();

	}

	/**
	 * Returns false and records nothing while no format/block key is loaded. "Y" becomes "AND" and
	 * "==" becomes "=" before the condition is stored.
	 */
	public boolean agregarComparacion(String col, String valor, String operacion, String opBooleano) throws Exception {

		if (!tieneLlaveFtoBloque) {
			return false;
		}

		if (opBooleano == null) {
			opBooleano = "";
		}

		if (opBooleano.equals("Y")){opBooleano = "AND";}
		if (operacion.equals("==")){operacion = "=";}

		// col is an integer index into the mapping's column map.
		String nomCol = ((ColMapping) mapeo.getColMap().get(Integer.parseInt(col))).getTblCol();
		String valCol = valor;
		String signo = recuperarSignoCeldaDinamicoBD(getCodfor(), getCounca(), col);

		//Rutina para que 25.0 de signo "+", "-" o "T" se codifique como 25
		if (valCol.endsWith(".0") && (signo.equals("+") || signo.equals("-") || signo.equals("T") )) {
			valCol = valCol.replaceFirst("\\.0","");
		}

		if (signo.equals("P")){
			int codlis = recuperarCodigoListaBD(getCodfor(), getCounca(), col, contexto);
			// Sign "P" yields two conditions: the list code is inlined as a number, and the value
			// goes to a placeholder on the matching STRCODPAR_ column.
			comparaciones.add("(FTO.STRCODLIS_" + nomCol + operacion + codlis + " AND FTO.STRCODPAR_" + nomCol + operacion + "?) ");
			parametros.add(valCol);
		} else {
			if (signo.equals("F")){
				// Sign "F" turns slashes into hyphens, so "2012/12/31" is bound as "2012-12-31".
				String newValCol = valCol.replaceAll("\\/","\\-");
				comparaciones.add("FTO." + nomCol + operacion + "? ");
				parametros.add(newValCol);
			} else {
				comparaciones.add("FTO." + nomCol + operacion + "? ");
				parametros.add(valCol);
			}
		}

		Comparacion comp = new Comparacion();
		comp.setColumna(col);
		comp.setOperacion(operacion);
		comp.setValorComp(valor);
		// colDato keeps the value after the ".0" trim but before the date slash conversion, while
		// valorComp keeps the raw input.
		comp.setColDato(valCol);

		getComparacionesObj().add(comp);

		// The boolean operator is stored per comparison, but construirComparaciones joins all
		// conditions with AND.
		opBooleanos.add(opBooleano);
		tieneComparaciones = true;

		return true;
	}

	/**
	 * Rebuilds condComp from scratch on each call, so repeated calls don't duplicate conditions.
	 */
	protected void construirComparaciones() {
		condComp.setLength(0);
		int i = 0;
		for (String cmp : comparaciones) {
			if (i!=0) {
				condComp.append(" AND ");
			}
			i++;
			condComp.append(cmp);
		}
	}

	/**
	 * Clears the comparison lists, placeholder values and flag, but keeps the submission and
	 * format/block keys and baseQuery.
	 */
	public void borrarComparaciones() {
		comparaciones.clear();
		comparacionesObj.clear();
		opBooleanos.clear();
		parametros.clear();
		condComp.setLength(0);
		tieneComparaciones = false;
	}

	/**
	 * Appends baseQuery, then the submission filters plus "AND ", then condFmt and the
	 * comparisons. It returns null when the format/block key or any comparison is missing.
	 */
	public String construirQueryCompleto() {

		StringBuffer mainQuery = new StringBuffer();

		mainQuery.append(baseQuery);
		if ( tieneLlaveEnvio ) {
			mainQuery.append(getCondEnvio());
			mainQuery.append("AND ");
		}
		if ( tieneLlaveFtoBloque ) {
			mainQuery.append(getCondFmt());
		} else {
			return null;
		}
		
		if ( tieneComparaciones ) {
			construirComparaciones();
			mainQuery.append(condComp);
		} else {
			return null;
		}
		
		return mainQuery.toString();
	}

	/**
	 * Shows the call order: submission key, then format/block key, then comparisons, then
	 * assembly.
	 */
	public static void main(String[] args) throws Exception {
		
		QueryBuilderModelo builder = new QueryBuilderModelo(null);

		builder.cargarLlaveEnvio("101","2012-12-31","6"); 
		builder.cargarLlaveFtoBloque("14230","1");
		builder.agregarComparacion("4","101", "=", "AND");
		builder.agregarComparacion("16","1", ">=", "AND");
		
		System.out.println(builder.construirQueryCompleto().trim());
		
	}

	public StringBuffer getCondEnvio() {
		return condEnvio;
	}

	public StringBuffer getCondFmt() {
		return condFmt;
	}



	public String getInforme() {
		return informe;
	}

	public void setInforme(String informe) {
		this.informe = informe;
	}

	public String getFecbal() {
		return fecbal;
	}

	public void setFecbal(String fecbal) {
		this.fecbal = fecbal;
	}

	public String getNit() {
		return nit;
	}

	public void setNit(String nit) {
		this.nit = nit;
	}

	public String getCodfor() {
		return codfor;
	}

	public void setCodfor(String codfor) {
		this.codfor = codfor;
	}

	public String getCounca() {
		return counca;
	}

	public void setCounca(String counca) {
		this.counca = counca;
	}

	public boolean isComparandoContraNull() {
		return comparandoContraNull;
	}

	public void setComparandoContraNull(boolean comparandoContraNull) {
		this.comparandoContraNull = comparandoContraNull;
	}

}
