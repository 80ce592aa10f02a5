/*
 * Reports whether the value of one variable is repeated in the stored records of the cell that a
 * second variable refers to. Both variables are looked up in the formula's variable map, given
 * solvers from the repository passed with the call, and their VR descriptors are read. The second
 * VR supplies format, block, column and row, and the first mapping supplies the value to search
 * for. A message naming the value and cell is saved in the context's temporary variables before
 * the result is decided.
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
import java.util.regex.Matcher;

public class EncontrarIgual extends ISNULLManager {
	public EncontrarIgual(Contexto contexto) throws Exception {
		super(contexto);
	}

	/**
	 * Both arguments must match the variables pattern and are registered in mapaVars.
	 */
	public boolean validarEstructura(String datos[], HashMap mapaVars) {
		if (datos == null)
			return false;
		if (datos.length != 2)
			return false;
		Matcher m = variables.matcher(datos[0]);
		Matcher m1 = variables.matcher(datos[1]);
		if (!m.find())
			return false;
		if (!m1.find())
			return false;
		if (!mapaVars.containsKey(datos[0]))
			mapaVars.put(datos[0], new Boolean(false));
		if (!mapaVars.containsKey(datos[1]))
			mapaVars.put(datos[1], new Boolean(false));
		return true;
	}

	public Object solucionar(Funcion f) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica) f;
		String data[] = getDatos(fg);
		String varName1 = data[0];
		String varName2 = data[1];
		// The second entry of the parameter list holds the repository that maps a variable's type
		// to its solver.
		SolucionadorRepository rep = (SolucionadorRepository) fg
				.getListaParams().get(1);
		HashMap varList = contexto.getFc().getMapVars();
		FuncionGenerica mapping1 = (FuncionGenerica) varList.get(varName1);
		FuncionGenerica mapping2 = (FuncionGenerica) varList.get(varName2);
		// Each mapping gets the solver that the repository holds for its own type.
		mapping1.registrarSolucionador(rep.getSolucionador(mapping1.getTipo()));
		mapping2.registrarSolucionador(rep.getSolucionador(mapping2.getTipo()));
		VR vr1 = (VR) mapping1.getListaParams().get(0);
		VR vr2 = (VR) mapping2.getListaParams().get(0);
		TransaccionFtoComp tfto = new TransaccionFtoComp(contexto);
		SimpleDateFormat formato = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		formato.format(contexto.getFecCort());
		
		ArrayList<TransaccionFto> tra_fto = null;
		vr1.getFormulario();
		vr1.getColumna();
		vr1.getBloque();
		vr1.getRenglon();
		String strcodfor =  vr2.getFormulario();
		String strcodcol =  vr2.getColumna();
		String strcounca =  vr2.getBloque();
		String strcodren =  vr2.getRenglon();
		boolean sameCell = false;
		if ( vr1.getFormulario().equals(strcodfor) &&
				vr1.getColumna().equals(strcodcol) &&
				vr1.getBloque().equals(strcounca) &&
				vr1.getRenglon().equals(strcodren))
			sameCell = true;
				
		
		// The first variable's solved value, as text, is the key searched for.
		String solucion = mapping1.obtenerSolucion().toString();
		try
		{
			// With aplvar set, the row is the one the formula is being evaluated on and the final
			// flag is false; otherwise the VR's row is used with the flag true.
			if(contexto.getFc().isAplvar())
				tra_fto = tfto.recuperarTransaccionFtoRepetidaPorLlaveCelda(strcodfor, strcounca, strcodcol, contexto.getFilaFormula()+"", solucion, false);
			else
				tra_fto = tfto.recuperarTransaccionFtoRepetidaPorLlaveCelda(strcodfor, strcounca, strcodcol, strcodren, solucion, true);
		}
		catch (Exception ex)
		{
			// Any failure becomes a parser exception carrying only the original message.
			throw new STORMParserException(ex.getMessage(),"");
		}
		StringBuffer buff = new StringBuffer();
		buff.append("Dato (" + solucion + ") esta repetido para esta celda [F:" + strcodfor + ",B:" + strcounca + ",C:" + strcodcol + ",R:" + strcodren + "]");
		// The message is stored under the formula code on every call that reaches here, whatever
		// the result.
		contexto.getTempVars().put("" + contexto.getFc().getStrcodefo(), buff.toString());
		
		// Two or more matching records give true; one or none give false.
		int matches = 2;
		if (tra_fto.size()>=matches)
			return new Boolean(true);
		else
			return new Boolean(false);
	}
}
