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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Clase que contiene los Metodos para generar querys y parsearlos
 * 
 */
public class BusquedaRegistroBD {

	private Contexto contexto;
	
	/**
	 * Constructor 
	 * @param argContexto
	 */
	public BusquedaRegistroBD(Contexto argContexto) {
		this.contexto = argContexto;
	}
	
	/**
	 * Metodo que se encarga de buscar el registro en la base de datos
	 * @throws STORMParserException 
	 */
	public ArrayList buscaRegistroBD(String[] argQueryBusqueda,String funcion,Connection conn) throws STORMParserException 
	{
		// Runs argQueryBusqueda[0] to find matching (fecbal, fila) keys, then runs
		// argQueryBusqueda[1] once per key. Each list entry is String[4] {fecbal, fila, valRep,
		// texRep}. The placeholder positions must match those written by generarQueryBusqueda.
		String fecbal   = null;
		String fila     = null;
		String valRep   = null;
		String texRep   = null;
		String[] FilaFecha = null;
		//Arreglo utilizado para guardar los registros encontrados
		ArrayList lista = new ArrayList();
		PreparedStatement stmt = null;
		PreparedStatement pstmt = null;
		try {
			String nit = this.contexto.getNit();
			stmt = conn.prepareStatement(argQueryBusqueda[0]);
			// The first query has one placeholder, the nit.
			stmt.setString(1, nit);
			ResultSet rs = stmt.executeQuery();
			pstmt = conn.prepareStatement(argQueryBusqueda[1]);
			// Placeholder 3 is the nit and stays bound across executions. Placeholders 1 and 2 are
			// rebound for each key row below.
			pstmt.setString(3, nit);
			while(rs.next()){
				fecbal = rs.getString(1);
				fila = rs.getString(2);
				// A key row with a null fecha or fila runs no second query.
				if(fecbal != null && fila != null) {
					pstmt.setString(1,fecbal);
					pstmt.setString(2,fila);
					ResultSet rs2 = pstmt.executeQuery();
					while(rs2.next()){
						fecbal = rs2.getString(1);
						fila = rs2.getString(2);
						valRep = rs2.getString(3);
						texRep = rs2.getString(4);
						if(fecbal != null && fila != null) {
							FilaFecha = new String[4];
							FilaFecha[0] = fecbal;
							FilaFecha[1] = fila;
							FilaFecha[2] = valRep;
							FilaFecha[3] = texRep;
						}
						/** Inserta en la lista los String[] de fecbal y fila **/
						lista.add(FilaFecha);
					}
					rs2.close();
				}
			}
			rs.close();
			pstmt.close();
			stmt.close();
			// Prints the last values read from either result set, or null if no row was read.
			System.out.println("fecbal:"+fecbal+", fila:"+fila+", valRep="+valRep+", texRep="+texRep);
			return lista;
		}catch (SQLException e) {
			e.printStackTrace();
			throw new STORMParserException("C6E00017 = ERROR BUSCANDO LLAVE EN LA BD ({0}) ","C6E00017",new Object[]{funcion});
		}finally {
			// Closing each statement also closes its open result set.
			try { if (pstmt != null) pstmt.close(); } catch (SQLException ex) { }
			try { if (stmt != null) stmt.close(); } catch (SQLException ex) { }
		}
	}

