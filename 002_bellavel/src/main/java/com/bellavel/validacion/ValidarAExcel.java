/*
 * Reads an Excel workbook sheet by sheet and writes its content into the shared Contexto. For each
 * form it records a Tipo2, and for each form_block key it fills a Matriz of Tipo4 cells. The
 * typePlain flag chooses the layout. In plain mode each sheet is one block whose columns come from
 * the configured MatrizDispersa, every value is checked against its column definition, and each
 * row is passed to ComponenteValidaFormulasCargadas right after it is read. In the other mode a
 * sheet holds several blocks, each marked by a code cell and a header row of column codes, and
 * values are only normalized. Errors are added to the Contexto, and most structural errors end
 * parsing at once.
 */
package com.bellavel.validacion;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteCargaFormulas;
import com.bellavel.stormserver.componentes.ComponenteValidaFormulasCargadas;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.utils.MatrizExcel;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lector de contenido excel
 *
 */
public class ValidarAExcel {

    /**
     * Row number read from ConfiguracionServer on each parse. Only the multi-block branch uses it,
     * to give that one row its own number and definition row.
     */
    private int totalFilas;
    /**
     * True selects one block per sheet with data starting at row index 1. False selects the
     * multi-block layout with the form code in cell (1,2). The default is true.
     */
    private boolean typePlain = true;

    public boolean isTypePlain() {
		return typePlain;
	}

	public void setTypePlain(boolean typePlain) {
		this.typePlain = typePlain;
	}

