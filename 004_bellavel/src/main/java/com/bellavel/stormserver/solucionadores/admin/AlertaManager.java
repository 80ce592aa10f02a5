/*
 * Shows a formula's alert result in a Swing information dialog centred on the parent component; a
 * null value throws NullPointerException.
 */
package com.bellavel.stormserver.solucionadores.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AlertaManager implements NodoSolver {

	private Component parent;

	public AlertaManager(Component aparent) {
		this.parent = aparent;
	}

	@Override
	public void solucionar(Funcion funcion, Object valor) throws STORMParserException {
		JOptionPane.showMessageDialog(parent, valor.toString(), "Solución de Alerta", JOptionPane.INFORMATION_MESSAGE);
	}

}
