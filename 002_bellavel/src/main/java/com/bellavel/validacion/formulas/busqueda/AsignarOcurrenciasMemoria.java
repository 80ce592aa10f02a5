/*
 * Searches an in-memory origin matrix for rows that satisfy the comparisons of an ABFC, then
 * copies assigned columns from the single matching row into the current formula row of destination
 * matrices. BFCManager.generarQueryConBFC turns the ABFC into a QueryBuilder, which here supplies
 * only the origin format, block and comparison list; no query is run. Each origin row is tested
 * against every comparison with typed rules (numeric, text or date), then each assignment writes
 * or clears one destination cell. Any failure, including an unknown operator, is rethrown as a
 * STORMParserException carrying the context's format, block, row and form codes.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.objetos.ABFC;
import com.bellavel.storm.admin.objetos.Asignacion;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.formulas.VRManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class AsignarOcurrenciasMemoria extends ISNULLManager
{

	private Contexto contexto = null;

	public AsignarOcurrenciasMemoria(Contexto ctx) throws Exception
	{
		super(ctx);
		contexto = ctx;
	}

	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		try
		{
			String[] data = getDatos((FuncionGenerica) funcion);

			String varName = data[0];

			String cotifo = contexto.getFc().getStrcotifo();
			String codefo = contexto.getFc().getStrcodefo();

			HashMap varList = contexto.getFc().getMapVars();
			FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);

			ArrayList lp = mapping.getListaParams();
			ABFC abfc = (ABFC) lp.get(0);

			QueryBuilder builder = BFCManager.generarQueryConBFC(contexto, abfc);

			String fmtOrigen = builder.getCodfor();

			String blkOrigen = builder.getCounca();
			HashMap mapRep = contexto.getReg4Recibi();
			// The origin matrix is looked up by the builder's format and block joined with "_",
			// the same key form AsignarLlaves uses.
			MatrizDispersa matrizOrigen = (MatrizDispersa) mapRep.get(fmtOrigen + "_" + blkOrigen);
			ArrayList<Comparacion> comps = builder.getComparacionesObj();
			ArrayList<Integer> filas = new ArrayList<Integer>();
			ArrayList<Integer> rowKeys = matrizOrigen.getOrderRowsKeys();
			StringBuffer key = new StringBuffer();

			for (Comparacion comp : comps)
			{
				key.append(comp.getValorComp() + " ");
			}

			int aciertos = 0;
			// A row is kept only when the count of satisfied comparisons equals the number of
			// comparisons, so every condition must hold; with an empty comparison list every row
			// is kept.
			for (Integer rowKey : rowKeys)
			{
				aciertos = 0;
				for (Comparacion comp : comps)
				{
					int colKey = Integer.parseInt(comp.getColumna());
					Tipo4 cell = (Tipo4) matrizOrigen.getCell(rowKey, colKey);

					String valorEncontrado;
					if (cell == null)
					{
						valorEncontrado = "0"; // Se considera el valor de la celda directamente como 0
					}
					else
					{
						valorEncontrado = cell.getValor_rep();
					}
					// Single quotes are stripped from the comparison value, so a literal such as
					// '7' is compared as 7.
					String valorAConsultar = comp.getValorComp().replace("'", "");

					// Numeric form is an optional minus, digits, an optional decimal part and an
					// optional exponent, so "-3", "2.50" and "1E-4" match but ".5" and "+3" do
					// not. When both sides match, cell "5" against "'7'" with "<" compares 5.0 <
					// 7.0 and counts a hit.
					Pattern numeros = Pattern.compile("^(\\-)?[0-9]+(\\.[0-9]+)?(E(-)?[0-9]+)?$"); // Regular expression to verify if the specified String contains only numbers
					boolean matchRep = numeros.matcher(valorEncontrado).matches(); // Check if the text is a numeric value or not
					boolean matchComp = numeros.matcher(valorAConsultar).matches(); // Check if the text is a numeric value or not

					if (matchRep && matchComp)
					{
						double reportado = Double.parseDouble(valorEncontrado);
						double comparador = Double.parseDouble(valorAConsultar.replace("'", ""));

						if (operar(reportado, comparador, comp.getOperacion()))
						{
							aciertos++;
						}
					}
					else
					{

						// A present cell whose sign is "C" is compared as text, which supports
						// only equality and inequality; an empty value on either side never
						// counts.
						if (cell != null && cell.getSigno().equals("C"))
						{
							if (valorAConsultar != null && valorAConsultar.length() > 0 && valorEncontrado != null && valorEncontrado.length() > 0)
							{

								if (operar(valorEncontrado, valorAConsultar, comp.getOperacion()))
								{
									aciertos++;
								}
							}
						}
						else
						{
							// Las Cadenas que representan fechas estan en formato yyyy/MM/dd
							try
							{
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
								if (valorAConsultar != null && valorAConsultar.length() > 0 && valorEncontrado != null && valorEncontrado.length() > 0)
								{
									Date datEncon = fmt.parse(valorEncontrado);
									Date datConsul = fmt.parse(valorAConsultar);

									long reportado = datEncon.getTime();
									long comparador = datConsul.getTime();

									if (operar(reportado, comparador, comp.getOperacion()))
									{
										aciertos++;
									}
								}

							}
							catch (Exception exc)
							{
								// When either value is not a yyyy/MM/dd date, the comparison falls
								// back to string equality, so a missing cell (read as "0") against
								// non-numeric text is decided as text.
								exc.printStackTrace();
								System.out.println("[Buscar Ocurrencias Memoria] Comparando valor en celda (" + valorEncontrado + ") <> Valor comparacion (" + valorAConsultar + ")");
								if (valorAConsultar != null && valorEncontrado != null && operar(valorEncontrado, valorAConsultar, comp.getOperacion()))
								{
									aciertos++;
								}
							}
						}
					}
				}
				if (aciertos == comps.size())
				{
					filas.add(rowKey);
				}
			}

			if (filas.size() > 1)
			{
			}
			if (filas.size() == 0)
			{
			}

			// Hay que asignar a las filas las asignaciones de valor
			for (Asignacion asign : abfc.getAsignaciones())
			{
				String oper = asign.getOperacion() + "?";
				String valor = null;
				double num = 0;
				// A variable assignment evaluates its VR through a VRManager with null handling
				// on; a Date result is formatted as yyyy-MM-dd, and a Number result is also parsed
				// into num.
				if (asign.isVariable())
				{
					VRManager vm = new VRManager(contexto, true);
					FuncionGenericaScript fg = new FuncionGenericaScript("VR");
					fg.setContext(contexto);
					fg.getListaParams().add(asign.getVr());
					fg.setEsNull(true);
					fg.setNomVar("BFCzas");
					Object solucion = vm.solucionar(fg);
					if (solucion instanceof Date)
					{
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
						valor = fmt.format((Date) solucion);
					}
					else
					{
						if (solucion instanceof Number)
						{
							num = Double.parseDouble(solucion.toString());
						}
						valor = solucion.toString();
					}
				}
				else
				{
					String curr = asign.getValor();
					try
					{
						num = Double.parseDouble(curr);
					}
					catch (Exception e)
					{

					}
					valor = curr;
				}

				String colAsign = asign.getCodCol();

				// Every assignment must carry a VR, because its form, block and column name the
				// destination cell; the value written comes from column getCodCol of the matched
				// origin row.
				if (asign.getVr() == null)
				{
					throw new Exception("ESTA FUNCIONALIDAD REQUIERE UN VR");
				}
				VR vrAsign = asign.getVr();
				String fmtDest = vrAsign.getFormulario();
				String blkDest = vrAsign.getBloque();
				String colDest = vrAsign.getColumna();

				// More than one matching row aborts as soon as there is any assignment; with no
				// assignments the count is returned as is, and with zero matches no destination
				// cell is touched.
				if (filas.size() > 1)
				{
					throw new Exception("LA LLAVE NO ES UNICA O ES UN VALOR ILEGAL");
				}

				for (Integer renglon : filas)
				{
					Tipo4 cellOrigen = (Tipo4) matrizOrigen.getCell(renglon, Integer.parseInt(colAsign));

					MatrizDispersa matrizDest = (MatrizDispersa) mapRep.get(fmtDest + "_" + blkDest);

					// A missing origin cell clears the destination cell at the current formula
					// row; otherwise a new Tipo4 copies sign and value and takes the destination
					// form, block, column and row, each parsed from the VR strings.
					if (cellOrigen == null)
					{
						// Se asigna null
						matrizDest.setCell(contexto.getFilaFormula(), Integer.parseInt(colDest), null);
					}
					else
					{
						String valorCelda = cellOrigen.getValor_rep();
						Tipo4 newCell = new Tipo4();
						newCell.setNum_columna(Integer.parseInt(colDest));
						newCell.setNum_formato(Integer.parseInt(fmtDest));
						newCell.setNum_ucaptura(Integer.parseInt(blkDest));
						newCell.setNum_renglon(contexto.getFilaFormula());
						newCell.setSigno(cellOrigen.getSigno());
						newCell.setValor_rep(valorCelda);
						newCell.setTip_reg(4);
						matrizDest.setCell(contexto.getFilaFormula(), Integer.parseInt(colDest), newCell);
					}

				}
			}

			return filas.size();
		}
		catch (Exception ex)
		{
			throw new STORMParserException(ex.getMessage(), "C6E00056", new Object[]
			{ "[ASIGNAR OCURRENCIAS MEMORIA] :" + ex.getMessage(), contexto.getFc().getFormato(), contexto.getFc().getBloque(), Integer.valueOf(contexto.getFilaFormula()), Integer.valueOf(0), Integer.valueOf(contexto.getFc().getStrcotifo()), Integer.valueOf(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo() });
		}
	}

	/**
	 * Text comparison supports only ==, = and !=, all by String.equals; any other operator throws.
	 */
	private boolean operar(String x, String y, String operador) throws Exception
	{
		if (operador.equals("=="))
		{
			return x.equals(y);
		}
		if (operador.equals("="))
		{
			return x.equals(y);
		}

		if (operador.equals("!="))
		{
			return !x.equals(y);
		}

		throw new Exception("No es un operador valido " + operador);
	}

	/**
	 * Numeric comparison accepts ==, =, >, <, >=, <= and !=, where == and = are the same test; an
	 * unknown operator throws, and solucionar wraps that exception.
	 */
	private boolean operar(double x, double y, String operador) throws Exception
	{
		if (operador.equals("=="))
		{
			return x == y;
		}
		if (operador.equals("="))
		{
			return x == y;
		}
		if (operador.equals(">"))
		{
			return x > y;
		}
		if (operador.equals("<"))
		{
			return x < y;
		}
		if (operador.equals(">="))
		{
			return x >= y;
		}
		if (operador.equals("<="))
		{
			return x <= y;
		}
		if (operador.equals("!="))
		{
			return x != y;
		}
		throw new Exception("No es un operador valido " + operador);
	}

	/**
	 * Same operator set as the double version, used for dates compared by their millisecond times.
	 */
	private boolean operar(long x, long y, String operador) throws Exception
	{
		if (operador.equals("=="))
		{
			return x == y;
		}
		if (operador.equals("="))
		{
			return x == y;
		}
		if (operador.equals(">"))
		{
			return x > y;
		}
		if (operador.equals("<"))
		{
			return x < y;
		}
		if (operador.equals(">="))
		{
			return x >= y;
		}
		if (operador.equals("<="))
		{
			return x <= y;
		}
		if (operador.equals("!="))
		{
			return x != y;
		}
		throw new Exception("No es un operador valido " + operador);
	}
}
