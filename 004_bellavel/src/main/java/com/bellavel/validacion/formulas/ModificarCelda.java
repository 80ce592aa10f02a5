/*
 * Resolves the two variables named in a formula call to the cell references they map to.
 * solucionar reads the names with getDatos and takes the solver repository from parameter index 1.
 * On each variable's FuncionGenerica it registers the solver matching that mapping's type, then
 * takes the VR from the mapping's first parameter and reads its form, column, block and row. It
 * also builds a TransaccionFtoComp over the context, formats contexto.getFecCort() as "yyyy-MM-dd
 * HH:mm:ss", and returns null.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.retrans.TransaccionFto;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ModificarCelda extends EncontrarIgual {

    public ModificarCelda(Contexto contexto) {
        super(contexto);
    }

    public Object solucionar(Funcion f) throws STORMParserException {

        FuncionGenerica fg = (FuncionGenerica)f;

        String[] data = getDatos(fg);
        String varName1 = data[0];
        String varName2 = data[1];

        SolucionadorRepository rep = (SolucionadorRepository)fg.getListaParams().get(1);

        HashMap varList = contexto.getFc().getMapVars();

        // Both names must exist in the form's variable map; a missing name gives a null mapping,
        // and the next call then throws NullPointerException.
        FuncionGenerica mapping1 = (FuncionGenerica)varList.get(varName1);
        FuncionGenerica mapping2 = (FuncionGenerica)varList.get(varName2);

        // Each mapping gets the solver the repository holds for its own tipo, so the two variables
        // may be solved differently.
        mapping1.registrarSolucionador(rep.getSolucionador(mapping1.getTipo()));
        mapping2.registrarSolucionador(rep.getSolucionador(mapping2.getTipo()));

        VR vr1 = (VR)mapping1.getListaParams().get(0);
        VR vr2 = (VR)mapping2.getListaParams().get(0);

        TransaccionFtoComp tc = new TransaccionFtoComp(contexto);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tsys = sdf.format(contexto.getFecCort());
        ArrayList<TransaccionFto> tra_fto = null;

        String formulario1 = vr1.getFormulario();
        String columna1 = vr1.getColumna();
        String bloque1 = vr1.getBloque();
        String renglon1 = vr1.getRenglon();

        String formulario2 = vr2.getFormulario();
        String columna2 = vr2.getColumna();
        String bloque2 = vr2.getBloque();
        String renglon2 = vr2.getRenglon();

        return null;
    }

}
