/*
 * Checks a submission's reported matrices against the APLICA templates and format definitions held
 * in the Contexto, and reports every problem by adding a coded error to that Contexto.
 * ejecutarComponente first checks each received format header against the formats to send and the
 * allowed currencies, and stops with -1 if any error exists by then. It then walks every template
 * key "codfor_counca", validating each reported row and cell for obligation, data type, sign,
 * length, regular expression and surplus columns, and finally handles the templates that received
 * no data. parseNum, validarBloquesFormulario and validarExpresionesCelda are helpers for that
 * walk, and totalFilas is refreshed at the start of each run.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.ExpresionesVO;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Implements Componente so the server can run it against a shared Contexto; Cloneable lets
 * instances be copied with clone.
 */
public class ComponenteValidarFCP implements Componente, Cloneable {     

    private boolean soloCeldas;     
    /**
     * Row number read from ConfiguracionServer on each run. A reported row with this number is
     * treated apart from data rows: it never counts as the single data row in the empty-matrix
     * check and always uses its own template row.
     */
    private int totalFilas;

    /**
     * Used only by validarExpresionesCelda to trace each call at INFO level.
     */
    private static final Logger LOGGER = Logger.getLogger(ComponenteValidarFCP.class.getName());
    
    /**
     * A default instance starts with soloCeldas false.
     */
    public ComponenteValidarFCP(){
        super();
        this.soloCeldas = false;
    }
    
