/*
 * Handles a two-variable function whose names come from getDatos: the first is the destination and
 * the second the origin. Each name is looked up in the current formula's variable map. The mapped
 * FuncionGenerica gets the solver that the repository, taken from the second entry of the
 * parameter list, holds for its type. The first parameter of each mapping is then read as a VR
 * giving format, block, row and column. The method returns null to its caller.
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

public class ModificarCelda extends EncontrarIgual 
{
	public ModificarCelda(Contexto contexto) throws Exception
	{
		super(contexto);
	}
	
	/**
	 * MODIFICAR_CELDA(_variable_destino,_variable_origen)
	 */
	@Override
	public Object solucionar(Funcion f) throws STORMParserException
	{
		FuncionGenerica fg = (FuncionGenerica) f;
		String[] data = (String[]) getDatos((FuncionGenerica) f);
		String varName1 = data[0];
		String varName2 = data[1];
		SolucionadorRepository rep = (SolucionadorRepository)fg.getListaParams().get(1);
		HashMap varList = contexto.getFc().getMapVars();
		
		// Both names must be keys of the variable map; a missing one leaves a null mapping, and
		// the solver registration that follows throws a NullPointerException.
		FuncionGenerica mapping1 = (FuncionGenerica) varList.get(varName1);
		FuncionGenerica mapping2 = (FuncionGenerica) varList.get(varName2);
		
		mapping1.registrarSolucionador(rep.getSolucionador(mapping1.getTipo()));
		mapping2.registrarSolucionador(rep.getSolucionador(mapping2.getTipo()));
		
		VR vr1 = (VR) mapping1.getListaParams().get(0);
		VR vr2 = (VR) mapping2.getListaParams().get(0);
		
		TransaccionFtoComp fTra = new TransaccionFtoComp(contexto);
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formato.format(contexto.getFecCort());
		ArrayList<TransaccionFto> traFto = null;
		
		String formularioDestino=vr1.getFormulario();
		String columnaDestino=vr1.getColumna();
		String bloqueDestino=vr1.getBloque();
		String filaDestino=vr1.getRenglon();
		
		String formularioOrigen=vr2.getFormulario();
		String columnaOrigen=vr2.getColumna();
		String bloqueOrigen=vr2.getBloque();
		String filaOrigen=vr2.getRenglon();
		
		return null;

	}

}
