/*
 * Decides whether the value of the first named variable is stored more than once in the cell that
 * the second variable points to. validarEstructura accepts exactly two identifier arguments and
 * registers each unknown name in mapaVars as false. solucionar finds both variable mappings in the
 * context's variable map and attaches solvers from the repository passed as the second parameter.
 * It reads the first mapping's value, then asks TransaccionFtoComp for stored records that match
 * the second variable's form, block, column and row key. It returns true when two or more records
 * come back.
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

	public EncontrarIgual(Contexto contexto) {
		super(contexto);
	}

	@Override
	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		// Both arguments must match the inherited identifier pattern, for example "a" and "b_1"; a
		// null array or any count other than two fails.
		if (datos == null || datos.length != 2) {
			return false;
		} else {
			Matcher m = variables.matcher(datos[0]);
			Matcher m1 = variables.matcher(datos[1]);
			if (!(m.find()))
				return false;
			if (!(m1.find()))
				return false;
			if (!mapaVars.containsKey(datos[0]))
				mapaVars.put(datos[0], new Boolean(false));
			if (!mapaVars.containsKey(datos[1]))
				mapaVars.put(datos[1], new Boolean(false));
		}
		return true;
	}

	@Override
	public Object solucionar(Funcion f) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica) f;
		String[] data = getDatos(fg);
		String varName1 = data[0];
		String varName2 = data[1];

		SolucionadorRepository rep = (SolucionadorRepository) fg
				.getListaParams().get(1);
		HashMap varList = contexto.getFc().getMapVars();
		FuncionGenerica mapping1 = (FuncionGenerica) varList.get(varName1);
		FuncionGenerica mapping2 = (FuncionGenerica) varList.get(varName2);
		// The solver is registered on both mappings every time, whereas getValueAt only registers
		// one when the mapping has none.
		mapping1.registrarSolucionador(rep.getSolucionador(mapping1.getTipo()));
		mapping2.registrarSolucionador(rep.getSolucionador(mapping2.getTipo()));
		// Each mapping's first parameter is its cell reference; only vr2's coordinates are used
		// for the lookup.
		VR vr1 = (VR) mapping1.getListaParams().get(0);
		VR vr2 = (VR) mapping2.getListaParams().get(0);
		
		TransaccionFtoComp tfto = new TransaccionFtoComp(contexto);
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fecha = formato.format(contexto.getFecCort());
		ArrayList<TransaccionFto> tra_fto = null;
		
		String strcodfor = vr2.getFormulario();
		String strcodcol = vr2.getColumna();
		String strcounca = vr2.getBloque();
		String strcodren = vr2.getRenglon();
		
		boolean sameCell= false; 
		
		if (vr1.getFormulario().equals(vr2.getFormulario()) &&
			vr1.getColumna().equals(vr2.getColumna()) &&
			vr1.getBloque().equals(vr2.getBloque()) &&
			vr1.getRenglon().equals(vr2.getRenglon()))	{
			sameCell= true;
		}

		
		// The value is read straight from the mapping, so its esNull flag is not cleared first,
		// unlike in getValueAt.
		String solucion= mapping1.obtenerSolucion().toString();
		//Recuperamos Datos similares
		try{
			if (contexto.getFc().isAplvar()){
				// With variable rows on, the current formula row replaces the reference's own row
				// and the last flag is false.
				tra_fto = tfto.recuperarTransaccionFtoRepetidaPorLlaveCelda(strcodfor, strcounca, strcodcol, ""+contexto.getFilaFormula(), solucion, false);				
			}else{
				tra_fto = tfto.recuperarTransaccionFtoRepetidaPorLlaveCelda(strcodfor, strcounca, strcodcol, strcodren, solucion, true);				
			}			 
		} catch(Exception ex){
			// Any failure in the lookup becomes a parser exception that keeps only the message,
			// with an empty code.
			throw new STORMParserException(ex.getMessage(),"");
		}	
		StringBuffer buff = new StringBuffer();
		buff.append("Dato (" + solucion + ") esta repetido para esta celda [F:" + strcodfor + ",B:" + strcounca + ",C:" + strcodcol + ",R:" + strcodren + "]");
		// The message is stored before the count is checked, so it is present whether or not a
		// repeat is found. It is keyed by the text of the formula's strcodefo and shows vr2's row
		// even when the formula row was used for the query.
		contexto.getTempVars().put(""+contexto.getFc().getStrcodefo(), buff.toString());
		int matches = 2;
		// One matching record gives false; two or more give true.
		if(tra_fto.size() >= matches){
			return new Boolean(true);
		}else{
			return new Boolean(false);
		}
	}

}
