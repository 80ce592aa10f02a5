/*
 * Validates one loaded report against the format catalogue and the per-cell rules, in stages. It
 * checks the declared formats and their currency, then every reported cell, then rows and
 * mandatory formats that were expected but not reported. Data comes from the Contexto maps:
 * reg2Recibi holds reported format headers keyed by format code, reg2Enviar holds catalogue
 * formats by code, and reg4Recibi and aplicaFormatos hold reported cell matrices and ValidaCeldaVO
 * rule matrices under the composite format/consolidation key. Findings are recorded through
 * contexto.agregarError as an error code plus arguments rather than thrown. The totalFilas field
 * is reloaded at the start of each run and marks the totals row in both matrices.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidarTipos;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Valida Formatos, Celdas y permisos con la informacion cargada en el archivo y
 * en BD
 *
 * <pre>
 * Llave de los formatos aplicables: Codigo Formato + "_" + Codigo Consolidacion
 * </pre>
 */
public class ComponenteValidarFCP implements Componente,Cloneable {

    /**
     * Total de filas configurado en el servidor
     */
    private int totalFilas;

    /**
     *
     * @param contexto : Objetos usados en el componente
     * @throws java.lang.Exception : Cualquier excepcion no controlada
     */
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        //formatos cuya unica fila reportada esta vacia
        Map<String, Boolean> fbVacios = new HashMap<>();
        try {
            // The configured row number identifies the totals row. It is compared against reported
            // row keys below to tell detail rows from the totals row.
            totalFilas = ConfiguracionServer.getTotalFilas();
            HashMap reg4Recibi = contexto.getReg4Recibi();
            HashMap reg2Recibi = contexto.getReg2Recibi();
            HashMap reg2Enviar = contexto.getReg2Enviar();
            HashMap aplicaFormatos = contexto.getAplicaFormatos();
            ValidaCeldaVO vc;

            //key -> strcodfor + "_" + strcounca
            Iterator iterReg2Recibi = reg2Recibi.keySet().iterator();
            Iterator iter_aplica_reportada = aplicaFormatos.keySet().iterator();
            // Seeded with every applicable key whose format code (the part before "_") has a reg2
            // header. The REG4 loop removes keys that have cell data, so leftovers reach the final
            // block. Example: applicable "12_1" and "12_2", format 12 reported, cells only for
            // "12_1", so "12_2" stays.
            ArrayList aplica_faltantes = new ArrayList();

            while (iter_aplica_reportada.hasNext()) {
                Object key = iter_aplica_reportada.next();
                if (contexto.getReg2Recibi().get(key.toString().split("_")[0]) != null) {
                    aplica_faltantes.add(key);
                }
            }

            /**
             * **********************************************************
             * REG2 ***
             *************************************************************
             */
            while (iterReg2Recibi.hasNext()) {
                // A nonzero filter limits every stage to the one format whose code, as text,
                // equals the filter; 0 means all formats.
                String keyReg2 = (String) iterReg2Recibi.next();

                //si en el FCP se especifico el id de un formato
                if (contexto.getFilterFormato() != 0 && !(contexto.getFilterFormato() + "").equals(keyReg2)) {
                    continue;
                }
                //si el formato reportado no existe en el estandar
                if (!reg2Enviar.containsKey(keyReg2)) {
                    // A reported format that the catalogue lacks gets C4E00008, and its currency
                    // check is skipped.
                    System.out.println("[REG2_ENVIAR] Llave no encontrada " + keyReg2);
                    contexto.agregarError("C4E00008", new Object[]{keyReg2, contexto.getFecCort(), contexto.getNit()});
                    continue;
                }

                // The header's currency must be found in the context's currency codes; otherwise
                // C4E00009 is recorded for that format.
                Tipo2 t2 = (Tipo2) reg2Recibi.get(keyReg2);
                //Si la moneda reportada no es codigo de moneda
                if (!contexto.getStrcodmon().contains(t2.getMoneda() + "")) {
                    //error en moneda
                    contexto.agregarError("C4E00009", new Object[]{keyReg2, contexto.getFecCort(), contexto.getNit()});
                }
            }
            /**
             * **END REG2*******************************************************************************************************
             */
            if (contexto.getErrors() > 0) {
                // getErrors() counts everything the contexto holds, so any error recorded up to
                // here stops the run before the cell stage. This is the only path that returns -1.
                return -1;
            }
            /**
             * **TEMP******************************************************************************************************
             */
            Iterator inf = reg2Enviar.keySet().iterator();
            while (inf.hasNext()) {
                //llave formato
                String lfrm = inf.next().toString();
                if (contexto.getFilterFormato() != 0 && !(contexto.getFilterFormato() + "").equals(lfrm)) {
                    continue;
                }
            }
            /**
             * **END TEMP******************************************************************************************************
             */
            /**
             * **************************************************************************************************************
             * REG 4 *
             ***************************************************************************************************************
             */
            Iterator iter_reportada = aplicaFormatos.keySet().iterator();
            while (iter_reportada.hasNext()) {
                String key = (String) iter_reportada.next();
                // The key must contain "_"; without it tmpSep[1] throws, and the catch below
                // records C4E00001 and ends the remaining validation.
                String[] tmpSep = key.split("_");
                String strcodfor = tmpSep[0];
                String strcounca = tmpSep[1];

                //Si en el FCP se especifico el id del formato
                if (contexto.getFilterFormato() !=0 && !(contexto.getFilterFormato() + "").equals(strcodfor)) {
                    continue;
                }

                //esta obteniendo la informacion reportada por key
                MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
                MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);

                // Removing the key marks the format as reported with cell data. Keys without cell
                // data or skipped by the format filter above stay in aplica_faltantes for the final block.
                if (matriz != null) {
                    aplica_faltantes.remove(key);
                }

                if (aplica == null) {
                    // Substitutes a fresh Matriz so the rule lookups below have an object to call
                    // when the key has no rule matrix.
                    aplica = (MatrizDispersa) (Object) new Matriz();//por si existe formato pero no esta asociado a ningun consolidado
                }

                //obtengo el formato actual
                Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar.get(strcodfor);
                //si es nulo crea un array vacio
                ArrayList filas = matriz != null ? matriz.getOrderRowsKeys() : new ArrayList();
                // Starts as the applicable rows. The row loop removes each reported non-global
                // row, so what is left are rows that had rules but were not reported.
                ArrayList filasPendientes = aplica.getOrderRowsKeys();
                Integer columna;
                Object dato;
                // Per-column running sums of the "+" and "-" cells of this key, keyed by column
                // index.
                HashMap sumatoriaColumnas = new HashMap();
                // Counts mandatory editable rule cells met during the row scan. It gates the
                // pending-rows check and the mandatory-format search at the end.
                int col_obligatorias = 0;
                // fbVacios is only written with the current key, so this starts false. Only the
                // single-empty-row check below can turn it on.
                boolean vacios = fbVacios.containsKey(key);

                //Si solo se reporto una fila (sin contar la de totales) revisa si esta vacia
                if (!vacios && (formato.getStrObliga() == 0 || formato.isJerarquico()) && (filas.size() == 1 && ((Integer) filas.get(0)).intValue() != totalFilas || filas.size() == 2 && ((Integer) filas.get(1)).intValue() == totalFilas)) {

                    // Reached when the format is optional or hierarchical and exactly one detail
                    // row was reported, alone or followed by the totals row. Example with totals
                    // row 999: rows [5] or [5, 999] are checked, [999] or [5, 6] are not. An empty
                    // row list fails both size tests, so matriz is never null here.
                    Integer fila = (Integer) filas.get(0);
                    Iterator cols = matriz.getColums((Integer) filas.get(0));

                    int totalCols = 0;
                    while (cols.hasNext()) {
                        columna = (Integer) cols.next();
                        dato = matriz.getCell(fila, columna);

                        // A cell counts as filled unless it is null, an empty String, or a Tipo4
                        // whose reported value is empty.
                        if (dato != null && !(dato instanceof String && ((String) dato).length() == 0) && !(dato instanceof Tipo4 && ((Tipo4) dato).getValor_rep().length() == 0)) {
                            totalCols++;
                        }
                    }

                    if (totalCols == 0) {
                        fbVacios.put(key, true);
                        // Only optional formats are then skipped as empty. A mandatory
                        // hierarchical format with an empty row still goes through cell validation
                        // and reports its missing mandatory cells.
                        vacios = (formato.getStrObliga() == 0);
                    }

                }

                if(formato.getStrCodFor()==426){
                }
                if(formato.getStrCodFor()==426){
                }

                /**
                 * **************************************************************************************************************
                 * iteraciones izquierda a derecha
                 ***************************************************************************************************************
                 */
                for (int fi = 0; !vacios && fi < filas.size(); fi++) {

                    Map aplicaCeldas;
                    // The !vacios test in the loop condition skips every row of an optional format
                    // whose only row was empty.
                    int i = (Integer) filas.get(fi);
                    /**
                     * **************************************************************************************************************
                     * FILAS GLOBALES ***
                     ***************************************************************************************************************
                     */
                    if (formato.isStrTipFor(Integer.parseInt(strcounca)) && i != totalFilas) {
                        // For a global type under this consolidation, every detail row is checked
                        // against the rules of row 10. These rows are not removed from
                        // filasPendientes, but the pending check below excludes global formats.
                        aplicaCeldas = aplica.getColumsMap(10);
                    //todas las reglas aplican para todas las filas.
                    } else {
                        aplicaCeldas = aplica.getColumsMap(i);
                        // Passing an Integer selects remove(Object), which drops the row key; an
                        // int would remove by position instead.
                        filasPendientes.remove(new Integer(i));//elimina la fila
                    }
                    /**
                     * **************************************************************************************************************
                     * END FILAS GLOBALES ***
                     ***************************************************************************************************************
                     */

                    if (aplicaCeldas == null) {
                        // A reported row with no rules gets C4E00002, and the rest of the row is
                        // skipped, including the unreported-column check.
                        contexto.agregarError("C4E00002", new Object[]{new Integer(i), strcodfor});
                        continue;
                    }

                    Iterator itCeldas = aplicaCeldas.keySet().iterator();
                    StrBloque sbloque = null;
                    ArrayList<StrBloque> lb = formato.getListBloques();
                    // The loop does not break, so when several blocks share the consolidation
                    // code, the last one wins. Its code and name are appended to messages.
                    for (StrBloque b : lb) {
                        if (strcounca.equals(b.getStrcounca() + "")) {
                            sbloque = b;
                        }
                    }
                    //iteraciones de la fila
                    while (itCeldas.hasNext()) {
                        //obtengo la celda para evaluar

                        columna = (Integer) itCeldas.next();//indice de columna
                        // A cell missing from the report reads as null. Reported cells are
                        // expected to be Tipo4 instances.
                        vc = (ValidaCeldaVO) aplicaCeldas.get(columna);
                        //en caso de no existir celda la matriz devuelve nulo
                        //para ventas de tiempo usaremos o ValidaCeldaVO o Tipo4
                        Tipo4 t4 = (Tipo4) (matriz == null ? null : matriz.getCell(i, columna.intValue()));
                        // Counted before the emptiness check, so a mandatory editable cell counts
                        // whether or not it was reported.
                        if (vc.isStrColObl() && vc.isEditable()) {
                            //logica fracaso.. por si esta vacio pero no era obligatorio.
                            ++col_obligatorias;
                        }
                        //validaciones para vacios
                        if (vc.isStrColObl() && vc.isEditable() && t4 == null && !vc.getStrSigno().startsWith("E") && !vc.getStrSigno().equals("T") && !vc.getStrSigno().equals("")) {
                            // A mandatory editable cell is missing here, and its sign is not "T",
                            // not empty and not one starting with "E". Hierarchical formats with a
                            // matching block add the account suffix to C4E00003.
                            if (formato.isJerarquico() && sbloque != null) {
                                contexto.agregarError("C4E00003", new Object[]{new Integer(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()}, " CUENTA( " + sbloque.getStrCodigo() + " " + sbloque.getStrnomunca() + " )");
                            } else {
                                contexto.agregarError("C4E00003", new Object[]{new Integer(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()});
                            }
                            continue;
                        }
                        //si es nulo no se valida y pasa a la siguiente celda.
                        if (t4 == null) {
                            // Absent cells that are not required have nothing to validate.
                            continue;
                        }
                        /**
                         * *********************************************************************************************************
                         * VALIDACIONES ***
                         **********************************************************************************************************
                         */
                        //retorna 0-validacion ok, otro-numero de error
                        int validacion = ValidarTipos.validate(vc, t4.getValor_rep(), contexto);
                        // The block suffix is attached only when a block was found and it carries
                        // a code; otherwise extra stays null.
                        String extra = sbloque != null && sbloque.getStrCodigo() != null ? (" CUENTA (" + sbloque.getStrCodigo() + " " + sbloque.getStrnomunca() + ")") : null;
                        //si la validacion es diferente de cero
                        if (validacion > 0) {
                            Integer filaActual = new Integer(i);
                            // validate returns 0 when the value passes. Code 1 reports the rule
                            // name, 3 the character count, and 4 and 5 the positive-number rule
                            // with the value formatted by parseNum.
                            if (validacion == 1) {
                                contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()}, extra);
                                continue;
                            }
                            if (validacion == 3) {
                                contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO DE CARACTERES", t4.getValor_rep()}, extra);
                                continue;
                            }
                            if (validacion == 4) {
                                contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep())}, extra);
                                continue;
                            }
                            if (validacion == 5) {
                                contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep())}, extra);
                                continue;
                            }
                            // Any other nonzero code reports C4E00013 with the cell's expression.
                            // Like every failure branch it continues, so a rejected value is never
                            // totalled.
                            contexto.agregarError("C4E00013", new Object[]{strcodfor, strcounca, filaActual, columna, " " + contexto.getCellExp(vc), t4.getValor_rep()}, extra);
                            continue;
                        }
                        /**
                         * *************************************************************************************************************
                         * si el operador en el metadata es equivalente .. se establece
                         **************************************************************************************************************
                         */
                        if (!vc.getStrSigno().equals(t4.getSigno())) {
                            // The reported cell object takes the metadata sign, so any later use
                            // of this Tipo4 sees the rule's sign and not the reported one.
                            t4.setSigno(vc.getStrSigno());
                        }
                        /**
                         * ********************************************************************************************************
                         * VALIDAR CARACTERES MAX
                         **********************************************************************************************************
                         */
                        if (vc.getStrSigno() != null && vc.getStrSigno().length() > 0) {
                            // Only "A" and "C" cells are limited by the context's maximum length.
                            // A longer value gets C4E00011 and is not totalled.
                            int maxCar = contexto.getMaxCar();
                            if ((vc.getStrSigno().equals("A") || vc.getStrSigno().equals("C")) && t4.getValor_rep().length() > maxCar) {
                                contexto.agregarError("C4E00011", new Object[]{new Integer(i), columna, strcounca, strcodfor, maxCar + ""});
                                continue;
                            }
                        }
                        /**
                         * ********************************************************************************************************
                         * TOTALIZAR COLUMNAS
                         **********************************************************************************************************
                         */

                        if (vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-")) {
                            // A lone "-" is rejected for summed columns, and this message carries
                            // no block suffix.
                            if (t4.getValor_rep().equals("-")) {
                                contexto.agregarError("C4E00004", new Object[]{new Integer(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()});
                                continue;
                            }

                            // Both "+" and "-" cells add their parsed value to the column sum.
                            // Example: "10" then "2.5" in column 3 gives 12.5. A value that still
                            // fails to parse throws and ends the run through the catch.
                            double vr = Double.parseDouble(t4.getValor_rep());
                            Double va = (Double) sumatoriaColumnas.get(columna);
                            if (va == null) {
                                va = new Double(vr);
                            } else {
                                va = new Double(vr + va.doubleValue());
                            }
                            sumatoriaColumnas.put(columna, va);

                        } else if (vc.getStrSigno().equals("T")) {
                            //valida que no sea un -
                            if (t4.getValor_rep().equals("-")) {
                                // A lone "-" in a totals cell is rejected the same way as in
                                // summed columns.
                                contexto.agregarError("C4E00004", new Object[]{new Integer(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()});
                                continue;
                            }
                            Double va = (Double) sumatoriaColumnas.get(columna);
                            if (va == null) {
                                va = new Double(0d);
                            }
                            double vr = Double.parseDouble(t4.getValor_rep());
                            double diff = (va.doubleValue() - vr);
                            if (diff < 0) {
                                diff *= -1;
                            }
                        }
                    }
                    // Each reported column of this row that has no rule gets C4E00006. When
                    // nothing was reported for the key, there is nothing to check.
                    Iterator columnasReportadas = matriz != null ? matriz.getColums(i) : null;
                    Integer tmpCol;
                    while (columnasReportadas != null && columnasReportadas.hasNext()) {
                        tmpCol = (Integer) columnasReportadas.next();
                        if (aplicaCeldas.get(tmpCol) == null) {
                            contexto.agregarError("C4E00006", new Object[]{new Integer(i), tmpCol, strcounca, strcodfor});
                        }
                    }
                }

                //finaliza fila
                /**
                 * ************************************************************************************************************
                 * VALIDACIONES FINALES +EXIGIDAS EN LA ESPECIFICACION
                 ****************************************************************************************************************
                 */

                if (col_obligatorias > 0  && !formato.isStrTipFor(Integer.parseInt(strcounca)) && filasPendientes.size() > 0) {

                    // Runs when a mandatory cell was seen, the format is not global, and rules
                    // remain for unreported rows. Example: rule rows [1, 2, 3] with reported rows
                    // [1, 3] leave row 2, and each of its cells is examined.
                    for (int m = 0; m < filasPendientes.size(); m++) {
                        Integer rowKey = (Integer) filasPendientes.get(m);
                        Iterator columnasAplica = aplica.getColums(rowKey);
                        while (columnasAplica.hasNext()) {
                            Integer cellKey = (Integer) columnasAplica.next();
                            vc = (ValidaCeldaVO) aplica.getCell(rowKey, cellKey);
                            //si no hay asignada una validacion a este campo en aplica deberá por la misma razon tener permisos.
                            if (vc.getStrSigno() != null && !vc.getStrSigno().startsWith("E")) {
                                // Every pending cell whose sign is set and does not start with "E"
                                // gets C4E00007, one error per cell.
                                contexto.agregarError("C4E00007", new Object[]{rowKey, cellKey, strcounca, strcodfor});
                            }
                        }
                    }
                    //hasta el final--> filas reportadas vs aplica solo si hay al menos una celda con informacion is sobre el formato su codigo y nombre
                }else if(formato.getStrObliga()==1 && filas.size()==0 ){ //formato exigido
                    // Mandatory format with no reported rows. col_obligatorias is still 0 here,
                    // and the loops stop at the first applicable row that holds a mandatory cell.
                    filasPendientes = aplica.getOrderRowsKeys();
                    //busca si alguna fila aplicable tiene una columna obligatoria
                    for (int ia = 0; ia < filasPendientes.size() && col_obligatorias <= 0; ia++) {
                        Integer rowKey = (Integer) filasPendientes.get(ia);
                        Iterator columnasAplica = aplica.getColums(rowKey);
                        while (columnasAplica.hasNext()) {
                            Integer cellKey = (Integer) columnasAplica.next();
                            vc = (ValidaCeldaVO) aplica.getCell(rowKey, cellKey);
                            if (vc.isStrColObl()) {
                                col_obligatorias++;
                                break;
                            }
                        }
                    }
                    // C4E00012 is recorded once for the format and consolidation pair, only when
                    // some applicable cell is mandatory.
                    if(col_obligatorias>0 && formato.getStrObliga()==1){
                        //Si el formato es obligatorio y no se reportó el codigo de consolidación
                        contexto.agregarError("C4E00012", new Object[]{"(" + strcodfor + ") " + formato.getStrNomFor(), strcounca});
                    }


                }

                //finaliza columna.
            }
            /**
             * ****************************************************************************************************
             * AL FINAL CASO ESPECIAL - FORMATO ANIDADO EN 0
             *****************************************************************************************************
             */
            if (aplica_faltantes.size() > 0) {
                // Leftovers are keys with a reg2 header but no cell matrix. Keys skipped by the
                // filter also stay in the list, so the filter is applied again here.
                for (int i = 0; i < aplica_faltantes.size(); i++) {
                    String key = (String) aplica_faltantes.get(i);
                    String[] tmpSplit = key.split("_");
                    String strcounca = tmpSplit[1];
                    String strcodfor = tmpSplit[0];
                    if(contexto.getFilterFormato() != 0 && !(contexto.getFilterFormato() + "").equals(strcodfor)){
                        continue;
                    }
                    MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);
                    ArrayList filasAplica = aplica.getOrderRowsKeys();
                    for (int m = 0; m < filasAplica.size(); m++) {
                        Integer rowKey = (Integer) filasAplica.get(m);
                        Iterator columnasAplica = aplica.getColums(rowKey);
                        while (columnasAplica.hasNext()) {
                            Integer cellKey = (Integer) columnasAplica.next();
                            vc = (ValidaCeldaVO) aplica.getCell(rowKey, cellKey);
                            //si no es null y debio de haber reportanto al menos una celda
                            //o no hay asignada una validacion a este campo en aplica deberá por la misma razon tener permisos.
                            if (vc.getStrSigno() != null && vc.isStrColObl() && vc.isEditable()) {
                                contexto.agregarError("C4E00010", new Object[]{strcodfor, strcounca, rowKey, cellKey});
                                // Pushing m past the end ends the row loop as well as the column
                                // loop, so each leftover key gets at most one C4E00010, for its
                                // first mandatory editable cell.
                                m = filasAplica.size() + 1; //termina el ciclo para este formato
                                break;
                            }
                        }
                    }
                }
            }
            /**
             * ****************************************************************************************************
             * FIN AL FINAL CASOS ESPECIALES
             *****************************************************************************************************
             */

        } catch (Exception e) {
            // Any exception ends validation at the point reached. The exception text is recorded
            // as C4E00001 and the exception is passed to the contexto.
            contexto.agregarError("C4E00001", new String[]{"" + e});
            contexto.exception(e);
        }
        // Errors from the cell stage or from an exception do not change this result; they are held
        // only in the contexto.
        return 0;
    }

    @Override
    public String getNombreComponente() {
        // Fixed display name of this validation step.
        return "Componente 4: Validar FormatosCeldasPermisos ";
    }

    @Override
    public String getDescripcionComponente() {
        // Fixed description text of this validation step.
        return "Este componente valida Formatos, Celdas y permisos\n"
                + "con la informacion cargada en el archivo y la información cargada en BD";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies both fields; they are primitives, so the copy does not share them
        // with the original.
        return super.clone();
    }

    private boolean soloCeldas = false;

    /**
     * Este componente se encarga de validar los formatos
     */
    public ComponenteValidarFCP() {
    }

    /**
     *
     * @param soloCeldas valor inicial de la bandera soloCeldas
     */
    public ComponenteValidarFCP(boolean soloCeldas) {
        this.soloCeldas = soloCeldas;
    }

    public boolean isSoloCeldas() {
        return soloCeldas;
    }

    public void setSoloCeldas(boolean soloCeldas) {
        this.soloCeldas = soloCeldas;
    }

    /**
     * Formatea el valor como numero si es posible; si no, lo devuelve sin cambios
     */
    private String parseNum(String valor_rep) {
        // Formats with grouping and two decimals using the default locale's symbols. Example:
        // "1234.5" becomes "1,234.50" where the locale uses commas for grouping and a dot for
        // decimals.
        NumberFormat nb = new DecimalFormat("#,###,###,##0.00");
        try {
            return nb.format(Double.parseDouble(valor_rep));
        } catch (NumberFormatException e) {
            // Text that does not parse as a double is shown in the message exactly as reported.
            return valor_rep;
        }
    }
}
