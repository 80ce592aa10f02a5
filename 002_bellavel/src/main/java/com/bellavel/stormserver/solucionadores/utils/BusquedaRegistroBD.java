/*
 * Finds stored report records in table STR_TRA_FTO_1 whose cells match the values of a source row,
 * and supplies fixed UPDATE and INSERT texts for the same table. obtenerLlaveBusqueda reads the
 * function's parameters, fetches the key values from the received data held in the context, and
 * packs them into a five-slot array. generarQueryBusqueda turns that array into a grouping query
 * plus a parameterized detail query, and buscaRegistroBD runs both on a caller-supplied
 * connection. Calls must therefore go in that order. The array layout is the shared contract: [0]
 * Tipo4 values, [1] source columns, [2] target columns, [3] the target IFB, [4] the target column
 * or null.
 */
package com.bellavel.stormserver.solucionadores.utils;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Every method reads the NIT, the received data matrices and the current formula row from the
 * context passed to the constructor.
 */
public class BusquedaRegistroBD {
	private Contexto contexto;
	
	public BusquedaRegistroBD(Contexto argContexto) {
		super();
		this.contexto = argContexto;
	}
	
	/**
	 * Runs argQueryBusqueda[0] to get (fecbal, row) pairs from columns 1 and 2. For each pair it
	 * binds both values to the two placeholders of argQueryBusqueda[1] and collects every result
	 * row as a String[4] of {fecbal, fila, valRep, texRep}. Any SQLException becomes a C6E00017
	 * error naming funcion. The connection is left open for the caller.
	 */
	public ArrayList buscaRegistroBD(String[] argQueryBusqueda,String funcion, Connection conn) throws STORMParserException{
		String fecbal=null;
		String fila=null;
		String valRep=null;
		String texRep=null;
		String[] FilaFecha=null;
		ArrayList lista = new ArrayList();
		
		Statement stmt = null;
		ResultSet  rs;
		PreparedStatement pstmt = null;
		try {
			stmt = conn.createStatement();
			rs =stmt.executeQuery(argQueryBusqueda[0]);
			
			// Prepared once before the loop and reused for every pair, because only the two bound
			// values change.
			pstmt=conn.prepareStatement(argQueryBusqueda[1]);
			while(rs.next()){
				fecbal=rs.getString(1);
				fila=rs.getString(2);
					
				// Pairs with a null date or row code are skipped, so no detail query runs for
				// them.
				if (fecbal!=null && fila!=null){
					pstmt.setString(1, fecbal);
					pstmt.setString(2, fila);
					ResultSet rs2 = pstmt.executeQuery();
					while (rs2.next()) {
						fecbal=rs2.getString(1);
						fila=rs2.getString(2);
						valRep=rs2.getString(3);
						texRep=rs2.getString(4);
						if (fecbal!=null && fila!=null){
							FilaFecha = new String[4];
							FilaFecha[0]=fecbal;
							FilaFecha[1]=fila;
							FilaFecha[2]=valRep;
							FilaFecha[3]=texRep;
						}
						lista.add(FilaFecha);
					}
					rs2.close();
				}
			}
			rs.close();
			pstmt.close();
			stmt.close();
			// Shows the values of the last row read, or nulls when no row was returned.
			System.out.println("fecbal:"+fecbal+", fila:"+fila+", valRep="+valRep+", texRep="+texRep);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new STORMParserException("C6E00017 = ERROR BUSCANDO LLAVE EN LA BD ({0}) ", "C6E00017", new Object[]{funcion});
		} finally {
			try { if (pstmt != null) pstmt.close(); } catch (SQLException ex) { }
			try { if (stmt != null) stmt.close(); } catch (SQLException ex) { }
		}
		
		return lista;
	}
	