    public ComponenteValidarFCP(boolean aSoloCeldas){
     this.soloCeldas=aSoloCeldas;   
    }    
    
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {

        // Records the keys whose only data row held no values.
        Map<String,Boolean> fbVacios=new HashMap<String,Boolean>();                
                
        try {
            
            // Read on every run, so a change in the server configuration applies to the next
            // execution.
            this.totalFilas=ConfiguracionServer.getTotalFilas();         
                                    
            // Reported matrices keyed "codfor_counca", holding Tipo4 cells.
            HashMap reg4Recibi = (HashMap) contexto.getReg4Recibi();
            HashMap reg2Recibi = (HashMap) contexto.getReg2Recibi();
            HashMap reg2Enviar = (HashMap) contexto.getReg2Enviar();
            // APLICA templates with the same keys, holding ValidaCeldaVO cells; this map drives
            // the main loop, so a template with no reported data is still visited.
            HashMap aplicaFormatos = (HashMap) contexto.getAplicaFormatos();
            Iterator iterReg2Recibi = reg2Recibi.keySet().iterator();
            String keyReg2 = "0";
            
            // Starts as every template key; keys with a reported matrix are removed in the main
            // loop, and whatever remains is handled after it.
            Iterator iter_aplica_reportada = contexto.getAplicaFormatos().keySet().iterator();
            ArrayList aplica_faltantes=new ArrayList();
            
            while(iter_aplica_reportada.hasNext()){
                Object key=iter_aplica_reportada.next();                
                aplica_faltantes.add(key);
            }
            

            while (iterReg2Recibi.hasNext()) {
                keyReg2 = (String) iterReg2Recibi.next();                            
                // A filter of 0 means every format is checked; otherwise only the format whose
                // code, as text, equals the key.
                if(contexto.getFilterFormato()!=0){
                    if(!(""+contexto.getFilterFormato()).equals(keyReg2)) continue;
                }

                // A received header for a format absent from reg2Enviar can't be validated
                // further, so it gets C4E00008 and the currency test is skipped.
                if (!reg2Enviar.containsKey(keyReg2)) {
                    System.out.println("[REG2_ENVIAR] Llave no encontrada "+keyReg2);
                    contexto.agregarError("C4E00008", new Object[]{keyReg2, contexto.getFecCort(), contexto.getNit()});
                    continue;
                }
                Tipo2 t2 = (Tipo2) reg2Recibi.get(keyReg2);
                // The currency passes when the decimal text of the header's moneda appears within
                // contexto.getStrcodmon().
                if (!contexto.getStrcodmon().contains("" + t2.getMoneda())) {
                    contexto.agregarError("C4E00009", new Object[]{keyReg2, contexto.getFecCort(), contexto.getNit()});
                }
            }

            // Cell validation only runs when the header checks above, and anything already counted
            // by the context, left no errors; this is the only path that returns -1.
            if (contexto.getErrors() > 0) {
                return -1; //No se validan datos si hay errores en los formatos
            }      

            Iterator inf = reg2Enviar.keySet().iterator();
            while (inf.hasNext()) {
                String lfrm=inf.next().toString();                  
                if(contexto.getFilterFormato()!=0){
                    if(!(""+contexto.getFilterFormato()).equals(lfrm)) continue;
                }            
            }                           

            
            //Recorre las matrices reportadas
            Iterator iter_reportada = aplicaFormatos.keySet().iterator();
            while (iter_reportada.hasNext()) {
                String key = (String) iter_reportada.next();
                // Keys look like "codfor_counca", e.g. "120_3" gives format 120 and block 3; a key
                // without an underscore throws and is reported through the catch as C4E00001.
                String tmpSep[] = key.split("_");
                String strcodfor = tmpSep[0];
                String strcounca = tmpSep[1];                                                                
                
                if(contexto.getFilterFormato()!=0){
                    if(!(""+contexto.getFilterFormato()).equals(strcodfor)) continue;
                }              
                
                // matriz is null when nothing was reported for this key; the row loop then does
                // nothing and only the end-of-format checks apply.
                MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
                MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);
                
                //Elimina el formulario de la lista de faltantes
                if(matriz!=null){
                    aplica_faltantes.remove(key);
                }
                
                //Verifica si hay informacion en APLICA
                if (aplica == null) {//no hay informacion en aplica
                    // A missing template becomes an empty Matriz, so any reported row then finds
                    // no template cells and gets C4E00002.
                    aplica=new Matriz();//LLena con una matriz vacia
                }

                // Formats are looked up by code alone, so every block of a format shares the same
                // definition.
                Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar.get(strcodfor);
                                
                // filasPendientes starts as all template rows; matched rows are removed from it,
                // so afterwards it holds the template rows that were never reported.
                ArrayList filas = (matriz != null) ? matriz.getOrderRowsKeys() : new ArrayList();                
                ArrayList filasPendientes=aplica.getOrderRowsKeys();
                
                HashMap sumatoriaColumnas = new HashMap();
                int col_obligatorias = 0;
                
                // A matrix counts as empty when the format is optional or hierarchical, it has
                // exactly one data row (alone and not equal to totalFilas, or followed by the
                // totalFilas row), and that row has no non-blank cell. E.g. with totalFilas 999
                // and rows [1, 999] where every cell of row 1 is blank, the key is recorded; an
                // optional format then skips row validation, while an obligatory hierarchical one
                // is still validated.
                boolean vacios=fbVacios.containsKey(key);
                              
                //EVALUA SI LA MATRIZ TIENE UNA SOLA FILA DE DATOS Y ESTA VACIA
                if( !vacios &&
                    (formato.getStrObliga()==0 || formato.isJerarquico()) && 
                    (
                        (  
                            filas.size()==1 && (Integer) filas.get(0) != this.totalFilas)
                            || (filas.size()==2 && (Integer)filas.get(1) == this.totalFilas
                        )                        
                    )
                   )
                 {
                        Integer fila=(Integer) filas.get(0);
                        Iterator cols=matriz.getColums((Integer) filas.get(0));
                        
                        int totalCols=0;
                        
                        // Counts cells that hold a value: non-null, not an empty String, and not a
                        // Tipo4 whose valor_rep is null or empty.
                        while(cols.hasNext()){                            
                            Integer columna=(Integer) cols.next();
                            Object dato=matriz.getCell(fila, columna) ;
                            if(dato!=null && 
                               !(dato instanceof String && ((String)dato).length()==0) && 
                               !(dato instanceof Tipo4 && (((Tipo4)dato).getValor_rep()==null || ((Tipo4)dato).getValor_rep().length()==0))
                              ){
                                totalCols++;
                            }
                        }
                        
                        if(totalCols==0){
                            fbVacios.put(key,true);
                            // vacios only becomes true for optional formats (getStrObliga()==0),
                            // so the row loop is skipped only there.
                            vacios=formato.getStrObliga()==0;
                        }                        
                        
                 }
                

                if ((formato.getStrCodFor() != 426) && (formato.getStrCodFor() == 426)) {
                }

                int i;
                // The loop does not start at all when the matrix was judged empty.
                for (int fi = 0; !vacios && fi < filas.size(); fi++) {//recorre las filas                    
                    i = (Integer) filas.get(fi);                    
                    
                    Map aplicaCeldas;
                    // In a block where isStrTipFor is true, every data row is checked against
                    // template row 10 and is not removed from filasPendientes; only the totalFilas
                    // row uses its own template row. E.g. reported rows 1, 2 and 3 all take the
                    // columns of template row 10.
                    if(formato.isStrTipFor(Integer.parseInt(strcounca)) && i!=this.totalFilas){
                        aplicaCeldas=aplica.getColumsMap(10);                        
                    }else{
                        aplicaCeldas=aplica.getColumsMap(i);
                        filasPendientes.remove(new Integer(i));
                    }

                    if (aplicaCeldas != null) {

                        Integer columna;

                        Iterator itCeldas = aplicaCeldas.keySet().iterator();
                        ValidaCeldaVO vc;
                        Tipo4 t4;

                        StrBloque sbloque=null;                        
                        ArrayList<StrBloque> lb=formato.getListBloques(); 
                        Iterator<StrBloque> iteratorb=lb.iterator();
                        
                        
                        // The block description is the last entry of getListBloques whose
                        // strcounca matches this key's block; it only adds account text to
                        // messages.
                        while (iteratorb.hasNext()) {
                            StrBloque b = iteratorb.next();
                            if(strcounca.equals(""+b.getStrcounca())){
                                sbloque=b;    
                            }                            
                        }    
                        
                        //Itera las celdas para validar signo, obligatoriedad, tipo de dato y tamaño
                        while (itCeldas.hasNext()) {
                            columna = (Integer) itCeldas.next();

                            //Obtiene la celda de la matriz                             
                            vc = (ValidaCeldaVO) aplicaCeldas.get(columna);
                            // A null t4 means this template cell was not reported in row i.
                            t4 = (Tipo4) ((matriz == null) ? null : matriz.getCell(i, columna.intValue()));

                            // Counts obligatory editable template cells over all processed rows; a
                            // value above zero later enables the pending-row check.
                            if (vc.isStrColObl() && vc.isEditable()) {
                                col_obligatorias++;
                            }

                            // A missing required cell is an error unless its sign code starts with
                            // "E", is "T" or is empty; hierarchical formats with a matching block
                            // append its code and name to the message.
                            if (vc.isStrColObl() && vc.isEditable() && (t4 == null) && !vc.getStrSigno().startsWith("E") && !vc.getStrSigno().equals("T") && !vc.getStrSigno().equals("")) {
                                if (formato.isJerarquico() && sbloque != null) {
                                    contexto.agregarError("C4E00003", new Object[]{new Integer(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()}, " CUENTA( "+sbloque.getStrCodigo()+" "+sbloque.getStrnomunca()+" )");
                                } else {
                                    contexto.agregarError("C4E00003", new Object[]{new Integer(i), columna, strcounca, strcodfor + " " + formato.getStrNomFor()});
                                }
                                continue;
                                //Cierra la validacion de obligatoriedad
                            }
                                                            
                            // Unreported optional cells have nothing more to check.
                            if (t4 == null) {                                
                               continue;
                            }//Cierra la validacion de celda == null

                         //Valida el tipo de dato de la celda
                            int validacion = ValidarTipos.validate(vc, t4.getValor_rep(), contexto);
                            // ValidarTipos.validate returns 0 when the value fits the cell. A
                            // positive result picks the message: 1 names the sign rule, 3 the
                            // character count, 4 and 5 the positive-number rule with the value
                            // shown through parseNum, and any other value the cell expression from
                            // getCellExp under C4E00013. Any failure skips the remaining checks
                            // for that cell; extra carries the account text only when a block with
                            // a code was found, otherwise null.
                            String extra=(sbloque!=null && sbloque.getStrCodigo()!=null) ? " CUENTA ("+sbloque.getStrCodigo()+" "+sbloque.getStrnomunca()+")": null;
                            if(validacion>0){
                                Integer filaActual=new Integer(i);
                                if(validacion==1){
                                    contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep()},extra);
                                }else if(validacion==3){
                                    contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO DE CARACTERES", t4.getValor_rep()},extra);
                                }else if(validacion==4){
                                    contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO",parseNum(t4.getValor_rep())},extra);
                                }else if (validacion == 5) {
                                    contexto.agregarError("C4E00004", new Object[]{filaActual, columna, strcounca, strcodfor, "NÚMERO POSITIVO",parseNum(t4.getValor_rep())},extra);    
                                }else{
                                    contexto.agregarError("C4E00013",  new Object[]{strcodfor, strcounca, filaActual, columna, (" "+contexto.getCellExp(vc)),t4.getValor_rep()}, extra);
                                }                                
                                continue;
                            } 
                            
                            //Verifica el signo de la celda
                            
                            if(!vc.getStrSigno().equals(t4.getSigno()) ){
                                //Asigna el signo
                                t4.setSigno(vc.getStrSigno());                                
                            }                            
                            // The reported cell has just taken the template's sign code, so
                            // anything reading t4 afterwards sees the template sign. Sign "A" or
                            // "C" limits text length to contexto.getMaxCar(): with maxCar 10, a
                            // 12-character value gets C4E00011.
                            if(vc.getStrSigno()!=null && vc.getStrSigno().length()>0){
                                
                                int maxCar=contexto.getMaxCar();
                                
                                if( 
                                    (vc.getStrSigno().equals("A") || vc.getStrSigno().equals("C")) && 
                                    (t4.getValor_rep()!=null && t4.getValor_rep().length()>maxCar)
                                  ){      
                                    
                                    contexto.agregarError("C4E00011", new Object[]{new Integer(i), columna, strcounca, strcodfor, ""+maxCar});
                                
                                }else if(vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-") ){

                                    // For "+" and "-" cells a value of just "-" is rejected and
                                    // skips the expression check; other values are parsed as
                                    // doubles and summed per column across the rows of this
                                    // matrix.
                                    if( t4.getValor_rep().equals("-") ){
                                        contexto.agregarError("C4E00004", new Object[]{new Integer(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()});
                                        continue;
                                        
                                    }else{//Sumatoria sin signos negativos
                                        // E.g. values 5 and 7.5 in column 3 on two rows leave 12.5
                                        // stored under key 3.
                                        double vr = Double.parseDouble(t4.getValor_rep());
                                        Double va = (Double) sumatoriaColumnas.get(columna);
                                        if (va == null) {
                                            va = new Double(vr);
                                        } else {
                                            va=new Double(vr+va);
                                        }
                                        sumatoriaColumnas.put(columna,va);
                                    }
                                    
                                }else if (vc.getStrSigno().equals("T")){//Sumatoria con signos negativos                                    
                                    
                                    // "T" cells reject a lone "-" in the same way, also skipping
                                    // the expression check.
                                    if(t4.getValor_rep().equals("-")){
                                        contexto.agregarError("C4E00004", new Object[]{new Integer(i), columna, strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()});
                                        continue;
                                    }else{                                
                                                                    
                                        Double va = (Double) sumatoriaColumnas.get(columna);
                                        if (va == null) {
                                            va = new Double(0);
                                        }

                                        double vr = Double.parseDouble(t4.getValor_rep());

                                        double diff=va-vr;
                                        if(diff<0) diff=diff*-1;
                                        
                                    }

                                }
                                
                            }
                            
                            // Reached by each reported cell that passed the type check and was not
                            // a rejected lone "-".
                            if (t4 != null) {
                                validarExpresionesCelda(contexto, vc, t4.getValor_rep(), extra, strcodfor, strcounca, i, columna);
                            }
                            
                        }//Cierra el ciclo de las celdas

                        //Verifica celdas sobrantes
                        Iterator columnasReportadas = matriz != null ? matriz.getColums(i) : null;
                        // Any column reported in this row that the template row lacks gets
                        // C4E00006; in an isStrTipFor block that template is row 10.
                        while (columnasReportadas != null && columnasReportadas.hasNext()) {
                            Integer colRep = (Integer) columnasReportadas.next();
                            if (aplicaCeldas.get(colRep) == null) {
                                contexto.agregarError("C4E00006", new Object[]{new Integer(i), colRep, strcounca, strcodfor});
                            }
                        }
                        
                    }//cierra validacion != null
                    else {
                        // The reported row has no matching template row.
                        contexto.agregarError("C4E00002", new Object[]{new Integer(i), strcodfor}); //la fila reportada no existe en APLICA
                    }
                }//cierra el ciclo de las filas
                
                
                

                // After the rows, if any required editable cell was seen and the block is not an
                // isStrTipFor block, every template row never reported yields C4E00007 for each of
                // its cells whose sign code is set and does not start with "E".
                if (col_obligatorias > 0 && !formato.isStrTipFor(Integer.parseInt(strcounca)) && filasPendientes.size()>0) {
                    for (int m = 0; m < filasPendientes.size(); m++) {
                        Integer rowKey = (Integer) filasPendientes.get(m);
                        Iterator columnasAplica= aplica.getColums(rowKey);
                        while(columnasAplica.hasNext()){                        
                            Integer cellKey=(Integer) columnasAplica.next();
                            ValidaCeldaVO vc = (ValidaCeldaVO) aplica.getCell(rowKey,cellKey);
                            if (vc.getStrSigno() != null && !vc.getStrSigno().startsWith("E")) {
                                contexto.agregarError("C4E00007", new Object[]{rowKey,cellKey,strcounca, strcodfor});
                            }

                        }
                    }
                }else if(formato.getStrObliga()==1 && filas.size()==0){//Si no hay columnas obligatorias pero la matriz viene vacia
                    
                    // Only reached for obligatory formats with no reported rows, where
                    // col_obligatorias is still 0. It scans template rows until one holds an
                    // obligatory cell and then raises C4E00012 once for the block; filasPendientes
                    // still equals the template rows here because no row was processed.
                    ArrayList rows=aplica.getOrderRowsKeys();
                    for (int ia = 0; ia < rows.size() && col_obligatorias<=0; ia++) {
                        Integer rowKey = (Integer) filasPendientes.get(ia);
                        Iterator columnasAplica= aplica.getColums(rowKey);
                        while(columnasAplica.hasNext()){                        
                            Integer cellKey=(Integer) columnasAplica.next();
                            ValidaCeldaVO vc = (ValidaCeldaVO) aplica.getCell(rowKey,cellKey);
                            if( vc.isStrColObl()){
                                col_obligatorias++;
                                break;
                            }
                        }
                    }    
                    
                    if (col_obligatorias > 0) {
                        if(formato.getStrObliga()==1){
                            contexto.agregarError("C4E00012", new Object[]{"("+strcodfor+") "+ formato.getStrNomFor() , strcounca});
                        }
                    }                    
                }
                
            }//cierra el ciclo de los formatos en informacion recibida

            String tmpSplit[];
            //Itera las matricez aplica que no estan en info recibida            
            ArrayList codigosFmFaltantesAgregados = new ArrayList();
            if (aplica_faltantes.size() > 0) {
                
                // Walks template keys that had no reported matrix; these keys were also visited in
                // the main loop, with no rows.
                for (int i = 0; i < aplica_faltantes.size(); i++) {
                    String key = (String) aplica_faltantes.get(i);

                    tmpSplit = key.split("_");
                    String strcounca = tmpSplit[1];
                    String strcodfor = tmpSplit[0];
                    
                    if(contexto.getFilterFormato()!=0){
                        if(!(""+contexto.getFilterFormato()).equals(strcodfor)) continue;
                    }  

                    Str_Grl_Formatos_VO formularioFaltante = (Str_Grl_Formatos_VO) reg2Enviar.get(tmpSplit[0]);

                    // validarBloquesFormulario is true when the format code is a key of
                    // reg2Recibi. An obligatory format with no header at all therefore gets
                    // C4E00014, while a declared format with a missing block gets the cell scan
                    // below.
                    if (formularioFaltante.getStrObliga() == 1 && !validarBloquesFormulario(strcodfor, reg2Recibi)) {
                        if (!codigosFmFaltantesAgregados.contains(strcodfor)) {
                            codigosFmFaltantesAgregados.add(strcodfor);
                            contexto.agregarError("C4E00014", new Object[]{strcodfor});
                        }
                    } else {
                        MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);
                        ArrayList filas = aplica.getOrderRowsKeys();

                        for (int m = 0; m < filas.size(); m++) {
                            Integer rowKey = (Integer) filas.get(m);
                            Iterator columnasAplica = aplica.getColums(rowKey);
                            while (columnasAplica.hasNext()) {
                                Integer cellKey = (Integer) columnasAplica.next();
                                ValidaCeldaVO vc = (ValidaCeldaVO) aplica.getCell(rowKey, cellKey);
                                // The first obligatory editable cell with a sign code gives one
                                // C4E00010 for the block; setting m past the end and breaking
                                // leaves both loops, so a block with three such cells still gets
                                // one error.
                                if (vc.getStrSigno() != null && vc.isStrColObl() && vc.isEditable()) {
                                    contexto.agregarError("C4E00010", new Object[]{strcodfor, strcounca, rowKey, cellKey});
                                    m = filas.size() + 1;//rompe la jerarquia de ciclos
                                    break;                                
                                }
                            }
                        }
                    }
                } 
            }            
        } catch (Exception e) {
            // Any exception, including a bad key or a value that fails to parse, becomes C4E00001
            // with its text and is handed to contexto.exception; the method then returns 0 as on a
            // normal run.
            contexto.agregarError("C4E00001", new String[]{"" + e});
            contexto.exception(e);
        }

        // 0 is returned whether or not cell errors were added; callers must read the context to
        // find them.
        return 0;
    }      

    @Override
    public String getNombreComponente() {
        return "Componente 4: Validar FormatosCeldasPermisos ";
    }

    @Override
    public String getDescripcionComponente() {
        return "Este componente valida Formatos, Celdas y permisos\n"
                + "con la informacion cargada en el archivo y la información cargada en BD";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone starts with the same soloCeldas and
        // totalFilas values.
        return super.clone();
    }

    public boolean isSoloCeldas() {
        return soloCeldas;
    }

    public void setSoloCeldas(boolean soloCeldas) {
        this.soloCeldas = soloCeldas;
    }

    /**
     * Formats a numeric string with digit grouping and two decimals for error messages, e.g.
     * "-1234.5" becomes "-1,234.50" under a locale using comma grouping and dot decimals; text
     * that isn't a number is returned unchanged.
     */
    private String parseNum(String valor_rep) {       
        NumberFormat nb=new DecimalFormat("#,###,###,##0.00");
        try{
            double vn=Double.parseDouble(valor_rep);
            String vn_f=nb.format(vn);
            return vn_f;
        }catch(NumberFormatException e){
            return valor_rep;
        }
    }

    /**
     * Returns true when some String key of reg2Recibi equals the format code, meaning the
     * submission carried a header for that format; the keys are scanned one by one.
     */
    private boolean validarBloquesFormulario(String strcodfor, HashMap<?, ?> reg2Recibi) {
        for(Object clave : reg2Recibi.keySet()) {
            if(clave instanceof String){
                String claveStr = (String) clave;
                if(claveStr.equals(strcodfor)) {
                    return true;
                }
            }
            
        }
        return false;
    }

    /**
     * Checks a reported value against regular expressions kept in contexto.getExpresiones() under
     * the keys "1_<strformat>" and "2_<strformat>". The lookups only run when getStrcarper() > 0
     * and the map is non-empty, so a cell with only strformat set gets just the log lines. Each
     * failed expression adds its own C4E00015, so one cell can get two.
     */
    private void validarExpresionesCelda(Contexto contexto, ValidaCeldaVO celda, String valor, String extra, String strcodfor, String strcounca, Integer filaActual, Integer columna) {
        
        LOGGER.log(Level.INFO,"Se ingreso al metodo validarExpresionesCelda en ComponenteValidarFCP");
        LOGGER.log(Level.INFO,"Valor recibido: {0}",valor);
        LOGGER.log(Level.INFO,"celda.getStrformat(): {0}",celda.getStrformat());
        LOGGER.log(Level.INFO,"celda.getStrcarper(): {0}",celda.getStrcarper());
        LOGGER.log(Level.INFO,"celda.getStrformat(): {0}",celda.getStrformat());
        
        if (celda.getStrcarper() > 0 || celda.getStrformat() > 0){
            
            ExpresionesVO exp;

            LOGGER.log(Level.INFO,"contexto.getExpresiones(): {0}",contexto.getExpresiones());
            if (celda.getStrcarper() > 0 && contexto.getExpresiones() != null && !contexto.getExpresiones().isEmpty()) {
                exp = (ExpresionesVO) contexto.getExpresiones().get(1 + "_" + celda.getStrformat());
                if(exp != null){
                    LOGGER.log(Level.INFO,"Expresion tipo 1: {0}",exp);
                    String base = exp.getStrexpresion().pattern();
                    LOGGER.log(Level.INFO,"Base: {0}",base);
                    Pattern p = null;
                    // A type 1 expression is a permitted unit: wrapped as ^(?:base)+$, the whole
                    // value must be one or more repeats of it, e.g. base "[0-9]" accepts "123" and
                    // rejects "12a" or an empty value.
                    p = Pattern.compile("^(?:"+base+")+$");
                    if(!p.matcher(valor).matches()){
                        contexto.agregarError("C4E00015", new Object[]{strcodfor, strcounca, filaActual, columna}, extra);
                    }
                }
                exp = (ExpresionesVO) contexto.getExpresiones().get(2 + "_" + celda.getStrformat());    
                if(exp != null){
                    LOGGER.log(Level.INFO,"Expresion tipo 2: {0}",exp);
                    String base = exp.getStrexpresion().pattern();
                    LOGGER.log(Level.INFO,"Base: {0}",base);
                    Pattern p = null;
                    // A type 2 expression must match the whole value once, since matches() is
                    // used.
                    p = Pattern.compile(base);
                    if(!p.matcher(valor).matches()){
                        contexto.agregarError("C4E00015", new Object[]{strcodfor, strcounca, filaActual, columna}, extra);
                    }
                }
            }
        }
        LOGGER.log(Level.INFO,"Se finaliza al metodo validarExpresionesCelda en ComponenteValidarFCP");
    }

}
