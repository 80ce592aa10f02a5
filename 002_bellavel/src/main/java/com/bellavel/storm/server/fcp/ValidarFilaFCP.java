package com.bellavel.storm.server.fcp;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.server.hilos.ThreadAction;
import com.bellavel.storm.server.hilos.ThreadController;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidarTipos;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Clase responsable de realizar las validaciones de filas para FCP
 */
public class ValidarFilaFCP {
    /**
     * Codigo de error para valores de celda que no cumplen la regla de validacion.
     */
    private static final String C4E00004 = "C4E00004";
    /**
     * Listado de filas a procesar para este bloque
     */
    private ArrayList filas;
    /**
     * Codigo de la unidad de captura actual
     */
    private String strcounca;
    /**
     * Informacion relacionada al formato que esta siendo procesado.
     */
    private Str_Grl_Formatos_VO formato;
    /**
     * Informacion pertinente a las celdas que seran procesadas y su forma de
     * validacion.
     */
    private MatrizDispersa aplica;
    /**
     * Listado de filas que no fueron marcadas como validas y/o que presentaron
     * errores.
     */
    private ArrayList filasPendientes;
    /**
     * Informacion recibida en la matriz del reporte.
     */
    private MatrizDispersa matriz;
    /**
     * Conteo de celdas obligatorias.
     */
    private int col_obligatorias;
    /**
     * Contexto con informacion relacionada a la sesion del usuario y utileria
     * para errores.
     */
    private Contexto contexto;
    /**
     * Codigo del formato a procesar.
     */
    private String strcodfor;
    /**
     * Para cada celda suma el valor, por columna.
     */
    private HashMap sumatoriaColumnas;

    /**
     * Total de filas configurado
     */
    private int totalFilas;

    /**
     * Constructor de esta clase
     * @param fila filas a procesar
     * @param strcounc codigo de la unidad de captura
     * @param format formato a procesar
     * @param aplic informacion de las celdas que seran procesadas
     * @param filasPendiente filas sin marcar como validas o errores
     * @param matri celdas recibidas en la informacion a validar
     * @param colObligatoria conteo de celdas obligatorias
     * @param context contexto de la sesion
     * @param strcodfo codigo del formato
     * @param sumatoriaColumna sumatoria de valores por columna
     */
    public ValidarFilaFCP(ArrayList fila, String strcounc, Str_Grl_Formatos_VO format, MatrizDispersa aplic,
            ArrayList filasPendiente, MatrizDispersa matri, int colObligatoria, Contexto context, String strcodfo,
            HashMap sumatoriaColumna) {
        // The lists and maps are kept by reference, so removals from filasPendientes and sums in
        // sumatoriaColumnas are seen by the caller; col_obligatorias is an int copy, so its
        // increments stay in this instance.
        this.filas = fila;
        this.strcounca = strcounc;
        this.formato = format;
        this.aplica = aplic;
        this.filasPendientes = filasPendiente;
        this.matriz = matri;
        this.col_obligatorias = colObligatoria;
        this.contexto = context;
        this.strcodfor = strcodfo;
        this.sumatoriaColumnas = sumatoriaColumna;
    }