	/**
	 * Expects the parameters in this order: IFBR (source format, block and row), then IFB (target
	 * report, format and block), then C (target column) when conClm is true, then one or more CC
	 * (source column1, target column2). indIniCC is the minimum list size: 4 with the column, 3
	 * without. The arrays hold size-(indIniCC-1) slots, one per CC. For example, with conClm and 6
	 * parameters there are 3 slots, filled from params 3 to 5.
	 */
	public Object[] obtenerLlaveBusqueda(FuncionGenerica fg,String funcion,boolean conClm) throws STORMParserException{
		Object [] objetos = new Object[5];
		Tipo4[] datos = null;
		int[] colsOrigen = null;
		int[] colsDestino = null;
		int indice = 0;
		int indIniCC = 4;
		Integer colDestino = null;
		IFBR objIFBR=null;
		IFB objIFB =null; 
		CC objCC = null;
		C objC = null;
		
		if (!conClm){
			indIniCC = 3;
		}
		// A first parameter that is not IFBR ends in error C6E00021.
		if(fg.getListaParams().get(indice) instanceof IFBR){
			// origin parameter, needed for the error messages below
			objIFBR = (IFBR)fg.getListaParams().get(0);
			indice++;
			if(fg.getListaParams().get(indice) instanceof IFB){
				indice++;
				// With conClm, a third parameter that is present must be a C, otherwise C6E00019.
				if(conClm && fg.getListaParams().size() > indice && !(fg.getListaParams().get(indice) instanceof C)){
					throw new STORMParserException("C6E00019 = ERROR TRATANDO DE LEER EL CODIGO DE LA COLUMNA DESTINO(NO ES CLASE C), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00019", new Object[]{objIFBR.getBloque()+""
			    			, objIFBR.getFormato()+"", objIFBR.getRenglon()+"",funcion});
				}
				if(fg.getListaParams().size() < indIniCC){
					System.out.println("Error Parametros : Se esperaba al menos un parametro CC  ");
					throw new STORMParserException("C6E00018 = NO HAY PRAMETROS DE BUSQUEDA, ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00018", new Object[]{"", "", "",funcion});
				}
				objIFBR = (IFBR)fg.getListaParams().get(0);
				// In aplvar mode, when the source format and block are the ones being computed,
				// the IFBR parameter itself is changed to the formula's current row. The key is
				// then read from the row under evaluation.
				if(contexto.getFc().isAplvar() && contexto.getFc().getFormato().equals(""+objIFBR.getFormato()) && contexto.getFc().getBloque().equals(""+objIFBR.getBloque())){
					objIFBR.setRenglon(contexto.getFilaFormula());
				}
				objIFB = (IFB)fg.getListaParams().get(1);
				datos = new Tipo4[fg.getListaParams().size()-(indIniCC-1)];
				colsOrigen = new int[fg.getListaParams().size()-(indIniCC-1)];
				colsDestino = new int[fg.getListaParams().size()-(indIniCC-1)];
				
				if (conClm){
					objC = (C)fg.getListaParams().get(2);
					colDestino = new Integer(objC.getColumna());
					indice++;
				}

				// Received matrices are keyed "formato_bloque", so format 12 and block 3 give
				// "12_3".
				MatrizDispersa matrizDatos = (MatrizDispersa)contexto.getReg4Recibi().get(objIFBR.getFormato()+"_"+objIFBR.getBloque());
            	// indice now points at the first CC: 2 without a column, 3 with one.
            	for(int i=indice; i< fg.getListaParams().size(); i++){
            		if (fg.getListaParams().get(i)!=null){
            			if(fg.getListaParams().get(i) instanceof CC){
	            			objCC = (CC)fg.getListaParams().get(i);
	            			if (objIFBR==null){
    							throw new STORMParserException("C6E00018 = NO HAY PRAMETROS DE BUSQUEDA, ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00018", new Object[]{"", "", "",funcion});
	            			} else {
	            				// The key value is the source cell at (row, column1). Its target
	            				// column is column2, and both use slot i-indice.
	            				datos[i-indice] = (Tipo4)matrizDatos.getCell(objIFBR.getRenglon(),objCC.getColumna1());
	            				colsOrigen[i-indice] = objCC.getColumna1();
	            				colsDestino[i-indice] = objCC.getColumna2();
	            			}
	            		}
            			else{
            				// A parameter that is not CC does not throw here. All outputs are
            				// cleared, and setting i to size ends the loop, so
            				// generarQueryBusqueda later rejects the nulls with C6E00022.
            				System.out.println(i +" Error Parametros : Se esperaba parametro CC :: "+fg.getListaParams().get(i).getClass());
            				objIFBR = null;
                    		objIFB = null;
                    		datos = null;
                    		colsOrigen = null;
                    		colsDestino = null;
                    		colDestino = null;
            				i = fg.getListaParams().size();                    		
            			}
            		}else{
            			// A null parameter is handled like a wrong type: the outputs are cleared
            			// and the loop stops.
            			objIFBR = null;
                		objIFB = null;
                		datos = null;
                		colsOrigen = null;
                		colsDestino = null;
                		colDestino = null;
                		datos=null;
            			i = fg.getListaParams().size();
            		}
            	}
			}else{
				// A second parameter that is not IFB ends in error C6E00020, reported with the
				// source block, format and row.
				System.out.println("Error Parametros : Se esperaba parametro IFB :: "+fg.getListaParams().get(1).getClass());
				throw new STORMParserException("C6E00020 = ERROR TRATANDO DE LEER FORMATO Y BLOQUE DESTINO(NO ES CLASE IFB), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00020", new Object[]{objIFBR.getBloque()+""
	    				, objIFBR.getFormato()+"", objIFBR.getRenglon()+"",funcion});
			}
		}else{
			System.out.println("Error Parametros : Se esperaba parametro IFBR :: "+fg.getListaParams().get(0).getClass());
			throw new STORMParserException("C6E00021 = ERROR TRATANDO DE LEER FORMATO, BLOQUE Y FILA ORIGEN(NO ES CLASSE IFBR), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00021", new Object[]{"", "", "",funcion});
		}
		
		objetos[0] = datos;
		objetos[1] = colsOrigen;
		objetos[2] = colsDestino;
		objetos[3] = objIFB;
		objetos[4] = colDestino;
		return objetos;
	}
	
