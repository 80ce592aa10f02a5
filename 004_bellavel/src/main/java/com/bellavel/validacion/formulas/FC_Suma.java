package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Busqueda;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;

/**
 * Adds up the numeric values in one row of a received block. The block is found in the context's
 * received data under the first reference's form and block, joined with "_". Every reference in
 * the parameter list then supplies a column in that block.
 */
public class FC_Suma implements Solucionador {

	private Contexto contexto;

	public FC_Suma(Contexto contexto) {
		this.contexto = contexto;
	}

	public void setValorVR(Funcion funcion, Object valor)
			throws STORMParserException {
	}
	
	@Override
	public Object solucionar(Funcion function) throws STORMParserException {
		Busqueda b = (Busqueda) function;
		ArrayList listaP = b.getListaParams(); 
		double tot = 0; 
		// An empty or missing parameter list raises CPE009.
		if (listaP == null || listaP.size() == 0) {
			throw new STORMParserException(
					"No llego la lista de parametros", "CPE009");
		} else {
			VR vr = (VR) listaP.get(0);

			// Only the first reference picks the block, so every later reference is read from the
			// same matrix whatever form or block it names.
			Matriz matriz = (Matriz) contexto.getReg4Recibi().get(
					vr.getFormulario() + "_" + vr.getBloque());
			// When no data was received for that block, the sum is 0.0.
			if (matriz == null) {
				return new Double(0);
			} else {
				int fila = -1;
				// With variable rows on, the current formula row is used; otherwise the first
				// reference's row, parsed as an integer.
				if (contexto.getFc().isAplvar()) {
					fila = contexto.getFilaFormula();
				} else {
					fila = Integer.parseInt(vr.getRenglon());
				}

				for (int i = 0; i < listaP.size(); i++) {
					vr = (VR) listaP.get(i);
					// Empty cells are skipped. For example, cells holding "3" and "4.5" plus one
					// empty cell sum to 7.5. A value that cannot be parsed as a number throws
					// NumberFormatException.
					Tipo4 t4 = (Tipo4) matriz.getCell(fila, Integer.parseInt(vr
							.getColumna()));
					if (t4 != null) {
						tot += Double.parseDouble(t4.getValor_rep());
					}
				}
				
			}
		}
		return new Double(tot);
	}
}