    /**
     * Realiza la validacion de filas para el modulo FCP
     * @throws InterruptedException
     */
    public void ejecutar() throws InterruptedException {

        // Read before the sections run; the row whose number equals this value is treated apart in
        // the check below.
        totalFilas = ConfiguracionServer.getTotalFilas();

        int maxHilos = ConfiguracionServer.getMaximoHilos();
        int maxFilas = ConfiguracionServer.getMaximoFilas();

        // Every call to processSection works on the same fields of this object: filasPendientes,
        // sumatoriaColumnas and col_obligatorias.
        ThreadAction validarFCP = new ThreadAction() {
            @Override
            public void processSection(int startRow, int endRow) {
                for (int currentFila = startRow; currentFila <= endRow; currentFila++) {
                    // Positions are 1-based, hence currentFila-1; the list holds the row numbers
                    // that are checked.
                    int i = ((Integer) filas.get(currentFila-1)).intValue();
                    // obtenemos el mapa con las columnas que se reportan
                    Map aplicaCeldas;
                    // When isStrTipFor holds for this capture unit, every row except the
                    // configured last one is checked against the column map of row 10 and stays in
                    // filasPendientes; strcounca must be numeric or parseInt throws.
                    if (formato.isStrTipFor(Integer.parseInt(strcounca)) && i != totalFilas) {
                        aplicaCeldas = aplica.getColumsMap(10);
                    } else {
                        // Only rows checked against their own map leave filasPendientes.
                        aplicaCeldas = aplica.getColumsMap(i);
                        // Elemento encontrado en el mapa, se elimina para marcar
                        // que ya fue validado.
                        synchronized (filasPendientes) {
                            filasPendientes.remove(Integer.valueOf(i));
                        }
                    }
                    // A row with no column map gets C4E00002 and none of its cells are checked.
                    if (aplicaCeldas != null) { //La fila debe de venir marcada con informacion de columnas a reportar.
                        // Iterador de columnas marcadas como reportadas en base de datos
                        Iterator itCeldas = aplicaCeldas.keySet().iterator();

                        // Bloque al que pertenece la unidad de captura actual
                        StrBloque sbloque = iterador();
                        while (itCeldas.hasNext()) {
                            Integer columna = (Integer) itCeldas.next();
                            ValidaCeldaVO vc = (ValidaCeldaVO) aplicaCeldas.get(columna);
                            // With no matriz every cell counts as empty.
                            Tipo4 t4 = (Tipo4) (matriz==null? null:matriz.getCell(i,columna.intValue()));
                            // Counted before the empty check, so mandatory editable columns are
                            // counted whether reported or not.
                            if (vc.isStrColObl() && vc.isEditable()) {
                                    col_obligatorias++;
                            }
                            //Validacion de celdas obligatorias
                            if (vc.isStrColObl() && vc.isEditable() && t4 == null) { 
                                // Empty mandatory cells with sign "T" or a sign starting with "E"
                                // are left to formula checks; the rest get C4E00003.
                                if (vc.getStrSigno().startsWith("E") || vc.getStrSigno().equals("T")) { //Si tiene E es ValidarFormula
                                    continue;
                                } else {
                                    validacionColumnas(i, columna, sbloque); 
                                    continue;
                                }
                            } else if (t4 == null) {

                                // Empty optional cells pass with no further check.
                                continue; // Continua con el siguiente elemento.
                            }
                            //Validacion de tipo de dato
                            int validacion = ValidarTipos.validate(vc, t4.getValor_rep(), contexto);
                            String extra=null;
                            // The CUENTA suffix is added only when a block with a code was found.
                            if (sbloque != null && sbloque.getStrCodigo()!=null){
                                extra = " CUENTA ("+sbloque.getStrCodigo()+" "+sbloque.getStrnomunca()+")";
                            }
                                if (validacion > 0) {
                                    Integer filaActual = i;
                                    validacionTipos(validacion, filaActual, columna, vc, t4, extra); 
                                    continue;
                                } else {
                                    // The cell takes the column's sign before the sign rules below
                                    // are applied.
                                    reasignarSigno(vc, t4);
                                    if (vc.getStrSigno() != null && vc.getStrSigno().length() > 0) {
                                        int maxCar = contexto.getMaxCar(); //Validacion para numero de caracteres
                                        // With maxCar 10, an 11-character value in an "A" or "C"
                                        // column gets C4E00011.
                                        if ((vc.getStrSigno().equals("A") || vc.getStrSigno().equals("C")) && t4.getValor_rep().length() > maxCar) {
                                            contexto.agregarError("C4E00011", new Object[]{Integer.valueOf(i), columna, strcounca, strcodfor, "" + maxCar});
                                        } else if (vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-")) {
                                            // A lone "-" is rejected; any other value is parsed as
                                            // a double when summed.
                                            if (t4.getValor_rep().equals("-")) {
                                                contexto.agregarError(C4E00004, new Object[]{Integer.valueOf(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()});
                                            } else {
                                                sumarColumna(t4, columna);
                                            }
                                        } else if (vc.getStrSigno().equals("T")) {
                                            if (t4.getValor_rep().equals("-")) {
                                                contexto.agregarError(C4E00004, new Object[]{Integer.valueOf(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()});
                                            } else {
                                                acumulado(t4, columna);
                                            }
                                        }
                                    }
                                }
                        }//Fin del Iterator
                        Iterator columnasReportadas = null;
                        if (matriz == null) {
                        } else {
                            columnasReportadas = matriz.getColums(i);
                        }
                        // A null iterator means no extra columns are checked.
                        columReportadas(columnasReportadas, aplicaCeldas, i);
                    } else {  // Si no esta marcada como reportada.
                        contexto.agregarError("C4E00002", new Object[] {Integer.valueOf(i),strcodfor });
                    }
                }
            }
            
        };
            
        ThreadController.process(validarFCP, maxHilos, maxFilas, filas.size());
        
        System.out.println("Se ejecutan los hilos FCP");        
    }

    /**
     * Returns the last block whose capture unit matches strcounca as text, or null if none
     * matches.
     */
    private StrBloque iterador() {
        StrBloque sbloque = null;
        ArrayList<StrBloque> lb = formato.getListBloques();
            //Buscar la cuenta a la que pertenece esta columna
        for (StrBloque b : lb) {
            if (strcounca.equals(b.getStrcounca() + "")) {
                sbloque = b;
            }
        }
        return sbloque;
    }

    /**
     * In a format where isJerarquico is true, sbloque must not be null, because its code and name
     * go into the message.
     */
    private void validacionColumnas(int i, Integer columna, StrBloque sbloque) {
        if (formato.isJerarquico()) {
            contexto.agregarError("C4E00003", new Object[] {Integer.valueOf(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()}," CUENTA( " + sbloque.getStrCodigo() + " " + sbloque.getStrnomunca() + " )");
        } else {
            contexto.agregarError("C4E00003", new Object[] {Integer.valueOf(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()});
        }
    }

    /**
     * Codes 1, 3, 4 and 5 give C4E00004 with different rule labels; 4 and 5 both show "NÚMERO
     * POSITIVO" with the value passed through parseNum, and any other code gives C4E00013 with the
     * cell expression.
     */
    private void validacionTipos(int validacion, Integer filaActual, Integer columna, ValidaCeldaVO vc, Tipo4 t4, String extra) {
        if (validacion == 1) {
            contexto.agregarError(C4E00004, new Object[] {filaActual, columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()},extra);
        } else if (validacion == 3) {
            contexto.agregarError(C4E00004, new Object[] {filaActual, columna, strcounca, strcodfor, "NÚMERO DE CARACTERES", t4.getValor_rep()},extra);
        } else if (validacion == 4) {
            contexto.agregarError(C4E00004, new Object[] {filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep())},extra);
        } else if (validacion == 5) {
            contexto.agregarError(C4E00004, new Object[] {filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep())},extra);
        } else {
            contexto.agregarError("C4E00013", new Object[] {strcodfor, strcounca, filaActual, columna, " "+contexto.getCellExp(vc), t4.getValor_rep()},extra);
        }
        }

    /**
     * vc must have a non-null sign, since equals is called on it.
     */
    private void reasignarSigno(ValidaCeldaVO vc, Tipo4 t4) {
        //Asigna a la celda el signo configurado para la columna.
        if (!vc.getStrSigno().equals(t4.getSigno())) {
            t4.setSigno(vc.getStrSigno());
        }
    }

    /**
     * The first value starts the sum; reported values 5 and -2 leave 3.0. The parsed value is
     * added as written, whatever the sign.
     */
    private void sumarColumna(Tipo4 t4, Integer columna) {
        //Acumula por columna los valores con signo + o -
        double vr = Double.parseDouble(t4.getValor_rep());
        synchronized (sumatoriaColumnas) {
            Double va = (Double) sumatoriaColumnas.get(columna);
            if (va == null) {
                va = vr;
            } else {
                va = vr + va;
            }
            sumatoriaColumnas.put(columna, va);
        }
    }

    private void acumulado(Tipo4 t4, Integer columna) {
        Double va = (Double) sumatoriaColumnas.get(columna);
        double diff;
        if (va == null) {
            va = 0.0;
        }
        double vr = Double.parseDouble(t4.getValor_rep());
        diff = va - vr;
        if (diff < 0) {
            diff = diff * -1;
        }
        
    }
    
    /**
     * Each column present in the matrix for row i but missing from the configured map gets
     * C4E00006.
     */
    private void columReportadas( Iterator columnasReportadas, Map aplicaCeldas, int i){
        while (columnasReportadas != null && columnasReportadas.hasNext()) {
            Integer colRep = (Integer) columnasReportadas.next();
            if (aplicaCeldas.get(colRep) == null){
                contexto.agregarError("C4E00006", new Object[] {Integer.valueOf(i), colRep, strcounca, strcodfor});
            } 
        } 
    }
    
    /**
     * Two decimals with grouping, using the default locale's symbols, so 1234.5 shows as 1,234.50
     * under English symbols; input that is not a number comes back unchanged.
     */
    private String parseNum(String valorRep){
        NumberFormat nb = new DecimalFormat("#,###,###,##0.00");
        try{
            return nb.format(Double.parseDouble(valorRep));
        }catch (NumberFormatException nfe){
            nfe.getMessage();
            return valorRep;
        }
    }
}