	/**
	 * Metodo que recibe por los parametros definidos la funcion para buscar un
	 * valor a partir de una llave
	 * 
	 * El objeto contiene en el orden definifo cada uno de estos valores
	 * (en la posicion 0)  Tipo4[] contiene cada una de lla llaves  
	 * (en la posicion 1) un vector  conteniendo las columnas sobre las cuales 
	 * se hara ala busqueda 
	 * 	  
	 */
	public Object[] obtenerLlaveBusqueda(FuncionGenerica fg,String funcion,boolean conClm) throws STORMParserException {
		// Result layout: [0] Tipo4 key values, [1] source columns, [2] destination columns, [3]
		// the IFB to search in, [4] destination column as Integer, left null without conClm.
		// Expected parameters: IFBR, IFB, C only when conClm, then one or more CC.
		Object[] objetos = new Object[5];
		//matriz de tipo 4
        Tipo4[] datos = null;
		//vector de columnas origen
		int[] colsOrigen= null;
		//vector de columnas destino
		int[] colsDestino= null;
		
		int indice=0;
		// Minimum parameter count for at least one CC key: IFBR, IFB, C and CC with conClm, or
		// three without C.
		int indIniCC=4;
		
		Integer colDestino = null;
		IFBR objIFBR = null;
		IFB objIFB = null;
		CC objCC = null;
		C objC = null;
		
		if(conClm==false)
		{
			indIniCC=3;
		}
		//validando si la clase es IFBR 
		if (fg.getListaParams().get(indice) instanceof IFBR) {
			indice++;
			objIFBR = (IFBR)fg.getListaParams().get(0);
			if (fg.getListaParams().get(indice) instanceof IFB) {
				indice++;
				//Se asume que hay un parametro C
				if (conClm && fg.getListaParams().size() > indice && !(fg.getListaParams().get(indice) instanceof C)) {
					throw new STORMParserException("C6E00019 = ERROR TRATANDO DE LEER EL CODIGO DE LA COLUMNA DESTINO(NO ES CLASE C), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})","C6E00019",new Object[]{""+objIFBR.getBloque(),""+objIFBR.getFormato(),""+objIFBR.getRenglon(),funcion});
				}
				if(fg.getListaParams().size()>=indIniCC)
				{
					objIFBR = (IFBR)fg.getListaParams().get(0);
					
					// With aplvar on, when the source formato and bloque equal the formula's own,
					// the row of the formula being evaluated replaces the reported one. This
					// changes the IFBR held in fg's parameter list.
					if(this.contexto.getFc().isAplvar()) {
						if(this.contexto.getFc().getFormato().equals(""+objIFBR.getFormato()) && this.contexto.getFc().getBloque().equals(""+objIFBR.getBloque())) {
							objIFBR.setRenglon( this.contexto.getFilaFormula() );
						}
					}
					
					objIFB = (IFB)fg.getListaParams().get(1);
					// Sized for the CC parameters only: size - (indIniCC - 1). With conClm and 5
					// parameters, 5 - 3 = 2 keys. Without it, 4 parameters give 4 - 2 = 2.
					datos = new Tipo4[fg.getListaParams().size()-(indIniCC-1)];
					colsOrigen = new int[fg.getListaParams().size()-(indIniCC-1)];
					colsDestino = new int[fg.getListaParams().size()-(indIniCC-1)];
					if(conClm)
					{
						objC = (C)fg.getListaParams().get(2);
						colDestino=new Integer(objC.getColumna()); 
						// indice now points at the first CC (3 with conClm, 2 without), so i -
						// indice fills the arrays from 0.
						indice++;
					}
										
					// Reported data for the source formato and bloque, looked up by the key
					// formato_bloque, e.g. 10_2.
					MatrizDispersa matrizDatos = (MatrizDispersa)(((MatrizDispersa)contexto.getReg4Recibi().get(objIFBR.getFormato()+"_"+objIFBR.getBloque())));
					//for para cada parametro
					for (int i=indice;i<fg.getListaParams().size(); i++) {
						//verificar el parametro, si el parametro es diferente de CC
						if(fg.getListaParams().get(i)!=null)
						{
							if (fg.getListaParams().get(i) instanceof CC) {
								objCC = (CC)fg.getListaParams().get(i);
							    // The key value is the cell at the source row in CC's first
							    // column. It is searched for under CC's second column in the
							    // destination.
							    datos[i-indice] = (Tipo4)matrizDatos.getCell(objIFBR.getRenglon(), objCC.getColumna1());
							    colsOrigen[i-indice] = objCC.getColumna1();
							    colsDestino[i-indice] = objCC.getColumna2();
							}
							else{
								// A parameter that is not CC nulls every result and ends the loop.
								// The method still returns, and generarQueryBusqueda then throws
								// C6E00022 for the nulls.
								System.out.println(i+" Error Parametros : Se esperaba parametro CC :: "+fg.getListaParams().get(i).getClass());
								objIFBR=null;
								objIFB=null;
							    datos = null;
							    colsOrigen = null;
							    colsDestino = null;
							    colDestino=null;
								//finish the loop
							    i=fg.getListaParams().size(); 
							}
						}
						else
						{
							// A null parameter is handled the same way as a parameter that is not
							// CC.
							objIFBR=null;
							objIFB=null;
						    datos = null;
						    colsOrigen = null;
						    colsDestino = null;
						    colDestino=null;
						    datos=null;
						    //finish the loop
						    i=fg.getListaParams().size();
						}
					}//for i
					objetos[0] = datos;
					objetos[1] = colsOrigen;
					objetos[2] = colsDestino;
					objetos[3] = objIFB;
					objetos[4] = colDestino;		
					return objetos;
					
				}
				else
				{
					System.out.println("Error Parametros : Se esperaba al menos un parametro CC  ");
					throw new STORMParserException("C6E00018 = NO HAY PRAMETROS DE BUSQUEDA, ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})","C6E00018",new Object[]{""+objIFBR.getBloque(),""+objIFBR.getFormato(),""+objIFBR.getRenglon(),funcion});
				}
			}else{
				System.out.println("Error Parametros : Se esperaba parametro IFB :: "+fg.getListaParams().get(1).getClass());
				throw new STORMParserException("C6E00020 = ERROR TRATANDO DE LEER FORMATO Y BLOQUE DESTINO(NO ES CLASE IFB), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})","C6E00020",new Object[]{""+objIFBR.getBloque(),""+objIFBR.getFormato(),""+objIFBR.getRenglon(),funcion});
			}		
		}else{
			System.out.println("Error Parametros : Se esperaba parametro IFBR :: "+fg.getListaParams().get(0).getClass());
			// El primer parametro no es IFBR, no hay bloque, formato ni fila que reportar
			throw new STORMParserException("C6E00021 = ERROR TRATANDO DE LEER FORMATO, BLOQUE Y FILA ORIGEN(NO ES CLASSE IFBR), ({3}) :(BLOQUE {0} FORMATO {1} FILA{2})","C6E00021",new Object[]{"","","",funcion});
		}
		
	}