	/**
	 * Returns {grouping query, detail query} for buscaRegistroBD. Null inputs, as left by a failed
	 * parameter read, give C6E00022.
	 */
	public String[] generarQueryBusqueda(Object [] argObjetos,String funcion,boolean conClm) throws STORMParserException{
		StringBuffer sbQuery= new StringBuffer();
		String lsQueryRegistro = null;
		String lsQueryValorRet = null;
		Tipo4[] datos = (Tipo4[])argObjetos[0];
		int[] colsDestino = (int[])argObjetos[2];
		IFB objIFB = (IFB)argObjetos[3];
		Integer colDestino = (Integer)argObjetos[4];
		String nit = contexto.getNit();
		char signo;
		
		if (datos == null || colsDestino == null || objIFB == null || (colDestino == null && conClm)){
			System.out.println(" datos="+datos+", colsDestino="+colsDestino+", objIFB="+objIFB+", colDestino="+colDestino);
			throw new STORMParserException("C6E00022 = NO SE PUEDE GENERAR EL QUERY DE BUSQUEDA, LOS PARAMETROS REPORTADOS NO HAN SIDO UBICADOS ({0})", "C6E00022", new Object[]{funcion});
		}
		// Without a target column the value is 0, so the STRCODCOL filter of the detail query is
		// skipped and every column of the matched row is returned.
		if (!conClm) colDestino = new Integer(0);
		// Keeps the (fecbal, row) groups of the target report, NIT, format and block where rows
		// matching the OR'd (column, value) pairs reach a count equal to the number of keys. Two
		// keys give, for example, "(STRCODCOL= 5 AND STRVALREP= 100) OR (STRCODCOL= 7 AND
		// STRTEXREP= 'ABC')" with HAVING count(STRTEXREP)=2.
		sbQuery.append("SELECT STRFECBAL,STRCODREN ");
		sbQuery.append("FROM STR_TRA_FTO_1 ");
		sbQuery.append("WHERE	STRCOTIIN = " );
		sbQuery.append(objIFB.getInforme());
		sbQuery.append(" AND "	);
		sbQuery.append("STRNITSO = ");
		sbQuery.append(literalNumerico(nit, funcion));
		sbQuery.append(" AND ");
		sbQuery.append("STRCODFOR = ");
		sbQuery.append(objIFB.getFormato());
		sbQuery.append(" AND ");
		sbQuery.append("STRCOUNCA = ");
		sbQuery.append(objIFB.getBloque());
		sbQuery.append(" AND ");
		sbQuery.append("(");
		for (int i=0; i< datos.length; i++){
			// Signs '+', '-' and 'T' compare the numeric STRVALREP; any other sign compares the
			// text STRTEXREP. A blank sign makes charAt(0) throw StringIndexOutOfBoundsException.
			signo = datos[i].getSigno().trim().charAt(0);
			sbQuery.append("(STRCODCOL= ");
			sbQuery.append(colsDestino[i]);
			sbQuery.append(" AND ");
			switch (signo) {
			case '+':
			case '-':
			case 'T':
				sbQuery.append(" STRVALREP= ");
				sbQuery.append(literalNumerico(datos[i].getValor_rep(), funcion));
				sbQuery.append(") ");
				break;
			default:
				sbQuery.append(" STRTEXREP= '");
				// quotes doubled so the value stays inside the SQL literal
			    sbQuery.append(String.valueOf(datos[i].getValor_rep()).replace("'", "''"));
			    sbQuery.append("') ");
			}
			// " OR " is added only between conditions, never after the last one.
			if(i < datos.length-1)sbQuery.append(" OR ");
		}
		sbQuery.append(") ");
		sbQuery.append("GROUP BY STRFECBAL,STRCODREN ");
		sbQuery.append("HAVING count(STRTEXREP)=");
		sbQuery.append(datos.length);
		lsQueryRegistro = sbQuery.toString();
		sbQuery = new StringBuffer();

		// Its two placeholders receive the date and row code found by the grouping query.
		sbQuery.append("select T1.STRFECBAL,T1.STRCODREN,T1.strvalrep,T1.strtexrep ");
		sbQuery.append("FROM STR_TRA_FTO_1 T1 WHERE ");
		sbQuery.append("T1.STRFECBAL =? AND ");
		sbQuery.append("T1.STRCODREN = ? AND ");
		sbQuery.append("T1.STRCOTIIN = ");
		sbQuery.append(objIFB.getInforme());
		sbQuery.append(" AND ");
		sbQuery.append("T1.STRNITSO = ");
		sbQuery.append(literalNumerico(nit, funcion));
		sbQuery.append(" AND " );
		sbQuery.append("T1.STRCODFOR = ");
		sbQuery.append(objIFB.getFormato());
		sbQuery.append(" AND ");
		sbQuery.append("T1.STRCOUNCA = ");
		sbQuery.append(objIFB.getBloque());
		if (colDestino.intValue() > 0){
			sbQuery.append(" AND ");
			sbQuery.append("T1.STRCODCOL= ");
			sbQuery.append(colDestino.intValue());
		}
		lsQueryValorRet = sbQuery.toString();
		String[] lsQuery = {lsQueryRegistro, lsQueryValorRet};
		System.out.println(lsQuery[0]);
		System.out.println(lsQuery[1]);
		return lsQuery;
	}
	
