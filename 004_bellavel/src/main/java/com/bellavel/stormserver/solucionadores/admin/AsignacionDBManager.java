/*
 * Displays a database assignment as "name = value" in an information dialog.
 */
package com.bellavel.stormserver.solucionadores.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AsignacionDBManager implements NodoSolver {

	private Component parent;

	public AsignacionDBManager(Component aparent) {
		this.parent = aparent;
	}

	@Override
	public void solucionar(Funcion funcion, Object valor) throws STORMParserException {
		// Throws ClassCastException unless the function is a FuncionGenerica; a null value throws
		// NullPointerException in toString.
		FuncionGenerica fg = (FuncionGenerica) funcion;
		JOptionPane.showMessageDialog(parent, fg.getNomVar() + " = " + valor.toString(), "Asignación en BD", JOptionPane.INFORMATION_MESSAGE);
	}

}
