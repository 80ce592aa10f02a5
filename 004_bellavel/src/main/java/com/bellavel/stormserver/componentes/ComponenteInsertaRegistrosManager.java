/*
 * Writes the cells of a received report to the database and then registers the forms that supplied
 * those cells. ejecutarComponente is the entry point. When codPer is 720 it writes the cells
 * directly. Otherwise it reads an authorization record and acts only on code "T" (plain insert) or
 * "R" (retransmission). Cells are stored either one row per cell in str_tra_fto_1 (insertaCeldas)
 * or one row per matrix row in a table described by a stored mapping (insertarEnModeloRelacional
 * and its retransmission variant), depending on contexto.esRelacional(). Every insert path adds
 * format codes to the shared ftos set, and InsertaFormatos reads that set, so it must run after
 * the cell inserts on the same instance.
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
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponenteInsertaRegistrosManager implements Componente, Cloneable {

    /**
     * Holds the format codes of the cells visited by the insert methods. InsertaFormatos registers
     * a received form only when its getFto_puc value is in this set. Nothing in this class clears
     * it, so codes stay for as long as the instance lives, and a clone made through clone() shares
     * this same set.
     */
    private HashSet<Long> ftos = new HashSet<Long>();
    /**
     * Assigned from ConfiguracionServer.getTotalFilas() inside recuperarCodigoLista and at the
     * start of the relational inserts. Until one of those has run on this instance it keeps the
     * default 0. The relational inserts and
     * recuperarTipo4 compare rows against whatever value it holds at that moment.
     */
    private int totalFilas;
    /**
     * Text placed between the parameter code and the list code in the exception raised when a 'P'
     * cell's value is not found in the loaded lists.
     */
    private static final String NO_SE_ENCUENTRA_EN_LISTA = " NO SE ENCUENTRA EN LA LISTA DE CODIGO ";
    private static final Logger LOGGER = Logger.getLogger(ComponenteInsertaRegistrosManager.class.getName());

    /**
     * Finds the list code a 'P' or 'B' cell must use. It finds the cell's format VO in reg2Enviar,
     * asks it whether the cell's block is dynamic, and takes the validation matrix stored in
     * getAplicaFormatos under "format_block". It then reads codList from the validation cell at
     * the cell's column. If there is no matrix it records error C7E00001 and returns -1. Any
     * exception also records C7E00001, and the method then returns 0. Callers treat any value
     * above -1 as a real list code.
     */
    private int recuperarCodigoLista(Tipo4 celda, Contexto contexto)
        throws Exception {
        LOGGER.log(Level.INFO, "Ingreso al metodo recuperarCodigoLista");
        System.out.println("Ingreso al metodo recuperarCodigoLista");
        try {
            // The field is read again from the configuration on every call, so the row comparison
            // below always uses the current configured value.
            totalFilas = ConfiguracionServer.getTotalFilas();
            LOGGER.log(Level.INFO, "Valor totalFilas: {0}", totalFilas);
            System.out.println("Valor totalFilas: " + totalFilas);
            HashMap aplicaFormatos = contexto.getAplicaFormatos();
            // reg2Enviar is keyed by the format number as text, so format 12 is looked up under
            // the string "12".
            Str_Grl_Formatos_VO formato =
                (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get("" + celda.getNum_formato());
            // The block number (num_ucaptura) decides whether this format's block is dynamic. That
            // choice moves the lookup row below.
            boolean esDinamico = formato.isStrTipFor(celda.getNum_ucaptura());
            LOGGER.log(Level.INFO, "Valor celda.getNum_formato(): {0}", celda.getNum_formato());
            LOGGER.log(Level.INFO, "Valor celda.getNum_ucaptura(): {0}", celda.getNum_ucaptura());
            System.out.println("Valor celda.getNum_formato(): " + celda.getNum_formato());
            System.out.println("Valor celda.getNum_ucaptura(): {0}" + celda.getNum_ucaptura());
            // The key joins format and block with an underscore. For example, format 12 and block
            // 3 give "12_3", the same shape as the keys of getReg4Recibi.
            String key = celda.getNum_formato() + "_" + celda.getNum_ucaptura();
            LOGGER.log(Level.INFO, "Valor key generada para la matriz: {0}", key);
            System.out.println("Valor key generada para la matriz: " + key);
            MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(key);
            int columna = celda.getNum_columna();
            int fila = (int)celda.getNum_renglon();
            LOGGER.log(Level.INFO, "Valor columna: {0}", columna);
            LOGGER.log(Level.INFO, "Valor fila: {0}", fila);
            System.out.println("Valor columna: " + columna);
            System.out.println("Valor fila: " + fila);
            // For a dynamic block, every row except the one equal to totalFilas is read from row
            // 10 of the validation matrix, so all data rows share that row's list code. For
            // example, with totalFilas at 500, a cell in row 37 reads row 10, while a cell in row
            // 500 keeps row 500.
            if (esDinamico && celda.getNum_renglon() != totalFilas) {
                fila = 10;
            }
            // A missing matrix is reported once as an error and returns -1. In insertaCeldas that
            // -1 leaves strcodlis null.
            if (aplMatrix == null) {
                System.out.println("Matriz no encontrada para key=" + key);
                contexto.agregarError("C7E00001", new String[] { "Matriz no encontrada para key=" + key });
                return -1;
            }    
            // If no ValidaCeldaVO is stored at that position, the dereference fails and the catch
            // below turns it into error C7E00001 with a result of 0.
            ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(fila, columna);
            return valCelda.getCodList();
        } catch (Exception exc) {
            exc.printStackTrace();
            contexto.agregarError("C7E00001", new String[] { exc.getMessage() });
        }
        // Reached only after the catch block has run. A successful lookup returns from inside the
        // try.
        return 0;
    }

    /**
     * Loads the column mapping for one received form and block. The key has the form
     * "format_block". Both parts are parsed as long and used to read STRXML from STR_GRL_MAPREL,
     * and the first row's XML is handed to Mapping.construirMapping. The relational insert paths
     * call this once per received key, on the same connection they insert with.
     */
    public static Mapping cargarMapeoFormato(String llave, 
                                             Connection conn) throws Exception {
        // A key without an underscore has no element [1], so the line below throws
        // ArrayIndexOutOfBoundsException.
        String[] splitLlave = llave.split("\\_");
        String formato = splitLlave[0];
        String bloque = splitLlave[1];
        DBManager manager = new DBManager();
        manager.setConexion(conn);    
        // Both parts pass through Long.parseLong before being concatenated, so a non-numeric part
        // fails with NumberFormatException before any query is sent. For example, "12_3" queries
        // STRCODFOR=12 AND STRCOUNCA=3.
        FreeResult result =
            manager.consultar("SELECT STRXML FROM STR_GRL_MAPREL WHERE STRCODFOR=" +
                              Long.parseLong(formato) + " AND STRCOUNCA=" + Long.parseLong(bloque));
        ArrayList<ArrayList> filas = result.getDatosFila();
        // A form and block with no mapping row stop the whole relational insert through this
        // exception, which ejecutarComponente turns into error C7E00001.
        if (filas.size() == 0)
            throw new Exception("EL MAPEO PARA EL FORMATO " + formato +
                                " BLOQUE " + bloque +
                                " NO SE ENCUENTRA EN LA BASE DE DATOS");
        // Only the first column of the first row is used. If several mapping rows match, the
        // others are ignored.
        String xml = filas.get(0).get(0).toString();
        return Mapping.construirMapping(xml);
    }

    /**
     * A list code and parameter code are valid when the context's lists contain the key
     * "codlis-codpar". For example, list 45 with parameter 3 looks up "45-3". The result depends
     * only on whether that entry exists.
     */
    private boolean validarLista(Contexto ctx, int codlis, int codpar) {
        StandardParam param =
            (StandardParam)ctx.getListas().get(codlis + "-" + codpar);
        if (param == null)
            return false;
        return true;
    }

    /**
     * Writes each received row as one INSERT into the table named by that form and block's
     * mapping. Each row starts with the columns ID, SECUENCIA, STRCOUNCA and STRCODREN and then
     * adds a column per mapped cell, or a STRCODLIS_/STRCODPAR_ pair for 'P' cells. Values are
     * collected as text in paramMap and converted by valorParametro, so quoted text is bound as a
     * string and everything else as a number. Failures propagate to the caller, and the method
     * returns true otherwise.
     */
    private boolean insertarEnModeloRelacional(Connection conn,
                                               Contexto contexto) throws Exception {
        Statement stmt = null;
        // Refreshed here because the row-skip check below compares against it before any call to
        // recuperarCodigoLista could update it.
        totalFilas = ConfiguracionServer.getTotalFilas();
        try {
            String llave = "";
            Collection regRecibi = contexto.getReg4Recibi().keySet();
            Iterator iterRecibi = regRecibi.iterator();
            Tipo4 celda = null;
            String currCelda = null;
            stmt = conn.createStatement();
            while (iterRecibi.hasNext()) {
                llave = (String)iterRecibi.next();
                // The mapping is read from the database again for each received key, on the same
                // connection as the inserts.
                Mapping currMapping = cargarMapeoFormato(llave, conn);
                MatrizDispersa matriz =
                    (MatrizDispersa)contexto.getReg4Recibi().get(llave);
                // The mapping's format code goes into ftos even if every row is later skipped, so
                // InsertaFormatos will still register that form.
                ftos.add(Long.parseLong(currMapping.getCodFor()));
                Iterator itFilas = matriz.getRowsKeys();
                while (itFilas.hasNext()) {
                    StringBuffer sqlInsert = new StringBuffer();
                    sqlInsert.append("INSERT INTO " +
                                     currMapping.getEsquema() + "." +
                                     currMapping.getTabla() + " ");
                    HashMap<String, String> paramMap =
                        new HashMap<String, String>();
                    int fila = (Integer)itFilas.next();
                    // The row whose number equals totalFilas is never written in this path. For
                    // example, with totalFilas at 500, row 500 of every block is skipped.
                    if (fila == totalFilas)
                        continue;            
                    // The context's sequence number is narrowed to int. It becomes the SECUENCIA
                    // value that the retransmission path later deletes by.
                    int seq = (int)contexto.getSecuencia();
                    String[] splitLlave = llave.split("\\_");
                    String formato = splitLlave[0];
                    String bloque = splitLlave[1];
                    // The row identifier is the current System.nanoTime reading as text.
                    // valorParametro later binds it as a BigDecimal.
                    paramMap.put("ID", Long.toString(System.nanoTime()));
                    paramMap.put("SECUENCIA", Integer.toString(seq));
                    // The block comes from the key text and the row from the matrix, and both are
                    // bound as numbers because they are unquoted digits.
                    paramMap.put("STRCOUNCA", bloque);
                    paramMap.put("STRCODREN", Integer.toString(fila));
                    // Columns are visited in the order getOrderColumnsKeys returns. The final
                    // column order of the INSERT still follows paramMap's iteration order.
                    ArrayList columnas = matriz.getOrderColumnsKeys(fila);
                    for (int indCol = 0; indCol < columnas.size(); indCol++) {
                        int columna = (Integer)columnas.get(indCol);
                        // This path requires every stored cell to be a Tipo4. Anything else fails
                        // here with ClassCastException, whereas insertaCeldas rebuilds such cells
                        // through recuperarTipo4.
                        celda = (Tipo4)matriz.getCell(fila, columna);
                        System.out.println("Query de registro parcial:" +
                                           sqlInsert);
                        // The table column comes from the mapping entry for this matrix column. A
                        // mapping entry whose table column is null triggers the explicit exception
                        // below, naming the form and block.
                        String currCol =
                            ((ColMapping)currMapping.getColMap().get(columna)).getTblCol();
                        if (currCol == null)
                            throw new Exception("LA COLUMNA " + columna +
                                                " NO SE ENCUENTRA MAPEADA EN EL FORMULARIO " +
                                                celda.getNum_formato() +
                                                ", BLOQUE " +
                                                celda.getNum_ucaptura());
                        currCelda =
                                "Formulario " + celda.getNum_formato() + ", Bloque " +
                                celda.getNum_ucaptura() + ", Fila " +
                                celda.getNum_renglon() + ", Columna " + celda.getNum_columna();
                        boolean celdaB = false;
                        double sp = 0;
                        int codlis = -1;
                        // Signs '+', '-' and 'T' store the value unquoted, so it must parse as a
                        // number. A sign that is empty after trimming throws
                        // StringIndexOutOfBoundsException on charAt(0). Signs other than these
                        // three and 'B', 'P' and 'F' are stored as quoted text with single quotes
                        // replaced by spaces.
                        if (celda.getSigno().trim().charAt(0) == '+' ||
                            celda.getSigno().trim().charAt(0) == '-' ||
                            celda.getSigno().trim().charAt(0) == 'T') {
                            String valorNumerico = celda.getValor_rep().trim();
                            // El valor se incluye sin comillas, por lo que debe ser numerico
                            Double.parseDouble(valorNumerico);
                            paramMap.put(currCol,
                                         valorNumerico);
                        } else {                            
                            // A 'B' cell adds nothing to paramMap, so it has no column in the
                            // relational row.
                            if (celda.getSigno().trim().charAt(0) == 'B') {
                            } else if (celda.getSigno().trim().charAt(0) ==
                                       'P') {
                                // The list code is needed both to check the parameter and to fill
                                // the STRCODLIS_ column.
                                codlis =
                                        recuperarCodigoLista(celda, contexto);                                
                                try {
                                    // Integer.parseInt gets the untrimmed value, so " 3" or "3.0"
                                    // throw NumberFormatException and take the zero branch below.
                                    // A plain "3" passes.
                                    int valRepDouble =                
                                        Integer.parseInt(celda.getValor_rep());                            
                                    boolean existeLista =                
                                        validarLista(contexto, codlis,                                      valRepDouble);
                                    // A parameter missing from the list raises a plain Exception.
                                    // It is not a NumberFormatException, so it escapes the catch
                                    // below and stops the method.
                                    if (!existeLista)                
                                        throw new Exception("EL CODIGO DE PARAMETRO " +                                           valRepDouble +                                           NO_SE_ENCUENTRA_EN_LISTA +                                          codlis);
                                    codlis =                
                                            recuperarCodigoLista(celda, contexto);
                                    // A 'P' cell fills two columns named from the mapped column,
                                    // not the mapped column itself. For example, currCol "TIPO"
                                    // yields STRCODLIS_TIPO and STRCODPAR_TIPO.
                                    paramMap.put("STRCODLIS_" + currCol,                                              Integer.toString(codlis));                            
                                    paramMap.put("STRCODPAR_" + currCol,                                              Integer.toString(valRepDouble));                                                        
                                } catch (NumberFormatException exc) {                            
                                    // A value that is not an integer stores 0 in both columns,
                                    // without any list check.
                                    paramMap.put("STRCODLIS_" + currCol,                                              Integer.toString(0));                            
                                    paramMap.put("STRCODPAR_" + currCol,                                              Integer.toString(0));
                                }                
                            } else if (celda.getSigno().trim().charAt(0) ==
                                       'F') {
                                // 'F' values have slashes turned into dashes and single quotes
                                // into spaces, then are wrapped in quotes so valorParametro binds
                                // them as text. For example, "a/b" becomes the string "a-b".
                                paramMap.put(currCol,
                                             "'" +
                                             celda.getValor_rep().trim().replaceAll("\\/",
                                                                                "\\-").replaceAll("'",
                                                                                    " ") +
                                             "'");
                            } else                      
                                paramMap.put(currCol,
                                             "'" +
                                             celda.getValor_rep().trim().replaceAll("'",
                                                                                    " ") +
                                             "'");
                        }
                    }
                    // Column names and placeholders are built in the same loop over paramMap, so
                    // the i-th name always lines up with the i-th value. For example, entries ID
                    // and SECUENCIA give "(ID,SECUENCIA) VALUES (?,?)".
                    StringBuffer colsInsert = new StringBuffer();
                    StringBuffer valsInsert = new StringBuffer();
                    ArrayList<Object> valores = new ArrayList<Object>();
                    String comma = "";
                    for (Map.Entry<String, String> pair : paramMap.entrySet()) {
                        colsInsert.append(comma + pair.getKey());
                        valsInsert.append(comma + "?");
                        // Quoted entries become Strings and unquoted ones become BigDecimal, or
                        // Double when BigDecimal cannot parse them.
                        valores.add(valorParametro(pair.getValue()));
                        comma = ",";
                    }
                    sqlInsert.append("(" + colsInsert + ") VALUES (" + valsInsert +
                                     ")");
                    System.out.println(sqlInsert);
                    // Registrar el Insert
                    try (PreparedStatement pstmtInsert =
                         conn.prepareStatement(sqlInsert.toString())) {
                        // JDBC parameter indexes start at 1, so the value at list position i goes
                        // to placeholder i + 1.
                        for (int i = 0; i < valores.size(); i++) {
                            pstmtInsert.setObject(i + 1, valores.get(i));
                        }
                        pstmtInsert.executeUpdate();
                    }
                }
            }
            stmt.close();
        } finally {
            if (stmt != null) stmt.close();
        }
        // Every failure leaves through an exception, so a returned value is always true.
        return true;
    }

    /**
     * Inserts one str_tra_fto_1 row per cell of every received matrix, reusing a single prepared
     * statement in batches. Cells with sign 'E' or a blank value are skipped. Batches run every
     * tamBloque cells and once more at the end. Any exception is printed and rethrown with the
     * description of the cell being processed appended, so the caller sees where the data failed.
     */
    private boolean insertaCeldas(Connection conn,
                                  Contexto contexto) throws Exception {
        StringBuffer query = new StringBuffer();
        // Boolean asociado con el resultado de los registros.
        boolean correcto = true;
        // The batch size comes from the configuration. A value of 0 would make the modulus below
        // throw ArithmeticException on the first cell.
        int tamBloque = ConfiguracionServer.getBloque();
        // Counts only the cells actually added to the batch, not the skipped ones.
        int totalCeldas = 0;
        /*
         * 0 - strcotiin 
         * 1 - strfecbal
         * 2 - strnitso
         * 3 - strcodfor
         * 4 - strcodcol
         * 5 - strcounca
         * 6 - strcodren
         * 7 - strcodmon
         * 8 - strcodare
         * 9 - strvalrep
         * 10 - strtexrep 
         * 11 - strfecrec
         * 12 - strcodlis 
         */
        query.append("INSERT INTO str_tra_fto_1 ");
        // Each parameter index below is the column's number in the list above plus one. For
        // example, strvalrep is item 9 and is set with index 10.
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
        //Los parametros de las celdas.
        query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Variables que contienen las colecciones de los datos.
        String llave = "";
        // Variables utilizadas para leer las instancias correspondientes
        // a los formularios.
        Collection regRecibi = contexto.getReg4Recibi().keySet();
        // Iteradores 
        Iterator iterRecibi = regRecibi.iterator();
        // Variables utilizadas para ir insertando registros a la BD
        Tipo4 celda = null;
        // -- Inicio bloque de variables que almacenan informacion
        // de la celda actual para lanzar la excepcion conjuntamente
        // con el detalle del error.
        String currCelda = "No esta disponible el dato";
        // try-with-resources closes the batch statement on the error path too.
        try (PreparedStatement pstmtInsCelda = 
             conn.prepareStatement(query.toString());) {
            //Recorre todas las celdas de todos los formularios recibidos
            while (iterRecibi.hasNext()) {
                // Keys have the form "format_block". recuperarTipo4 splits the same key to rebuild
                // cells that are not Tipo4 objects.
                llave = (String)iterRecibi.next();            
                MatrizDispersa matriz =
                    (MatrizDispersa)contexto.getReg4Recibi().get(llave);
                /*
                 * Se recorre la matriz que contiene todos los registros leidos
                 * del XML actual.
                 * Se hace una doble iteracion. Una primera por todas las filas
                 * de la matriz. Y una iteracion por todas las celdas pertenecientes
                 * a una fila de la matriz.
                 */
                Iterator itFilas = matriz.getRowsKeys();
                /*
                 * Repite para todas las filas de la matriz de datos recibidos.
                 */
                while (itFilas.hasNext()) {
                    // Obtiene el numero de la fila de la matriz.
                    int fila = (Integer)itFilas.next();
                    // Recorre todas las celdas de una fila.
                    ArrayList columnas = matriz.getOrderColumnsKeys(fila);
                    /*
                     * Repite para todas las columnas de una fila.
                     */
                    for (int indCol = 0; indCol < columnas.size(); indCol++) {
                        // Obtiene el numero de la columna de la fila.
                        int columna = (Integer)columnas.get(indCol);
                        // Obtiene el valor de la respectiva celda
                        // de la fila anteriormente recuperada.
                    
                        Object obj  = matriz.getCell(fila, columna);
                        /*
                         * Si la celda no contiene una instancia de Tipo4, se
                         * reconstruye a partir de la matriz del formato aplicado.
                         */
                        if(obj instanceof Tipo4) {                            
                            // Cells already parsed as Tipo4 are used as they are.
                            celda = (Tipo4)obj;
                        } else {
                            // Raw values are rebuilt into a Tipo4 using the validation matrix. A
                            // null result makes the next dereference throw, and the catch below
                            // reports it.
                            celda = recuperarTipo4(llave,
                                                   fila,                                               
                                                   columna, 
                                                   obj, 
                                                   contexto);
                        }
                        // Actualiza la informacion de la celda actual.
                        // Esta informacion se almacena para enviar el dato con el
                        // error en la excepcion 
                        currCelda =
                                "Formulario " + celda.getNum_formato() + ", Bloque " +
                                celda.getNum_ucaptura() + ", Fila " +
                                celda.getNum_renglon() + ", Columna " + celda.getNum_columna();
                        // --- Fin bloque de informacion de celda actual
                        long codfor = celda.getNum_formato();
                        // The format is recorded before the 'E' and blank checks, so a form whose
                        // cells are all skipped still counts for InsertaFormatos.
                        ftos.add(codfor);
                        // No se insertan las celdas con signo E ni las vacias.
                        if (celda.getSigno().trim().charAt(0) == 'E')
                            continue;
                        // Only values that are blank after trimming are skipped. The untrimmed
                        // text is what goes into strtexrep.
                        if (celda.getValor_rep().trim().length() == 0)
                            continue;
    
                        SimpleDateFormat formato =
                            new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formato2=
                        	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // When codPer is 720 the balance date carries the time of day. Otherwise
                        // it is formatted as date only. strfecrec below is always date only.
                        if(contexto.getCodPer() == 720){
                            pstmtInsCelda.setString(2,
                                  formato2.format(contexto.getFecCort()));
                        }else{
                            pstmtInsCelda.setString(2,
                            		formato.format(contexto.getFecCort()));
                        }
                        // Parameters 1 and 3 come from the context for every cell. A nit that is
                        // not numeric fails Long.parseLong and aborts the whole batch.
                        pstmtInsCelda.setInt(1, contexto.getCotiIn());
                        pstmtInsCelda.setLong(3,
                                              Long.parseLong(contexto.getNit()));
                        pstmtInsCelda.setLong(4, celda.getNum_formato());
                        pstmtInsCelda.setInt(5, celda.getNum_columna());
                        pstmtInsCelda.setInt(6, celda.getNum_ucaptura());
                        pstmtInsCelda.setLong(7, celda.getNum_renglon());
                        // MONEDA
                        pstmtInsCelda.setInt(8, 1);
                        // AREA
                        pstmtInsCelda.setInt(9, contexto.getArea());
                        boolean celdaB = false;
                        double sp = 0;
                        // -1 means no list code, which leaves strcodlis null. Only 'B' and 'P'
                        // cells replace it.
                        int codlis = -1;
                        // Valor de la celda
                        if (celda.getSigno().trim().charAt(0) == '+' ||
                            celda.getSigno().trim().charAt(0) == '-' ||
                            celda.getSigno().trim().charAt(0) == 'T') {
                            // For numeric signs the trimmed text must parse as a double. Otherwise
                            // the outer catch aborts the method with the cell's location.
                            pstmtInsCelda.setDouble(10,
                                                    Double.parseDouble(celda.getValor_rep().trim()));
                        } else {
                            /*
                             * Especial cuando el signo es B
                             */
                            if (celda.getSigno().trim().charAt(0) == 'B') {
                                // For a 'B' cell, only the part before the first underscore is the
                                // number. For example, "150_x" stores 150.0 in strvalrep and
                                // "150.0" in strtexrep in place of the raw text. A value with no
                                // underscore is parsed whole.
                                codlis =
                                        recuperarCodigoLista(celda, contexto);
                                String[] splitted =
                                    celda.getValor_rep().split("\\_");                          
                                sp = Double.parseDouble(splitted[0]);
                                pstmtInsCelda.setDouble(10, sp);
                                celdaB = true;
                            } else if (celda.getSigno().trim().charAt(0) ==
                                       'P') {
                                // For a 'P' cell the value is parsed as a double, and its int
                                // truncation is checked against the lists. For example, "3.7" is
                                // checked as parameter 3 while 3.7 is stored. A value that does
                                // not parse stores 0 without any list check.
                                codlis =
                                        recuperarCodigoLista(celda, contexto);
                                try {
                                    double valRepDouble =                
                                        Double.parseDouble(celda.getValor_rep());    
                                    boolean existeLista =
                                        validarLista(contexto, codlis,
                                                     (int)valRepDouble);                      
                                    // This exception is not a NumberFormatException, so the outer
                                    // catch handles it and rethrows it with the cell's location.
                                    if (!existeLista) {                                      
                                        throw new Exception("EL CODIGO DE PARAMETRO " +                                          valRepDouble +                                          NO_SE_ENCUENTRA_EN_LISTA +                                          codlis);                
                                    }
                                    pstmtInsCelda.setDouble(10,                                             valRepDouble);                            
                                } catch (NumberFormatException exc) {                            
                                    pstmtInsCelda.setDouble(10, 0);                
                                } 
                            } else {
                                // Any other sign stores 0 as the numeric value. Its text is still
                                // kept in strtexrep.
                                pstmtInsCelda.setDouble(10, 0);
                            }
                        }

                        String valorReportado = null;
                        // strtexrep gets the raw value except for 'B' cells, which get the parsed
                        // number as text.
                        if (!celdaB)
                            pstmtInsCelda.setString(11,
                                                    new String(celda.getValor_rep()));
                        else
                            pstmtInsCelda.setString(11, Double.toString(sp));
                        pstmtInsCelda.setString(12,
                                                formato.format(contexto.getFecRec()));
                        // A code of 0, which recuperarCodigoLista returns after a failure, is
                        // still above -1 and is stored as "0".
                        if (codlis > -1)
                            pstmtInsCelda.setString(13, "" + codlis);
                        else
                            pstmtInsCelda.setString(13, null);

                        totalCeldas++;
                        pstmtInsCelda.addBatch();
                        // The batch runs each time the count reaches a multiple of the block size.
                        // For example, with a size of 500 and 1200 cells, batches run at 500 and
                        // 1000.
                        if (totalCeldas % tamBloque == 0) {
                            pstmtInsCelda.executeBatch();
                            System.out.println("Total de celdas procesadas: " +
                                               totalCeldas);
                        }
                    }
                }
            }
            // The remaining cells, 200 in the example above, run in the final executeBatch after
            // the loops.
            System.out.println("Celdas finales: " + totalCeldas);
            // Ejecuta las ultimas celdas en la base de datos
            // y termina de registrar las transacciones.
            pstmtInsCelda.executeBatch();
            pstmtInsCelda.close();            
        } catch (Exception e) {
            // Any failure, whether a database, parse or list-check error, ends the method here.
            // The new exception keeps only the original message plus the cell description, for
            // example "... -- Formulario 12, Bloque 3, Fila 7, Columna 2".
            System.out.println("Valor Reportado : " + currCelda + " --- " +
                               (celda != null ? celda.getValor_rep() : null));
            e.printStackTrace();
            correcto = false;
            // Si se produce un error en la base de datos se deja claro
            // en que celda es que se encuentra el problema.
            throw new Exception(e.getMessage() + " -- " + currCelda);
        } 
        return correcto;
    }
    /**
     * Se encarga de verificar que los datos recuperados en una matriz
     * sean convertidas a objetos de tipo Tipo4.
     * 
     * @param llave formato y bloque separados por '_'.
     * @param fila numero de fila de donde se obtiene el dato.
     * @param columna numero de columna de la misma donde se obtiene tambien el dato.
     * @param obj dato original.
     * @param contexto recupera las referencias a las variables del contexto.
     * @return Tipo4
     */
    private Tipo4 recuperarTipo4(String llave, 
                                 int fila, 
                                 int columna, 
                                 Object obj,
                                 Contexto contexto) 
    {
        // With no raw value there is nothing to rebuild, and the caller receives null.
        if(obj == null) return null;
        // Recuperaremos los datos para generar un valor
        String[] part = llave.split("_");
        // Formato
        String fmt = part[0];
        // Bloque (relacionado con el formato)
        String bloque = part[1];
        // Recuperamos los formatos aplicados.
        HashMap aplicaFormatos = contexto.getAplicaFormatos();
        // Recuperamos el formato
        Str_Grl_Formatos_VO formato = 
            (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(fmt);
        // Verificamos si el formato es dinamico
        boolean esDinamico = 
            formato.isStrTipFor(Integer.parseInt(bloque));
        // Matriz del formato logico.
        MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(fmt +"_"+bloque);
        // The real row is kept for the rebuilt cell, while the lookup row may be redirected to 10
        // for a dynamic block. This follows the same rule as recuperarCodigoLista.
        int currentFila = fila;
        if (esDinamico && fila != totalFilas) {
            fila = 10;
        }
        // Celda del formato que se consulta
        ValidaCeldaVO valCelda= (ValidaCeldaVO)aplMatrix.getCell(fila, columna);
        // A position with no validation cell cannot supply a sign, so null is returned.
        if(valCelda == null) return null;
        // Genera un objeto de tipo Tipo4 para realizar las validaciones posteriores.
        Tipo4 t4 = new Tipo4();
        // The rebuilt cell has the real coordinates, register type 4, the sign defined by the
        // format's validation cell, and the raw value's toString() as its reported value.
        t4.setNum_columna(columna);
        t4.setNum_formato(Integer.parseInt(fmt));
        t4.setNum_ucaptura(Integer.parseInt(bloque));
        t4.setNum_renglon(currentFila);
        t4.setTip_reg(4);
        t4.setSigno(valCelda.getStrSigno());
        t4.setValor_rep(obj.toString());
        return t4;
    }

    /**
     * Inserts a single cell into str_tra_fto_1 at once, using the context's own connection and the
     * same parameter layout as insertaCeldas. Unlike that method, it does not check 'P' values
     * against the lists and does not catch anything. Exceptions propagate, and the finally block
     * closes the statement.
     */
    private void insertarCeldaIndividual(Contexto contexto,Tipo4 celda) 
    	throws Exception{
        PreparedStatement pstmtInsCelda= null;
    	try{            
            StringBuffer query = new StringBuffer();
            // Boolean asociado con el resultado de los registros.
            boolean correcto = true;
            /*
             * 0 - strcotiin 
             * 1 - strfecbal
             * 2 - strnitso
             * 3 - strcodfor
             * 4 - strcodcol
             * 5 - strcounca
             * 6 - strcodren
             * 7 - strcodmon
             * 8 - strcodare
             * 9 - strvalrep
             * 10 - strtexrep 
             * 11 - strfecrec
             * 12 - strcodlis 
             */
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
            //Los parametros de las celdas.
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // The statement is prepared before the 'E' and blank checks. On those early returns
            // nothing is executed, and the finally block still closes it.
            pstmtInsCelda = contexto.getConnection().prepareStatement(query.toString());
            String currCelda =
            	celda.getNum_formato() + "_" +
                celda.getNum_ucaptura() + "_" +
                celda.getNum_renglon() + "_" + 
                celda.getNum_columna();
    
            long codfor = celda.getNum_formato();
            // As in insertaCeldas, the format is added to ftos even if the cell is then skipped.
            ftos.add(codfor);
            // No se insertan las celdas con signo E ni las vacias.
            if (celda.getSigno().trim().charAt(0) == 'E')
                return;
            if (celda.getValor_rep().trim().length() == 0)
                return;
    
            SimpleDateFormat formato =
                new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formato2=
            	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Same date rule as insertaCeldas: the balance date includes the time only when codPer
            // is 720.
            if(contexto.getCodPer() == 720){
                pstmtInsCelda.setString(2,
                      formato2.format(contexto.getFecCort()));
            }else{
                pstmtInsCelda.setString(2,
                		formato.format(contexto.getFecCort()));
            }
            pstmtInsCelda.setInt(1, contexto.getCotiIn());
            pstmtInsCelda.setLong(3,
                                  Long.parseLong(contexto.getNit()));
            pstmtInsCelda.setLong(4, celda.getNum_formato());
            pstmtInsCelda.setInt(5, celda.getNum_columna());
            pstmtInsCelda.setInt(6, celda.getNum_ucaptura());
            pstmtInsCelda.setLong(7, celda.getNum_renglon());
            // MONEDA
            pstmtInsCelda.setInt(8, 1);
            // AREA
            pstmtInsCelda.setInt(9, contexto.getArea());
            boolean celdaB = false;
            double sp = 0;
            int codlis = -1;
            // Valor de la celda
            if (celda.getSigno().trim().charAt(0) == '+' ||
                celda.getSigno().trim().charAt(0) == '-' ||
                celda.getSigno().trim().charAt(0) == 'T') {
                pstmtInsCelda.setDouble(10,
                                        Double.parseDouble(celda.getValor_rep().trim()));
            } else {
                /*
                 * Especial cuando el signo es B
                 */
                if (celda.getSigno().trim().charAt(0) == 'B') {
                    // 'B' handling matches insertaCeldas: the number before the first underscore
                    // fills both strvalrep and strtexrep.
                    codlis =
                            recuperarCodigoLista(celda, contexto);
                    String[] splitted =
                        celda.getValor_rep().split("\\_");                          
                    sp = Double.parseDouble(splitted[0]);
                    pstmtInsCelda.setDouble(10, sp);
                    celdaB = true;
                } else if (celda.getSigno().trim().charAt(0) ==
                           'P') {
                    // The 'P' list code is looked up and stored, but the value itself is not
                    // checked against the lists here.
                    codlis =
                            recuperarCodigoLista(celda, contexto);
                    try {
                        double valRepDouble =                
                            Double.parseDouble(celda.getValor_rep());    
                        pstmtInsCelda.setDouble(10, valRepDouble);                            
                    } catch (NumberFormatException exc) {                            
                        pstmtInsCelda.setDouble(10, 0);                
                    }                
                } else {
                    pstmtInsCelda.setDouble(10, 0);
                }
            }
    
            String valorReportado = null;
            if (!celdaB)
                pstmtInsCelda.setString(11,
                                        new String(celda.getValor_rep()));
            else
                pstmtInsCelda.setString(11, Double.toString(sp));
            pstmtInsCelda.setString(12,
                                    formato.format(contexto.getFecRec()));
            // A list code of 0 or more is stored as text. -1 stores null.
            if (codlis > -1)
                pstmtInsCelda.setString(13, "" + codlis);
            else
                pstmtInsCelda.setString(13, null);
            // The single row is executed at once, not batched.
            pstmtInsCelda.executeUpdate();
            pstmtInsCelda.close();            
        }finally{
        	if(pstmtInsCelda!= null)pstmtInsCelda.close();
        }    		
    }

    /**
     * Registra los formularios recibidos que contienen datos.
     */
    private boolean InsertaFormatos(Connection conn,
                                    Contexto contexto) throws STORMParserException {
        // For each received form whose fto_puc is in ftos, one str_ctl_reg2_recibi row is inserted
        // with 11 parameters. Because ftos is filled by the cell inserts, calling this first would
        // register no forms. Only SQLException is translated into STORMParserException. Other
        // exceptions pass through unchanged.
        StringBuffer query = new StringBuffer();
        // Boolean asociado con el resultado de los registros.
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
        // The placeholders follow the column list above and are filled in that same order through
        // index++.
        query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        // Variables que contienen las colecciones de los datos.
        String llave = "";
        // Variables utilizadas para leer las instancias correspondientes
        // a los formularios.
        Collection regRecibi = contexto.getReg2Recibi().keySet();
        // Iteradores 
        Iterator iterRecibi = regRecibi.iterator();
		try (PreparedStatement pstmtInsFto = 
             conn.prepareStatement(query.toString());) {
            //Recorre todos los formularios recibidos
            SimpleDateFormat formato =
                new SimpleDateFormat("yyyy-MM-dd");
            while (iterRecibi.hasNext()) {
                llave = (String)iterRecibi.next();
                /*
                 * Se obtiene el formulario asociado a la llave.
                 */
                Tipo2 tipFto = (Tipo2)contexto.getReg2Recibi().get(llave);
                // The index restarts at 1 for each form, so every row binds all 11 parameters
                // again.
                int index = 1;
                /*
                 * Solo se registran los formularios que tienen datos,
                 * es decir, los que estan en el listado de formularios
                 * con celdas procesadas.
                 */
                if (ftos.contains(tipFto.getFto_puc())) {
                    // These bind strcotiin, strcodmon and strcodinf in that order, then the nit
                    // parsed as long for strnitso.
                    pstmtInsFto.setInt(index++, contexto.getCotiIn());
                    pstmtInsFto.setInt(index++, tipFto.getMoneda());
                    pstmtInsFto.setInt(index++, tipFto.getTip_informacion());
                    pstmtInsFto.setLong(index++, 
                                          Long.parseLong(contexto.getNit()));

                    pstmtInsFto.setLong(index++, tipFto.getFto_puc());

                    pstmtInsFto.setInt(index++, contexto.getCodPer());
                    // strperrep gets the cut-off date as a full timestamp, and strindrec gets the
                    // sequence narrowed to int.
                    pstmtInsFto.setTimestamp(index++, contexto.getFecCort());
                    pstmtInsFto.setInt(index++, (int)contexto.getSecuencia());
                    // strfecrec gets the context's reception timestamp. ejecutarComponente may set
                    // it to the current time just before this call in the retransmission path.
                    pstmtInsFto.setTimestamp(index++, contexto.getFecRec());
                    pstmtInsFto.setString(index++, contexto.getHoraRec());
                    // strfecbal is always the date-only text, including when codPer is 720.
                    pstmtInsFto.setString(index++,
                                          formato.format(contexto.getFecCort()));
                    // Each form is executed separately, with no batching.
                    pstmtInsFto.executeUpdate();
                }
            }
        } catch (SQLException e) {
            // The database failure is reported both through contexto.exception and as a
            // STORMParserException with code C7E00002. ejecutarComponente then records that
            // exception's message as C7E00001.
            e.printStackTrace();
            contexto.exception(new Exception("Error fatal en DB : " +
                                               e.getMessage()));
            correcto = false;
            throw new STORMParserException("C7E00002 = ERROR TRATANDO DE INSERTAR FORMULARIOS (DESCRIPCION:{0})",
                                             "C7E00002",
                                             new Object[] { e.toString() });
        }
        return correcto;
    }


    /**
     * Builds the transaction key (nit, report code, cut-off date) and chooses the write path. When
     * codPer is 720 it writes the cells only. Otherwise it reads the authorization for the key:
     * "T" inserts, "R" retransmits, and any other code writes no cells. All non-720 cases then run
     * InsertaFormatos. Every exception is caught and recorded as C7E00001, and the method always
     * returns 0.
     */
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        try {
            Connection conn = contexto.getConnection();
            // The key carries the report code as text, and its cut-off date includes the time only
            // when codPer is 720.
            CodigoTxsPK pkTxs = new CodigoTxsPK();
            pkTxs.setNit(contexto.getNit());
            pkTxs.setTipoInforme("" + contexto.getCotiIn());		
            SimpleDateFormat formato =
                new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formato2=
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(contexto.getCodPer() == 720){
                pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
            }else{
                pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
            }
            // The 720 path neither checks authorization nor calls InsertaFormatos.
            if(contexto.getCodPer() == 720) {
                    if (!contexto.esRelacional())
                        insertaCeldas(conn, contexto);
                    else
                        insertarEnModeloRelacional(conn, contexto);
            }else{
                    // Recupera el resultado de la autorizacion del envio acutal.
                    AutorizaFacadeImpl aut = new AutorizaFacadeImpl();
                    // The authorization lookup uses the same connection as the inserts that
                    // follow.
                    aut.getManager().setConexion(contexto.getConnection());
                    Autoriza autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(),
                                                              pkTxs.getFechaCorte(),
                                                              pkTxs.getNit());
                    /*
                     * Recuperamos la fecha de la recepcion actual.
                     */
                    Timestamp temp = contexto.getFecRec();
                    // A null authorization or a null code fails here and ends up in the catch as
                    // error C7E00001.
                    if (autoriza.getStrobjaut().equals("T")) {                           
                            if (!contexto.esRelacional())
                                insertaCeldas(conn, contexto);                           
                            else
                                insertarEnModeloRelacional(conn, contexto);
                    }
                    // "R" either moves the previous submission and reinserts the cells
                    // (non-relational), or deletes the previous sequence's rows from the mapped
                    // tables and inserts the new ones (relational).
                    if (autoriza.getStrobjaut().equals("R")) {                
                            if (!contexto.esRelacional()) {
                                    RetransFacadeImpl retr =
                                        new RetransFacadeImpl(contexto);
                                    // Mueve la retransmision.
                                    retr.moverRendicion(pkTxs);
                                    insertaCeldas(conn, contexto);
                                    // After the cells are written, the reception date becomes the
                                    // current time so that InsertaFormatos records it. The value
                                    // saved in temp is restored after that call.
                                    contexto.setFecRec(new Timestamp(new Date().getTime()));
                            } else {
                                    // The relational retransmission needs the sequence of the last
                                    // accepted submission. If no such submission exists, an
                                    // exception stops this branch.
                                    int secuenciaUltimoEnvioOk =
                                        obtenerUltimaSecuenciaOk(conn,
                                                                 contexto);
                                    insertarRetransmisionEnModeloRelacional(conn,
                                                                            contexto,
                                                                            secuenciaUltimoEnvioOk);
                            }
                    }
                    // Runs after any cell inserts, so ftos already holds the formats seen in this
                    // submission.
                    InsertaFormatos(conn, contexto);
                    // Restores the reception date read before the branch, so the context leaves
                    // with its original value.
                    contexto.setFecRec(temp);
            }
        } catch (Exception exc) {
            // Exceptions are recorded and not rethrown. No rollback is issued in this class, so
            // any rows already written are left to whatever manages the connection.
            exc.printStackTrace();
            contexto.agregarError("C7E00001", new String[] { exc.getMessage() });
        }
        // The return value never signals failure. Callers must inspect the errors recorded on the
        // context.
        return 0;
    }

    @Override
    public String getDescripcionComponente() {
        return "Inserta en la BD la informacion reportada";
    }

    @Override
    public String getNombreComponente() {
        return "InsertarBD";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the ftos set with this
        // instance.
        return super.clone();
    }

    /**
     * Finds the sequence of the last accepted submission for the same nit, report, date-only
     * cut-off and periodicity, limited to STRCODRES values 1, 5 and 6. It is called only from the
     * non-720 branch.
     */
    private int obtenerUltimaSecuenciaOk(Connection conn,
                                         Contexto contexto) throws Exception {
        DBManager manager = new DBManager();
        manager.setConexion(conn);
        String nitso = contexto.getNit();
        int codigoInforme = contexto.getCotiIn();
        String fechaCorte =
            new SimpleDateFormat("yyyy-MM-dd").format(contexto.getFecCort());
        int codigoPeriodicidad = contexto.getCodPer();
        System.out.println("Parametros consulta ultima secuencia");
        System.out.println("nitso:" + nitso);
        System.out.println("codigoInforme:" + codigoInforme);
        System.out.println("fechaCorte:" + fechaCorte);
        System.out.println("codigoPeriodicidad:" + codigoPeriodicidad);

        // The nit passes through Long.parseLong and the date through SimpleDateFormat before
        // concatenation, so a non-numeric nit fails before any query runs.
        String sql =
            "SELECT STRSECUENCIA FROM STR_CTL_CODIGO_TXS WHERE STRNITSO=" +
            Long.parseLong(nitso) + " AND STRCOTIIN=" + codigoInforme + " AND STRFECBAL='" +
            fechaCorte + "' AND STRCODPER=" + codigoPeriodicidad +
            " AND STRCODRES IN(1,5,6)";
        FreeResult result = manager.consultar(sql);
        ArrayList<ArrayList> filas = result.getDatosFila();
        // No matching submission raises an exception, which ejecutarComponente records as error
        // C7E00001.
        if (filas.size() == 0)
            throw new Exception("EL ENVIO CON LOS PARAMETROS NIT: " + nitso +
                                ", INFORME " + codigoInforme +
                                ", FECHA CORTE: " + fechaCorte +
                                ", PERIODICIDAD:" + codigoPeriodicidad +
                                " NO SE ENCUENTRA EN LA BASE DE DATOS");
        // Only the first returned row is used. With no ORDER BY, which row comes first when
        // several match depends on the database.
        int secuencia = Integer.parseInt(filas.get(0).get(0).toString());
        return secuencia;
    }

    /**
     * Same flow as insertarEnModeloRelacional, except that each row iteration first deletes from
     * the mapped table every row whose SECUENCIA equals the previous accepted sequence. The new
     * rows are then inserted with the current context sequence. Failures propagate to
     * ejecutarComponente.
     */
    private boolean insertarRetransmisionEnModeloRelacional(Connection conn,
                                                            Contexto contexto,
                                                            int secuenciaUltimoEnvio) throws Exception {
        Statement stmt = null;
        totalFilas = ConfiguracionServer.getTotalFilas();
        try {
            String llave = "";
            Collection regRecibi = contexto.getReg4Recibi().keySet();
            Iterator iterRecibi = regRecibi.iterator();
            Tipo4 celda = null;
            String currCelda = null;
            stmt = conn.createStatement();
            while (iterRecibi.hasNext()) {
                llave = (String)iterRecibi.next();
                Mapping currMapping = cargarMapeoFormato(llave, conn);
                MatrizDispersa matriz =
                    (MatrizDispersa)contexto.getReg4Recibi().get(llave);
                ftos.add(Long.parseLong(currMapping.getCodFor()));
                Iterator itFilas = matriz.getRowsKeys();
                while (itFilas.hasNext()) {
                    StringBuffer sqlDelete = new StringBuffer();
                    sqlDelete.append("DELETE FROM " +
                                     currMapping.getEsquema() + "." +
                                     currMapping.getTabla() + " ");
                    // The previous sequence is an int, so only digits are concatenated into the
                    // WHERE clause.
                    sqlDelete.append("WHERE SECUENCIA=" +
                                     secuenciaUltimoEnvio);                   
                    // The DELETE is issued at the start of every row iteration, before the row
                    // number is read, so it also runs for the row that is then skipped.
                    System.out.println(sqlDelete);  
                    // Registrar el delete
                    stmt.executeUpdate(sqlDelete.toString());
                    
                    StringBuffer sqlInsert = new StringBuffer();
                    sqlInsert.append("INSERT INTO " +
                                     currMapping.getEsquema() + "." +
                                     currMapping.getTabla() + " ");
                    HashMap<String, String> paramMap =
                        new HashMap<String, String>();
                    // From here on, each row is built exactly as in insertarEnModeloRelacional.
                    // The row equal to totalFilas is skipped, and the rest are stored under the
                    // current sequence.
                    int fila = (Integer)itFilas.next();
                    if (fila == totalFilas)
                        continue;            
                    int seq = (int)contexto.getSecuencia();
                    String[] splitLlave = llave.split("\\_");
                    String formato = splitLlave[0];
                    String bloque = splitLlave[1];
                    paramMap.put("ID", Long.toString(System.nanoTime()));
                    paramMap.put("SECUENCIA", Integer.toString(seq));
                    paramMap.put("STRCOUNCA", bloque);
                    paramMap.put("STRCODREN", Integer.toString(fila));
                    ArrayList columnas = matriz.getOrderColumnsKeys(fila);
                    for (int indCol = 0; indCol < columnas.size(); indCol++) {
                        int columna = (Integer)columnas.get(indCol);
                        // Cells must be Tipo4, as in the non-retransmission relational path.
                        celda = (Tipo4)matriz.getCell(fila, columna);
                        System.out.println("Query de registro parcial:" +
                                           sqlInsert);
                        String currCol =
                            ((ColMapping)currMapping.getColMap().get(columna)).getTblCol();
                        if (currCol == null)
                            throw new Exception("LA COLUMNA " + columna +
                                                " NO SE ENCUENTRA MAPEADA EN EL FORMULARIO " +
                                                celda.getNum_formato() +
                                                ", BLOQUE " +
                                                celda.getNum_ucaptura());
                        currCelda =
                                "Formulario " + celda.getNum_formato() + ", Bloque " +
                                celda.getNum_ucaptura() + ", Fila " +
                                celda.getNum_renglon() + ", Columna " + celda.getNum_columna();
                        boolean celdaB = false;
                        double sp = 0;
                        int codlis = -1;
                        // Numeric signs are stored unquoted and must parse as a double. Other
                        // signs follow the same 'B', 'P', 'F' and text rules as
                        // insertarEnModeloRelacional.
                        if (celda.getSigno().trim().charAt(0) == '+' ||
                            celda.getSigno().trim().charAt(0) == '-' ||
                            celda.getSigno().trim().charAt(0) == 'T') {
                            String valorNumerico = celda.getValor_rep().trim();
                            // El valor se incluye sin comillas, por lo que debe ser numerico
                            Double.parseDouble(valorNumerico);
                            paramMap.put(currCol,
                                         valorNumerico);
                        } else {                            
                            if (celda.getSigno().trim().charAt(0) == 'B') {
                            } else if (celda.getSigno().trim().charAt(0) ==
                                       'P') {
                                codlis =
                                        recuperarCodigoLista(celda, contexto);                                
                                try {
                                    // The untrimmed value must be a plain integer. Otherwise both
                                    // list columns receive 0.
                                    int valRepDouble =                
                                        Integer.parseInt(celda.getValor_rep());                            
                                    boolean existeLista =                
                                        validarLista(contexto, codlis,                                      valRepDouble);
                                    // A parameter missing from the list stops the retransmission
                                    // with a plain Exception that escapes the
                                    // NumberFormatException catch.
                                    if (!existeLista)                
                                        throw new Exception("EL CODIGO DE PARAMETRO " +                                           valRepDouble +                                           NO_SE_ENCUENTRA_EN_LISTA +                                          codlis);
                                    codlis =                
                                            recuperarCodigoLista(celda, contexto);
                                    paramMap.put("STRCODLIS_" + currCol,                                              Integer.toString(codlis));                            
                                    paramMap.put("STRCODPAR_" + currCol,                                              Integer.toString(valRepDouble));                                                        
                                } catch (NumberFormatException exc) {                            
                                    paramMap.put("STRCODLIS_" + currCol,                                              Integer.toString(0));                            
                                    paramMap.put("STRCODPAR_" + currCol,                                              Integer.toString(0));
                                }                
                            } else if (celda.getSigno().trim().charAt(0) ==
                                       'F') {
                                // Slashes become dashes and single quotes spaces, and the value is
                                // then quoted so it is bound as a String.
                                paramMap.put(currCol,
                                             "'" +
                                             celda.getValor_rep().trim().replaceAll("\\/",
                                                                                "\\-").replaceAll("'",
                                                                                    " ") +
                                             "'");
                            } else                      
                                paramMap.put(currCol,
                                             "'" +
                                             celda.getValor_rep().trim().replaceAll("'",
                                                                                    " ") +
                                             "'");
                        }
                    }
                    // Names and placeholders come from one pass over paramMap, keeping each column
                    // aligned with its value.
                    StringBuffer colsInsert = new StringBuffer();
                    StringBuffer valsInsert = new StringBuffer();
                    ArrayList<Object> valores = new ArrayList<Object>();
                    String comma = "";
                    for (Map.Entry<String, String> pair : paramMap.entrySet()) {
                        colsInsert.append(comma + pair.getKey());
                        valsInsert.append(comma + "?");
                        valores.add(valorParametro(pair.getValue()));
                        comma = ",";
                    }
                    sqlInsert.append("(" + colsInsert + ") VALUES (" + valsInsert +
                                     ")");
                    System.out.println(sqlInsert);
                    // Registrar el Insert
                    try (PreparedStatement pstmtInsert =
                         conn.prepareStatement(sqlInsert.toString())) {
                        // Values are bound from index 1 in the same order the columns were listed.
                        for (int i = 0; i < valores.size(); i++) {
                            pstmtInsert.setObject(i + 1, valores.get(i));
                        }
                        pstmtInsert.executeUpdate();
                    }
                }
            }
            stmt.close();
        } finally {
            if (stmt != null) stmt.close();
        }
        return true;
    }

    /**
     * Convierte un valor del mapa de columnas en el parametro a enlazar:
     * los textos vienen entre comillas simples y los demas son numericos.
     */
    private static Object valorParametro(String valor) {
        // A value wrapped in single quotes is text, and the quotes are removed. For example,
        // "'ABC'" gives "ABC" and "''" gives the empty string. A lone "'" is too short and goes on
        // to the numeric parses.
        if (valor.length() >= 2 && valor.startsWith("'") && valor.endsWith("'")) {
            return valor.substring(1, valor.length() - 1);
        }
        try {
            // Unquoted values become exact decimals. For example, "1234.50" gives BigDecimal
            // 1234.50. Forms BigDecimal rejects but Double.valueOf accepts, such as "NaN" or
            // "Infinity", fall back to Double. Anything else throws NumberFormatException to the
            // caller.
            return new BigDecimal(valor);
        } catch (NumberFormatException exc) {
            return Double.valueOf(valor);
        }
    }

}
