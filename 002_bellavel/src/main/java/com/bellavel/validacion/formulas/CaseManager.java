/*
 * Maps the numeric value of a variable to a result through quoted value-result pairs such as
 * '3-10'. validarEstructura checks the argument shape and registers the variable. solucionar
 * evaluates the variable through the solver repository and scans the pairs in order, so the first
 * pair with a matching value wins.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaseManager  implements SolucionadorFuncion{

    /**
     * Both sides of a pair must be non-negative whole numbers, so '3-10' passes while '-3-10' and
     * '3.5-10' do not.
     */
    private static Pattern parametros = Pattern.compile("^\\'([0-9]+)\\-([0-9]+)\\'$");

    private static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");

    Contexto contexto;

    public CaseManager(Contexto acontexto){
        this.contexto = acontexto;
    }

    public Object solucionar(Funcion funcion) throws STORMParserException {
        /*
        Resuelve la variable del primer parametro y, si su valor es de tipo doble,
        lo compara con cada parametro 'valor-retorno'; cuando encuentra el valor,
        devuelve el retorno asociado. Si no hay coincidencia devuelve 0.
         */

        FuncionGenerica fg = (FuncionGenerica)funcion;

        String[] datos = (String[]) fg.getListaParams().get(0);
        String nomVar = datos[0];
        SolucionadorRepository rep = (SolucionadorRepository) fg.getListaParams().get(1);

        HashMap varList = contexto.getFc().getMapVars();
        Funcion mapping = (Funcion)varList.get(nomVar);
        // A solver for the variable's type must be registered before obtenerSolucion can evaluate
        // it.
        mapping.registrarSolucionador(rep.getSolucionador(mapping.getTipo()));

        Object solucion = null;
        try{
            // Evaluation errors are swallowed, and the resulting null returns 0.0.
            solucion = mapping.obtenerSolucion();
        }catch (Exception ex){

        }
        if( solucion == null)
            return new Double(0);

        if (!(solucion instanceof Double))
            return new Double(0);

        Double dato = (Double) solucion;

        for (int i = 1; i < datos.length; i++) {
            String data = datos[i];

            Matcher m = parametros.matcher(data);
            // The match result is not checked; this step relies on validarEstructura having
            // accepted every pair.
            m.find();
            
            // Example: a value of 3.0 checked against '2-5' and '3-10' returns 10.0.
            double _case = Double.parseDouble(m.group(1));
            if (_case == dato.doubleValue())
                return new Double(m.group(2));

        }

        return new Double(0);

    }

    public boolean validarEstructura(String[] datos, HashMap mapaVariables){
        if (datos == null)
            return false;

        if (datos.length < 2)
            return false;

        Matcher m = variables.matcher(datos[0]);
        if (!m.find())
            return false;

        for(int i = 1; i<datos.length; i++){

            String td = datos[i];

            m = parametros.matcher(td);
            if (!m.find())
                return false;

        }

        // The variable name is registered with false only when absent, leaving an existing entry
        // unchanged.
        if(!mapaVariables.containsKey(datos[0]))
            mapaVariables.put(datos[0], new Boolean(false));
        return true;
    }

}
