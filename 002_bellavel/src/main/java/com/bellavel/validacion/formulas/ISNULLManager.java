/*
 * Resolves a formula variable by name through the context's variable map and, as a function
 * solver, reports whether its value is null. Subclasses reuse getDatos to read the name list from
 * the first function parameter, validarEstructura to check and register names, and getValueAt to
 * evaluate the mapped function. When that function has no solver, getValueAt gives it one from the
 * repository held in the second parameter. The context must hold the variable map before
 * solucionar runs.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISNULLManager implements SolucionadorFuncion {

    /**
     * Row count read from the server configuration at construction; InsertarDinamico compares a
     * cell's row number with it.
     */
    public int FILA999999;
    /**
     * A letter or underscore followed by letters, digits or underscores, so "_x1" matches and "1x"
     * does not.
     */
    protected static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");
    Contexto contexto;

    public ISNULLManager(Contexto acontexto) throws Exception {
        this.contexto = acontexto;
        this.FILA999999 = ConfiguracionServer.getTotalFilas();
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        String[] data = getDatos((FuncionGenerica) funcion);
        String varName = data[0];
        Object solucion = getValueAt(varName, (FuncionGenerica) funcion);
        // A STORMParserException from the solver is also turned into null by getValueAt, so it
        // returns true here.
        if(solucion == null) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    protected String[] getDatos(FuncionGenerica function) {
        String[] ret = (String[]) function.getListaParams().get(0);
        // An empty name list is normalised to null, which the date extractors treat as a call
        // without arguments.
        if(ret == null || ret.length == 0)
            return null;
        return ret;
    }

    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        if(datos == null || datos.length != 1)
            return false;
        Matcher m = variables.matcher(datos[0]);
        if(!m.find())
            return false;
        // New names are registered as false, and an existing entry is never overwritten.
        if(!mapaVars.containsKey(datos[0]))
            mapaVars.put(datos[0], new Boolean(false));
        return true;
    }

    protected Object getValueAt(String varName, FuncionGenerica function) {
        Object ret = null;
        HashMap varList = contexto.getFc().getMapVars();
        FuncionGenerica mapping = (FuncionGenerica)varList.get(varName);
        // The mapping's esNull flag is forced off while evaluating and restored afterwards.
        // Evaluation errors are printed and rethrown, except a solver's STORMParserException, which
        // yields null; the restore still runs.
        boolean oldIsNull = mapping.esNull();
        mapping.setEsNull(false);
        if (mapping.getSolver() == null && function.getListaParams().size() > 1)
        {
            SolucionadorRepository rep = (SolucionadorRepository)function.getListaParams().get(1);
            mapping.registrarSolucionador(rep.getSolucionador(mapping.getTipo()));
        }
        try {
            if(mapping instanceof FuncionGenericaScript) {
                FuncionGenericaScript fgs = (FuncionGenericaScript)mapping;
                fgs.setContext(contexto);
            }
            ret = mapping.obtenerSolucion();
        } catch(STORMParserException e) {
            // A solver reports a missing value this way while esNull is off: it counts as null.
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            mapping.setEsNull(oldIsNull);
        }
        return ret;
    }

    public Contexto getContexto() {
        return contexto;
    }

    public void setContexto(Contexto contexto) {
        this.contexto = contexto;
    }
}
