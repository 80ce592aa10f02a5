/*
 * Copies selected columns of one row of a received form block into a new row of another form
 * block. solucionar reads one variable name whose mapping holds the source location (IFBR), the
 * destination location (IFB) and then any number of CC column pairs. It takes the cells at the
 * context's current formula row from the received data matrix and converts each one by its sign.
 * It inserts one transaction per non-empty cell, and all of them share one row number computed
 * before the loop. List codes for B and P cells come from recuperarCodigoLista. Any failure
 * reaches the caller as a STORMParserException with the original message.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.retrans.TransaccionFto;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class InsertarDinamico extends ISNULLManager {

    public InsertarDinamico(Contexto contexto) throws Exception {
        super(contexto);
    }

    /**
     * Looks up a cell's list code in the applicability matrix of its form and block, keyed
     * "form_block". In a dynamic block, any row other than FILA999999 is read at row 10, so row 40
     * uses row 10's definition.
     */
    private int recuperarCodigoLista(Tipo4 celda, Contexto contexto) throws Exception {
        HashMap aplicaFormatos = contexto.getAplicaFormatos();
        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(
                "" + celda.getNum_formato());
        // Whether the block is dynamic comes from the form definition sent in the context, keyed
        // by form number.
        boolean esDinamico = formato.isStrTipFor(celda.getNum_ucaptura());
        MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(
                celda.getNum_formato() + "_" + celda.getNum_ucaptura());
        int columna = celda.getNum_columna();
        int fila = (int)celda.getNum_renglon();
        if(esDinamico && celda.getNum_renglon() != FILA999999)
            fila = 10;
        ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(fila, columna);
        return valCelda.getCodList();
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        try {
            FuncionGenerica fgOrigen = (FuncionGenerica)funcion;
            String[] varNames = getDatos(fgOrigen);
            String varName = varNames[0];
            SolucionadorRepository rep = (SolucionadorRepository)fgOrigen.getListaParams().
                                         get(1);
            HashMap varList = contexto.getFc().getMapVars();
            FuncionGenerica fg = (FuncionGenerica)varList.get(varName);
            System.out.println("FG : " + fg);
            if(fg != null)
                System.out.println("Lista params : " + fg.getListaParams());
            // A missing variable raises here and reaches the caller through the outer catch with
            // the same message.
            if(fg == null)
                throw new STORMParserException("Variable no encontrada: " + varName, "");
            IFBR locOrigen = (IFBR)fg.getListaParams().get(0);
            IFB locDestino = (IFB)fg.getListaParams().get(1);
            ArrayList<CC> ccS = new ArrayList<CC>();
            // Parameters from index 2 onward are the column pairs: columna1 is read in the source
            // and columna2 is written in the destination.
            for(int i = 2; i < fg.getListaParams().size(); i++) {
                CC current = (CC)fg.getListaParams().get(i);
                ccS.add(current);
            }
            String fmtOrigen = "" + locOrigen.getFormato();
            String blkOrigen = "" + locOrigen.getBloque();
            String fmtDestino = "" + locDestino.getFormato();
            String blkDestino = "" + locDestino.getBloque();
            TransaccionFtoComp comp = new TransaccionFtoComp(contexto);
            MatrizDispersa matrizDatos = (MatrizDispersa)contexto.getReg4Recibi().
                                         get(fmtOrigen + "_" + blkOrigen);
            int ren = 10;
            TransaccionFto fto = new TransaccionFto();
            fto.setCodFor(fmtDestino);
            fto.setUnCaptura(blkDestino);
            // The row is computed once, so every column of this call lands in the same new row.
            String maxRen = cargarMaximoRenglon(fto);
            for(CC current : ccS) {
                String colDestino = "" + current.getColumna2();
                // Only the row the formula is currently evaluating is copied.
                Tipo4 celda = (Tipo4)matrizDatos.getCell(contexto.getFilaFormula(), current.getColumna1());
                if(celda == null) { //Si la columna está vacía, pasar a la siguiente
                    continue;
                }
                String valRep = celda.getValor_rep();
                boolean celdaB = false;
                double sp = 0d;
                int codlis = -1;
                // Signs +, - and T get a BigDecimal rendering of the stored text; non-numeric text
                // throws and aborts the whole call.
                if(celda.getSigno().trim().charAt(0) == '+'
                   || celda.getSigno().trim().charAt(0) == '-'
                   || celda.getSigno().trim().charAt(0) == 'T'){

                  valRep = new BigDecimal(valRep).toString();
                }
                else if(celda.getSigno().trim().charAt(0) == 'B') {
                    codlis = recuperarCodigoLista(celda, contexto);
                    // B values are read as the number before the first underscore, so "3_x" gives
                    // sp 3.0 and valRep "3.0".
                    String[] splitted = celda.getValor_rep().split("\\_");
                    sp = Double.parseDouble(splitted[0]);
                    valRep = "" + sp;
                    celdaB = true;
                }
                else if(celda.getSigno().trim().charAt(0) == 'P') {
                    codlis = recuperarCodigoLista(celda, contexto);
                    try {
                        double valRepDouble = Double.parseDouble(celda.getValor_rep());
                        valRep = ""+valRepDouble;
                    }
                    catch(NumberFormatException exc) {
                        valRep = "0";
                    }
                }
                else {
                  // Any other sign stores valRep "0" while texRep keeps the raw text.
                  valRep = "0";
                }
                String texRep = celda.getValor_rep();
                // Non-B cells keep the raw text; B cells store the parsed number as text.
                if(celdaB) {
                  if(celda.getSigno().trim().charAt(0) == '+'
                     || celda.getSigno().trim().charAt(0) == '-'
                     || celda.getSigno().trim().charAt(0) == 'T')
                    texRep = new BigDecimal(texRep).toString();
                  else
                    texRep = ""+sp;
                }
                String lista = "" + codlis;
                // -1 marks a cell without a list code, which is stored as a null list.
                if(codlis == -1)
                    lista = null;
                SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
                TransaccionFto trans = new TransaccionFto();
                trans.setCoTiIn("" + contexto.getCotiIn());
                trans.setFecBal(formato.format(contexto.getFecCort()));
                trans.setNitSo(contexto.getNit());
                trans.setCodFor(fmtDestino);
                trans.setCodCol(colDestino);
                trans.setFecRec(formato2.format(contexto.getFecRec()));
                trans.setUnCaptura(blkDestino);
                trans.setCodRen(maxRen);
                trans.setCodMon("0");
                trans.setTexRep(texRep);
                trans.setValRep(valRep);
                trans.setCodlis(lista);
                System.out.println("TraFto: " + trans);
                comp.crearTransFto(trans, false);
            }
            // The caller gets no value from this function, only the inserted rows.
            return null;
        } catch(Exception ex) {
            throw new STORMParserException(ex.getMessage(), "");
        }
    }

    /**
     * Unlike the version in InsertarCeldaFtoVar, the query filters only by form and block, so the
     * new row is ten above the highest row of any column in the block: a maximum of 30 gives "40",
     * and an empty block gives "10".
     */
    private String cargarMaximoRenglon(TransaccionFto tFto) throws Exception {
        DBManager manager = new DBManager(null);
        manager.setConexion(contexto.getConnection());
        String renglon = tFto.getCodRen();
        int secuencia = 0;
        StringBuffer sqlRen = new StringBuffer();
        sqlRen.append("SELECT MAX(strcodren) FROM str_tra_fto_1 WHERE ");
        sqlRen.append("strcodfor = " + tFto.getCodFor() + " AND ");
        sqlRen.append("strcounca = " + tFto.getUnCaptura());
        FreeResult queryMaxSeq = manager.consultar(sqlRen.toString());
        ArrayList dataRows = queryMaxSeq.getDatosFila();
        ArrayList dataRow = (ArrayList)dataRows.get(0);
        if(dataRow.get(0) != null) {
            String maxSeq = dataRow.get(0).toString();
            secuencia = Integer.parseInt(maxSeq);
            renglon = "" + (secuencia + 10);
        } else
            renglon = "10";
        return renglon;
    }
}
