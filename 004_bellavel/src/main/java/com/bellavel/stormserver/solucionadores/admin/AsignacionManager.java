/*
 * Displays an assignment to the reported information as "name = value" in an information dialog.
 */
package com.bellavel.stormserver.solucionadores.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AsignacionManager implements NodoSolver {

	private Component parent;

	public AsignacionManager(Component aparent) {
		this.parent = aparent;
	}

	@Override
	public void solucionar(Funcion funcion, Object valor) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica) funcion;
		// Plain string concatenation is used here, so a null value appears as "name = null"
		// instead of throwing.
		JOptionPane.showMessageDialog(parent, fg.getNomVar() + " = " + valor, "Asignación en la info reportada ", JOptionPane.INFORMATION_MESSAGE);
	}

}
