/*
 * Checks whether a variable's text has the shape of an email address, returning a Boolean.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.regex.Pattern;

public class CorreoSintaxManager extends ISNULLManager implements SolucionadorFuncion
{
    
   public CorreoSintaxManager(Contexto ctx) throws Exception    
   {        
        super(ctx);        
    }

    public Object solucionar(Funcion funcion) throws STORMParserException        
    {                          
        String data[] = getDatos((FuncionGenerica)funcion);                        
        String varName = data[0];                           
        Object solucionVarEval = getValueAt(varName, (FuncionGenerica)funcion);                        
        // An unresolved variable gives false.
        if(solucionVarEval == null) 
            return new Boolean(false);                        
        // The pattern must match the whole text. The part before @ starts with a letter and has at
        // least two characters. After @ come at least two characters starting and ending with a
        // letter or digit, then a dot and an ending of letters (dots allowed inside) at least two
        // characters long.
        String strVarEval = solucionVarEval.toString();                        
        //Expresion regular para validar el formato de correo electronico.                            
        boolean solucion=Pattern.matches("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9\\_]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$", strVarEval);                         
        return new Boolean(solucion);        
    }
}
