/*
 * Fills total cells ("T") in every received matrix of reg4Recibi. Each matrix key has the form
 * "format_unit". The cell sign for each column comes from the matching applicability matrix in
 * aplicaFormatos. Rows are walked in order, + and - cells are summed per column, and each T cell
 * is overwritten with the sum reached so far.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComponenteCalcularTotales implements Componente, Cloneable {

	public int ejecutarComponente(Contexto contexto) throws Exception {
		try {
			HashMap reg4Recibi = contexto.getReg4Recibi();
			HashMap reg2Enviar = contexto.getReg2Enviar();
			HashMap aplicaFormatos = contexto.getAplicaFormatos();

			Iterator iter_reportada = reg4Recibi.keySet().iterator();
			while (iter_reportada.hasNext()) {

				String key = (String) iter_reportada.next(); // llave formato_unidad
				// For example, "12_3" gives format "12" and unit "3". A key without "_" throws and
				// ends the run.
				String[] tmpSep = key.split("_");
				String strcodfor = tmpSep[0];
				String strcounca = tmpSep[1];
				MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
				MatrizDispersa aplicaCelda = (MatrizDispersa) aplicaFormatos
						.get(key);
				// With no applicability entry, the empty Matriz yields no columns, so that matrix
				// gets no totals.
				if (aplicaCelda == null)
					aplicaCelda = new Matriz();
				Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar
						.get(strcodfor);
				// Recorrer todas las celdas de la matriz
				int i;
				ArrayList filas = matriz.getOrderRowsKeys();
				// One running sum per column for each matrix. It is not reset after a T cell, so a
				// later T in the same column also counts the rows summed before the earlier T.
				HashMap sumatoriaColumnas = new HashMap();
				for (int fi = 0; fi < filas.size(); fi++) {
					i = ((Integer) filas.get(fi)).intValue(); // fila, renglon

					Map aplicaCeldas;
					// For alphanumeric units, the column signs of applicability row 10 apply to
					// every row.
					if (formato.isStrTipFor(Integer.parseInt(strcounca)) == true) { // alfanumerico
																						// todas
																						// las
																						// columnas
						aplicaCeldas = aplicaCelda
								.getColumsMap(10);
					} else {
						aplicaCeldas = aplicaCelda.getColumsMap(i);
					}

					if (aplicaCeldas != null) {
						Iterator itCeldas = aplicaCeldas.keySet().iterator();
						while (itCeldas.hasNext()) {
							Integer columna = (Integer) itCeldas.next();
							ValidaCeldaVO vc = (ValidaCeldaVO) aplicaCeldas
									.get(columna);
							// A + or - cell not reported adds nothing; a non-numeric one throws
							// and stops the remaining matrices.
							Tipo4 t4 = (Tipo4) matriz.getCell(i, columna);
							// Las celdas con signo + o - se acumulan por
							// columna; las celdas T reciben la suma acumulada
							if (vc.getStrSigno().equals("+")
									|| vc.getStrSigno().equals("-")) {
								if (t4 == null)
									continue;
								// The reported value is added as parsed for both + and -. For
								// example, in column 5 with row 1 (+, 100), row 2 (-, 30) and row
								// 3 (T), row 3 receives "130.0".
								double vr = Double
										.parseDouble(t4.getValor_rep());
								Double va = (Double) sumatoriaColumnas
										.get(columna);
								if (va == null)
									va = new Double(vr);
								else
									va = new Double(vr + va.doubleValue());
								sumatoriaColumnas.put(columna, va);
							} else if (vc.getStrSigno().equals("T")) {
								Double va = (Double) sumatoriaColumnas
										.get(columna);
								// A T cell with no cell above it gets "0.0". A missing T cell is
								// created so that the total is always written.
								if (va == null)
									va = new Double(0);
								if (t4 == null)
									t4 = new Tipo4();
								t4.setSigno(vc.getStrSigno());
								t4.setValor_rep(va.toString());
								t4.setNum_columna(columna.intValue());
								t4.setNum_renglon(i);
								t4.setNum_ucaptura(Integer.parseInt(strcounca));
								t4.setNum_formato(Integer.parseInt(strcodfor));
								matriz.setCell(i, columna, t4);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any error is recorded as C4E00001 and the remaining matrices are skipped, yet the
			// method still returns 0.
			contexto.agregarError("C4E00001", new String[] { "" + e });
		}
		return 0;
	}

	public String getDescripcionComponente() {
		return "Totaliza Celdas T";
	}

	public String getNombreComponente() {
		return "ComponenteCalcularTotales";
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