	/**
     * Parsea el excel en 2 etapas, la primera es armar el orden de procesamiento Hoja-Tabla-Columnas en un objeto Tipo2
     * La segunda es armar la información que se encuentra en el excel dentro de objetos Matriz, para empezar a procesar
     * @param file Archivo excel con la información
     * @throws Exception Se lanza un exception cuando se presentan errores en el analisis
     */
    public void parser(File file, Contexto contexto) throws Exception {
        totalFilas = ConfiguracionServer.getTotalFilas();
        
        // An existing reg2Recibi is kept and added to. bloquesFormato, on the next line, is
        // replaced on every call, so it lists only the blocks of this workbook.
        if(contexto.getReg2Recibi()==null){
            contexto.setReg2Recibi(new HashMap());
        }
        
        contexto.setBloquesFormato(new HashMap());
        // Turns Date cell values into yyyy-MM-dd text and formats the cutoff date shown in error
        // C4E00008.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        MatrizExcel me;

        try {
            me = new MatrizExcel(file.getAbsolutePath());
            me.setUseTipo4(false);
        } catch (Exception err) {
            // If the workbook cannot be opened, the message goes out as C2I0001 and parsing ends
            // before any sheet is read.
            contexto.agregarError("C2I0001", new Object[]{err.getMessage()});
            return;
        }

        int hojas = me.getWb().getNumberOfSheets();        
        // Form codes already read in multi-block mode. The position of a code gives the earlier
        // sheet number used in the duplicate error.
        ArrayList<Integer> loaded = new ArrayList<Integer>();
        // Cache of parameter lists keyed by list code. A null value means the list has no usable
        // codes, and that null is cached too, so each list is queried at most once per call.
        HashMap<String, HashMap<String,Integer>> list_param = new HashMap();
        ComponenteCargaFormulas cargarFormulas = new ComponenteCargaFormulas();
        ComponenteValidaFormulasCargadas validaFormulas =  new ComponenteValidaFormulasCargadas();
        try{
        // Stage 2 is set before the formulas are loaded. A failure here is only printed, so sheets
        // are still parsed without formulas.
        contexto.setCotifo(2);//carga formulas desde base de datos        
        cargarFormulas.ejecutarComponente(contexto);
      
        }catch(Exception e){
            e.printStackTrace();
        }
        // Sheets are processed in order. Any return inside this loop ends the whole parse, leaves
        // the data of earlier sheets in the context and skips the final setCotifo(3).
        for (int i = 0; i < hojas; i++) {          
            me.setCurrentSheet(i);
            int strcodfor = 0;
            int strcounca = 0;
            int strcouncaCount = 0;
            int indexForm = 1;
            Object codfor = null;
            int codfila;
            if (isTypePlain()) {  //tablas off line
                // With a single sheet and exactly one expected form, the sheet name is ignored and
                // the code of that form is used.
                if (hojas == 1 && contexto.getReg2Enviar().size() == 1) {
                    Collection values = contexto.getReg2Enviar().values();
                    Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) values.toArray()[0];
                    strcodfor = formato.getStrCodFor();
                } else {
                    String tmp = me.getCurrentSheet().getSheetName();
                    try {
                        // The form code is the numeric suffix after the last underscore. For
                        // example, "Balance_120" gives 120, while "Hoja1" or "Balance_x" gives
                        // error C2E00047.
                        int index = tmp.lastIndexOf("_");
                        if (index < 0) {
                            throw new NumberFormatException();
                        }
                        strcodfor = Integer.parseInt(tmp.substring(index + 1));
                    } catch (NumberFormatException nfe) {
                        contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + "(" + tmp + ") no contiene el código de formulario en su nombre"});
                        return ;
                    }
                }
            } else { //tablas data_in               
               
                // The error messages call this cell row 2, column 3, so getCell takes zero-based
                // indices.
                codfor = me.getCell(1, 2);
                if (codfor == null) {
                    contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene el código de formulario : fila 2, columna 3"});
                    return ;
                }
                try {
                    // The value is parsed as a double, so a numeric cell read as "120.0" gives
                    // 120.
                    strcodfor = (int) Double.parseDouble(codfor.toString());
                } catch (NumberFormatException nfe) {
                    contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene el código de formulario (Número): fila 2, columna 3"});
                    return ;
                }
              
            }
            // The form must be one of those expected in reg2Enviar, keyed by the code as text.
            // Otherwise C4E00008, carrying the code, cutoff date and NIT, ends the parse.
            if (!contexto.getReg2Enviar().containsKey(""+strcodfor)) {
                System.out.println("cotiin "+contexto.getCotiIn());
                contexto.agregarError("C4E00008", new Object[]{strcodfor, sdf.format(new java.util.Date(contexto.getFecCort().getTime())), contexto.getNit()});
                return ;
            }
            // Block codes found for this form, stored as strings under the form code.
            ArrayList bloques_fto = new ArrayList();                       
            contexto.getBloquesFormato().put(""+strcodfor, bloques_fto);
            if (isTypePlain()) { //tablas de plano
                strcounca = 0;
                Tipo2 t2 = new Tipo2();
                t2.setMoneda(1);
                t2.setSecuencia(i);
                t2.setTip_reg(2);
                t2.setFto_puc(strcodfor);
                contexto.getReg2Recibi().put(""+strcodfor, t2);
                Matriz matriz = new Matriz();

                Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) ((Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(""+strcodfor));
                // Plain mode uses only the first block listed for the form.
                StrBloque bloque = (StrBloque) formato.getListBloques().get(0);
                strcounca = bloque.getStrcounca();
                bloques_fto.add(""+strcounca);
                // The key joins form and block, for example "120_3". The matrix is registered
                // before it is filled, so the setCell calls below fill this entry.
                contexto.getReg4Recibi().put(strcodfor + "_" + strcounca, matriz);

                // Column definitions for the block. The first row key fixes the column order:
                // sheet column col holds the values of column code columnas.get(col).
                MatrizDispersa aplica = (MatrizDispersa) contexto.getAplicaFormatos().get(strcodfor + "_" + strcounca);
                Integer first = (Integer) aplica.getOrderRowsKeys().get(0);
                ArrayList<Integer> columnas = aplica.getOrderColumnsKeys(first);
                // gets data from currently sheet and enter it to collection and also creates collection of columns
                int indexFila = 0;
                int col;
                Object dato;
                Object objCol;
                // Reads from row index 1 (row 0 is skipped) until a row where every expected
                // column is null. The stored row number codfila is indexFila + 1, so the first
                // data row is numbered 2.
                while (true) {                   
                    indexFila++;
                    ArrayList<Object> data = new ArrayList();
                    int nulos = 0;
                    for (col = 0; col < columnas.size(); col++) {
                        dato = me.getCell(indexFila, col);
                        if (dato == null) {
                            nulos++;
                        }
                        data.add(dato);
                    }
                    if (nulos == columnas.size()) {
                        break;
                    }
                    codfila = indexFila + 1;
                    for (col = 0; col < columnas.size(); col++) {
                        objCol = data.get(col);
                        // In plain mode the definition is always read from row 10 of the
                        // MatrizDispersa, whatever the data row.
                        ValidaCeldaVO def = (ValidaCeldaVO) aplica.getCell(10, (int) columnas.get(col));
                        // Blank or whitespace-only cells skip every check below and can only raise
                        // the required-column error.
                        if (objCol != null && objCol.toString().trim().length() > 0) {  // Excel auto completa celdas con valores nulos que no pertenecen a la hoja, este IF los quita
                            // A sign starting with "E" means the value is neither checked nor
                            // stored.
                            if (!def.getStrSigno().startsWith("E")) { // si el signo no es para ignorar el dato

                                // For date columns ("F") read as Tipo4, text containing "/" is
                                // kept as it is. Text containing "-" aborts the whole parse with a
                                // RuntimeException. Any other value is taken as the cell's Date
                                // and later formatted yyyy-MM-dd.
                                if (objCol instanceof Tipo4 && (def.getStrSigno().startsWith("F"))) {
                                    if (objCol.toString().contains("/")) {
                                        objCol = objCol.toString();
                                    } else if (objCol.toString().contains("-")) {
                                        throw new RuntimeException("fecha con - ");
                                    } else {
                                        // se toma directamente el date de la celda
                                        objCol = me.getDateCell(indexFila, col);
                                    }
                                } else {
                                    objCol = objCol.toString();//solo lo usa como string
                                }

                                // Parameter columns ("P" or "B") keep only the first
                                // space-separated word, so "3 Activo" becomes "3".
                                if (def.getStrSigno().startsWith("P") || (def.getStrSigno().startsWith("B"))) { // busca un texto en la lista parametrizada
                                    objCol = objCol.toString().split(" ")[0];
                                    // creacion de la lista parametrizada
                                    if (!list_param.containsKey(""+def.getCodList())) {
                                        Statement st = null;
                                        try {
                                            st = contexto.getConnection().createStatement();
                                            // The count covers only rows with a non-null code. The
                                            // full list is loaded only when that count is
                                            // positive.
                                            ResultSet rs = st.executeQuery("select count(0) from str_tra_listparam where strcodigo is not null and strcodlis = " + def.getCodList());
                                            HashMap<String, Integer> lista = new HashMap();
                                            // A count query returns exactly one row, so next() is
                                            // called without checking its result.
                                            rs.next();
                                            int total = rs.getInt(1);
                                            rs.close();
                                            if (total > 0) {
                                                rs = st.executeQuery("select * from str_tra_listparam where strcodlis = " + def.getCodList());
                                                int codparam;
                                                String codigo;
                                                boolean isdata = false;
                                                while (rs.next()) {
                                                    codparam = rs.getInt("strcodpar");
                                                    codigo = rs.getString("strcodigo");
                                                    lista.put(codigo, codparam);
                                                    isdata = true;
                                                }
                                                list_param.put(""+def.getCodList(), isdata ? lista : null);
                                            } else {
                                                list_param.put(""+def.getCodList(), null);
                                            }
                                            rs.close();
                                            st.close();
                                        } catch (SQLException sqle) {
                                            sqle.printStackTrace();
                                            // SQL errors are printed and rethrown, which ends the
                                            // parse. The finally block closes the statement in
                                            // both cases.
                                            throw sqle;
                                        } finally {
                                            if (st != null) {
                                                st.close();
                                            }
                                        }
                                    }
                                    // busca el valor en la lista si esta creada, si no lo convierte a entero cuando es posible
                                    HashMap<String, Integer> lista = list_param.get(""+def.getCodList());
                                    // With no list, numeric text is cut to its integer part, so
                                    // "7.0" becomes "7". Non-numeric text stays as it is.
                                    if (lista == null) {
                                        try {
                                            objCol = "" + (int) Double.parseDouble(objCol.toString());
                                        } catch (NumberFormatException nfe) {
                                        }
                                    } else {
                                        // A trailing ".0" is removed so numeric cells match text
                                        // codes, for example "15.0" becomes "15". A code that is
                                        // found is replaced by its parameter id. A missing code
                                        // raises C2E00048, but the value is still stored.
                                        String tmp = objCol.toString();
                                        if (tmp.endsWith(".0")) {
                                            objCol = tmp.substring(0, tmp.length() - 2);
                                        }
                                        Integer tmp2 = lista.get(objCol.toString());
                                        if (tmp2 == null) {
                                            contexto.agregarError("C2E00048", new Object[]{codfila, getColumnaInfo(def, col), formato.getStrNomFor(), bloque.getStrnomunca(), objCol});
                                        } else {
                                            objCol = tmp2.toString();
                                        }
                                    }
                                } else {
                                    // For "+" or "-" signs with maxCar > 0, the value must be an
                                    // integer. A decimal is truncated, so "12.9" becomes "12", and
                                    // "abc" gives a type error. The length is then checked against
                                    // maxCar, counting any minus sign. With maxCar of 0 or less,
                                    // any number that parses as a double is accepted.
                                    if ((def.getStrSigno().startsWith("+")) || (def.getStrSigno().startsWith("-"))) { // valida si es numerico entero , para convertir el dato a entero
                                        if (def.getMaxCar() > 0) {
                                            try {
                                                if (objCol.toString().contains(".")) {
                                                    objCol = "" + Double.valueOf(Double.parseDouble(objCol.toString())).longValue();
                                                } else {
                                                    Long.parseLong(objCol.toString());
                                                }
                                            } catch (NumberFormatException nfe) {
                                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene un valor en la columna :" + getColumnaInfo(def, col) + " que no coincide con el tipo definido, en la fila: " + codfila});
                                            }
                                            if (objCol.toString().length() > def.getMaxCar()) {
                                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene un valor en la columna :" + getColumnaInfo(def, col) + " que excede los " + def.getMaxCar() + " caracteres, en la fila: " + codfila});
                                            }
                                        } else {
                                            try {
                                                Double.parseDouble(objCol.toString());
                                            } catch (NumberFormatException nfe) {
                                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene un valor en la columna :" + getColumnaInfo(def, col) + " que no coincide con el tipo definido, en la fila: " + codfila});                                                
                                            }
                                        }
                                    } else {
                                        // For other signs, Date values are formatted and skip the
                                        // length check. Text longer than maxCar is reported.
                                        if (objCol instanceof Date) {
                                            objCol = sdf.format((Date)objCol);//cambia a un formato estandar
                                        } else {
                                            if (objCol.toString().length() > def.getMaxCar()) {
                                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene un valor en la columna :" + getColumnaInfo(def, col) + " que excede los " + def.getMaxCar() + " caracteres, en la fila: " + codfila});
                                            }
                                        }
                                    }
                                }
                                // The pattern is checked only when strcarper > 0 and the contexto
                                // supplies one. find() accepts a match anywhere in the value
                                // unless the pattern itself is anchored.
                                if (def.getStrcarper() > 0) {
                                    Pattern p = contexto.getValidationFormat(def);
                                    if (p != null) {
                                        Matcher m = p.matcher(objCol.toString());
                                        if (!m.find()) {
                                            contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene un valor en la columna :" + getColumnaInfo(def, col) + " que no cumple con el formato definido, en la fila: " + codfila});
                                        }
                                    }
                                }

                                // The cell is stored even when errors were reported above, so
                                // invalid values also reach the matrix.
                                Tipo4 t4 = new Tipo4();// se formatea el objeto
                                t4.setNum_columna(columnas.get(col));
                                t4.setNum_formato(strcodfor);
                                t4.setNum_ucaptura(strcounca);
                                t4.setNum_renglon(codfila);
                                t4.setSigno(def.getStrSigno());
                                t4.setValor_rep(objCol.toString());
                                matriz.setCell(codfila, columnas.get(col), t4);

                            }
                        } else {
                            // An empty cell is an error only when the column is marked required.
                            if (def.isStrColObl()) {
                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene valor en columna :" + getColumnaInfo(def, col) + " que es requerida, en la fila: " + codfila});
                                    
                            } // else ES OPCIONAL Y ESTA VACIA, PUEDE CONTINUAR
                        }
                    }
                    // HASTA ACA TERMINA CADA FILA
                    try {
                        //validar reglas de todas las columnas de la tabla
                        contexto.setValidateFila(codfila);
                        // After each row, the loaded formulas are run for that row through
                        // validateFila. Exceptions are printed and reading goes on with the next
                        // row.
                        contexto.setCotifo(2);
                        validaFormulas.ejecutarComponente(contexto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            
            } else {                                
                
               
                // In multi-block mode the first block code is expected at row index 7, column 0.
                int strcouncaIndex = 7;
                strcounca=0;
                strcouncaCount=0;
                indexForm=1;
                // A form code may appear on only one sheet. A repeat reports the earlier sheet and
                // ends the parse.
                if (loaded.contains(strcodfor)) {
                    contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene el código de formulario: " + strcodfor + " que fue cargado en la hoja " + (loaded.indexOf(strcodfor) + 1)});
                    return ;
                }
                loaded.add(strcodfor);
                while (true) {                   
                    final Object counca = me.getCell(strcouncaIndex, 0);// codigo del codbloque
                    // A missing first block is an error. A missing later block only ends the block
                    // list of this sheet.
                    if (counca == null && strcouncaCount == 0) {
                        contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene el código de bloque Formulario: " + strcodfor});
                        return ;
                    } else if (counca == null) {                       
                        break;
                    }
                        
                                    
                    // Brackets are removed and the value is parsed as a number, so "[3]" and "3.0"
                    // both give block 3.
                    final String scounca = counca.toString().replace("[", "").replace("]", "");                                
                        try {
                            strcounca = (int) Double.parseDouble(scounca);
                        } catch (NumberFormatException nfe) {
                            contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene el código de bloque correcto (Número): fila " + (strcouncaIndex + 1) + ", columna 1"});
                            return ;
                        }

                        bloques_fto.add(""+strcounca);                

                        strcouncaCount++;
                        Tipo2 t2 = new Tipo2();
                        t2.setMoneda(1);
                        t2.setSecuencia(i);
                        t2.setTip_reg(2);
                        t2.setFto_puc(strcodfor);
                        // The Tipo2 of the form is rewritten for every block with the same values.
                        contexto.getReg2Recibi().put(""+strcodfor, t2);
                        Matriz matriz = new Matriz();
                        contexto.getReg4Recibi().put(strcodfor + "_" + strcounca, matriz);

                        ArrayList<Integer> columnas = new ArrayList();
                        // Column codes are read from the row after the block code, starting at
                        // column index 2, up to the first empty cell. colIndex has already been
                        // increased when the error is built, so index 2 is reported as column 3.
                        int colIndex = 2;
                        Object colid;

                        while (me.getCell(strcouncaIndex + 1, colIndex) != null) {
                            colid = me.getCell(strcouncaIndex + 1, colIndex++);
                            int codCol;
                            if (colid == null) {
                                break;
                            }
                            try {
                                codCol = (int) Double.parseDouble(colid.toString());
                            } catch (NumberFormatException nfe) {
                                contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " no contiene el código de columna correcto (Número): fila " + (strcouncaIndex + 1) + ", columna " + colIndex});
                                return ;
                            }
                            columnas.add(codCol);
                        }
                        
                        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) ((Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(""+strcodfor));
                        // The block must be enabled for this form in the expected data.
                        StrBloque bloque = (StrBloque) formato.getStrBloque(""+strcounca);
                        if (bloque == null) {
                            contexto.agregarError("C2E00047", new Object[]{"La hoja " + (i + 1) + " contiene el código de bloque que no esta habilitado en el envio : " + strcounca + " fila " + (strcouncaIndex + 1) + ", columna 1"});
                            return ;
                        }

                        MatrizDispersa aplica = (MatrizDispersa) contexto.getAplicaFormatos().get(strcodfor + "_" + strcounca);
                        // gets data from currently sheet and enter it to collection and also creates collection of columns
                        boolean fvariable = formato.isStrTipFor(strcounca);                        
                        // The block code sits at row r and the column codes at r+1, so data starts
                        // at r+3.
                        int indexFila = strcouncaIndex + 3;
                        Object objFila;
                        Object objCol;
                        indexForm = 1;
                        // Rows are read until column 0 is empty. A row code of -1 skips the row
                        // but still advances indexForm. A non-numeric row code throws
                        // NumberFormatException out of parser.
                        while (me.getCell(indexFila, 0) != null) {                            
                            objFila = me.getCell(indexFila, 0);
                            if (Double.parseDouble(objFila.toString()) == -1) {
                                indexFila++;
                                indexForm++;
                                continue;
                            }
                            int getfila = (int) Double.parseDouble(objFila.toString());                            
                            for (int col = 0; col < columnas.size(); col++) {

                                objCol = me.getCell(indexFila, 2 + col);
                                // In this mode empty cells are skipped without any required-column
                                // check.
                                if (!(objCol != null && objCol.toString().trim().length() > 0)) {
                                    continue;
                                }
                                // Example with totalFilas 999: in a variable block a row code of
                                // 999 keeps 999 and uses definition row 999. Other rows use their
                                // position and definition row 10. Fixed blocks use the row code
                                // both as the row number and as the definition row.
                                codfila = (fvariable) ? (getfila == totalFilas?getfila:indexForm) : getfila;
                                ValidaCeldaVO def = (ValidaCeldaVO) aplica.getCell((fvariable) ? ((codfila == totalFilas)?codfila:10) : codfila, columnas.get(col));
                                // No type, length, list or pattern checks run in this mode. Values
                                // are only normalized before they are stored.
                                if (!def.getStrSigno().startsWith("E")) {

                                    if (objCol instanceof Tipo4 && (def.getStrSigno().startsWith("F"))) {
                                        if (objCol.toString().contains("/")) {
                                            objCol = objCol.toString();
                                        } else if (objCol.toString().contains("-")) {
                                            throw new RuntimeException("fecha con - ");
                                        } else {
                                            // se toma directamente el date de la celda
                                            objCol = me.getDateCell(indexFila, 2 + col);
                                        }
                                    } else {
                                        objCol = objCol.toString();//solo lo usa como string
                                    }

                                    // Parameter values are cut to their first word and, when
                                    // numeric, to their integer part, so "4.0 Caja" becomes "4".
                                    if (def.getStrSigno().startsWith("P") || ((def.getStrSigno().startsWith("B")))) { // busca un texto en la lista parametrizada
                                        objCol = objCol.toString().split(" ")[0];
                                        try {
                                            objCol = "" + (int) Double.parseDouble(objCol.toString());
                                        } catch (NumberFormatException nfe) {
                                        }
                                    }
                                    if (objCol instanceof Date) {
                                        objCol = sdf.format((Date) objCol);//cambia a un formato estandar
                                    } 
                                    if(def.getStrSigno().startsWith("F")){
                                    }

                                    Tipo4 t4 = new Tipo4();
                                    t4.setNum_columna((int) columnas.get(col));
                                    t4.setNum_formato(strcodfor);
                                    t4.setNum_ucaptura(strcounca);
                                    t4.setNum_renglon((int) codfila);
                                    t4.setSigno(def.getStrSigno());
                                    t4.setValor_rep(objCol.toString());
                                    matriz.setCell(codfila, (int) columnas.get(col), t4);
                                }
                            } //for columns
                            indexFila++;
                            indexForm++;
                        } //for rows

                        // indexFila is the empty row that ended the data, so the next block code
                        // is expected one row further down. This leaves one blank row between
                        // blocks.
                        strcouncaIndex = indexFila + 1;                      
                        
                    } // for tables
            }
        } // end for
        // These resets are reached only when every sheet finished without an early return, so
        // stage 3 marks a complete parse.
        contexto.setValidateFila(0);
        contexto.setCotifo(3);

    }


   
    /**
     * Converts a zero-based column index to letters: 0 gives "A", 25 gives "Z", 26 gives "AA" and
     * 27 gives "AB". The two-letter form covers indices 0 to 701.
     */
    public static String convertToLetter(int cellNum) {
        int decena = cellNum / 26;
        int unidad = cellNum % 26;
        char alphabet[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        StringBuffer result = new StringBuffer();
        if (decena > 0) {
            result.append(alphabet[decena - 1]);
        }
        result.append(alphabet[unidad]);
        return result.toString();
    }

    /**
     * Builds the column label used in error messages. For column 0 it gives "#1 Letra" followed by
     * the definition text and then "(A)".
     */
    private String getColumnaInfo(ValidaCeldaVO def, int column) {
        return "#" + (column + 1) + " Letra" + def.getText() + " (" + convertToLetter(column) + ")";
    }

    public static void main(String[] args) throws Exception {       
    }
    

    
}
