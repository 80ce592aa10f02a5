/*
 * Checks the format, cell and sign data received in a loaded file against the reference rules held
 * in the Contexto, and records each problem as a coded error on the context. The first phase
 * checks that every received type-2 format key exists in reg2Enviar and uses an allowed currency;
 * it returns -1 if the context holds any error at that point. The second phase walks every
 * format_block key of aplicaFormatos and compares the received Tipo4 cells in reg4Recibi with the
 * ValidaCeldaVO rules. Each block goes either to ValidarFilaFCP or through inline row-by-row
 * checks. The last phase reports mandatory cells of blocks that have rules but were never
 * received. A nonzero filterFormato on the context limits every phase to one format code.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.server.fcp.ValidarFilaFCP;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidarTipos;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Componente que se encarga de validar que los formatos, celdas y permisos enviados en el archivo
 * esten actualizadas acorde a lo que se tiene en la base de datos.
 */

public class ComponenteValidarFCPHilos implements Componente, Cloneable {

	/**
	 * Set through the one-argument constructor or setSoloCeldas and read back through
	 * isSoloCeldas.
	 */
	private boolean soloCeldas = false;
	

	/**
	 * Read from ConfiguracionServer at the start of each call. A row with this number is treated
	 * as the totals row when deciding whether a block's data row is empty.
	 */
	private int totalFilas;

	private static final String C4E00004 = "C4E00004";
	

	public ComponenteValidarFCPHilos() {
	}

