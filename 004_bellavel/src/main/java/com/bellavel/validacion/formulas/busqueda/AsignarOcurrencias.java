/*
 * Resolves a search by BFC key: it reads the ABFC definition bound to the function's variable, has
 * BFCManager build a QueryBuilder, runs the query, and applies each Asignacion to the rows that
 * matched. solucionar chooses between two paths. The relational path (solucionarModelo) updates
 * columns of the format's mapped table, row by ID. The default path (solucionarDefault) updates,
 * deletes or inserts cells in str_tra_fto_1, or copies a found cell into the in-memory matrix of
 * received records. Both paths share the Contexto held in contextoAO and return how many rows the
 * key matched; any failure is logged and rethrown as STORMParserException with code C6E00056.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.objetos.ABFC;
import com.bellavel.storm.admin.objetos.Asignacion;
import com.bellavel.storm.db.DBManager;
import com.bellavel.storm.db.FreeResult;
import com.bellavel.storm.mapping.ColMapping;
import com.bellavel.storm.mapping.Mapping;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.retrans.TransaccionFto;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteInsertaRegistrosManager;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.formulas.VRManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>
 * Esta clase busca las ocurrencias que cumplen la llave BFC y les aplica
 * las asignaciones definidas (actualizar, asignarContexto, asignarMemoria u operaciones)
 * </p>
 */
public class AsignarOcurrencias extends ISNULLManager {

	/**
	 * The context given to the constructor, also passed to the superclass; every method reads its
	 * connection, formula position and in-memory matrices from it.
	 */
	private Contexto contextoAO = null;
	
	public AsignarOcurrencias(Contexto ctx) throws Exception {
		super(ctx);	
		contextoAO = ctx;
	}

	/**
	 * Gets a cell's list code from the sparse matrix stored under "format_block" in the context's
	 * aplicaFormatos. Both the format entry and the matrix entry must exist, or a
	 * NullPointerException follows.
	 */
	private int recuperarCodigoLista(Tipo4 celda, Contexto contexto) throws Exception {
		HashMap aplicaFormatos = contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(""+celda.getNum_formato());

		boolean esDinamico = formato.isStrTipFor(celda.getNum_ucaptura());
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(celda.getNum_formato() + "_" + celda.getNum_ucaptura());
		int columna = celda.getNum_columna();
		int fila = (int) celda.getNum_renglon();
		// In a dynamic block only template row 10 holds the cell settings, so any row other than
		// FILA999999 is redirected there. For example, renglon 37 in a dynamic block reads cell
		// (10, columna).
		if (esDinamico && celda.getNum_renglon() != FILA999999) {
			fila = 10;
		}
		ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
		return valCelda.getCodList();
	}

	/**
	 * Reads the list code for a column of the given format and block, always at template row 10.
	 * It falls back to the stored format definition when the matrix has no cell at that position.
	 */
	private int recuperarCodigoListaMemory(String fto, String blk, String col, Contexto contexto) throws STORMAdminException {
		
		HashMap aplicaFormatos = contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(fto);

		formato.isStrTipFor(Integer.parseInt(blk));
		
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(fto + "_" + blk);
		int columna = Integer.parseInt(col);
		int fila = 10;
		ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
		
		// Nothing is cached for this cell, so the code is read from the format definition through
		// a facade on the context's connection. A non-numeric strCodLis throws
		// NumberFormatException.
		if(valCelda==null)
		{
			FormularioFacadeImpl facade = new FormularioFacadeImpl();
			facade.getManager().setConexion(contexto.getConnection());
			Celda  cell = facade.recuperarCeldaFormato(fto,blk,col,"10");
			return Integer.parseInt(cell.getStrCodLis());
		}
		
		return valCelda.getCodList();
	}
	