	/**
	 * Metodo que se encarga de generar el query para la busqueda
	 *
	 */
	public String[] generarQueryBusqueda(Object[] argObjetos, String funcion,boolean conClm) throws STORMParserException {
		// Returns two queries for buscaRegistroBD. [0] has the nit as its only placeholder. [1]
		// has fecbal, row and nit as placeholders 1 to 3. Informe, formato, bloque, columns and
		// key values go into the SQL text itself.
		StringBuffer sbQuery = new StringBuffer();
		String lsQueryRegistro = null;
		String lsQueryValorRet = null;
		String[] lsQuery = null;

		Tipo4[] datos = (Tipo4[])argObjetos[0];
		int[] colsDestino = (int[])argObjetos[2];
		IFB objIFB = (IFB)argObjetos[3];
		Integer colDestino = (Integer)argObjetos[4];
		String nit = this.contexto.getNit();
			
		// colDestino may be null only without conClm. It is then the first key column, so the
		// second query gives one row per record found (BAU and BTU count the records).
		if((datos!= null) && (colsDestino != null) && (objIFB != null) && (colDestino != null || conClm==false))
		{
			if(conClm==false)
			{
				colDestino = new Integer(colsDestino[0]);	
			}
			sbQuery.append("SELECT STRFECBAL,STRCODREN ");
			sbQuery.append("FROM STR_TRA_FTO_1 ");
			sbQuery.append("WHERE\tSTRCOTIIN = ");
			sbQuery.append(objIFB.getInforme());
			sbQuery.append(" AND ");			 
			sbQuery.append("STRNITSO = ? ");
			sbQuery.append(" AND ");
			sbQuery.append("STRCODFOR = ");
			sbQuery.append(objIFB.getFormato());
			sbQuery.append(" AND ");
			sbQuery.append("STRCOUNCA = ");
			sbQuery.append(objIFB.getBloque());
			sbQuery.append(" AND ");
			sbQuery.append("(");
			for (int i = 0;i < datos.length;i++) {
				//Obtiene el signo para saber si es tipo5 o tipo 1
				char signo = (datos[i].getSigno()).trim().charAt(0);
				sbQuery.append("(STRCODCOL= ");
				sbQuery.append(colsDestino[i]);
				sbQuery.append(" AND ");
				// The signs '+', '-' and 'T' compare STRVALREP unquoted as a number. Any other
				// sign compares STRTEXREP as quoted text.
				switch (signo) {
				case '+':
				case '-':
				case 'T':
					sbQuery.append(" STRVALREP= ");
					sbQuery.append(datos[i].getValor_rep());
					sbQuery.append(") ");
					break;
				default:
					sbQuery.append(" STRTEXREP= '");
					// Se escapan las comillas simples del texto reportado
					sbQuery.append(String.valueOf(datos[i].getValor_rep()).replace("'", "''"));
					sbQuery.append("') ");
					break;
				}
				/* if hay mas de una llave */
				if (i < (datos.length - 1)) {
					sbQuery.append(" OR ");
				}
			}
			sbQuery.append(") ");
			sbQuery.append("GROUP BY STRFECBAL,STRCODREN ");
			// A row group passes only if each of the OR'd keys matched one of its rows, so 3 keys
			// need a count of 3. COUNT skips rows whose STRTEXREP is null.
			sbQuery.append("HAVING count(STRTEXREP)=");	
			sbQuery.append(datos.length);		
			
			lsQueryRegistro = sbQuery.toString();
				
				
			//Reset para query para generar la busqueda del valor a retornar
			sbQuery = new StringBuffer();
			
			sbQuery.append("select T1.STRFECBAL,T1.STRCODREN,T1.strvalrep,T1.strtexrep ");
			sbQuery.append("FROM STR_TRA_FTO_1 T1 WHERE ");
			// Placeholders 1 and 2 take fecbal and row, and 3 takes the nit, matching the binding
			// order in buscaRegistroBD.
			sbQuery.append("T1.STRFECBAL =? AND ");
			sbQuery.append("T1.STRCODREN = ? AND ");
		
			sbQuery.append("T1.STRCOTIIN = ");
			sbQuery.append(objIFB.getInforme());
			sbQuery.append(" AND ");
			sbQuery.append("T1.STRNITSO = ? ");
			sbQuery.append(" AND ");
			sbQuery.append("T1.STRCODFOR = ");
			sbQuery.append(objIFB.getFormato());
			sbQuery.append(" AND ");
			sbQuery.append("T1.STRCOUNCA = ");
			sbQuery.append(objIFB.getBloque());
			if(colDestino.intValue()>0)
			{
				sbQuery.append(" AND ");
				sbQuery.append("T1.STRCODCOL= ");
				sbQuery.append(colDestino.intValue());
			}
			lsQueryValorRet = sbQuery.toString();
			
			//Lista que contiene los dos querys generados (La búsqueda del registro y la búsqueda del valor)
			lsQuery = new String[2];
			lsQuery[0] = lsQueryRegistro;
			lsQuery[1] = lsQueryValorRet;
			
			System.out.println(lsQuery[0]);
			System.out.println(lsQuery[1]);
					
			return lsQuery;			
		}
		else
		{
			System.out.println(" datos="+datos+", colsDestino="+colsDestino+", objIFB="+objIFB+", colDestino="+colDestino);		
			throw new STORMParserException("C6E00022 = NO SE PUEDE GENERAR EL QUERY DE BUSQUEDA, LOS PARAMETROS REPORTADOS NO HAN SIDO UBICADOS ({0})","C6E00022",new Object[]{funcion});
		}		    				
	}
	
	
	/**
	 * Nuevo query para obtener todos los registros que tana la informacion bloque/formato/renglon reportada
	 * @param argObjetos
	 * @param funcion
	 * @param conClm
	 * @return
	 * @throws STORMParserException
	 */
	public String generarQueryBusquedaConsolidado(Object[] argObjetos, String funcion,boolean conClm) throws STORMParserException {
		// Same key search as generarQueryBusqueda, but with no informe or nit filter, so it
		// matches records of every informe and nit. It has no placeholders and returns only the
		// record query.
		StringBuffer sbQuery = new StringBuffer();
		String lsQueryRegistro = null;
		String lsQueryValorRet = null;
		
		Tipo4[] datos = (Tipo4[])argObjetos[0];
		int[] colsDestino = (int[])argObjetos[2];
		IFB objIFB = (IFB)argObjetos[3];
		Integer colDestino = (Integer)argObjetos[4];
		this.contexto.getNit();
			
		if((datos!= null) && (colsDestino != null) && (objIFB != null) && (colDestino != null || conClm==false))
		{
			if(conClm==false)
			{
				colDestino = new Integer(0);	
			}
			sbQuery.append("SELECT STRCOTIIN,STRNITSO,STRFECBAL,STRCODREN ");
			sbQuery.append("FROM STR_TRA_FTO_1 WHERE ");			
			sbQuery.append("STRCODFOR = ");
			sbQuery.append(objIFB.getFormato());
			sbQuery.append(" AND ");
			sbQuery.append("STRCOUNCA = ");
			sbQuery.append(objIFB.getBloque());
			sbQuery.append(" AND ");
			sbQuery.append("(");
			for (int i = 0;i < datos.length;i++) {
				//Obtiene el signo para saber si es tipo5 o tipo 1
				char signo = (datos[i].getSigno()).trim().charAt(0);
				sbQuery.append("(STRCODCOL= ");
				sbQuery.append(colsDestino[i]);
				sbQuery.append(" AND ");
				switch (signo) {
				case '+':
				case '-':
				case 'T':
					sbQuery.append(" STRVALREP= ");
					sbQuery.append(datos[i].getValor_rep());
					sbQuery.append(") ");
					break;
				default:
					sbQuery.append(" STRTEXREP= '");
					// Se escapan las comillas simples del texto reportado
					sbQuery.append(String.valueOf(datos[i].getValor_rep()).replace("'", "''"));
					sbQuery.append("') ");
					break;
				}
				// if hay mas de una llave
				if (i < (datos.length - 1)) {
					sbQuery.append(" OR ");
				}
			}
			sbQuery.append(") ");
			// Informe and nit are added to the grouping so the count is taken per record.
			sbQuery.append("GROUP BY STRCOTIIN,STRNITSO,STRFECBAL,STRCODREN ");
			sbQuery.append("HAVING count(STRTEXREP)=");	
			sbQuery.append(datos.length);		
			
			lsQueryRegistro = sbQuery.toString();
			
			return lsQueryRegistro;			
		}
		else
		{
			System.out.println(" datos="+datos+", colsDestino="+colsDestino+", objIFB="+objIFB+", colDestino="+colDestino);		
			throw new STORMParserException("C6E00022 = NO SE PUEDE GENERAR EL QUERY DE BUSQUEDA, LOS PARAMETROS REPORTADOS NO HAN SIDO UBICADOS ({0})","C6E00022",new Object[]{funcion});
		}		    				
	}

	/**
	 * Metodo que se encarga de generar el update del valor
	 *
	 */	
	public String generarQueryActualiza()
	{
		// Ten placeholders: the three new values first, then the seven key columns in the order
		// listed.
		StringBuffer sbQuery = new StringBuffer();
		String lsQuery = null;
		
		//Genera el query del update a partir del nuevo valor
		sbQuery.append("UPDATE STRADMIN.STR_TRA_FTO_1 ");
		sbQuery.append("SET STRVALREP=? , ");
		sbQuery.append("STRTEXREP=?, ");
		sbQuery.append("STRFECREC=? ");
		sbQuery.append("WHERE \tSTRCOTIIN=? AND ");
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
	 * Metodo que se encarga de obtener el Insert
	 *
	 */	
	public String generarQueryInsert() 
	{
		// Twelve placeholders, bound in the column order listed.
		StringBuffer sbQuery = new StringBuffer();
		String lsQuery = null;
		
		sbQuery.append("INSERT INTO STR_TRA_FTO_1  \t");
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
		sbQuery.append("strfecrec)\t");
		sbQuery.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");		
 					
		lsQuery = sbQuery.toString();
		
		return lsQuery;		
	}	
	
}