	public ComponenteValidarFCPHilos(boolean aSoloCeldas) {
		soloCeldas = aSoloCeldas;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {
		// Holds the format_block keys whose only data row was found empty. It is created fresh on
		// each call.
		Map<String, Boolean> fbVacios = new HashMap<String, Boolean>();
		try {
			totalFilas = ConfiguracionServer.getTotalFilas();
			HashMap<?, ?> reg4Recibi = contexto.getReg4Recibi();
			HashMap<?, ?> aplicaFormatos = contexto.getAplicaFormatos();
			HashMap<?, ?> reg2Recibi;
			HashMap<?, ?> reg2Enviar;

			reg2Recibi = contexto.getReg2Recibi();
			reg2Enviar = contexto.getReg2Enviar();
			Iterator<?> iterReg2Recibi = reg2Recibi.keySet().iterator();
			Iterator<?> iterAplicaReportada = contexto.getAplicaFormatos().keySet().iterator();
			// Starts with every rule key whose format code has a received type-2 record. Keys
			// later found in reg4Recibi are removed, which leaves only the blocks that were
			// expected but not received.
			ArrayList aplicaFaltantes = new ArrayList();
			while (iterAplicaReportada.hasNext()) {
				Object key = (Object) iterAplicaReportada.next();
				// The format code is the text before the first underscore, so a key such as
				// "301_2" is looked up as "301".
				if (contexto.getReg2Recibi().get(key.toString().split("_")[0]) != null) {
					aplicaFaltantes.add(key);
				}
			}

			while (iterReg2Recibi.hasNext()) {
				String keyReg2 = (String) iterReg2Recibi.next();
				// When a filter is set, only the key whose text equals the filter code is checked.
				// For example, a filter of 301 keeps key "301" only.
				if (contexto.getFilterFormato() != 0 && !("" + contexto.getFilterFormato()).equals(keyReg2)) {
					continue;
				}

				if (!reg2Enviar.containsKey(keyReg2)) {
					System.out.println("[REG2_ENVIAR] Llave no encontrada " + keyReg2);
					contexto.agregarError("C4E00008",
							new Object[] { keyReg2, contexto.getFecCort(), contexto.getNit() });

				} else {
					Tipo2 t2 = (Tipo2) reg2Recibi.get(keyReg2);
					// Reports C4E00009 when the format's currency code is not among the context's
					// allowed currency codes.
					if (!contexto.getStrcodmon().contains("" + t2.getMoneda())) {
						contexto.agregarError("C4E00009",
								new Object[] { keyReg2, contexto.getFecCort(), contexto.getNit() });
					}
				}
			}
			// Cell checks are skipped entirely when any error is already recorded, so a missing
			// format is never checked against null rules below.
			if (contexto.getErrors() > 0) {
				return -1;
			}

			Iterator<?> inf = reg2Enviar.keySet().iterator();
			while (inf.hasNext()) {
				String lfrm = (String) inf.next().toString();
				if (contexto.getFilterFormato() != 0 && !("" + contexto.getFilterFormato()).equals(lfrm)) {
					continue;
				}

			}

			Iterator<?> iterReportada = aplicaFormatos.keySet().iterator();
			while (iterReportada.hasNext()) {
				String key = (String) iterReportada.next();
				// Each key must contain an underscore. Otherwise the index 1 access throws, and
				// the outer catch records the whole run as C4E00001.
				String[] tmpSep = key.split("_");
				String strcodfor = tmpSep[0];
				String strcounca = tmpSep[1];
				if (contexto.getFilterFormato() != 0 && !("" + contexto.getFilterFormato()).equals(strcodfor)) {
					continue;
				}
				// matriz is null when no cells were received for this block. In that case the row
				// list below is empty.
				MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
				Object aplicaMatriz = (MatrizDispersa) aplicaFormatos.get(key);

				if (matriz != null) {
					aplicaFaltantes.remove(key);
				}
				if (aplicaMatriz == null) {
					aplicaMatriz = new Matriz();
				}
				Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar.get(strcodfor);

				ArrayList filas = matriz != null ? matriz.getOrderRowsKeys() : new ArrayList();

				ArrayList filasPendientes = ((MatrizDispersa) aplicaMatriz).getOrderRowsKeys();
				// Holds one running sum per column for the values found in "+" and "-" columns of
				// this block.
				HashMap sumatoriaColumnas = new HashMap();

				int colObligatorias = 0;
				boolean vacios = fbVacios.containsKey(key);
				// Empty-row detection applies only to non-mandatory or hierarchical formats whose
				// received rows are one non-total row, or two rows with the total row second. For
				// example, with totalFilas 99 and rows [1, 99], row 1 is examined.
				if (!vacios && (formato.getStrObliga() == 0 || formato.isJerarquico())
						&& (filas.size() == 1 && ((Integer) filas.get(0)).intValue() != totalFilas
								|| filas.size() == 2 && ((Integer) filas.get(1)).intValue() == totalFilas)) {
					Integer fila = (Integer) filas.get(0);
					Iterator<?> cols = matriz.getColums((Integer) filas.get(0));
					int totalCols = 0;
					while (cols.hasNext()) {
						Integer columna = (Integer) cols.next();
						Object dato = matriz.getCell(fila, columna);
						// A cell counts as filled unless it is null, an empty String or a Tipo4
						// with an empty reported value.
						if (dato != null && (!(dato instanceof String) || ((String) dato).length() != 0)
								&& (!(dato instanceof Tipo4) || ((Tipo4) dato).getValor_rep().length() != 0))
							totalCols++;

					}
					if (totalCols == 0) {
						fbVacios.put(key, true);
						// Only a non-mandatory format has its rows skipped when empty. A mandatory
						// one still goes through the row checks.
						vacios = formato.getStrObliga() == 0;
					}
				}
				if (formato.getStrCodFor() != 426) {
					if (formato.getStrCodFor() == 426) {

					}
				}
				// ValidarFilaFCP receives the shared column sums and a copy of colObligatorias.
				// Because the int is passed by value, any count it makes does not come back to
				// this method.
				if (formato.isStrTipFor(Integer.parseInt(strcounca))) {
							ValidarFilaFCP ejecutarHilosFilas = new ValidarFilaFCP(
							filas, strcounca,
							formato,
							(MatrizDispersa) aplicaMatriz,
							filasPendientes, matriz,
							colObligatorias,
							contexto, strcodfor,sumatoriaColumnas);
					ejecutarHilosFilas.ejecutar();
					
						
					
					
				}else{
				// The loop does not run at all when the block was judged empty.
				for (int fi = 0; !vacios && fi < filas.size(); fi++) {
					int i = ((Integer) filas.get(fi)).intValue();
					Map aplicaCeldas;
					if (formato.isStrTipFor(Integer.parseInt(strcounca)) && i != totalFilas) {
						aplicaCeldas = ((MatrizDispersa) aplicaMatriz).getColumsMap(10);
					} else {
						aplicaCeldas = ((MatrizDispersa) aplicaMatriz).getColumsMap(i);
						// Integer.valueOf makes this remove(Object), removing the row number
						// itself rather than the element at index i. Rows still left in the list
						// were never received.
						filasPendientes.remove(Integer.valueOf(i));
					}
					if (aplicaCeldas != null) {
						Iterator<?> itCeldas = aplicaCeldas.keySet().iterator();
						StrBloque sbloque = null;
						ArrayList<StrBloque> lb = formato.getListBloques();
						// Uses the block whose strcounca matches. If several match, the last one
						// wins.
						for (StrBloque b : lb) {
							if (strcounca.equals(b.getStrcounca() + "")) {
								sbloque = b;
							}
						}
						while (itCeldas.hasNext()) {
							Integer columna = (Integer) itCeldas.next();
							ValidaCeldaVO vc = (ValidaCeldaVO) aplicaCeldas.get(columna);
							Tipo4 t4 = (Tipo4) (matriz == null ? null : matriz.getCell(i, columna.intValue()));

							// The count of mandatory editable cells later decides whether
							// unreceived rows are reported.
							if (vc.isStrColObl() && vc.isEditable()) {
								colObligatorias++;
							}

							// A mandatory editable cell that is missing is an error, unless its
							// sign starts with "E" or is "T". Hierarchical formats add the account
							// code and name to the message.
							if (vc.isStrColObl() && vc.isEditable() && t4 == null && !vc.getStrSigno().startsWith("E")
									&& !vc.getStrSigno().equals("T")) {
								if (formato.isJerarquico()) {
									contexto.agregarError("C4E00003",
											new Object[] { i, columna, strcounca, strcodfor + " "
													+ formato.getStrNomFor() },
											sbloque == null ? null
													: " CUENTA( " + sbloque.getStrCodigo() + " " + sbloque.getStrnomunca() + " )");
								} else {
									contexto.agregarError("C4E00003", new Object[] { i, columna, strcounca,
											strcodfor + " " + formato.getStrNomFor() });
								}
							} else {

								if (t4 != null) {
									int validacion = ValidarTipos.validate(vc, t4.getValor_rep(), contexto);
									String extra = sbloque != null && sbloque.getStrCodigo() != null
											? " CUENTA (" + sbloque.getStrCodigo() + " " + sbloque.getStrnomunca()
													+ ")"
											: null;
									// A positive result from validate is a failure. Code 1 reports
									// the rule name, 3 the length, 4 and 5 a positive-number rule
									// with the value formatted, and any other code the cell
									// expression. The continue skips the sign copy and the
									// summing.
									if (validacion > 0) {
										Integer filaActual = i;
										if (validacion == 1) {
											contexto.agregarError(C4E00004, new Object[] { filaActual, columna,
													strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()),
													t4.getValor_rep() }, extra);
										} else if (validacion == 3) {
											contexto.agregarError(C4E00004, new Object[] { filaActual, columna,
													strcounca, strcodfor, "NÚMERO DE CARACTERES", t4.getValor_rep() },
													extra);
										} else if (validacion == 4) {
											contexto.agregarError(C4E00004, new Object[] { filaActual, columna,
													strcounca, strcodfor, "NÚMERO POSITIVO",
													parseNum(t4.getValor_rep()) }, extra);
										} else if (validacion == 5) {
											contexto.agregarError(C4E00004, new Object[] { filaActual, columna,
													strcounca, strcodfor, "NÚMERO POSITIVO",
													parseNum(t4.getValor_rep()) }, extra);
										} else {
											contexto.agregarError("C4E00013",
													new Object[] { strcodfor, strcounca, filaActual, columna,
															" " + contexto.getCellExp(vc), t4.getValor_rep() },
													extra);
										}
										continue;
									}
									// Copies the expected sign onto the received cell so later
									// steps see the rule's sign.
									if (!vc.getStrSigno().equals(t4.getSigno())) {
										t4.setSigno(vc.getStrSigno());
									}
									if (vc.getStrSigno() != null && vc.getStrSigno().length() > 0) {
										int maxCar = contexto.getMaxCar();
										// Text cells with sign "A" or "C" must not exceed the
										// context's maximum length.
										if ((vc.getStrSigno().equals("A") || vc.getStrSigno().equals("C"))
												&& t4.getValor_rep().length() > maxCar) {
											contexto.agregarError("C4E00011", new Object[] { i, columna, strcounca,
													strcodfor, "" + maxCar });
										} else if (vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-")) {
										// A lone "-" is rejected. Any other value is parsed and
										// added to the column sum, so 10.5 and -3 in column 4 give
										// a sum of 7.5. Text that Double cannot parse throws and
										// ends the run through the outer catch.
										if (t4.getValor_rep().equals("-")) {
												contexto.agregarError("C4E00004",
														new Object[] { i, columna, strcounca, strcodfor,
																ValidarTipos.getNomRule(vc.getStrSigno()),
																t4.getValor_rep() });
												continue;
											} else {
												double vr = Double.parseDouble(t4.getValor_rep());
												Double va = (Double) sumatoriaColumnas.get(columna);
												if (va == null)
													va = vr;
												else
													va = vr + va;
												sumatoriaColumnas.put(columna, va);
											}
										} else if (vc.getStrSigno().equals("T")) {
											// Total cells holding a lone "-" are reported with the
											// same code as sign errors.
											if (t4.getValor_rep().equals("-")) {
													contexto.agregarError("C4E00004",
														new Object[] { i, columna, strcounca, strcodfor,ValidarTipos.getNomRule(vc.getStrSigno()),
																t4.getValor_rep() });	
											} else {
												Double va = (Double) sumatoriaColumnas.get(columna);
												if (va == null)
													va = 0d;
												double vr = va;
												vr = Double.parseDouble(t4.getValor_rep());
												double diff = vr - va;
												if (diff < 0) {
													diff = diff * -1;
												}
											}
										}
									}
								}
							}
						}
						// Reverse check: each column received in row i that has no rule is
						// reported as C4E00006.
						Iterator<?> columnasReportadas = matriz != null ? matriz.getColums(i) : null;
						while (columnasReportadas != null && columnasReportadas.hasNext()) {
							Integer colRep = (Integer) columnasReportadas.next();
							if (aplicaCeldas.get(colRep) == null) {
								contexto.agregarError("C4E00006", new Object[] { i, colRep, strcounca, strcodfor });
							}
						}

					} else {
						// A received row that has no rules in this block is reported as C4E00002.
						contexto.agregarError("C4E00002", new Object[] { i, strcodfor });
					}
				}}

				// For inline blocks with at least one mandatory cell, every rule cell in a row
				// that was never received is reported, unless its sign is null or starts with "E".
				if (colObligatorias > 0 && !formato.isStrTipFor(Integer.parseInt(strcounca))
						&& filasPendientes.size() > 0) {
					for (int m = 0; m < filasPendientes.size(); m++) {
						Integer rowKey = (Integer) filasPendientes.get(m);
						Iterator<?> columnasAplica = ((MatrizDispersa) aplicaMatriz).getColums(rowKey);
						while (columnasAplica.hasNext()) {
							Integer cellKey = (Integer) columnasAplica.next();
							ValidaCeldaVO vc = (ValidaCeldaVO) ((MatrizDispersa) aplicaMatriz).getCell(rowKey, cellKey);
							if (vc.getStrSigno() != null && !vc.getStrSigno().startsWith("E")) {
								contexto.agregarError("C4E00007", new Object[] { rowKey, cellKey, strcounca, strcodfor });
							}
						}
					}
				} else if (formato.getStrObliga() == 1 && filas.isEmpty()) {
					ArrayList rows = ((MatrizDispersa) aplicaMatriz).getOrderRowsKeys();
					for (int ia = 0; ia < rows.size() && colObligatorias <= 0; ia++) {
						Integer rowKey = (Integer) filasPendientes.get(ia);
						Iterator<?> columnasAplica = ((MatrizDispersa) aplicaMatriz).getColums(rowKey);
						while (columnasAplica.hasNext()) {
							Integer cellKey = (Integer) columnasAplica.next();
							ValidaCeldaVO vc = (ValidaCeldaVO) ((MatrizDispersa) aplicaMatriz).getCell(rowKey, cellKey);
							if (vc.isStrColObl()) {
								colObligatorias++;
								break;
							}
						}
					}
					if (colObligatorias > 0 && formato.getStrObliga() == 1) {
						contexto.agregarError("C4E00012",
								new Object[] { "(" + strcodfor + ") " + formato.getStrNomFor(), strcounca });
					}
				}
			}
			// For each block with rules but no received cells, only the first mandatory editable
			// cell with a sign is reported. Setting m past the size ends the row loop as well as
			// the column loop.
			if (aplicaFaltantes.size() > 0) {
				for (int i = 0; i < aplicaFaltantes.size(); i++) {
					String key = (String) aplicaFaltantes.get(i);
					String[] tmpSplit = key.split("_");
					String strcounca = tmpSplit[1];
					String strcodfor = tmpSplit[0];
					if (contexto.getFilterFormato() != 0 && !("" + contexto.getFilterFormato()).equals(strcodfor)) {
						continue;
					}
					MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);
					ArrayList filasAplica = aplica.getOrderRowsKeys();
					for (int m = 0; m < filasAplica.size(); m++) {
						Integer rowKey = (Integer) filasAplica.get(m);
						Iterator<?> columnasAplica = aplica.getColums(rowKey);
						while (columnasAplica.hasNext()) {
							Integer cellKey = (Integer) columnasAplica.next();
							ValidaCeldaVO vc = (ValidaCeldaVO) aplica.getCell(rowKey, cellKey);
							if (vc.getStrSigno() != null && vc.isStrColObl() && vc.isEditable()) {
								contexto.agregarError("C4E00010",
										new Object[] { strcodfor, strcounca, rowKey, cellKey });
								m = filasAplica.size() + 1;
								break;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception becomes C4E00001 carrying its text and is handed to the context. The
			// method then still returns 0.
			contexto.agregarError("C4E00001", new String[] { "" + e });
			contexto.exception(e);
		}
		// Errors found after the first phase are left on the context; the return value is 0
		// whether or not any were recorded.
		return 0;
	}
	
	@Override
	public String getNombreComponente() {
		return "Componente 4: Validar FormatosCeldasPermisos ";
	}

	@Override
	public String getDescripcionComponente() {
		return "Este componente valida Formatos, Celdas y permisos\n" + "con la informacion cargada en el archivo y la "
				+ "información cargada en BD";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		// Object.clone gives a field-by-field copy, so soloCeldas and totalFilas carry over.
		return super.clone();
	}

	public boolean isSoloCeldas() {
		return soloCeldas;
	}

	public void setSoloCeldas(boolean soloCeldas) {
		this.soloCeldas = soloCeldas;
	}

	private String parseNum(String valorRep) {
		// Formats with grouping and two decimals using the default locale's symbols. For example,
		// "-1234.5" becomes "-1,234.50" where a comma is the grouping mark. Text that cannot be
		// parsed is returned unchanged.
		NumberFormat nb = new DecimalFormat("#,###,###,##0.00");
		try {
			return nb.format(Double.parseDouble(valorRep));
		} catch (NumberFormatException nfe) {
			nfe.getMessage();
			return valorRep;
		}
	}

	

}
