package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;

import java.util.ArrayList;

/**
 * variable = expresion. El valor va al solver de ASIGNACION con la funcion de la variable; si la
 * variable es de tipo BAUC o se define por una llave IFBR va al de ASIGNACIONBD.
 */
public class NodoAsignacion extends NodoSTORM {

	private String nombre;

	public NodoAsignacion(String nombre, NodoSTORM expresion) {
		this.nombre = nombre;
		hijos.add(expresion);
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		Object valor = hijos.get(0).solucionar(parser);
		Funcion f = NodoVariable.recuperarFuncion(parser, nombre);
		int tipo = NodoSolverRepositorio.ASIGNACION;
		if (f instanceof FuncionGenerica) {
			ArrayList lp = ((FuncionGenerica) f).getListaParams();
			if ("BAUC".equals(f.getTipo()) || (lp != null && lp.size() > 0 && lp.get(0) instanceof IFBR)) {
				tipo = NodoSolverRepositorio.ASIGNACIONBD;
			}
		}
		entregar(parser, tipo, f, valor);
		// La variable se vuelve a leer con el valor asignado
		f.borrarCache();
		return valor;
	}
}