	/**
	 * Builds the same key match as generarQueryBusqueda but without the report and NIT filters. It
	 * returns STRCOTIIN and STRNITSO as well, so matches come from any report and any NIT. Only
	 * the grouping query is produced.
	 */
	public String generarQueryBusquedaConsolidado(Object [] argObjetos,String funcion,boolean conClm) throws STORMParserException{
		StringBuffer sbQuery= new StringBuffer();
		String lsQueryRegistro = null;
		String lsQueryValorRet = null;
		Tipo4[] datos = (Tipo4[])argObjetos[0];
		int[] colsDestino = (int[])argObjetos[2];
		IFB objIFB = (IFB)argObjetos[3];
		Integer colDestino = (Integer)argObjetos[4];
		contexto.getNit();
		char signo;
		
		if (datos == null || colsDestino == null || objIFB == null || (colDestino == null && conClm)){
			System.out.println(" datos="+datos+", colsDestino="+colsDestino+", objIFB="+objIFB+", colDestino="+colDestino);
			throw new STORMParserException("C6E00022 = NO SE PUEDE GENERAR EL QUERY DE BUSQUEDA, LOS PARAMETROS REPORTADOS NO HAN SIDO UBICADOS ({0})", "C6E00022", new Object[]{funcion});
		}
		if (!conClm) colDestino = new Integer(0);
		sbQuery.append("SELECT STRCOTIIN,STRNITSO,STRFECBAL,STRCODREN ");
		sbQuery.append("FROM STR_TRA_FTO_1 WHERE ");
		sbQuery.append("STRCODFOR = ");
		sbQuery.append(objIFB.getFormato());
		sbQuery.append(" AND ");
		sbQuery.append("STRCOUNCA = ");
		sbQuery.append(objIFB.getBloque());
		sbQuery.append(" AND ");
		sbQuery.append("(");
		for (int i=0; i< datos.length; i++){
			signo = datos[i].getSigno().trim().charAt(0);
			sbQuery.append("(STRCODCOL= ");
			sbQuery.append(colsDestino[i]);
			sbQuery.append(" AND ");
			switch (signo) {
			case '+':
			case '-':
			case 'T':
				sbQuery.append(" STRVALREP= ");
				sbQuery.append(literalNumerico(datos[i].getValor_rep(), funcion));
				sbQuery.append(") ");
				break;
			default:
				sbQuery.append(" STRTEXREP= '");
				// quotes doubled so the value stays inside the SQL literal
			    sbQuery.append(String.valueOf(datos[i].getValor_rep()).replace("'", "''"));
			    sbQuery.append("') ");
			}
			if(i < datos.length-1)sbQuery.append(" OR ");
		}
		sbQuery.append(") ");
		// Grouping also by report and NIT keeps matches from different reporters apart, so each
		// group must reach the key count on its own.
		sbQuery.append("GROUP BY STRCOTIIN,STRNITSO,STRFECBAL,STRCODREN ");
		sbQuery.append("HAVING count(STRTEXREP)=");
		sbQuery.append(datos.length);
		lsQueryRegistro = sbQuery.toString();
	
		return lsQueryRegistro;
	}
	
