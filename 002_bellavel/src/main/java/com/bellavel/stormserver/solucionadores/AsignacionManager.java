/*
 * Applies a formula's assigned value to an in-memory report grid held in the Contexto, not to the
 * database. Values are routed by variable name: wildcard variables are ignored, and MEM_-prefixed
 * names go into the context's global memory. A VR target is resolved to a format, block, row and
 * column, with the row taken from the running formula when variable formats apply. The value is
 * screened, dates are turned to yyyy/MM/dd text, and the value is wrapped in a Tipo4 record. That
 * record gets its sign from the per-format definition matrix via recuperarSigno and is stored in
 * the sparse matrix for that format and block.
 */
package com.bellavel.stormserver.solucionadores;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AsignacionManager implements NodoSolver
{
	private Contexto	contexto;
	/**
	 * Refreshed from ConfiguracionServer on every recuperarSigno call. It is the row number that
	 * dynamic blocks look up as itself.
	 */
	private int			totalFilas;

	public AsignacionManager(Contexto ctx) {
		contexto = ctx;
	}

	/**
	 * Exceptions from solucionar2 are printed and discarded, so a failed assignment never reaches
	 * the caller.
	 */
	@Override
	public void solucionar(Funcion f, Object valueObject) {
		try {
			solucionar2(f, valueObject);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void solucionar2(Funcion f, Object valueObject) throws Exception {
		VR vr = null;
		FuncionGenerica funG = (FuncionGenerica) f;

		if (funG.getNomVar() != null && funG.getNomVar().equalsIgnoreCase("comodin")) {
			return;
		}

		// MEM_ names are stored under their full name without any validation, and null is stored
		// as given.
		if (funG.getNomVar() != null && funG.getNomVar().startsWith("MEM_")) {
			contexto.getMemoriaGlobal().put(funG.getNomVar(), valueObject);
			return;
		}

		ArrayList lp = funG.getListaParams();

		if (lp == null || lp.size() == 0) {
			System.err.println("Lista de parametros es nula");
			return;
		}

		if (lp.get(0) instanceof VR) {

			// A null value for a VR target is dropped silently, before any error can be recorded.
			if (valueObject == null) {
				return;
			}

			vr = (VR) lp.get(0);

			String strcodfor = vr.getFormulario();
			String strcounca = vr.getBloque();
			// When the formula applies to all blocks and targets its own format, the formula's
			// current block replaces the block named in the VR.
			if ((contexto.getFc().isAplvar() && contexto.getFc().isAplicaATodos())
					&& contexto.getFormatoFormula() == Integer.parseInt(strcodfor)) {
				strcounca = String.valueOf(contexto.getBloqueFormula());

			}
			String strcodcol = vr.getColumna();
			String key = strcodfor + "_" + strcounca;
			int fila = -1;
			Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(vr.getFormulario());
			boolean esFmtVar = true;
			int bloque = 0;
			// With variable formats the block comes from the running formula, otherwise from the
			// resolved VR block. It is used for the format-type test and passed to recuperarSigno.
			if (contexto.getFc().isAplvar()) {
				bloque = Integer.parseInt(contexto.getFc().getBloque());
			} else {
				bloque = Integer.parseInt(strcounca);
			}

			// esFmtVar starts true. It turns false only when the target block is not of the
			// variable kind and the VR names a format or block different from the running
			// formula's.
			if (formato != null && (contexto.getFc().isAplvar() && !formato.isStrTipFor(bloque))) {
				// AQUI SE RESUELVE POR SI UN FORMATO VARIABLE LLAMA A OTRO
				// QUE NO SEA VARIABLE
				// OSEA CON TABLA... EN ESTE CASO SU RENGLON FUENTE DEBE SER
				// SIEMPRE FIJO

				// VERIFICO QUE EL CODIGO DEL FORMATO Y EL BLOQUE SEAN IGUALES
				if (contexto.getFc().getFormato().equals(vr.getFormulario()) && contexto.getFc().getBloque().equals(
						vr.getBloque())) {
					esFmtVar = true;
				} else {
					esFmtVar = false;
				}
			}

			// The formula's current row is used when variable formats apply and the target is
			// either the formula's own variable format or a block of the variable kind. Otherwise
			// the fixed VR row is used.
			if (contexto.getFc().isAplvar()
					&& (esFmtVar || ((Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(vr.getFormulario()))
							.isStrTipFor(Integer.parseInt(vr.getBloque())))) {
				fila = contexto.getFilaFormula();
			} else {
				fila = Integer.parseInt(vr.getRenglon());
			}

			// **** VALIDACIONES
			// ****************************************************************************
			if (valueObject == null) {
				contexto.agregarError("C6E00031", new Object[] { strcounca, strcodfor, new Integer(fila), strcodcol });
				System.out.println("VO NULL");
				return;
			}

			if (valueObject instanceof Double) {
				Double d = (Double) valueObject;
				if (d.isInfinite()) {
					contexto.agregarError("C6E00032", new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca,
							new Integer(fila), strcodcol, "" + contexto.getFc().getStrcodefo(),
							"" + contexto.getCotifo() });
					return;
				}
				if (d.isNaN()) {
					contexto.agregarError("C6E00033", new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca,
							new Integer(fila), strcodcol, "" + contexto.getFc().getStrcodefo(),
							"" + contexto.getCotifo() });
					return;
				}
			}

			if (valueObject instanceof Double) {

				Double dat = (Double) valueObject;
				if (dat.isInfinite()) {
					contexto.agregarError("C6E00032",
							new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca, new Integer(fila),
									vr.getColumna(), "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
					return;
				}
				if (dat.isNaN()) {
					contexto.agregarError("C6E00033",
							new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca, new Integer(fila),
									vr.getColumna(), "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
					return;
				}

			}

			else if (valueObject instanceof Date) {
				// Calendar months are zero-based, hence the +1. Month index 2 and day 5 become
				// "/03/05", each padded to two digits.
				Calendar cal = Calendar.getInstance();
				cal.clear();

				cal.setTime((Date) (valueObject));

				int y = cal.get(Calendar.YEAR);
				int m = cal.get(Calendar.MONTH) + 1;
				int d = cal.get(Calendar.DAY_OF_MONTH);

				valueObject = y + "/" + (m >= 10 ? "" + m : "0" + m) + "/" + (d >= 10 ? "" + d : "0" + d);
			}

			// Grids are keyed "format_block" with the possibly overridden block, so a target
			// without a loaded grid records C6E00001.
			com.bellavel.utils.MatrizDispersa Reg4Recibi = (com.bellavel.utils.MatrizDispersa) contexto
					.getReg4Recibi().get(key);

			if (Reg4Recibi == null) {

				contexto
						.agregarError("C6E00001", new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca,
								new Integer(fila), vr.getColumna(), "" + contexto.getFc().getStrcodefo(),
								"" + contexto.getCotifo() });
				return;
			}

			if (fila == 0) {
				System.out.println("CodFormula : " + contexto.getFc().getStrcodefo());
			}
			// The record is type 4, and the value is stored as text whatever its original type.
			Tipo4 t4 = new Tipo4();
			t4.setValor_rep(valueObject.toString());
			t4.setNum_columna(Integer.parseInt(vr.getColumna()));
			t4.setTip_reg(4);
			t4.setNum_renglon(fila);
			t4.setNum_formato(Long.parseLong(strcodfor));
			t4.setNum_ucaptura(Integer.parseInt(strcounca));

			// A cell with no definition is reported only through debug and is not stored.
			String signo = recuperarSigno(t4, contexto, bloque);

			if (signo == null) {
				contexto.debug("CIE00001",
						new Object[] { "F:" + strcodfor + " B:" + strcounca + " C:" + vr.getColumna() + " R:" + fila
								+ " -- Celda no definida para la asignacion" });
				return;
			} else {
				t4.setSigno(signo);

			}

			// A cell outside the grid is an error only for fixed formats. For variable formats the
			// write is skipped silently.
			if (!Reg4Recibi.setCell(fila, Integer.parseInt(vr.getColumna()), t4)) {
				// si es un formato variable no es error si no encuentrta la
				// celda...
				if (!contexto.getFc().isAplvar()) {
					contexto.agregarError("C6E00039", new Object[] { contexto.getFc().getDedefo(), strcodfor,
							strcounca, new Integer(fila), vr.getColumna(), "" + contexto.getFc().getStrcodefo(),
							"" + contexto.getCotifo() });
				}
			}
		} else {
			System.err.println("Lista de parametros es nula");
		}
	}

	/**
	 * Looks up the cell definition in the aplicaFormatos matrix for the record's format and block
	 * and returns its sign. It returns null if no definition exists at that position.
	 */
	private String recuperarSigno(Tipo4 celda, Contexto contexto, int bloque) throws Exception {
		totalFilas = ConfiguracionServer.getTotalFilas();
		HashMap aplicaFormatos = contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato = ((Str_Grl_Formatos_VO) contexto.getReg2Enviar().get("" + celda.getNum_formato()));
		boolean esDinamico = formato.isStrTipFor((int) celda.getNum_ucaptura());
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(celda.getNum_formato() + "_"
				+ celda.getNum_ucaptura());
		int columna = celda.getNum_columna();
		int fila = (int) celda.getNum_renglon();
		// In dynamic blocks every row except totalFilas is looked up at row 10 of the definition
		// matrix. With totalFilas 99, row 37 reads row 10 and row 99 reads row 99.
		if (esDinamico) {
			if (celda.getNum_renglon() != totalFilas) {
				fila = 10;
			}
		}
		ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
		if (valCelda == null) {
			return null;
		}
		return valCelda.getStrSigno();

	}

}
