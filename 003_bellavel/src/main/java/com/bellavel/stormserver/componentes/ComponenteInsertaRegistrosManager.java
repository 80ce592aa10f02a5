/*
 * Writes a received report into the database, either as one row per cell in str_tra_fto_1 or, in
 * relational mode, as one row per matrix row in the table named by each format's mapping. The
 * input is the context's sparse matrices, keyed "formato_bloque". ejecutarComponente drives the
 * run: it sets totalFilas, loads or creates the per-key progress rows in STR_CTL_TXSRECIBIDOS, and
 * picks a path from the periodicity code and the authorization flag ("T" insert, "R" retransmit).
 * After that it may write header rows to str_ctl_reg2_recibi. The insert methods fill ftos and the
 * relational insert reads consolidado, so both must be set up in that order before InsertaFormatos
 * runs.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.entidades.StandardParam;
import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.storm.db.DBManager;
import com.bellavel.storm.db.FreeResult;
import com.bellavel.storm.mapping.ColMapping;
import com.bellavel.storm.mapping.Mapping;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.retrans.RetransFacadeImpl;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nodo para insertar en la BD la información recibida.
 *
 */
public class ComponenteInsertaRegistrosManager implements Componente,Cloneable {
    
	/**
	 * Used only by parseDate. The two date-time patterns read values longer than 10 characters and
	 * the two date-only patterns read shorter ones, with slash or dash variants of each.
	 */
	private static final DateTimeFormatter YMD_HMS_DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter YMD_HMS_SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter YMD_DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter YMD_SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    
    /**
     * Format codes met while inserting cells or mapped rows. InsertaFormatos writes a header row
     * only for formats in this set, so it must run after the insert methods.
     */
    private HashSet<Long> ftos = new HashSet<>();

	/**
	 * Row number of the total row, read from ConfiguracionServer. The relational insert never
	 * stores this row, and the template lookups keep this row's own definition instead of using
	 * template row 10.
	 */
	private int totalFilas;

	/**
	 * Placed between the parameter code and the list code in list-validation error messages.
	 */
	private static final String NO_SE_ENCUENTRA_EN_LISTA = " NO SE ENCUENTRA EN LA LISTA DE CODIGO ";
    
    private static final Logger LOGGER = Logger.getLogger(ComponenteInsertaRegistrosManager.class.getName()); 
    
    /**
     * Error code attached to every error this component adds to the context.
     */
    private static final String MSG_C7E00001 = "C7E00001";
    
    /**
     * Maps "formato_bloque" to STRREGDB, the number of rows already stored for the current
     * sequence. It is loaded in relational mode and lets an interrupted insert skip rows it
     * already committed.
     */
    private Map<String, Long> consolidado;
    
    private  static boolean ERROR_CONTROLADO;

	/**
	 * Looks up a cell's list code in the validation matrix that aplicaFormatos holds under
	 * "formato_ucaptura". It returns -1 and records an error when that matrix is missing.
	 */
	private int recuperarCodigoLista(Tipo4 celda,Contexto contexto) throws Exception {
		try {
			totalFilas = ConfiguracionServer.getTotalFilas();
			HashMap aplicaFormatos  = contexto.getAplicaFormatos();
			Str_Grl_Formatos_VO formato = ((Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(celda.getNum_formato()+""));
			boolean esDinamico = formato.isStrTipFor(celda.getNum_ucaptura());
			String key = celda.getNum_formato()+"_"+celda.getNum_ucaptura();
			MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(key);
			int columna = celda.getNum_columna();
			int fila    =(int)celda.getNum_renglon();
			// For a dynamic block, every data row shares the definition of template row 10; only
			// the total row keeps its own. For example, row 37 is looked up as row 10, while row
			// totalFilas is looked up as itself.
			if(esDinamico && celda.getNum_renglon()!=totalFilas) {
				fila = 10;
			}
			
			if(aplMatrix==null) {
			    LOGGER.log(Level.INFO, "Matriz no encontrada para key= {0}", key);
			    contexto.agregarError(MSG_C7E00001, new String[] { "Matriz no encontrada para key="+key });
			    return -1;
			}
			
			ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila,columna);
			return valCelda.getCodList();
		    } catch(Exception exc) {
				exc.printStackTrace();
				contexto.agregarError(MSG_C7E00001, new String[] { exc.getMessage() });
			return 0;
		}
	}
	
	/**
	 * Splits the key, for example "12_3" into format 12 and block 3, and reads STRXML from
	 * STR_GRL_MAPREL for that pair. It builds the Mapping from the first row found and throws when
	 * there is none.
	 */
	public static Mapping cargarMapeoFormato(String llave, Connection conn) throws Exception  {
		String[] splitLlave = llave.split("\\_");
		String formato = splitLlave[0];
		String bloque = splitLlave[1];
		DBManager manager = new DBManager();
		manager.setConexion(conn);
		FreeResult result = manager.consultar("SELECT STRXML FROM STR_GRL_MAPREL WHERE STRCODFOR="+formato+" AND STRCOUNCA="+bloque);
		ArrayList<ArrayList> filas = result.getDatosFila();
		if(filas.size()==0) {
			throw new Exception("EL MAPEO PARA EL FORMATO "+formato+ " BLOQUE "+bloque+ " NO SE ENCUENTRA EN LA BASE DE DATOS");
		}
		String xml = filas.get(0).get(0).toString();
		return Mapping.construirMapping(xml);
	}
	

	/**
	 * True only if the context's lists hold an entry under "codlis-codpar". For example, list 15
	 * with parameter 2 is looked up as "15-2".
	 */
	private boolean validarLista(Contexto ctx,int codlis,int codpar) {
		StandardParam param =(StandardParam)ctx.getListas().get(codlis+"-"+codpar);
		
		if(param==null) {
			return false;
		}
		return true;
		
	}

