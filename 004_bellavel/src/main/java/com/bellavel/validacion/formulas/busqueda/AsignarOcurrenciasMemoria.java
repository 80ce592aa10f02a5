/*
 * Copies cell values from an in-memory source matrix into the current formula row of a destination
 * matrix. The formula variable named by the first datum is looked up in the context's variable
 * map. Its first parameter is an ABFC, which BFCManager turns into a QueryBuilder. The builder's
 * format and block pick the source matrix from the context's received-data map, and its
 * comparisons pick the source rows. For each assignment of the ABFC, the one matching row's cell
 * is written, or the destination cell is cleared, at the context's current formula row. Failures
 * surface as a STORMParserException.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.objetos.ABFC;
import com.bellavel.storm.admin.objetos.Asignacion;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.formulas.VRManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class AsignarOcurrenciasMemoria  extends ISNULLManager {
    /**
     * The same Contexto is also passed to super. It is kept here for the variable map, the matrix
     * map and the current formula row.
     */
    private Contexto contexto = null;

    public AsignarOcurrenciasMemoria(Contexto ctx) {
        super(ctx);
        this.contexto = ctx;
    }

    /**
     * Método de solución del objeto ABFC. Este ejecutable se encarga de procesar la lista de
     * comparaciones asociadas a un BFC, buscar en la matriz de origen en memoria las filas que
     * cumplen con todas ellas y luego asignar sus valores en la fila actual.
     * 
     * Esta clase debe tener disponible en memoria tanto la fila de origen como la de destino.
     * 
     * 
     * @see   Comparacion
     * @see   ABFC
     * 
     */
    public Object solucionar(Funcion funcion) throws STORMParserException {
        try {
            String buffer[] = getDatos((FuncionGenerica)funcion);
            String varName  = buffer[0];
            this.contexto.getFc().getStrcotifo();
            this.contexto.getFc().getStrcodefo();

            // Obtencion de la lista de parametros de la variable.
            HashMap varList  = this.contexto.getFc().getMapVars();
            // An entry must exist for varName. A missing one causes a NullPointerException, which
            // the outer catch rewraps.
            FuncionGenerica mapping = (FuncionGenerica)varList.get(varName);
            ArrayList lp = mapping.getListaParams();
            // The first parameter must be an ABFC. Any other type fails the cast and is reported
            // through the same catch.
            ABFC abfc = (ABFC)lp.get(0);

            //Generacion del query.
            QueryBuilder builder = BFCManager.generarQueryConBFC(this.contexto,abfc);
            String fmtOrigen = builder.getCodfor();
            String blkOrigen = builder.getCounca();
            HashMap mapRep = this.contexto.getReg4Recibi();
            // Matrices are keyed "format_block", so format 12 and block 3 give "12_3". A missing
            // matrix yields null, and the getOrderRowsKeys call below then fails.
            MatrizDispersa matrizOrigen = (MatrizDispersa)mapRep.get(fmtOrigen+"_"+blkOrigen);
            
            //Obtencion de comparaciones por objeto
            ArrayList<Comparacion> comps = builder.getComparacionesObj();
            ArrayList<Integer> filas = new ArrayList<Integer>();
            ArrayList<Integer> rowKeys = matrizOrigen.getOrderRowsKeys();
            StringBuffer key = new StringBuffer();
            
            // Obtención de la llave.
            for(Comparacion comp : comps){
                key.append(comp.getValorComp()+" ");
            }

            int aciertos = 0;
            for(Integer rowKey : rowKeys ){
                // The counter is reset for each row. A row is kept only when every comparison
                // matches, so with an empty comparison list every row is kept.
                aciertos = 0;
                // Comparacion por llave
                for(Comparacion comp : comps){                
                    int colKey = Integer.parseInt(comp.getColumna());
                    Tipo4 cell = (Tipo4)matrizOrigen.getCell(rowKey, colKey);
                    String valorEncontrado;
                    // An absent cell is read as "0", so it matches a comparison value of '0', and
                    // also 0.0 through the numeric test.
                    if ( cell == null ){
                        valorEncontrado = "0";
                    } else {
                        valorEncontrado = cell.getValor_rep();
                    }
                    // Single quotes are stripped first, so '5' becomes 5. Each comparison is
                    // tested as equality.
                    String valorAConsultar = comp.getValorComp().replace("'","");

                    // Comparacion del valor de la celda con el objeto de búsqueda.
                    Pattern numeros = Pattern.compile("^(\\-)?[0-9]+(\\.[0-9]+)?(E(-)?[0-9]+)?$");
                    boolean matchRep = numeros.matcher(valorEncontrado).matches();
                    boolean matchComp = numeros.matcher(valorAConsultar).matches();
                    if ( matchRep && matchComp ){
                        double reportado = Double.parseDouble(valorEncontrado);
                        double comparador =  Double.parseDouble(valorAConsultar.replace("'", ""));
                        if (reportado == comparador){
                            aciertos++;
                        }
                    } else {
                        if (valorAConsultar.equals(valorEncontrado)){
                            aciertos++;
                        }
                    }
                }
                if ( aciertos == comps.size()){
                    filas.add(rowKey);
                }
            }

            if ( filas.size() > 1){
            }

            if (filas.size() == 0){
            }

            //Se debe supocner que tenemos en filas todos los renglones de la matriz a
            //los cuales les afectaria el mandato.
            for(Asignacion asign : abfc.getAsignaciones()){
                String oper = asign.getOperacion()+"?";
                String valor = null;
                double num = 0.0;
                if (asign.isVariable()){
                    //Resolucion por medio de un VR.
                    VRManager vm = new VRManager(this.contexto,true);
                    FuncionGenericaScript fg = new FuncionGenericaScript("VR");
                    fg.setContext(this.contexto);
                    fg.getListaParams().add(asign.getVr());
                    fg.setEsNull(true);
                    fg.setNomVar("BFCzas");
                    Object solucion = vm.solucionar(fg);
                    if (solucion instanceof Date){
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        valor = fmt.format((Date) solucion);
                    } else {
                        if (solucion instanceof Number){
                            num = Double.parseDouble(solucion.toString());
                        }                    
                        valor = solucion.toString();
                    }
                } else {
                    //Resolución nativa.
                    String curr = asign.getValor();
                    try {
                        num = Double.parseDouble(curr);
                    }catch (Exception exc){
                        //Valor no numerico. Se deja pasar.
                    }
                    valor = curr ;
                }
                
                //Resolucion de la fila/valor
                String colAsign = asign.getCodCol();
                // Each assignment must carry a VR, which supplies the destination format, block
                // and column. Without one, the exception reaches the outer catch.
                if (asign.getVr() == null) throw new Exception("ESTA FUNCIONALIDAD REQUIERE UN VR");
                VR vrAsign = asign.getVr();
                String fmtDest = vrAsign.getFormulario();
                String blkDest = vrAsign.getBloque();
                String colDest = vrAsign.getColumna();
                // More than one matching row aborts the call. So the loop below writes at most
                // once per assignment, and not at all when no row matched, which leaves the
                // destination untouched.
                if (filas.size() > 1){
                    throw new Exception("LA LLAVE NO ES UNICA O ES UN VALOR ILEGAL");
                }
                for ( Integer renglon : filas){
                    //Obtencion metodo ASIGNACION.
                    Tipo4 cellOrigen = (Tipo4)matrizOrigen.getCell(renglon,Integer.parseInt(colAsign));
                    MatrizDispersa matrizDest = (MatrizDispersa)mapRep.get(fmtDest+"_"+blkDest);
                    if(cellOrigen == null){
                        //Sin celda de origen se limpia la celda de destino.
                        matrizDest.setCell(this.contexto.getFilaFormula(),Integer.parseInt(colDest),null);
                    } else {
                           String valorCelda = cellOrigen.getValor_rep();
                           // The new Tipo4 carries the destination coordinates and tip_reg 4, but
                           // the value and sign of the source cell. It replaces whatever was
                           // stored at that position.
                           Tipo4 newCell = new Tipo4();
                           newCell.setNum_columna(Integer.parseInt(colDest));
                           newCell.setNum_formato(Integer.parseInt(fmtDest));
                           newCell.setNum_ucaptura(Integer.parseInt(blkDest));
                           newCell.setNum_renglon(this.contexto.getFilaFormula());
                           newCell.setSigno(cellOrigen.getSigno());
                           newCell.setValor_rep(valorCelda);
                           newCell.setTip_reg(4);
                           matrizDest.setCell(this.contexto.getFilaFormula(),Integer.parseInt(colDest),newCell);                                    
                       }
                 }                    
                
            }
           // The match count is returned boxed as an Integer. Once any assignment has been
           // processed it can only be 0 or 1, but with no assignments a larger count can be
           // returned.
           return filas.size();
        } catch (Exception ex) {
            // Any failure, including casts, number parsing and missing matrices, is rethrown with
            // code C6E00056. Its arguments are the context's format, block, formula row, and the
            // cotifo and codefo values parsed as integers.
            throw new STORMParserException(ex.getMessage(),"C6E00056",new Object[] {"[ASIGNAR OCURRENCIAS MEMORIA] :"+ex.getMessage(),
                    this.contexto.getFc().getFormato(),
                    this.contexto.getFc().getBloque(),
                    this.contexto.getFilaFormula(),
                    0,
                    Integer.valueOf(this.contexto.getFc().getStrcotifo()),
                    Integer.valueOf(this.contexto.getFc().getStrcodefo()),
                    this.contexto.getFc().getDedefo()
            });
        }
    }
}
