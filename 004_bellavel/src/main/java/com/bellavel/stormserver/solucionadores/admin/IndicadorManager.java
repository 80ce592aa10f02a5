/*
 * Shows an indicator's computed value in an information dialog over the parent; a null value
 * throws NullPointerException.
 */
package com.bellavel.stormserver.solucionadores.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;

import java.awt.Component;

import javax.swing.JOptionPane;

public class IndicadorManager implements NodoSolver {
	private Component parent;

	public IndicadorManager(Component aparent) {
		this.parent = aparent;
	}

	@Override
	public void solucionar(Funcion funcion, Object valor) throws STORMParserException {
		JOptionPane.showMessageDialog(parent, valor.toString(), "Solución del indicador", JOptionPane.INFORMATION_MESSAGE);

	}

}
