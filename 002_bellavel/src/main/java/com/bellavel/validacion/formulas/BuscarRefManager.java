/*
 * Resolves a three-argument function: a variable, the selector 'MAYOR' or 'MENOR', and a second
 * variable. Both variables are looked up to get their VR definitions, but the sparse matrix is
 * chosen by the first variable's form and block only. Every row except the total row is scanned
 * for the largest or smallest numeric value in the first variable's column. The cell in the second
 * variable's column on that same row is returned, converted by its sign prefix to a Double, a Date
 * or text.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuscarRefManager implements SolucionadorFuncion {

    /**
     * Accepts plain identifiers: a letter or underscore followed by letters, digits or
     * underscores.
     */
    private static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");
    
    Contexto contexto;

    private int totalFilas;

    public BuscarRefManager(Contexto acontexto){
        this.contexto= acontexto;
    }

    public Object solucionar(Funcion funcion) throws  STORMParserException {


        // Refreshed on each call from ConfiguracionServer; the row with this key is skipped during
        // the scan.
        this.totalFilas = ConfiguracionServer.getTotalFilas();

        FuncionGenerica fg = (FuncionGenerica)funcion;

        // The first list parameter holds the raw arguments: index 1 is the quoted selector and
        // index 2 is the second variable.
        String[] datos = (String[]) fg.getListaParams().get(0);
        String nomVar = datos[0];
        String nomVar2 = datos[2];

        HashMap varList = contexto.getFc().getMapVars();
        Funcion mapping = (Funcion)varList.get(nomVar);
        fg = (FuncionGenerica)mapping;
        VR vr = (VR)fg.getListaParams().get(0);

        mapping = (Funcion)varList.get(nomVar2);
        fg = (FuncionGenerica)mapping;
        VR vr2 = (VR)fg.getListaParams().get(0);

        // The second variable's column is read from this same matrix, whatever form and block its
        // own VR names.
        MatrizDispersa md = (MatrizDispersa) this.contexto.getReg4Recibi().get(vr.getFormulario() + "_" + vr.getBloque());
        // A missing matrix is reported as C6E00036.
        if( md==null)
              throw  new STORMParserException("C6E00036","C6E00036",new Object[]{this.contexto.getFc().getDedefo(),vr.getFormulario(), vr.getBloque(),"0","0","" + this.contexto.getFc().getStrcodefo(),""+this.contexto.getCotifo()});

        ArrayList rows = md.getOrderRowsKeys();
        Double menor,mayor;
        Tipo4 omenor,omayor;
        mayor = null;
        menor = null;
        omayor = null;
        omenor = null;
        int columna1 = Integer.parseInt(vr.getColumna());
        int columna2 = Integer.parseInt(vr2.getColumna());

        for(int i=0;i<rows.size();i++)
        {
            String ik = rows.get(i).toString();
            int fila = Integer.parseInt(ik);
            if( fila==totalFilas)
                continue;
            Tipo4 celda = null;
            try
            {
                celda = (Tipo4) md.getCell(fila,columna1);
                if( celda!=null)
                {
                    Double val = Double.valueOf(celda.getValor_rep());
                    // The first numeric row sets both extremes and both result cells. Comparisons
                    // are strict, so on ties the earliest row wins. Example: values 5, 9, 2 in
                    // that order end with mayor 9 from the second row and menor 2 from the third.
                    if( mayor==null)
                    {
                        mayor = val;
                        menor = val;
                        // The result cell is null if the second column is empty on that row, which
                        // later raises C6E00037.
                        omayor = (Tipo4) md.getCell(fila,columna2);
                        omenor = omayor;
                    }
                    else if( mayor < val)
                    {
                        mayor = val;
                        omayor = (Tipo4) md.getCell(fila,columna2);
                    }
                    else if( menor> val)
                    {
                        omenor = (Tipo4) md.getCell(fila,columna2);
                        menor = val;
                    }
                }
            }
            catch(Exception e)
            {
                // A value that cannot be parsed as a double, or a cell of another type, is printed
                // and that row is left out.
                e.printStackTrace();
            }
        }

        Tipo4 result;

        // The quoted selector is compared case-insensitively; anything other than 'MAYOR' takes
        // the smallest value, and validarEstructura only lets mayor or menor through.
        if( datos[1].equalsIgnoreCase("'MAYOR'"))
        {
            if( omayor==null)
            {
                throw new STORMParserException("C6E00037","C6E00037",new Object[]{this.contexto.getFc().getDedefo(),vr.getFormulario(), vr.getBloque(),"0",vr.getColumna(),"" + this.contexto.getFc().getStrcodefo(),""+this.contexto.getCotifo()});
            }
            else
            {
                result = omayor;
            }
        }
        else
        {
            if( omenor==null)
            {
                throw new STORMParserException("C6E00037","C6E00037",new Object[]{this.contexto.getFc().getDedefo(),vr.getFormulario(), vr.getBloque(),"0",vr.getColumna(),"" + this.contexto.getFc().getStrcodefo(),""+this.contexto.getCotifo()});
            }
            else
            {
                result = omenor;
            }
        }

        // Signs starting with +, -, T or P give a Double from the representation, F gives a
        // yyyy/MM/dd date, and any other sign returns the raw string.
        if ((result.getSigno().charAt(0) == '+') || (result.getSigno().charAt(0) == '-') || (result.getSigno().charAt(0) == 'T') || (result.getSigno().charAt(0) == 'P')){

             return new Double(result.getValor_rep());

        }
        else if (result.getSigno().charAt(0) == 'F')
        {
            try
            {
                Date retorno = new SimpleDateFormat("yyyy/MM/dd").parse(result.getValor_rep());
                return retorno;
            }
            catch (ParseException e)
            {
                throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR","C6E00012",new Object[]{this.contexto.getFc().getDedefo(), vr.getFormulario(), vr.getBloque(),new Integer(0),vr.getColumna(),"" + this.contexto.getFc().getStrcodefo(),""+this.contexto.getCotifo()});
            }

        }
        else
        {
            return result.getValor_rep();
        }
    }

    /**
     * Needs exactly three arguments: two identifiers around a quoted mayor or menor in any case.
     * Both variable names are registered in mapaVariables with false when absent.
     */
    public boolean validarEstructura(String[] datos, HashMap mapaVariables) {

        if (datos == null)
            return false;

        if (datos.length != 3)
            return false;

        Matcher m = variables.matcher(datos[0]);
        if (!m.find())
            return false;

        m = variables.matcher(datos[2]);
        if (!m.find())
            return false;

        if( !datos[1].equalsIgnoreCase("'mayor'") && !datos[1].equalsIgnoreCase("'menor'") )
            return false;

        if (!mapaVariables.containsKey(datos[0]))
            mapaVariables.put(datos[0], new Boolean(false));

        if (!mapaVariables.containsKey(datos[2]))
            mapaVariables.put(datos[2], new Boolean(false));

        return true;
    }
}
