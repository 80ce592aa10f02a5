/*
 * Resolves the buscaBimestre formula function. It finds the row whose key column holds the current
 * formula row number and returns, as a Double, the two-month period (1 to 6) of the date in
 * another column of that row. The rows are searched in the sparse matrix that the context holds
 * under the key "formato_bloque". validarEstructura checks the argument shape, and solucionar
 * strips the quotes, scans the matrix rows in the order the matrix returns them, and converts the
 * date. A missing matrix, no matching row, an empty cell or an unparseable date all give 0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * <h1>BuscaBimestre: Solucionador para la función buscaBimestre.</h1>
 * La función buscaBimestre(FORMATO,BLOQUE,COLUMNA,COLUMNA_DATO) pide el formato, el bloque y la columna donde esta el numero de la fila actual
 * Devuelve el bimestre de la fecha que esta en COLUMNA_DATO de la misma fila, o 0 si no la encuentra
 * Ejemplo buscaBimestre('403','1','6','1') devuelve el bimestre de la fecha en la misma fila en la columna 1
 */
public class BuscaBimestreManagerRef extends ISNULLManager implements SolucionadorFuncion  
{
   
    
    public  BuscaBimestreManagerRef(Contexto contexto){
        super(contexto);
    }
    
    /**
     * Accepts exactly four arguments, each at least two characters long and both starting and
     * ending with a single quote; for example '403' passes, while 403 or a lone ' fails.
     */
    public boolean validarEstructura(String[] datos,HashMap mapaVars )
    {
        boolean res=true;
        if( datos.length !=4)
        {
            return false;
        }
        for (int i=0;i<datos.length;i++)
        {
            if( datos[i].length()<2)
            {
                return false;
            }
            else
            {
                if( datos[i].startsWith("\'") && datos[i].endsWith("\'"))
                {
                }
                else
                {
                    return false;
                }
            }
        }
        return res;
    }
    
    public Object solucionar(Funcion funcion) throws STORMParserException
    {
        String data[]=getDatos((FuncionGenerica)funcion);
        // Quotes are removed by dropping the first and last character; the two column arguments
        // are parsed as int, so a non-numeric column throws NumberFormatException before any
        // search.
        String formato=data[0].substring(1,data[0].length()-1);
        String bloque=data[1].substring(1,data[1].length()-1);
        int columna=Integer.parseInt(data[2].substring(1,data[2].length()-1));
        int columnaDato=Integer.parseInt(data[3].substring(1,data[3].length()-1));
        //Buscar coincidencias
        MatrizDispersa md=(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
        int filaActual=contexto.getFilaFormula();
        if( md!=null)
        {
            ArrayList rows=md.getOrderRowsKeys();
            for( int index=0;index<rows.size();index++)
            {
                int fila=Integer.parseInt( rows.get(index).toString());
                Object obj=md.getCell(fila,columna);
                if( obj!=null)
                {
                    try
                    {
                        Tipo4 t4=(Tipo4)obj;
                        // The key cell's text is parsed as a double and truncated, so a key of
                        // "12.0" matches current formula row 12.
                        int filaTmp=(int)(Double.parseDouble(t4.getValor_rep()));
                        if( filaTmp==filaActual )
                        {
                            obj=md.getCell(fila,columnaDato);
                            if(obj!=null)
                            {
                                t4=(Tipo4)obj;
                                if( t4.getValor_rep()!=null)
                                {
                                    try
                                    {
                                        // A date that does not parse as yyyy/MM/dd is ignored here
                                        // and the scan moves on to the next row.
                                        return new Double(calculaBimestre(((new SimpleDateFormat("yyyy/MM/dd")).parse(t4.getValor_rep()))));
                                    }
                                    catch(Exception e1)
                                    {
                                        
                                    }
                                }
                            }
                            
                        }
                        
                    }
                    catch(Exception e)
                    {
                        // A cell that is not a Tipo4, or whose key text is null or not numeric, is
                        // printed and skipped rather than ending the search.
                        e.printStackTrace();
                    }
                }
             
                // A row keyed 999999 ends the scan once that row itself has been checked.
                if( fila==999999)
                {
                    break;
                }
            }
            
            return new Double(0);
        }
        else
        {
            
            return new Double(0);
        }
    }
   
    private int calculaBimestre(Date d)
    {
        Calendar cal =Calendar.getInstance();
        cal.clear();
        cal.setTime(d);
        int mes=cal.get(Calendar.MONTH)+1;
        // Maps months in pairs: January or February gives 1, July gives (7+1)/2 = 4, December
        // gives (12+1)/2 = 6 under integer division.
        int bimestre=(mes+1)/2;
        return bimestre;
    }
}
