/*
 * Resolves a function that reads a stored cell value for a variable under other identifying keys.
 * The variable's VR definition supplies form, block, column and row. Together with the three
 * quoted keys, these locate a transaction record through TransaccionFtoComp. FormularioFacadeImpl
 * supplies the cell definition, whose sign prefix decides whether the stored value comes back as a
 * Double, a Date or text.
 */
package com.bellavel.validacion.formulas;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Matcher;

public class BuscarCelda extends ISNULLManager {


    public BuscarCelda(Contexto ctx) throws Exception {
        super(ctx);
    }

    @Override
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        // Exactly four arguments are needed, the first a plain identifier; that identifier is
        // registered in mapaVars with false if it is not already there.
        if(datos == null || datos.length != 4)
            return false;
        Matcher m = variables.matcher(datos[0]);
        if(!m.find())
            return false;
        if(!mapaVars.containsKey(datos[0]))
            mapaVars.put(datos[0], new Boolean(false));
        return true;
    }

    @Override
    public Object solucionar(Funcion f) throws STORMParserException {
        FuncionGenerica fg = (FuncionGenerica) f;
        String[] data = getDatos(fg);
        // The second list parameter is the solver repository, used to attach a solver to the
        // referenced variable before its VR is read.
        SolucionadorRepository rep = (SolucionadorRepository) fg.getListaParams().get(1);
        String vrName = data[0];
        String strcotiin = data[1].replaceAll("\\'","");
        // Quotes are removed from the three keys, and in the date key dots become colons, so 'a.b'
        // is passed as a:b.
        String strfecbal = data[2].replaceAll("\\'","").replaceAll("\\.", ":");
        String strnitso =  data[3].replaceAll("\\'","");

        HashMap varList = contexto.getFc().getMapVars();
        FuncionGenerica vrFunc = (FuncionGenerica)varList.get(vrName);
        vrFunc.registrarSolucionador(rep.getSolucionador(vrFunc.getTipo()));

        VR vr = (VR)vrFunc.getListaParams().get(0);

        String strcodfor = vr.getFormulario();
        String strcounca = vr.getBloque();
        String strcodcol = vr.getColumna();
        String strcodren = vr.getRenglon();

        TransaccionFtoComp comp = new TransaccionFtoComp(this.contexto);
        TransaccionFto traFto = null;
        FormularioFacadeImpl fFto = new FormularioFacadeImpl();

        try{
        // Any failure is printed and rethrown as a STORMParserException with an empty code.
        traFto = comp.recuperarTransaccionFto( strcotiin,  strfecbal,  strnitso,  strcodfor,  strcodcol,  strcounca,  strcodren);
        }catch (Exception ex){
            ex.printStackTrace();
            throw new STORMParserException(ex.getMessage(),"") ;
        }
        // The facade needs the context connection before recuperarCeldaFormato runs.
        fFto.getManager().setConexion(this.contexto.getConnection());
        Object retorno = null;
        Celda cell;

        try{
        cell = fFto.recuperarCeldaFormato(strcodfor, strcounca, strcodcol, strcodren);
        }catch( STORMAdminException ex){
            ex.printStackTrace();
            throw new STORMParserException(ex.getMessage(),"") ;
        }

        // No stored record yields 0.0 when the function is marked esNull, otherwise null; the cell
        // definition has already been fetched by this point.
        if(traFto == null){
            if(fg.esNull())
                return new Double(0);
            return null;
        }

        // A null sign returns getValRep unconverted. Signs starting with +, -, P or T parse
        // getTexRep as a Double, F parses it as a yyyy/MM/dd date, and any other sign returns the
        // text as is.
        if(cell.getStrSigno() == null)
            retorno = traFto.getValRep();
        else if(cell.getStrSigno().startsWith("+")||cell.getStrSigno().startsWith("-")||cell.getStrSigno().startsWith("P")||cell.getStrSigno().startsWith("T"))
            retorno = new Double(traFto.getTexRep());
        else if(cell.getStrSigno().startsWith("F")){
            try {
                retorno = new SimpleDateFormat("yyyy/MM/dd").parse(traFto.getTexRep());
            } catch (ParseException e) {
                System.out.println("Valor del VR : "+retorno);
                // An unparsable date is reported with code C6E00012, together with the form,
                // block, row and column of the VR.
                throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR","C6E00012",new Object[]{contexto.getFc().getDedefo(),strcodfor,strcounca,strcodren,vr.getColumna(),""+this.contexto.getFc().getStrcodefo(),""+this.contexto.getCotifo()});
            }
        }
        else
            retorno = traFto.getTexRep();

        return retorno;

    }
}
