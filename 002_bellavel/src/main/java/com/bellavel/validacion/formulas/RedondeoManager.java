/*
 * Rounds a variable's numeric value in place. The variable named by the first parameter is solved
 * with getValueAt. When the result is a Double, the VR behind that name in the formula's variable
 * map gives the format, block, row and column. The rounded text is then written back into that
 * Tipo4 cell of the received block.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RedondeoManager  extends ISNULLManager implements SolucionadorFuncion
{
    /**
     * Accepts names that start with a letter or underscore, followed by letters, digits or
     * underscores, such as _V2.
     */
    protected static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");
    
    public RedondeoManager(Contexto contexto) throws Exception
    {
        super(contexto);
        
    }
    public Object solucionar(Funcion funcion) throws STORMParserException
    {
        String				varName;
        
        // Obtener todo lo referente al VR
        String[] data = (String[]) getDatos((FuncionGenerica) funcion);
        
        varName = data[0];
        
        Object solucion = getValueAt(varName,(FuncionGenerica) funcion);
        
        if (solucion == null)
        {
            return new Boolean(false);
        }
        else if(solucion instanceof Double)
        {
            double valor=((Double) solucion).doubleValue();
            // Math.round rounds halves upward, so 2.5 becomes 3.0 and -2.5 becomes -2.0; the value
            // stays a double, so the stored text reads 3.0.
            valor=Math.round(valor);
            HashMap varList = contexto.getFc().getMapVars();
            FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);
            VR vr = (VR) mapping.getListaParams().get(0);
            if(vr==null)
            {
                System.out.println("VR IS NULL IN redondeo");
                return new Boolean(false);
            }
            MatrizDispersa md = (MatrizDispersa)this.contexto.getReg4Recibi().get(vr.getFormulario()+"_"+vr.getBloque());
            int fila=Integer.parseInt(vr.getRenglon());//No se puede determinar el destino de la modificacion del redondeo en el momento de la compilacion
            // When the format context's isAplvar flag is set, the row under evaluation from
            // getFilaFormula replaces the row taken from the VR.
            if(this.contexto.getFc().isAplvar())
            {
            	fila=this.contexto.getFilaFormula();
            }
            Tipo4 t4 = (Tipo4)md.getCell(fila, Integer.parseInt(vr.getColumna()));
            if(t4==null)
            {
                System.out.println("T4 IS NULL IN redondeo");
                return new Boolean(false);
            }            
            t4.setValor_rep(""+valor);
            md.setCell(fila, Integer.parseInt(vr.getColumna()), t4);
        }
        // True is also returned when the value is not a Double, in which case no cell is written.
        return new Boolean(true);
    }

   
}