	/**
	 * Reads the list code from the format definition at template row 10 through a facade on the
	 * context's connection. Any error, including a non-numeric strCodLis, is logged and then
	 * rethrown wrapped in a new Exception.
	 */
	private int recuperarCodigoLista(String fto, String blk, String col, Contexto contexto) throws Exception{
		
		Celda cell = null;
		try{
			FormularioFacadeImpl facade = new FormularioFacadeImpl();
			facade.getManager().setConexion(contexto.getConnection());
			cell = facade.recuperarCeldaFormato(fto,blk,col,"10");
			facade.getManager().cerrarComandos();
			return Integer.parseInt(cell.getStrCodLis());
		} catch (Exception exc){
			// Location text joined with underscores: message, formula format, block, formula row,
			// a fixed 0, strcotifo, strcodefo and dedefo, so the log shows where the formula was
			// running.
			String ubicacion = exc.getMessage()+"_"
					  +contexto.getFc().getFormato()+"_"
					  +contexto.getFc().getBloque()+"_"
					  +contexto.getFilaFormula()+"_"
					  +0+"_"
					  +contexto.getFc().getStrcotifo()+"_"
					  +contexto.getFc().getStrcodefo()+"_"
					  +contexto.getFc().getDedefo();
			String celda = fto+"_"+blk+"_"+col+"_10";
			contexto.debug("CIE00001",new Object[]{"[QUERY BUILDER] : "+exc.getMessage()+" ("+celda+") -- "+ubicacion});
			throw new Exception(exc);
		}
	}
	
	
	/**
	 * Inserts one cell into str_tra_fto_1 for the current report, NIT and area, using 13
	 * positional parameters. solucionarDefault calls it when an UPDATE finds no existing cell.
	 * Labels (sign E) and empty values are skipped without inserting.
	 */
	private void insertarCeldaIndividual(Contexto contexto, Tipo4 celda, String strfecbal) throws Exception {
		StringBuffer query = new StringBuffer();

		boolean correcto = true;
		query.append("INSERT INTO str_tra_fto_1 ");
		query.append("(");

		query.append("strcotiin,");
		query.append("strfecbal,");

		query.append("strnitso,");
		query.append("strcodfor,");
		query.append("strcodcol,");
		query.append("strcounca,");
		query.append("strcodren,");
		query.append("strcodmon,");
		query.append("strcodare,");

		query.append("strvalrep,");
		query.append("strtexrep,");
		query.append("strfecrec,");
		query.append("strcodlis");
		query.append(") ");
		query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		PreparedStatement pstmtInsCelda = null;
		try {
			pstmtInsCelda = contexto.getConnection().prepareStatement(query.toString());
			
			String currCelda = celda.getNum_formato() + "_" + celda.getNum_ucaptura() + "_" + celda.getNum_renglon() + "_" + celda.getNum_columna();

			
			// The sign is trimmed and its first character is tested; an empty sign would throw
			// StringIndexOutOfBoundsException here, before any insert.
			if (celda.getSigno().trim().charAt(0) == 'E') {
				contexto.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Es una etiqueta"});
				return;
			}
			
			if (celda.getValor_rep().trim().length() == 0) {
				contexto.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Valor reportado vacio"});
				return;
			}

			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(contexto.getCodPer() == 720){
				pstmtInsCelda.setString(2, formato2.format(contexto.getFecCort()));	
			}else{
				pstmtInsCelda.setString(2, formato.format(contexto.getFecCort()));
			}

			// Parameters 1 to 9 follow the column order of the INSERT: report code, cut-off date,
			// NIT, format, column, block, row, currency and area.
			pstmtInsCelda.setInt(1, contexto.getCotiIn());
			pstmtInsCelda.setString(2, strfecbal);
			pstmtInsCelda.setLong(3, Long.parseLong(contexto.getNit()));
			pstmtInsCelda.setLong(4, celda.getNum_formato());
			pstmtInsCelda.setInt(5, celda.getNum_columna());
			pstmtInsCelda.setInt(6, celda.getNum_ucaptura());
			pstmtInsCelda.setLong(7, celda.getNum_renglon());
			// strcodmon is always written as 1.
			pstmtInsCelda.setInt(8, 1);
			pstmtInsCelda.setInt(9, contexto.getArea());

			boolean celdaB = false;
			double sp = 0.0d;
			int codlis = -1;
			// For the numeric signs +, - and T the reported text must parse as a double; otherwise
			// NumberFormatException propagates and nothing is inserted.
			if (celda.getSigno().trim().charAt(0) == '+' || celda.getSigno().trim().charAt(0) == '-' || celda.getSigno().trim().charAt(0) == 'T') {
				pstmtInsCelda.setDouble(10, Double.parseDouble(celda.getValor_rep().trim()));
			} else if (celda.getSigno().trim().charAt(0) == 'B') {
				codlis = recuperarCodigoLista(celda, contexto);
				String[] splitted = celda.getValor_rep().split("\\_");

				sp =  Double.parseDouble(splitted[0]);
				pstmtInsCelda.setDouble(10, sp);
				celdaB = true;
			} else if (celda.getSigno().trim().charAt(0) == 'P') {
				codlis = recuperarCodigoLista(celda, contexto);
				try
				{
					double valRepDouble = Double.parseDouble(celda.getValor_rep());
					pstmtInsCelda.setDouble(10, valRepDouble);
				} catch (NumberFormatException exc)
				{
					pstmtInsCelda.setDouble(10, 0);
				}
			} else {
				pstmtInsCelda.setDouble(10, 0);
			}

			String valorReportado = null;
			if (!celdaB) {
				pstmtInsCelda.setString(11, celda.getValor_rep());
			} else {
				pstmtInsCelda.setString(11, Double.toString(sp));
			}

			pstmtInsCelda.setTimestamp(12, contexto.getFecRec());
			// Only the B and P signs set codlis, so every other sign writes a NULL strcodlis.
			if(codlis > -1){
				pstmtInsCelda.setString(13, ""+codlis);
			}else{
				pstmtInsCelda.setString(13, null);
			}
			pstmtInsCelda.executeUpdate();

			pstmtInsCelda.close();
		} finally {
			if (pstmtInsCelda != null) {
				pstmtInsCelda.close();
			}
		}
	}
	
	
	