	/**
	 * For each "formato_bloque" matrix, loads the mapping and writes one insert per row of the
	 * matrix. Rows are sent in batches of ConfiguracionServer.getBloque(). After each flush the
	 * stored count in STR_CTL_TXSRECIBIDOS is increased and the work is committed. The method
	 * returns true, or throws on the first bad cell or SQL error.
	 */
	private boolean insertarEnModeloRelacional(Connection conn, Contexto contexto) throws Exception {
		
		long currentBatchSize=0;
		String llave = "";
		Collection<String> regRecibi = contexto.getReg4Recibi().keySet();
		Iterator<String> iterRecibi = regRecibi.iterator();
		Tipo4 celda = null;

		while(iterRecibi.hasNext()) {
			llave = iterRecibi.next();
			String[] splitLlave = llave.split("\\_");
			long formato = Long.parseLong(splitLlave[0]);
			long bloque  = Long.parseLong(splitLlave[1]);
			int seq = (int)contexto.getSecuencia();
			Mapping currMapping = cargarMapeoFormato(llave,conn);
			MatrizDispersa matriz = (MatrizDispersa) contexto.getReg4Recibi().get(llave);
			// Records the format so InsertaFormatos will later write its header row.
			ftos.add(Long.parseLong(currMapping.getCodFor()));
			Str_Grl_Formatos_VO formatoDef = ((Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(currMapping.getCodFor()));
			PreparedStatement ps = null;
			// A format missing from reg2Enviar is reported on the console and its whole matrix is
			// skipped; no exception is raised.
			if(formatoDef==null) {
				System.out.println(contexto.getReg2Enviar().keySet());
				System.err.println("Formato: "+ currMapping.getCodFor()+" No esta definido");
				continue;
			}
			//mapeo indice de columna generado en base al mapping - indice parametro en la sentencia preparada
			Map<Integer,Integer> indexCols = new HashMap<>();
			
			// Dynamic blocks use one prepared statement built from the template columns. Other
			// blocks build a literal SQL string per row and run it on a plain Statement.
			boolean isStrTipFor = formatoDef.isStrTipFor(Integer.parseInt(currMapping.getCoUnca()));
			if(isStrTipFor) {
				ps = conn.prepareStatement(generateSqlPrepared(currMapping,contexto,indexCols));
			}
			Iterator<Integer> itFilas = matriz.getRowsKeys();
			// Null on a first attempt. Otherwise it holds how many rows were already committed for
			// this key.
			Long lastFila = consolidado.get(llave);
			long currentRow = 0;
			currentBatchSize = 0;
			try(Statement stmt = ( ps!=null ?ps:conn.createStatement())) {
				while(itFilas.hasNext()) {
					currentRow +=1;
					int fila = itFilas.next();
					// Rows are counted by their position in iteration order, not by row number.
					// With lastFila = 3 the first three rows are skipped. The total row is never
					// stored, but it still uses up a position.
					if( (lastFila!=null && lastFila>=currentRow) || fila==totalFilas){
						continue;
					}
					if(isStrTipFor) {
						// The first four parameters are fixed: System.nanoTime() as the ID, the
						// sequence, the block and the row number. generateSqlPrepared therefore
						// numbers the mapped columns from 5.
						ps.setLong(1, System.nanoTime());
						ps.setLong(2, seq);
						ps.setLong(3, bloque);
						ps.setInt(4, fila);
						//columnas reportadas en la fila
						List<Integer> columnas = matriz.getOrderColumnsKeys(fila);
						// A copy is taken because the entries left over after the reported columns
						// are removed are the parameters that must be set to null for this row.
						Map<Integer, Integer> tmpIndexCols = new HashMap<Integer,Integer>(indexCols);
						
						for (Integer integer : columnas) {

							int columna = integer;
							Integer indice = tmpIndexCols.remove(columna);
							// For list-coded columns, -columna holds the STRCODPAR parameter
							// index, so it must be removed too, or the value just set would be
							// overwritten with null.
							tmpIndexCols.remove(-columna);//remover *_codlis si existe
							celda = (Tipo4) matriz.getCell(fila, columna);
							ColMapping colDef = (ColMapping) currMapping.getColMap().get(columna);
							String currCol = colDef==null?null:colDef.getTblCol();
							if(currCol==null || indice==null) {
								throw new Exception("LA COLUMNA "+columna+" NO SE ENCUENTRA MAPEADA EN EL FORMULARIO "+celda.getNum_formato()+", BLOQUE "+celda.getNum_ucaptura());
							}
							// The first character of the cell's sign decides how the value is
							// bound. For P and B cells, indice is the STRCODLIS parameter and
							// indice+1 is STRCODPAR.
							switch (celda.getSigno().trim().charAt(0)) {
							// A blank list-coded cell leaves both its list-code and parameter
							// columns null.
							case 'B':
								ps.setNull(indice, Types.VARCHAR);
								ps.setNull(indice+1, Types.VARCHAR);
								break;
							case '+':
							case '-':
							case 'T':
								String strVal = celda.getValor_rep().trim();
								ps.setBigDecimal(indice, new BigDecimal(strVal));
								break;
							// The reported value must be an integer parameter code that exists in
							// the resolved list; otherwise the row fails with an exception. Both
							// codes are stored.
							case 'P':
								int codlis = recuperarCodigoLista(celda,contexto);
								int valRep = Integer.parseInt(celda.getValor_rep());
								boolean existeLista = validarLista(contexto, codlis,valRep );
								contexto.agregarMensaje("Celda Validada: codlist " +codlis+" codparam "+valRep);
								System.out.println("Celda Validada: codlist " +codlis+" codparam "+valRep);
								if(!existeLista) {
									throw new Exception("EL CODIGO DE PARAMETRO "+valRep+NO_SE_ENCUENTRA_EN_LISTA+codlis);
								}
								ps.setInt(indice, codlis);
								ps.setInt(indice+1, valRep);
								break;
							case 'F':
								ps.setDate(indice, parseDate(celda.getValor_rep().trim()));
								break;
							case 'E':
							default:
								ps.setString(indice, celda.getValor_rep().trim());
								break;
							}
						}
						// Columns that are mapped but not reported in this row are bound to null;
						// 12 is the value of java.sql.Types.VARCHAR.
						for (Integer indice:tmpIndexCols.values()) {
							ps.setNull(indice, 12);
						}
						ps.addBatch();
					}else{
						// Builds an INSERT from column-to-literal pairs. Numbers are written
						// unquoted and text is written quoted.
						StringBuilder sqlInsert = new StringBuilder();
						HashMap<String, String> paramMap= new HashMap<>();
				        sqlInsert.append("INSERT INTO " +currMapping.getEsquema()+"."+currMapping.getTabla() +" ");
				        
				        paramMap.put("ID",Long.toString(System.nanoTime()));
				        paramMap.put("SECUENCIA",Integer.toString(seq));
				        paramMap.put("STRCOUNCA",splitLlave[1]);
				        paramMap.put("STRCODREN",Integer.toString(fila));
						List<Integer> columnas = matriz.getOrderColumnsKeys(fila);

						for (Integer integer : columnas) {
							int columna = integer;
							celda = (Tipo4) matriz.getCell(fila, columna);
							ColMapping colDef = (ColMapping) currMapping.getColMap().get(columna);
							String currCol = colDef==null?null:colDef.getTblCol();
							if(currCol==null) {
								throw new Exception("LA COLUMNA "+columna+" NO SE ENCUENTRA MAPEADA EN EL FORMULARIO "+celda.getNum_formato()+", BLOQUE "+celda.getNum_ucaptura());
							}
							int codlis =-1;
							Object value =null;
							switch (celda.getSigno().trim().charAt(0)) {
							// B cells add nothing, so their column is left out of the INSERT.
							case 'B':
								break;
							case '+':
							case '-':
							case 'T':
								paramMap.put(currCol,new BigDecimal(celda.getValor_rep().trim()).toPlainString());
								break;
							// A non-integer value sets both code columns to 0. An integer that is
							// not in the list throws, because only NumberFormatException is caught
							// here.
							case 'P':
								codlis = recuperarCodigoLista(celda,contexto);
								try {
									int valRepDouble = Integer.parseInt(celda.getValor_rep());
									boolean existeLista = validarLista(contexto, codlis,valRepDouble );
									if(!existeLista) {
										throw new Exception("EL CODIGO DE PARAMETRO "+valRepDouble+NO_SE_ENCUENTRA_EN_LISTA+codlis);
									}
									
									codlis = recuperarCodigoLista(celda,contexto);
									paramMap.put("STRCODLIS_"+currCol,Integer.toString(codlis));
									paramMap.put("STRCODPAR_"+currCol,Integer.toString(valRepDouble));
								} catch (NumberFormatException exc) {
									paramMap.put("STRCODLIS_"+currCol,Integer.toString(0));
									paramMap.put("STRCODPAR_"+currCol,Integer.toString(0));
								}
								break;
							// Slashes become dashes and single quotes are doubled inside the
							// quoted date literal.
							case 'F':
								paramMap.put(currCol,"'"+celda.getValor_rep().trim().replaceAll("\\/","\\-").replace("'", "''")+"'");
								break;
							// Single quotes in text are replaced by spaces, not escaped.
							case 'E':
							default:
								paramMap.put(currCol,"'"+celda.getValor_rep().trim().replaceAll("'", " ")+"'");
								break;
							}
						}
						StringBuilder colsInsert = new StringBuilder();
						StringBuilder valsInsert = new StringBuilder();
						String comma = "";
						// Columns and values are built in the same pass over the map, so they stay
						// aligned even though HashMap order is not fixed.
						for (Map.Entry<String, String> pair : paramMap.entrySet()) {
					         colsInsert.append(comma + pair.getKey());
					         valsInsert.append(comma + pair.getValue());
					         comma = ",";
					    }

						sqlInsert.append("("+colsInsert+") VALUES ("+valsInsert+")");
						stmt.addBatch(sqlInsert.toString());
					}
					// Only rows actually added are counted. With a block size of 500, the flush
					// happens when the 500th added row is in the batch (currentBatchSize 499). The
					// count recorded is the full block size.
					if((currentBatchSize+1)%ConfiguracionServer.getBloque()==0) {
						
						long start = System.currentTimeMillis();
						stmt.executeBatch();
						long end = System.currentTimeMillis();
						System.out.println("Tiempo executeBatch :" + ((end - start) / 1000) + " segs");
						actualizaConsolidado(conn,contexto,ConfiguracionServer.getBloque(),formato,bloque);
						conn.commit();
					}
					currentBatchSize++;
				}
			
				// Sends the rest of the rows. registros.length is the number of statements in this
				// last batch, which may be 0. That count is added to the stored progress before
				// the commit.
				long start = System.currentTimeMillis();
				int[] registros = stmt.executeBatch();
				actualizaConsolidado(conn,contexto,registros.length,formato,bloque);
				long end = System.currentTimeMillis();
				System.out.println("Tiempo executeBatch2 :" + ((end - start) / 1000) + " segs");
				conn.commit();
			}
		}
		return true;
	}
	
	/**
	 * Converts a date text to java.sql.Date and drops any time part. Blank or null input gives
	 * null; a text that matches no pattern throws IllegalArgumentException.
	 */
	private Date parseDate(String dateString) {
    	// 1. Validación de entrada
    	if (dateString == null || dateString.trim().isEmpty()) {
    		return null;
    	}

    	try {
    		LocalDate localDate;

    		// Lógica de selección de formateador:
    		// Si el string es extenso (> 10 caracteres) suele tener tiempo
    		if (dateString.length() > 10) {
    			if (dateString.contains("/")) {
    				localDate = LocalDate.parse(dateString, YMD_HMS_SLASH);
    			} else {
    				localDate = LocalDate.parse(dateString, YMD_HMS_DASH);
    			}
    		} else {
    			// Si es corto (solo fecha)
    			if (dateString.contains("/")) {
    				localDate = LocalDate.parse(dateString, YMD_SLASH);
    			} else {
    				localDate = LocalDate.parse(dateString, YMD_DASH);
    			}
    		}

    		// 2. Conversión final a java.sql.Date
    		return Date.valueOf(localDate);

    	} catch (DateTimeParseException e) {
    		System.err.println("El formato de fecha no coincide con la estructura esperada: " + dateString);
    		throw new IllegalArgumentException("El formato de fecha no coincide con la estructura esperada: " + dateString, e);
    	}
    }
	
    /**
     * Builds the insert for a dynamic block from template row 10 of the validation matrix, in
     * column order. It fills colIndex with column→parameter index and, for list-coded columns,
     * -column→index of the STRCODPAR parameter. For example, numeric column 1 mapped to VAL and P
     * column 2 mapped to TIPO give "( ID, SECUENCIA, STRCOUNCA, STRCODREN , VAL, STRCODLIS_TIPO,
     * STRCODPAR_TIPO) values (?,?,?,?,?,?,?)" with {1→5, 2→6, -2→7}.
     */
    private String generateSqlPrepared(Mapping currMapping, Contexto contexto, Map<Integer, Integer> colIndex) {
		StringBuilder sqlInsert = new StringBuilder();
		StringBuilder dinamicArgs = new StringBuilder();
		// Parameters 1 to 4 are taken by ID, SECUENCIA, STRCOUNCA and STRCODREN.
		int index = 5;
        sqlInsert.append("INSERT INTO ").append(currMapping.getEsquema())
        .append(".")
        .append(currMapping.getTabla())
        .append("( ID, SECUENCIA, STRCOUNCA, STRCODREN ");
        Str_Grl_Formatos_VO formatoVO = ((Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(currMapping.getCodFor()));
        System.out.println(formatoVO.getStrNomFor());
    	MatrizDispersa matriz = (MatrizDispersa)contexto.getAplicaFormatos().get(currMapping.getCodFor()+"_"+currMapping.getCoUnca());

		// Template columns with no mapping get no colIndex entry. insertarEnModeloRelacional
		// throws if such a column is reported.
		List<Integer> columns = matriz.getOrderColumnsKeys(10);
		for (Integer columna : columns) {
			ColMapping colMap = (ColMapping) currMapping.getColMap().get(columna);
			ValidaCeldaVO celda = (ValidaCeldaVO) matriz.getCell(10, columna);
			if(colMap!=null) {
				colIndex.put(columna, index);
				// P and B columns take two table columns and two placeholders, so index advances
				// by 2 for them.
				if(celda.getStrSigno().equals("P") || celda.getStrSigno().equals("B")) {
					//Agrego ,STRCODLIS_ y STRCODPAR_ 
					
					sqlInsert.append(", ").append("STRCODLIS_").append(colMap.getTblCol());
					sqlInsert.append(", ").append("STRCODPAR_").append(colMap.getTblCol());
					dinamicArgs.append(",?");
					dinamicArgs.append(",?");
					index++;
					//guardo el indice del *_codlis -columna sirve como key para que sea negativo
					colIndex.put(-columna, index);
				}else {
					sqlInsert.append(", ").append(colMap.getTblCol());
					dinamicArgs.append(",?");
				}
				index++;
			}
		}
		// The four fixed placeholders come first, followed by one per mapped column, in the order
		// they were added.
		sqlInsert.append(") values (?,?,?,?");
		sqlInsert.append(dinamicArgs);
		sqlInsert.append(")");
		System.out.println(sqlInsert.toString());
		return sqlInsert.toString();
	}

	/**
	 * Creates one progress row per "formato_bloque" key for the current sequence, with STRTOTREG
	 * set to the matrix's row count and STRREGDB set to 0. It then commits.
	 */
	private void insertarConsolidado(Connection conn, Contexto contexto) throws SQLException {
		Map<String, MatrizDispersa> reg4 = contexto.getReg4Recibi();
		String sqlInsertRecibidos = "INSERT INTO STR_CTL_TXSRECIBIDOS"
    			+ "(STRSECUENCIA,STRCODFOR,STRCOUNCA,STRTOTREG,STRREGDB,STRFECINI,STRFECACT)"
    			+ "values "
    			+ "(?,?,?,?,0,current_timestamp,current_timestamp)";
    	//insert consolidado
    	try(PreparedStatement ps = contexto.getConnection().prepareStatement(sqlInsertRecibidos)){
    		for(String llave: reg4.keySet()) {
    			MatrizDispersa matriz = reg4.get(llave);
    			String[] ftoBl = llave.split("_");
    			int formato = Integer.parseInt(ftoBl[0]);
    			int bloque = Integer.parseInt(ftoBl[1]);
    			long secuencia = (long) contexto.getSecuencia();
    			// The row count of the matrix, stored as STRTOTREG.
    			long totalRows = matriz.getCountRows();
    			
    			ps.setLong(1, secuencia);
    			ps.setLong(2, formato);
    			ps.setLong(3, bloque);
    			ps.setLong(4, totalRows);
    			ps.addBatch();
    		}
    		ps.executeBatch();
    		conn.commit();
    		
    	}
	}
	
	/**
	 * Adds total to STRREGDB and refreshes STRFECACT for one sequence, format and block. It does
	 * not commit; the caller does.
	 */
	private void actualizaConsolidado(Connection conn, Contexto contexto,long total,long strcodfor,long strcounca) throws SQLException {
		String sqlInsertRecibidos = "UPDATE STR_CTL_TXSRECIBIDOS "
    			+ "SET STRREGDB = STRREGDB + ?,STRFECACT = current_timestamp where STRSECUENCIA =? and STRCODFOR=? AND STRCOUNCA=?";
    	try(PreparedStatement ps = contexto.getConnection().prepareStatement(sqlInsertRecibidos)){
    			long secuencia = (long) contexto.getSecuencia();
    			ps.setLong(1, total);
    			ps.setLong(2, secuencia);
    			ps.setLong(3, strcodfor);
    			ps.setLong(4, strcounca);
    			ps.executeUpdate();
    	}
	}
	/**
	 * Reads STRREGDB for every format and block of the current sequence into a "formato_bloque"
	 * map. An empty map means no progress rows exist yet for this sequence.
	 */
	private Map<String,Long> getConsolidado(Connection conn, Contexto contexto) throws SQLException {
		Map<String,Long> consol= new HashMap<>();
		String sqlInsertRecibidos = "SELECT * FROM STR_CTL_TXSRECIBIDOS   where STRSECUENCIA = ?";
    	try(PreparedStatement ps = contexto.getConnection().prepareStatement(sqlInsertRecibidos)){
    			long secuencia = (long) contexto.getSecuencia();
    			ps.setLong(1, secuencia);
    			try(ResultSet rs  = ps.executeQuery()){
    				while(rs.next()) {
    					
    					long formato = rs.getLong("STRCODFOR");
    					long bloque = rs.getLong("STRCOUNCA");
    					long total = rs.getLong("STRREGDB");
    					consol.put(formato+"_"+bloque, total);
    				}
    			}
    	}
    	return consol;
	}


	/**
	 * Inserta las celdas reportadas por el informante.
	 * 
	 * @param conn conexión a la BD
	 * @param contexto estado del proceso
	 * @return true si no hubo errores
	 * @throws Exception Lanza exception en caso de que ocurra un error.
	 */
	private boolean insertaCeldas(Connection conn, Contexto contexto) throws Exception {

		
		
		/* prepara query para insertar la celda */
		StringBuilder query = new StringBuilder();
		boolean correcto = true;
		// Cells are sent every tamBloque rows rather than one at a time.
		int tamBloque = ConfiguracionServer.getBloque();
		int totalCeldas = 0;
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
		String llave = "";
		Collection<String> regRecibi = contexto.getReg4Recibi().keySet();
		Iterator<String> iterRecibi = regRecibi.iterator();
		Tipo4 celda = null;
		String currCelda = "No esta disponible el dato";
		// The statement is reused for every cell, and every parameter is set again for each row
		// added.
		try (PreparedStatement pstmtInsCelda = conn.prepareStatement(query.toString())){
		/* recupera cada celda del HashMap que contiene la informacion del Reg_4 */
		while (iterRecibi.hasNext()) {
			llave = (String) iterRecibi.next();
			MatrizDispersa matriz = (MatrizDispersa) contexto.getReg4Recibi().get(llave); 
			Iterator itFilas = matriz.getRowsKeys();
			while(itFilas.hasNext()) {
				int fila = (Integer) itFilas.next();
				ArrayList columnas = matriz.getOrderColumnsKeys(fila);
			    for (int indCol = 0; indCol < columnas.size(); indCol++) {
			    	int columna = (Integer) columnas.get(indCol);
			    	Object obj = matriz.getCell(fila, columna);
			    	// Cells that are not Tipo4 are raw values. recuperarTipo4 wraps them and takes
			    	// their sign from the validation template.
			    	if(obj instanceof Tipo4) {
			    		celda = (Tipo4) obj;
			    	}else {
			    		celda = recuperarTipo4(llave,fila,columna,obj,contexto);
			    	}
					// Kept so that an error message can name the last cell processed.
					currCelda = "Formulario "+celda.getNum_formato()+", Bloque "+celda.getNum_ucaptura()+", Fila "+celda.getNum_renglon()+", Columna "+celda.getNum_columna();
					long codfor = celda.getNum_formato();
    				ftos.add(codfor);
					// Cells with sign E, or with a blank value, are not stored.
					if (!(celda.getSigno().trim().charAt(0) == 'E')) {
						if (celda.getValor_rep().trim().length() != 0) {
							SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// For periodicity code 720 the cutoff is written with hours, minutes
							// and seconds; for any other code only the date is written.
							if (contexto.getCodPer() == 720) {
								pstmtInsCelda.setString(2, formato2.format(contexto.getFecCort()));								
							} else {
								pstmtInsCelda.setString(2, formato.format(contexto.getFecCort()));
							}
							pstmtInsCelda.setInt(1, contexto.getCotiIn());
							pstmtInsCelda.setLong(3, Long.parseLong(contexto.getNit()));
							pstmtInsCelda.setLong(4, celda.getNum_formato());
							pstmtInsCelda.setInt(5, celda.getNum_columna());
							pstmtInsCelda.setInt(6, celda.getNum_ucaptura());
							pstmtInsCelda.setLong(7, celda.getNum_renglon());
							pstmtInsCelda.setInt(8, 1);
							pstmtInsCelda.setInt(9, contexto.getArea());
							boolean celdaB = false;
							double sp=0;
							int codlis = -1;
							if (celda.getSigno().trim().charAt(0) == '+' || celda.getSigno().trim().charAt(0) == '-' || celda.getSigno().trim().charAt(0) == 'T') {
								pstmtInsCelda.setDouble(10, Double.parseDouble(celda.getValor_rep().trim()));
								
							} else if(celda.getSigno().trim().charAt(0)=='B' ) {
								// For B values, the part before the first underscore is stored in
								// both the numeric and the text columns. The list code is still
								// resolved.
								codlis = recuperarCodigoLista(celda,contexto);
								String[] splitted = celda.getValor_rep().split("\\_");
									sp= Double.parseDouble(splitted[0]);
									pstmtInsCelda.setDouble(10, sp);
									celdaB=true;
								
							} else if (celda.getSigno().trim().charAt(0) == 'P') {
								// The value is checked against the list; a value that is missing
								// from the list throws and stops the whole insert.
								codlis = recuperarCodigoLista(celda,contexto);
								try {
									double valRepDouble = Double.parseDouble(celda.getValor_rep());
									boolean existeLista = validarLista(contexto, codlis,(int)valRepDouble );
									if(!existeLista) {
										throw new Exception("EL CODIGO DE PARAMETRO "+valRepDouble+NO_SE_ENCUENTRA_EN_LISTA+codlis);
									}
									pstmtInsCelda.setDouble(10, valRepDouble);

								} catch (NumberFormatException exc) {
									// A P value that is not numeric is stored as 0, with no list
									// check.
									pstmtInsCelda.setDouble(10, 0);
								}
							} else {
								pstmtInsCelda.setDouble(10, 0);
							}
							// Except for B cells, the text column holds the raw reported value.
							String valorReportado= null;
							if(!celdaB)
								pstmtInsCelda.setString(11, new String(celda.getValor_rep()));
							else
								pstmtInsCelda.setString(11, Double.toString(sp));
							
							pstmtInsCelda.setString(12, formato.format(contexto.getFecRec()));

							// A list code of 0 or more is stored as text. -1 means no list code,
							// so the column is set to null.
							if(codlis > -1) {
								pstmtInsCelda.setString(13, ""+codlis);
							}else {
								pstmtInsCelda.setString(13, null);
							}
							
							totalCeldas++;
							pstmtInsCelda.addBatch();
							// totalCeldas counts only cells that were added. With tamBloque =
							// 1000, flushes happen at 1000, 2000 and so on.
							if (totalCeldas % tamBloque == 0) {
								pstmtInsCelda.executeBatch();
								System.out.println("Total de celdas procesadas: "+totalCeldas);
							}
						}
					}
			    }
			}
		}
		System.out.println("Celdas finales: "+totalCeldas);
		// Sends the remaining cells. No commit is made here.
		pstmtInsCelda.executeBatch();
		pstmtInsCelda.close();
		}catch(Exception e) {
			// Every failure is rethrown with the last cell description appended, so callers see
			// which cell broke.
			System.out.println("Valor Reportado : "+currCelda+" --- "+(celda != null ? celda.getValor_rep() : null));
			e.printStackTrace();
			correcto = false;
			throw new Exception (e.getMessage()+" -- "+currCelda);
		}
		return correcto;
	}

	/**
	 * Builds a Tipo4 from a raw matrix value. Its sign comes from the validation template, using
	 * row 10 for dynamic blocks other than the total row. It returns null when obj is null or when
	 * the template has no cell there.
	 */
	private Tipo4 recuperarTipo4(String llave,int fila, int columna,Object obj,Contexto contexto) {
		if(obj==null) {
			return null;
		}
		String[] part = llave.split("\\_");
		String fmt = part[0];
		String bloque = part[1];
		HashMap aplicaFormatos  = contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato = ((Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(fmt));
		boolean esDinamico = formato.isStrTipFor(Integer.parseInt(bloque));
		MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(fmt+"_"+bloque);
		// The row number to store is kept before fila is changed to look up the template.
		int currentFila = fila;
		//Nota: La plantilla al ser reportada y analizada por la validacion nueva en una sola instancia.
		//no tendra info para tabla dinamica.
		if(esDinamico && fila!=totalFilas) {
			fila = 10;
		}
		ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila,columna);
		if(valCelda==null) {
			return null;
		}
		Tipo4 t4 = new Tipo4();
		t4.setNum_columna(columna);
		t4.setNum_formato(Integer.parseInt(fmt));
		t4.setNum_ucaptura(Integer.parseInt(bloque));
		t4.setNum_renglon(currentFila);
		t4.setTip_reg(4);
		// The sign comes from the template cell, not from the reported value.
		t4.setSigno(valCelda.getStrSigno());
		t4.setValor_rep(obj.toString());
		return t4;
	}
	
	
	/**
	 * Inserta una celda reportada por el informante.
	 * 
	 * @param contexto estado del proceso
	 * @param celda celda a insertar
	 * @throws Exception Lanza exception en caso de que ocurra un error.
	 */
	private void insertarCeldaIndividual(Contexto contexto, Tipo4 celda) throws Exception {

		
		
		/* prepara query para insertar la celda */
		PreparedStatement pstmtInsCelda=null;
		// Writes one cell straight away with the context connection, using the same column rules
		// as insertaCeldas.
		try {
		StringBuilder query = new StringBuilder();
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
		
		pstmtInsCelda = contexto.getConnection().prepareStatement(query.toString());
		String currCelda = celda.getNum_formato()+"_"+celda.getNum_ucaptura()+"_"+celda.getNum_renglon()+"_"+celda.getNum_columna();
		long codfor = celda.getNum_formato();
		ftos.add(codfor);
		if (!(celda.getSigno().trim().charAt(0) == 'E')) {
			if (celda.getValor_rep().trim().length() != 0) {
				SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (contexto.getCodPer() == 720) {
					pstmtInsCelda.setString(2, formato2.format(contexto.getFecCort()));								
				} else {
					pstmtInsCelda.setString(2, formato.format(contexto.getFecCort()));
				}
				pstmtInsCelda.setInt(1, contexto.getCotiIn());
				pstmtInsCelda.setLong(3, Long.parseLong(contexto.getNit()));
				pstmtInsCelda.setLong(4, celda.getNum_formato());
				pstmtInsCelda.setInt(5, celda.getNum_columna());
				pstmtInsCelda.setInt(6, celda.getNum_ucaptura());
				pstmtInsCelda.setLong(7, celda.getNum_renglon());
				pstmtInsCelda.setInt(8, 1);
				pstmtInsCelda.setInt(9, contexto.getArea());
				boolean celdaB = false;
				double sp=0;
				int codlis = -1;
				if (celda.getSigno().trim().charAt(0) == '+' || celda.getSigno().trim().charAt(0) == '-' || celda.getSigno().trim().charAt(0) == 'T') {
					pstmtInsCelda.setDouble(10, Double.parseDouble(celda.getValor_rep().trim()));
					
				} else if(celda.getSigno().trim().charAt(0)=='B' ) {
					codlis = recuperarCodigoLista(celda,contexto);
					String[] splitted = celda.getValor_rep().split("\\_");
					sp= Double.parseDouble(splitted[0]);
					pstmtInsCelda.setDouble(10, sp);
					celdaB=true;
					
				} else if (celda.getSigno().trim().charAt(0) == 'P') {
					// Unlike insertaCeldas, a P value is not checked against the list here.
					codlis = recuperarCodigoLista(celda,contexto);
					try {
						double valRepDouble = Double.parseDouble(celda.getValor_rep());
						pstmtInsCelda.setDouble(10, valRepDouble);

					} catch (NumberFormatException exc) {
						pstmtInsCelda.setDouble(10, 0);
					}
				} else {
					pstmtInsCelda.setDouble(10, 0);
				}
							
				if(!celdaB)
					pstmtInsCelda.setString(11, new String(celda.getValor_rep()));
				else
					pstmtInsCelda.setString(11, Double.toString(sp));
				
				pstmtInsCelda.setString(12, formato.format(contexto.getFecRec()));
				
				if(codlis > -1) {
					pstmtInsCelda.setString(13, ""+codlis);
					}
				else {
					pstmtInsCelda.setString(13, null);
				}

				// Runs without batching. E cells and blank values never reach this point.
				pstmtInsCelda.executeUpdate();
			}				
			pstmtInsCelda.close();
		}
		}finally {
			if(pstmtInsCelda!=null) {
				pstmtInsCelda.close();
			}
		}
	}



	/**
	 * Inserta la información de los formatos reportados.
	 * 
	 * @param conn conexión a la base de datos
	 * @param contexto estado del proceso
	 * @return true si no hubo errores inserta formatos
	 * @throws STORMParserException si falla la inserción en la BD
	 */
	private boolean InsertaFormatos(Connection conn, Contexto contexto) throws STORMParserException {

		/* prepara querys para insertar datos de los formatos */
		StringBuilder query = new StringBuilder();
		boolean correcto = true;
		query.append("INSERT INTO str_ctl_reg2_recibi ");
		query.append("( ");
		query.append("strcotiin,");
		query.append("strcodmon,");
		query.append("strcodinf,");
		query.append("strnitso,");
		query.append("strpatfor,");
		query.append("strcodper,");
		query.append("strperrep,");
		query.append("strindrec,");
		query.append("strfecrec,");
		query.append("strhorrec,");
		query.append("strfecbal ");
		query.append(")\t");
		query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		String llave = "";
		Collection regRecibi = contexto.getReg2Recibi().keySet();
		Iterator iterRecibi = regRecibi.iterator();

		try (PreparedStatement pstmtInsFto = conn.prepareStatement(query.toString())){
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			while (iterRecibi.hasNext()) {
				llave = (String) iterRecibi.next();
				Tipo2 tipFto = (Tipo2) contexto.getReg2Recibi().get(llave);
				int index =1;
				// Only formats that had cells or rows inserted in this run, as collected in ftos,
				// get a header row.
				if(ftos.contains(tipFto.getFto_puc())) {
					pstmtInsFto.setInt(index++, contexto.getCotiIn());
					pstmtInsFto.setInt(index++, tipFto.getMoneda());
					pstmtInsFto.setInt(index++, tipFto.getTip_informacion());
					pstmtInsFto.setLong(index++, Long.parseLong(contexto.getNit()));
					pstmtInsFto.setLong(index++, tipFto.getFto_puc());
					pstmtInsFto.setInt(index++, contexto.getCodPer());
					// The cutoff is bound as a timestamp here and again as a yyyy-MM-dd text in
					// the last column.
					pstmtInsFto.setTimestamp(index++, contexto.getFecCort());
					pstmtInsFto.setInt(index++, (int) contexto.getSecuencia());
					pstmtInsFto.setTimestamp(index++, contexto.getFecRec());
					pstmtInsFto.setString(index++, contexto.getHoraRec());
					pstmtInsFto.setString(index++, formato.format(contexto.getFecCort()));
					pstmtInsFto.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// The SQL error is recorded in the context and rethrown as STORMParserException code
			// C7E00002.
			e.printStackTrace();
			contexto.exception(new Exception("Error fatal en DB : "+e.getMessage()));
			correcto = false;
			throw new STORMParserException("C7E00002 = ERROR TRATANDO DE INSERTAR FORMULARIOS (DESCRIPCION:{0})","C7E00002",new Object[] {e.toString()});			
		}
		return correcto;
	}

	/**
	 * Always returns 0. Failures are printed and added to the context's errors with MSG_C7E00001
	 * rather than propagated.
	 */
	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {
		try {
			Connection conn = contexto.getConnection();
			// Must be set before any insert, because row skipping and template lookup compare
			// against it.
			totalFilas = ConfiguracionServer.getTotalFilas();
			// An empty progress map means a first attempt, so the progress rows are created.
			// Otherwise the existing counts let the relational insert resume.
			if(contexto.esRelacional()) {
				consolidado = getConsolidado(conn,contexto);
				if(consolidado.size()==0) {
					insertarConsolidado(conn, contexto);
				}
			}
			Autoriza autoriza;
			Timestamp temp;
			CodigoTxsPK pkTxs = new CodigoTxsPK();
			pkTxs.setNit(contexto.getNit());
			pkTxs.setTipoInforme(""+contexto.getCotiIn());
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The key's cutoff uses date and time for periodicity 720 and the date alone for other
			// codes.
			if(contexto.getCodPer()==720){	
			    pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
			}
			else{
				pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
			}
			
		    // Periodicity 720 inserts without checking authorization and returns before any header
		    // rows are written.
		    if(contexto.getCodPer()==720){
		    	if(!contexto.esRelacional()) {
					insertaCeldas(conn, contexto);
		    	}else {
		    		insertarEnModeloRelacional(conn, contexto);
		    	}
			return 0;
		   }
			AutorizaFacadeImpl aut = new AutorizaFacadeImpl();
			aut.getManager().setConexion(contexto.getConnection());
			autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(), pkTxs.getFechaCorte(), pkTxs.getNit());
			// The reception timestamp is saved so it can be restored after a retransmission
			// changes it.
			temp =contexto.getFecRec(); 
			if(autoriza.getStrobjaut().equals("T")) {
				if(!contexto.esRelacional()) {
					insertaCeldas(conn, contexto);
				}else {
					insertarEnModeloRelacional(conn, contexto);
				}

		    } 
			// A retransmission in cell mode moves the previous submission first. In relational
			// mode it instead deletes the previous sequence's rows from each mapped table.
			if (autoriza.getStrobjaut().equals("R")) {
				if(!contexto.esRelacional()) {

					RetransFacadeImpl retr = new RetransFacadeImpl(contexto);
					retr.moverRendicion(pkTxs);
					insertaCeldas(conn, contexto);
					// The new timestamp is the one InsertaFormatos writes below, until it is
					// restored at the end.
					contexto.setFecRec(new Timestamp(new java.util.Date().getTime()));

				}else {
					// Looks up the earlier successful sequence whose rows will be replaced.
					int secuenciaUltimoEnvioOk = obtenerUltimaSecuenciaOk(conn, contexto);
					insertarRetransmisionEnModeloRelacional(conn, contexto, secuenciaUltimoEnvioOk);
				}
			}
			
			// Header rows are written in cell mode, or in relational mode when the progress rows
			// were created in this run.
			if(!(consolidado!=null && consolidado.size()==0) && contexto.esRelacional()) {
			}else {
				InsertaFormatos(conn, contexto);
			}
			contexto.setFecRec(temp);
			
		} catch (Exception exc) {
			exc.printStackTrace();
			contexto.agregarError(MSG_C7E00001, new String[] { exc.getMessage() });
		}
		return 0;
	}
	/* (non-Javadoc)
	 * @see com.bellavel.stormserver.component.base.Componente#getDescripcionComponente()
	 */
	@Override
	public String getDescripcionComponente() {
		return "Inserta en la BD la informacion reportada";
	}

	/* (non-Javadoc)
	 * @see com.bellavel.stormserver.component.base.Componente#getNombreComponente()
	 */
	@Override
	public String getNombreComponente() {
		return "InsertarBD";
	}
	
	/**
	 * Object.clone is shallow, so a clone shares the ftos set and the consolidado map with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Reads STRSECUENCIA from STR_CTL_CODIGO_TXS for the context's NIT, report type, cutoff date
	 * and periodicity, limited to result codes 1, 5 and 6. It throws when nothing matches.
	 */
	private int obtenerUltimaSecuenciaOk(Connection conn, Contexto contexto) throws Exception {
		DBManager manager = new DBManager();
		manager.setConexion(conn);
		
		// Parametros de la consulta
		String nitso = contexto.getNit();
		int codigoInforme = contexto.getCotiIn();
		String fechaCorte = new java.text.SimpleDateFormat("yyyy-MM-dd").format(contexto.getFecCort());
		int codigoPeriodicidad = contexto.getCodPer();
		
		System.out.println("Parametros consulta ultima secuencia");
		System.out.println("nitso:"+nitso);
		System.out.println("codigoInforme:"+codigoInforme);
		System.out.println("fechaCorte:"+fechaCorte);
		System.out.println("codigoPeriodicidad:"+codigoPeriodicidad);
		
		// SQL para obtener la secuencia con resultado OK
		String sql = "SELECT STRSECUENCIA " +
					"FROM STR_CTL_CODIGO_TXS " +
					"WHERE STRNITSO=" + nitso + " " +
					"AND STRCOTIIN=" + codigoInforme + " " +
					"AND STRFECBAL='" + fechaCorte + "' " +
					"AND STRCODPER=" + codigoPeriodicidad + " " +
					"AND STRCODRES IN(1,5,6)"; // Codigos OK
		
		// Ejecutar consulta usando manager
		FreeResult result = manager.consultar(sql);
		
		// Obtener secuencia si existe un resultado OK
		java.util.List<ArrayList> filas = result.getDatosFila();
		if(filas.size() == 0) {
			throw new Exception("EL ENVIO CON LOS PARAMETROS NIT: " + nitso +
					", INFORME " + codigoInforme +
					", FECHA CORTE: " + fechaCorte +
					", PERIODICIDAD:" + codigoPeriodicidad +
					" NO SE ENCUENTRA EN LA BASE DE DATOS");
		}
		
		// Uses the first row the query returns; no ordering is requested.
		int secuencia = Integer.parseInt(filas.get(0).get(0).toString());
		return secuencia;
	}
	/**
	 * Deletes, table by table, the rows stored under the earlier sequence. It then runs the normal
	 * relational insert for the new data.
	 */
	private boolean insertarRetransmisionEnModeloRelacional(Connection conn, Contexto contexto, int secuenciaUltimoEnvio)
			throws Exception {
		try (Statement stmt = conn.createStatement()) {
			
			String llave = "";
			Collection<String> regRecibi = contexto.getReg4Recibi().keySet();
			Iterator<String> iterRecibi = regRecibi.iterator();

			while (iterRecibi.hasNext()) {
				llave = iterRecibi.next();
				// borrar registros anteriores
				Mapping currMapping = cargarMapeoFormato(llave,conn);
			    // The mapping is loaded from the key so the delete hits the table this format and
			    // block write to.
			    borrarTablaEnLotes(conn, secuenciaUltimoEnvio, currMapping.getEsquema(), currMapping.getTabla());
			}
		}

		// Insertar nuevos registros
		return insertarEnModeloRelacional(conn, contexto);
	}
	
	/**
	 * Deletes all rows of one SECUENCIA. On SQL Server and Oracle this runs in chunks of 5000 and
	 * commits each chunk; other databases use a single delete. On error the current work is rolled
	 * back and the exception is rethrown.
	 */
	public void borrarTablaEnLotes(Connection conn, int secuenciaParaBorrar,String esquema,String tabla) throws SQLException {
	    // Define el tamaño del lote.
	    int tamanoLote = 5000;

	    // Obtenemos la sintaxis correcta según el motor de la BD
	    String dbProductName = conn.getMetaData().getDatabaseProductName();
	    String sql;

	    // The dialect is chosen by an exact match on the database product name.
	    if ("Microsoft SQL Server".equals(dbProductName)) {
	        // Sintaxis para SQL Server
	    	System.out.println("Usando sintaxis de SQL Server (TOP)");
	        sql = String.format(
	            "DELETE TOP (?) FROM %s.%s WHERE SECUENCIA = ?", esquema, tabla
	        );
	    } else if ("Oracle".equals(dbProductName)) {
	        // Sintaxis para Oracle (usando ROWNUM)
	    	System.out.println("Usando sintaxis de Oracle (ROWNUM)");
	        sql = String.format(
	            "DELETE FROM %s.%s WHERE SECUENCIA = ? AND ROWNUM <= ?", esquema, tabla
	        );
	    } else {
	        // Otras bases: un solo DELETE por secuencia
	        try (PreparedStatement ps = conn.prepareStatement(String.format(
	            "DELETE FROM %s.%s WHERE SECUENCIA = ?", esquema, tabla))) {
	            // For any other database product, one delete removes every row of the sequence in
	            // a single commit.
	            ps.setInt(1, secuenciaParaBorrar);
	            ps.executeUpdate();
	            conn.commit();
	        } catch (SQLException e) {
	            conn.rollback();
	            throw e;
	        }
	        return;
	    }

	    try (PreparedStatement ps = conn.prepareStatement(sql)) {
	        int filasAfectadas;
	        // Repeats until a chunk deletes nothing. For example, 12000 rows take chunks of 5000,
	        // 5000 and 2000, then one empty pass.
	        do {
	        	// The placeholder order differs: Oracle puts the sequence first and the limit
	        	// second, while TOP puts the limit first.
	        	if("Oracle".equals(dbProductName)) {
	               // El orden de los parámetros (?) es importante
	               ps.setInt(1, secuenciaParaBorrar); // Primer ?
	               ps.setInt(2, tamanoLote);         // Segundo ?
	        	}else {
	        		ps.setInt(1, tamanoLote);         // Primer ?
		            ps.setInt(2, secuenciaParaBorrar); // Segundo ?
	        	}

	            filasAfectadas = ps.executeUpdate();
	            conn.commit(); // Confirmar cada lote.
	        } while (filasAfectadas > 0);

	        System.out.println("Borrado por lotes completado.");
	    } catch (SQLException e) {
	        // En caso de error, deshacer el lote en curso.
	        conn.rollback();
	        throw e;
	    }
	}

}
