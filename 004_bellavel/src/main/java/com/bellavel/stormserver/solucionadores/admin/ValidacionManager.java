/*
 * Shows a validation result in a dialog: text exactly "1" displays INCORRECTO and every other
 * value, for example "0" or "1.0", displays CORRECTO.
 */
package com.bellavel.stormserver.solucionadores.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ValidacionManager implements NodoSolver {
	private Component parent;

	public ValidacionManager(Component aparent) {
		this.parent = aparent;
	}

	@Override
	public void solucionar(Funcion funcion, Object resultado) throws STORMParserException {
		if (resultado.toString().equals("1"))
			JOptionPane.showMessageDialog(parent, "INCORRECTO", "Resultado de validación", JOptionPane.INFORMATION_MESSAGE);

		else
			JOptionPane.showMessageDialog(parent, "CORRECTO", "Resultado de validación", JOptionPane.INFORMATION_MESSAGE);
	}

}
