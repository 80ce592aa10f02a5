/*
 * Writes the value of one formula variable into the form cell described by a second variable, as a
 * row in the transaction table. validarEstructura checks the two names and registers them.
 * solucionar resolves both mappings and reads the destination form, block, column and row from the
 * second mapping's VR parameter. It then loads the matching cell definition for its sign and list
 * code, formats the value and stores the transaction. A third argument decides whether a new row
 * is opened. The row number is shared between calls through the context's temporary variable
 * "carro", so the call with the jump must come before the calls that fill that row.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.retrans.TransaccionFto;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public class InsertarCeldaFtoVar extends ISNULLManager {

    public InsertarCeldaFtoVar (Contexto contexto)throws Exception {
        super (contexto);

    }

   public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        // The third argument, the jump flag, is not pattern-checked here; solucionar treats only
        // the text true as set.
        if(datos == null || datos.length != 3)
            return false;
        Matcher m = variables.matcher(datos[0]);
        Matcher m1 = variables.matcher(datos[1]);
        if(!m.find())
            return false;
        if(!m1.find())
            return false;
        if(!mapaVars.containsKey(datos[0]))
            mapaVars.put(datos[0], new Boolean(false));
        if(!mapaVars.containsKey(datos[1]))
            mapaVars.put(datos[1], new Boolean(false));
        return true;
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        FuncionGenerica fg =  (FuncionGenerica)funcion;
        String[] data = getDatos(fg);
        String varName1 = data[0];
        String varName2 = data[1];
        boolean salto = false;
        // Single quotes are stripped, so both 'true' and true enable the jump; any other text
        // disables it.
        String saltoStr = data[2].replaceAll("\\'","");
        if(saltoStr.equals("true"))
            salto = true;
        else
            salto = false;

        SolucionadorRepository rep = (SolucionadorRepository)fg.getListaParams().get(1);
        HashMap varList = contexto.getFc().getMapVars();
        FuncionGenerica mapping1 = (FuncionGenerica)varList.get(varName1);
        FuncionGenerica mapping2 = (FuncionGenerica)varList.get(varName2);
        // Solvers are registered on both mappings on every call, whereas getValueAt does so only
        // when one is missing.
        mapping1.registrarSolucionador(rep.getSolucionador(mapping1.getTipo()));
        mapping2.registrarSolucionador(rep.getSolucionador(mapping2.getTipo()));

        VR vr1 = (VR)mapping1.getListaParams().get(0);
        VR vr2 = (VR)mapping2.getListaParams().get(0);
        TransaccionFtoComp tfto= new TransaccionFtoComp(contexto);
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formato3 = new SimpleDateFormat("yyyy/MM/dd");
        ArrayList<TransaccionFto> tra_fto = null;
        String strcodfor1 = vr1.getFormulario();
        String strcodcol1 = vr1.getColumna();
        String strcounca1 = vr1.getBloque();
        String strcodren1 = vr1.getRenglon();
        String strcodfor = vr2.getFormulario();
        String strcodcol = vr2.getColumna();
        String strcounca = vr2.getBloque();
        String strcodren = vr2.getRenglon();
        String solucion = "";
        String valRep = "0";
        String codlis=null;
        // The source is evaluated here to choose its formatting; the Number and text branches
        // below evaluate mapping1 again for the stored text.
        Object objSol = mapping1.obtenerSolucion();
        Celda cell;

        try {

            FormularioFacadeImpl fFto = new FormularioFacadeImpl();
            fFto.getManager().setConexion(contexto.getConnection());
            // The destination row 999999999 is read as it is; every other row reads the cell
            // definition of row 10.
            if(strcodren.equals("999999999"))
                cell = fFto.recuperarCeldaFormato(strcodfor, strcounca, strcodcol, "999999999");
            else
                cell = fFto.recuperarCeldaFormato(strcodfor, strcounca, strcodcol,"10");

            }
        catch (STORMAdminException ex) {
                ex.printStackTrace();
                throw new STORMParserException(ex.getMessage(), "");
            }
        // Dates become yyyy/MM/dd text with valRep left at "0". Numbers get a BigDecimal rendering
        // in both text and value, so 2.5 gives "2.5". Other values keep their text with valRep
        // "0".
        if(objSol instanceof Date) {
            solucion = formato3.format((Date)objSol);
        }
        else {
            if (objSol instanceof Number) {
                // Only cells whose sign starts with P or B carry a list code; otherwise codlis
                // stays null.
                if(cell.getStrSigno().startsWith("P")|| cell.getStrSigno().startsWith("B"))
                    codlis = cell.getStrCodLis().trim();
                solucion = new BigDecimal(mapping1.obtenerSolucion().toString()).toString() ;
                valRep = solucion;
                            }
            else {
                solucion = mapping1.obtenerSolucion().toString();
            }
        }

        try {
            TransaccionFto trans = new TransaccionFto();
            trans.setCoTiIn(""+contexto.getCotiIn());
            trans.setFecBal(formato.format(contexto.getFecCort()));
            trans.setNitSo(contexto.getNit());
            trans.setCodFor(strcodfor);
            trans.setCodCol(strcodcol);
            trans.setFecRec(formato2.format(contexto.getFecRec()));
            trans.setUnCaptura(strcounca);
            trans.setCodMon("0");
            trans.setTexRep(solucion.trim());
            trans.setValRep(valRep);
            trans.setCodlis(codlis);
            // With a jump, a new row is allocated and remembered in "carro" for later inserts
            if(salto) {
                String r = cargarMaximoRenglon(trans);
                contexto.getTempVars().put("carro", r);
                trans.setCodRen(r);
            }
            else {
                // Without an earlier jump the row defaults to "10".
                Object r = contexto.getTempVars().get("carro");
                String rNew = null;
                if(r == null)
                    rNew = "10";
                else
                    rNew = r.toString();
                trans.setCodRen(rNew);
            }
            try {
                // A failed insert prints the transaction and is rethrown; the outer catch then
                // wraps it again with the same message.
                tfto.crearTransFto(trans, true);
            }
            catch (Exception exc) {
                System.out.println(trans);
                throw new STORMParserException(exc.getMessage(), "");
            }

        } catch (Exception ex) {
            throw new STORMParserException(ex.getMessage(), "");
        }
        return new Boolean(true);
    }
      /**
       * Returns the next free row for the transaction's form, column and block: ten above the
       * highest stored strcodren, so 30 gives "40", or "10" when no row exists. The incoming
       * codRen is always replaced.
       */
      private String cargarMaximoRenglon(TransaccionFto tFto)throws Exception{
        DBManager manager = new DBManager (null);
        manager.setConexion(contexto.getConnection());
        String renglon = tFto.getCodRen();
        int secuencia = 0;
        StringBuffer sqlRen = new StringBuffer();
        sqlRen.append("SELECT MAX(strcodren) FROM str_tra_fto_1 WHERE ");
        sqlRen.append("strcodfor = "+tFto.getCodFor()+" AND ");
        sqlRen.append("strcodcol = "+tFto.getCodCol()+" AND ");
        sqlRen.append("strcounca = "+tFto.getUnCaptura());
        FreeResult queryMaxSeq = manager.consultar(sqlRen.toString());
        ArrayList dataRows = queryMaxSeq.getDatosFila();
        ArrayList dataRow = (ArrayList)dataRows.get(0);
        if (dataRow.get(0)!=null) {
               String maxSeq = dataRow.get(0).toString();
               secuencia = Integer.parseInt(maxSeq);
               renglon = ""+(secuencia + 10);
        }
        else {
            renglon = "10";
         }
       return renglon;
   }
}
