/*
 * Returns the month number, as a Double from 1 to 12, of a date taken from a named formula
 * variable or, when no name is given, from the context's cut-off date. The variable is resolved
 * through the inherited getValueAt. Other values are parsed from text in the yyyy/MM/dd HH:mm:ss
 * pattern, and a parse failure, including a null value, yields -1.0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ExtraerMes extends ISNULLManager {

    /**
     * Used only to read values that are not Date objects, through their toString text.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public ExtraerMes(Contexto contexto) throws Exception {
        super(contexto);
    }

    @Override
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        // A call with no arguments is accepted here; one argument still has to pass the parent's
        // single-identifier check.
        if(datos == null || datos.length == 0)
            return true;
        return super.validarEstructura(datos, mapaVars);
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        String[] data = null;
        String varName = null;
        Object solucion = null;
        data = getDatos((FuncionGenerica) funcion);
        // No name falls back to the context cut-off date; data[0] is read as a variable
        // when one or more names are given.
        if(data == null || data.length == 0) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(contexto.getFecCort().getTime());
            int year = cal.get(Calendar.YEAR);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            // Clearing again drops the time fields, so set leaves midnight of the cut-off day in
            // the default time zone.
            cal.clear();
            cal.set(year, month, day);
            solucion = cal.getTime();
        } else {
            varName = data[0];
            solucion = getValueAt(varName, (FuncionGenerica) funcion);
        }
        if(!(solucion instanceof Date)) {
            try {
                solucion = sdf.parse(solucion.toString());
            } catch(Exception e) {
                return new Double(-1d);
            }
        }
        Date fecha = (Date) solucion;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        // Calendar.MONTH counts from 0, so January 0 gives 1.0 and December 11 gives 12.0.
        return new Double(calendar.get(Calendar.MONTH) + 1);
    }
}
