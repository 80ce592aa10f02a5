package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

/**
 * Resolves a MEM_ variable to the value kept under its name in the context's global memory
 * (written by AsignacionManager). A missing value gives 0.0 when the variable is marked esNull,
 * otherwise null.
 */
public class MemoriaManager implements Solucionador
{
	private Contexto contexto;

	public MemoriaManager(Contexto contexto)
	{
		this.contexto = contexto;
	}

	@Override
	public Object solucionar(Funcion f) throws STORMParserException
	{
		FuncionGenerica funG = (FuncionGenerica)f;
		Object valor = contexto.getMemoriaGlobal().get(funG.getNomVar());
		if (valor == null && funG.esNull())
			return (new Double(0d));
		return valor;
	}
}
