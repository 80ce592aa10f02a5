/*
 * Reacts to a validation formula's result by adding an error to the shared Contexto when the
 * result's text is exactly "1". The error code and its arguments depend on isAplvar: code C6E00010
 * fills format, block and row with "0", while code C6E00011 fills them from the formula and its
 * current row.
 */
package com.bellavel.stormserver.solucionadores;

import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.component.base.Contexto;

public class ValidacionManager implements NodoSolver{

	
	private Contexto contexto;

	
	public ValidacionManager(Contexto contexto) {
		this.contexto = contexto;
		
	}

	@Override
	public void solucionar(Funcion f, Object valueObject) {		
		solucionar2(f, valueObject);
	}
	
	/**
	 * A null resultado throws NullPointerException, and a result such as "1.0" adds no error.
	 */
	public void solucionar2(Funcion funcion, Object resultado) {

		if (resultado.toString().equals("1")) {
			if (!this.contexto.getFc().isAplvar()) {
				this.contexto.agregarError("C6E00010", new Object[]{
						this.contexto.getFc().getDedefo(),
						"0",
						"0",
						"0",
						"0",
						"" + this.contexto.getFc()
								.getStrcodefo(),
						"" + this.contexto.getCotifo()});
				
			} else {
				this.contexto.agregarError("C6E00011", new Object[]{
						this.contexto.getFc().getDedefo(),
						this.contexto.getFc().getFormato(),
						this.contexto.getFc().getBloque(),
						""+ this.contexto.getFilaFormula(),
						"0",
						"" + this.contexto.getFc()
								.getStrcodefo(),
						"" + this.contexto.getCotifo()});
			}
		}
	}
}