	/**
	 * Writes a value as a plain SQL number: null becomes the word NULL. Otherwise the value is
	 * trimmed and parsed by BigDecimal, and toPlainString avoids exponents, so " 1.5E3 " becomes
	 * "1500". A non-numeric value gives C6E00022.
	 */
	private String literalNumerico(Object valor, String funcion) throws STORMParserException {
		if (valor == null) {
			return "NULL";
		}
		try {
			return new BigDecimal(String.valueOf(valor).trim()).toPlainString();
		} catch (NumberFormatException e) {
			throw new STORMParserException("C6E00022 = NO SE PUEDE GENERAR EL QUERY DE BUSQUEDA, LOS PARAMETROS REPORTADOS NO HAN SIDO UBICADOS ({0})", "C6E00022", new Object[]{funcion});
		}
	}
	
	/**
	 * The ten placeholders are, in order: value, text, reception date, then the key columns
	 * report, date, NIT, format, column, block and row.
	 */
	public String generarQueryActualiza(){
		StringBuffer sbQuery= new StringBuffer();
		String lsQuery = null;
	
		sbQuery.append("UPDATE STRADMIN.STR_TRA_FTO_1 ");
		sbQuery.append("SET STRVALREP=? , ");
		sbQuery.append("STRTEXREP=?, ");
		sbQuery.append("STRFECREC=? ");
		sbQuery.append("WHERE 	STRCOTIIN=? AND ");
		sbQuery.append("STRFECBAL=? AND ");
		sbQuery.append("STRNITSO=? AND ");
		sbQuery.append("STRCODFOR=? AND ");
		sbQuery.append("STRCODCOL=? AND ");
		sbQuery.append("STRCOUNCA=? AND ");
		sbQuery.append("STRCODREN=?");
		
		lsQuery = sbQuery.toString();
		
		return lsQuery;
	}
	
	/**
	 * The twelve placeholders follow the column list in order, from strcotiin to strfecrec.
	 */
	public String generarQueryInsert(){
		StringBuffer sbQuery= new StringBuffer();
		String lsQuery = null;
		
		sbQuery.append("INSERT INTO STR_TRA_FTO_1  	");
		sbQuery.append("(strcotiin, ");
		sbQuery.append("strfecbal, ");
		sbQuery.append("strnitso, ");
		sbQuery.append("strcodfor, ");
		sbQuery.append("strcodcol, ");
		sbQuery.append("strcounca, ");
		sbQuery.append("strcodren, ");
		sbQuery.append("strcodmon, ");
		sbQuery.append("strcodare, ");
		sbQuery.append("strvalrep, ");
		sbQuery.append("strtexrep , ");
		sbQuery.append("strfecrec)	");
		sbQuery.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"); 
		
		
		lsQuery = sbQuery.toString();
		
		return lsQuery;
	}
	

}