	/**
	 * Returns the trimmed sign of a column from the format definition at template row 10, using a
	 * facade on contextoAO's connection. Errors are logged in the same way as in
	 * recuperarCodigoLista and rethrown wrapped.
	 */
	protected String recuperarSignoCeldaDinamico(String fto, String blk, String col) throws Exception{
		
		Celda cell = null;
		try{
			FormularioFacadeImpl fFto = new FormularioFacadeImpl();
			fFto.getManager().setConexion(contextoAO.getConnection());
			cell = fFto.recuperarCeldaFormato(fto,blk,col,"10");
			fFto.getManager().cerrarComandos();
			return cell.getStrSigno().trim();
		} catch (Exception ex){
			String ubicacion = ex.getMessage()+"_"
					  +contextoAO.getFc().getFormato()+"_"
					  +contextoAO.getFc().getBloque()+"_"
					  +contextoAO.getFilaFormula()+"_"
					  +0+"_"
					  +contextoAO.getFc().getStrcotifo()+"_"
					  +contextoAO.getFc().getStrcodefo()+"_"
					  +contextoAO.getFc().getDedefo();
			String celda = fto+"_"+blk+"_"+col+"_10";
			contextoAO.debug("CIE00001",new Object[]{"[QUERY BUILDER] : "+ex.getMessage()+" ("+celda+") -- "+ubicacion});
			throw new Exception(ex);
		}
	}


	
	/**
	 * Relational path. It runs the key query, loads the format's table mapping, and for each
	 * "actualizar" assignment updates the mapped column of every matched row by ID. Assignments
	 * with any other operation do nothing in this path. It returns the number of matched rows.
	 */
	public Object solucionarModelo(Funcion funcion) throws STORMParserException{
		StringBuffer keyOutput = new StringBuffer();
		String queryCompleto = " -- ";
		Statement stmt = null;
		try
		{
			// getDatos gives the variable name at index 0. The context's variable map must hold a
			// FuncionGenerica for that name whose first parameter is the ABFC; otherwise a cast or
			// null error ends in the catch block.
			String[] data = getDatos((FuncionGenerica) funcion);
			String varName = data[0];

			contextoAO.getFc().getStrcotifo();
			contextoAO.getFc().getStrcodefo();
			HashMap varList = contextoAO.getFc().getMapVars();
			FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);
			ArrayList lp = mapping.getListaParams();
			
			ABFC abfc = (ABFC) lp.get(0);
			
			QueryBuilder builder = BFCManager.generarQueryConBFC(contextoAO, abfc);
			
			
			builder.getCondEnvio().toString();
			builder.getCondFmt().toString();
			DBManager manager = new DBManager();
			manager.setConexion(contextoAO.getConnection());
			
			queryCompleto = builder.construirQueryCompleto();	
			
			FreeResult fr = manager.consultar(queryCompleto, builder.getParametros());
			
			// The mapping is looked up by "codfor_counca" and supplies the schema, table and
			// number-to-column map used to build the UPDATE.
			Mapping mappingFto = ComponenteInsertaRegistrosManager.cargarMapeoFormato(builder.getCodfor()+"_"+builder.getCounca(), contextoAO.getConnection());
			
			// In this path the first value of each result row is the record ID used in the WHERE
			// clause.
			ArrayList<ArrayList> filas = fr.getDatosFila();
			keyOutput = new StringBuffer();
			
			// keyOutput only describes the key for error messages. For example, format 120, block
			// 1 and one comparison give "Llave FMT:120, BLK: 1 COLS [<3 : ABC> ]".
			keyOutput.append("Llave FMT:"+builder.getCodfor()+", BLK: "+builder.getCounca()+" COLS [");
			
			for(Comparacion comp : builder.getComparacionesObj()){
				keyOutput.append("<"+comp.getColumna()+" : "+comp.getValorComp()+">");
			}
			keyOutput.append(" ]");
			
			new TransaccionFtoComp(contextoAO);
			
			FormularioFacadeImpl fac = new FormularioFacadeImpl();
			fac.getManager().setConexion(contextoAO.getConnection());
			
			for(Asignacion asign : abfc.getAsignaciones()){
				
				// A "?" is appended so that the default path can use the operation as an SQL
				// fragment, such as "+?" in "strvalrep+?". The contains tests for operation names
				// still match after the suffix.
				String oper = asign.getOperacion()+"?";
				String valor = null;
				double num = 0;
				// A variable assignment is resolved through VRManager. A Date becomes
				// "yyyy/MM/dd", a Number also fills num, and a null result leaves valor null.
				if(asign.isVariable()){
					VRManager vm = new VRManager(contextoAO, true);
					FuncionGenericaScript fg = new FuncionGenericaScript("VR");
					fg.setContext(contextoAO);
					fg.getListaParams().add(asign.getVr()); 
					fg.setNomVar("BFCzas");
				
					Object solucion = vm.solucionar(fg);
					if(solucion != null){
						if(solucion instanceof Date){
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
							valor = fmt.format((Date)solucion);
						}else{
							if(solucion instanceof Number){
								num = Double.parseDouble(solucion.toString());
							}
							valor = solucion.toString();
						}
					}else{
						valor = null;
					}
				}else{
					// A literal keeps its text in valor; num takes its numeric value when it
					// parses, and stays 0 otherwise.
					String curr = asign.getValor();
					try{
						num = Double.parseDouble(curr);
					}catch (Exception ex){
						// valor no numerico: num queda en 0
					}
					valor = curr;
				}
				
				if(oper.contains("actualizar")){
					// One Statement is created per "actualizar" assignment and reused for every
					// matched row.
					stmt = manager.getConexion().createStatement();
					
					String strcodcol = asign.getCodCol();
		
					for(ArrayList fila : filas){
						String id = (String) fila.get(0);
						
						StringBuffer sql = new StringBuffer();
						sql.append("UPDATE "+mappingFto.getEsquema()+"."+mappingFto.getTabla()+" ");

						
						// The column's sign decides the form of the update; it is read from the
						// format definition again for each row.
						String signo = recuperarSignoCeldaDinamico(builder.getCodfor(),builder.getCounca(), strcodcol);
						String columna = "";
						// For sign P the list code and the value go to the paired STRCODLIS_ and
						// STRCODPAR_ columns. A null value is bound as NUMERIC NULL, and a
						// non-numeric value makes BigDecimal throw.
						if(signo.equals("P")){
							columna = ((ColMapping) mappingFto.getColMap().get(Integer.parseInt(strcodcol))).getTblCol();
							int codlis = recuperarCodigoLista(builder.getCodfor(),builder.getCounca(), strcodcol,contextoAO);

							sql.append("SET "+"STRCODLIS_"+columna+" = "+codlis+", "+"STRCODPAR_"+columna+" = ? WHERE ID = "+id);
							contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : SQL -> "+sql});
							PreparedStatement pstmtPar = manager.getConexion().prepareStatement(sql.toString());
							try {
								if(valor == null){
									pstmtPar.setNull(1, Types.NUMERIC);
								}else{
									pstmtPar.setBigDecimal(1, new BigDecimal(valor.trim()));
								}
								pstmtPar.executeUpdate();
							} finally {
								pstmtPar.close();
							}
							// The P case has already run its own prepared statement, so continue
							// skips the shared executeUpdate below.
							continue;
						}else{
							columna = ((ColMapping) mappingFto.getColMap().get(Integer.parseInt(strcodcol))).getTblCol();
							// For numeric signs the first ".0" is removed so that whole numbers
							// are written without decimals; for example, "15.0" becomes "15".
							if(valor != null && (valor.endsWith(".0")) && (signo.equals("+")|| signo.equals("-")||signo.equals("T")))
							{
								valor = valor.replaceFirst("\\.0", "");
								valor =  new BigDecimal(valor).toPlainString();
							}
						
							// toPlainString avoids exponent notation; for example, "1E+3" is
							// written as "1000". A non-numeric value throws NumberFormatException.
							if(valor != null && (signo.equals("+")|| signo.equals("-")||signo.equals("T")))
							{
								valor =  new BigDecimal(valor).toPlainString();
							}
							// The value is quoted with any single quotes doubled; a null value
							// writes SQL NULL.
							sql.append("SET "+columna+" = "+(valor == null ? "NULL" : "'"+valor.replace("'", "''") + "'")+" WHERE ID = "+id);
						}
					
						contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : SQL -> "+sql});
						stmt.executeUpdate(sql.toString());
					}
					
					stmt.close();
					
				}
			}
			// Closes the commands of the facade opened before the loop before the row count is
			// returned.
			fac.getManager().cerrarComandos();
			return fr.getDatosFila().size();
		} catch (Exception ex){
			ex.printStackTrace();
			contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+queryCompleto});
			contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+keyOutput+" -- "+ex.getMessage()});
			throw new STORMParserException(ex.getMessage(),"C6E00056",new Object[]{"[ASIGNAR OCURRENCIAS] : OCURRIO UN ERROR AL BUSCAR DATOS PARA LA LLAVE DE ESTE REGISTRO "+keyOutput, contextoAO.getFc().getFormato(),contextoAO.getFc().getBloque(),contextoAO.getFilaFormula(),0,contextoAO.getFc().getStrcotifo(),contextoAO.getFc().getStrcodefo(),contextoAO.getFc().getDedefo()});
		}finally{
			if(stmt!=null){
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Relational contexts take solucionarModelo; all others take solucionarDefault.
	 */
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		if(contextoAO.esRelacional()){
			return solucionarModelo(funcion);
		}else{
			return solucionarDefault(funcion);
		}
	}
	/**
	 * Default path on str_tra_fto_1. "actualizar" sets a value in each matched cell, deleting the
	 * cell when the value is null and inserting it when no row exists. "asignarContexto" copies
	 * one found cell into a matrix in memory. "asignarMemoria" does nothing. Any other operation
	 * is applied as arithmetic on strvalrep.
	 */
	public Object solucionarDefault(Funcion funcion) throws STORMParserException {
		StringBuffer keyOutput = new StringBuffer();
		String queryCompleto = " -- ";
		PreparedStatement stmt = null;
		PreparedStatement stmtDel = null;
		try
		{
			String[] data = getDatos((FuncionGenerica) funcion);
			String varName = data[0];

			contextoAO.getFc().getStrcotifo();
			contextoAO.getFc().getStrcodefo();
			HashMap varList = contextoAO.getFc().getMapVars();
			FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);
			ArrayList lp = mapping.getListaParams();
			
			ABFC abfc = (ABFC) lp.get(0);
			
			QueryBuilder builder = BFCManager.generarQueryConBFC(contextoAO, abfc);
			
			
			// The report and format conditions from the builder are SQL fragments; each non-empty
			// fragment is followed by "AND ", so the WHERE always ends with the column, row and
			// date tests.
			String condEnvio = builder.getCondEnvio().toString();
			String condFmt = builder.getCondFmt().toString();
			DBManager manager = new DBManager();
			manager.setConexion(contextoAO.getConnection());
			
			queryCompleto = builder.construirQueryCompleto();	
			
			FreeResult fr = manager.consultar(queryCompleto, builder.getParametros());
			
			// In this path each result row holds strcodren at index 0 and strfecbal at index 1.
			ArrayList<ArrayList> filas = fr.getDatosFila();
			keyOutput = new StringBuffer();
			
			keyOutput.append("Llave FMT:"+builder.getCodfor()+", BLK: "+builder.getCounca()+" COLS [");
			
			for(Comparacion comp : builder.getComparacionesObj()){
				keyOutput.append("<"+comp.getColumna()+" : "+comp.getValorComp()+">");
			}
			keyOutput.append(" ]");
			
			new TransaccionFtoComp(contextoAO);
			
			FormularioFacadeImpl fac = new FormularioFacadeImpl();
			fac.getManager().setConexion(contextoAO.getConnection());
			
			for(Asignacion asign : abfc.getAsignaciones()){
				
				String oper = asign.getOperacion()+"?";
				String valor = null;
				double num = 0;
				if(asign.isVariable()){
					VRManager vm = new VRManager(contextoAO, true);
					FuncionGenericaScript fg = new FuncionGenericaScript("VR");
					fg.setContext(contextoAO);
					fg.getListaParams().add(asign.getVr()); 
					fg.setNomVar("BFCzas");
				
					Object solucion = vm.solucionar(fg);
					if(solucion != null){
						if(solucion instanceof Date){
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
							valor = fmt.format((Date)solucion);
						}else{
							if(solucion instanceof Number){
								num = Double.parseDouble(solucion.toString());
							}
							valor = solucion.toString();
						}
					}else{
						valor = null;
					}
				}else{
					String curr = asign.getValor();
					try{
						num = Double.parseDouble(curr);
					}catch (Exception ex){
						// valor no numerico: num queda en 0
					}
					valor = curr;
				}
				
				// The UPDATE writes num to strvalrep and valor to strtexrep. The DELETE uses the
				// same conditions and is run instead of the UPDATE when the value is null.
				if(oper.contains("actualizar")){
					StringBuffer sql = new StringBuffer();
					sql.append("UPDATE str_tra_fto_1 SET strvalrep = ? ");
					// The text is cast to char(33), the width of the strtexrep value written here.
					sql.append(", strtexrep =  cast((?) as char(33)) ");
	
					sql.append("WHERE ");
					if(condEnvio.length()>0){
						sql.append(condEnvio);
						sql.append("AND ");
					}
					if(condFmt.length()>0){
						sql.append(condFmt);
						sql.append("AND ");
					}
					sql.append("strcodcol = ? AND strcodren = ? AND strfecbal = ?");
					System.out.println("ACTUALIZACION : "+sql);
					
					StringBuffer sqlDel = new StringBuffer();
					sqlDel.append("DELETE FROM str_tra_fto_1 ");
					sqlDel.append("WHERE ");
					if(condEnvio.length()>0){
						sqlDel.append(condEnvio);
						sqlDel.append("AND ");
					}
					if(condFmt.length()>0){
						sqlDel.append(condFmt);
						sqlDel.append("AND ");
					}
					sqlDel.append("strcodcol = ? AND strcodren = ? AND strfecbal = ?");
					
					int cotifo = contextoAO.getFc().getStrcotifo();
					contextoAO.getFc().getStrcodefo();
					
					contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+cotifo+" actualizar UPDATE "+sql});
					contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+cotifo+" actualizar DELETE "+sqlDel});
					contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : actualizar FILAS BUSQUEDA "+filas});
					
					// Both statements are prepared once per assignment and rebound for each
					// matched row.
					stmt = manager.getConexion().prepareStatement(sql.toString());
					stmtDel = manager.getConexion().prepareStatement(sqlDel.toString());

					String strcodcol = asign.getCodCol();
					for(ArrayList<String> fila : filas){
						String strcodren = fila.get(0);
						String strfecbal = fila.get(1);
						contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Actualizando en columna "+strcodcol+" fila "+strcodren+" -- Fecha de Corte "+strfecbal});
						contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Valor -> "+valor});
						// A null value removes the cell rather than storing an empty value.
						if(valor==null){
							contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Se va a asignar NULL"});
							stmtDel.setString(1, strcodcol);
							stmtDel.setString(2, strcodren);
							stmtDel.setString(3, strfecbal);
							stmtDel.executeUpdate();
						}else{
							stmt.setDouble(1, num);
							stmt.setString(2, valor);
							stmt.setString(3, strcodcol);
							stmt.setString(4, strcodren);
							stmt.setString(5, strfecbal);
		
							int modRows = stmt.executeUpdate();
		
							// No existing cell matched, so the cell is built from the format
							// definition and inserted. Variable formats (StrTipFor "V") read that
							// definition at template row 10, others at the actual row.
							if(modRows == 0){
								contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : No se actualizo celda "+""});
								Celda cell = null;
								Formulario form = fac.recuperarFormulario(builder.getCodfor());
								if(form.getStrTipFor().equalsIgnoreCase("V")){
									contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Formato Variable "+""});
									cell = fac.recuperarCeldaFormato(builder.getCodfor(), builder.getCounca(), strcodcol, "10");
								}else{
									cell = fac.recuperarCeldaFormato(builder.getCodfor(), builder.getCounca(), strcodcol, strcodren);
								}
		
								Tipo4 newCell = new Tipo4();
								newCell.setNum_columna(Integer.parseInt(strcodcol));
								newCell.setNum_formato(Integer.parseInt(builder.getCodfor()));
								newCell.setNum_ucaptura(Integer.parseInt(builder.getCounca()));
								// strcodren must be an integer string, or parseInt throws and the
								// whole operation fails.
								newCell.setNum_renglon(Integer.parseInt(strcodren));
								newCell.setSigno(cell.getStrSigno());
								newCell.setValor_rep(valor);
								newCell.setTip_reg(4);
								contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : Tipo 4 -> "+newCell.obtenerDescripcion()});
								insertarCeldaIndividual(contextoAO, newCell, strfecbal);
							}
						}
					}
					stmt.close();
					stmtDel.close();
				}else if(oper.contains("asignarContexto")){
					String informe = builder.getInforme();
					String nit = builder.getNit();
					String formato = builder.getCodfor();
					String bloque = builder.getCounca();
					String columna = asign.getCodCol();
					
					if(asign.getVr()==null){
						throw new Exception("ESTA FUNCIONALIDAD REQUIERE UN VR");
					}
					VR vrAsign = asign.getVr();
					String fmtDest = vrAsign.getFormulario();
					String blkDest = vrAsign.getBloque();
					String colDest = vrAsign.getColumna();
					
					HashMap mapRep = contextoAO.getReg4Recibi();
					// The key must match at most one row; with none the loop does not run and the
					// matrix is left as it was.
					if(filas.size()>1){
						throw new Exception("LA LLAVE NO ES UNICA EN EL FORMATO "+builder.getCodfor());
					}
					for(ArrayList<String> fila : filas){
						String renglon = fila.get(0);
						String fecbal = fila.get(1);
						
						TransaccionFtoComp tFto = new TransaccionFtoComp(contextoAO);
						TransaccionFto trans = tFto.recuperarTransaccionFto(informe, fecbal, nit, formato, columna, bloque, renglon);
						
						// The destination matrix is looked up in reg4Recibi by "format_block" and
						// must already exist.
						MatrizDispersa matrizDest = (MatrizDispersa)mapRep.get(fmtDest+"_"+blkDest);
						
						// No stored transaction for the key clears the destination cell.
						if(trans==null){
							matrizDest.setCell(contextoAO.getFilaFormula(), Integer.parseInt(colDest), null);
						}else{
							String valorCelda = trans.getTexRep();
							
							Formulario form = fac.recuperarFormulario(formato);
							Celda cell = null;
							if(form.getStrTipFor().equalsIgnoreCase("V")){
								cell = fac.recuperarCeldaFormato(formato, bloque, columna, "10");
							}else{
								cell = fac.recuperarCeldaFormato(formato, bloque, columna, renglon);
							}
							
							Tipo4 newCell = null;
							// A transaction with null text logs its full key and stores null,
							// which clears the destination cell.
							if(valorCelda != null){
								newCell = new Tipo4();
								newCell.setNum_columna(Integer.parseInt(colDest));
								newCell.setNum_formato(Integer.parseInt(fmtDest));
								newCell.setNum_ucaptura(Integer.parseInt(blkDest));
								newCell.setNum_renglon(contextoAO.getFilaFormula());
								newCell.setSigno(cell.getStrSigno());
								newCell.setValor_rep(valorCelda);
								newCell.setTip_reg(4);
							}else{
								contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+informe+"_"+fecbal+"_"+nit+"_"+formato+"_"+columna+"_"+bloque+"_"+renglon});
							}
							matrizDest.setCell(contextoAO.getFilaFormula(), Integer.parseInt(colDest), newCell);
					
						}
					}
				}else if(oper.contains("asignarMemoria")){
					// sin accion para asignarMemoria
				}else{
					// Any other operation is used as arithmetic on the stored value. For example,
					// operation "*" with value "2" gives strvalrep = strvalrep*2, and strtexrep
					// becomes the same result cast to char(33).
					StringBuffer sql = new StringBuffer();
					sql.append("UPDATE str_tra_fto_1 SET strvalrep = strvalrep"+oper+" ");
					sql.append(", strtexrep =  cast((strvalrep"+oper+") as char(33)) ");
	
					sql.append("WHERE ");
					if(condEnvio.length()>0){
						sql.append(condEnvio);
						sql.append("AND ");
					}
					if(condFmt.length()>0){
						sql.append(condFmt);
						sql.append("AND ");
					}
					// Unlike "actualizar", there is no test on strfecbal, so each cut-off date of
					// that column and row is changed.
					sql.append("strcodcol = ? AND strcodren = ?");
					
					stmt = manager.getConexion().prepareStatement(sql.toString());
					
					
					String strcodcol = asign.getCodCol();
		
					for(ArrayList<String> fila : filas){
						String strcodren = fila.get(0);
						// The value is bound as a string twice: once for the strvalrep expression
						// and once for the text expression.
						stmt.setString(1, valor);
						stmt.setString(2, valor);
						stmt.setString(3, strcodcol);
						stmt.setString(4, strcodren);
						
						stmt.execute();
						
					}
					
					stmt.close();
				}
				
			}
			// The returned count is the number of rows the key matched, not the number of rows
			// changed.
			fac.getManager().cerrarComandos();
			return fr.getDatosFila().size();
		} catch (Exception ex){
			ex.printStackTrace();
			contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+queryCompleto});
			contextoAO.debug("CIE00001",new Object[]{"[ASIGNAR OCURRENCIAS] : "+keyOutput+" -- "+ex.getMessage()});
			throw new STORMParserException(ex.getMessage(),"C6E00056",new Object[]{"[ASIGNAR OCURRENCIAS] : OCURRIO UN ERROR AL BUSCAR DATOS PARA LA LLAVE DE ESTE REGISTRO "+keyOutput, contextoAO.getFc().getFormato(),contextoAO.getFc().getBloque(),contextoAO.getFilaFormula(),0,contextoAO.getFc().getStrcotifo(),contextoAO.getFc().getStrcodefo(),contextoAO.getFc().getDedefo()});
		}finally{
			if(stmt !=null){
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(stmtDel !=null){
				try {
					stmtDel.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
}
