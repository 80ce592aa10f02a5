/*
 * Computes column totals in place for reported data blocks, each held as a sparse matrix in the
 * context's reg4Recibi map under a "format_block" key. solucionar picks the scope from its
 * argument count: none means every key, one means every key of that format, and two means one
 * format and block. Each path ends in calcularTotales. It walks the data rows in order and reads
 * each cell's sign from the matching aplicaFormatos matrix. It sums "+" and "-" values per column
 * and writes the running sum into cells whose sign starts with "T". The only output is the changed
 * matrices.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TotalesManager implements SolucionadorFuncion {

	Contexto contexto;

	/**
	 * Accepts only a quoted run of digits such as '12'. solucionar relies on that quoting when it
	 * strips the first and last character of each argument.
	 */
	private static java.util.regex.Pattern numeros = java.util.regex.Pattern.compile("^\\'([0-9]+)\\'$");
	/**
	 * Row number of the total row, read once from server configuration. calcularTotales adds it to
	 * the row list when needed, and it is the one row a dynamic block does not remap.
	 */
	private int totalFilas;

	public TotalesManager(Contexto acontexto) throws Exception {
		this.contexto = acontexto;
		totalFilas = ConfiguracionServer.getTotalFilas();
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica) funcion;
		// Only the first entry of the parameter list is read, as a String array of the raw quoted
		// arguments.
		String[] params = (String[]) fg.getListaParams().get(0);
		if (params == null || params.length == 0) {
			calculaTotales();
		} else if (params.length == 1) {
			// substring drops the surrounding quotes, so "'12'" becomes "12".
			calculaTotalesF(params[0].substring(1, params[0].length() - 1));
		} else {
			calculaTotalesFB(params[0].substring(1, params[0].length() - 1), params[1].substring(1, params[1].length() - 1));
		}

		// The totals are side effects on the matrices, so the result is a constant zero.
		return new Double(0);
	}

	public boolean validarEstructura(String[] datos, HashMap mapaVariables) {
		// A null array means a call with no arguments, which is valid and totals every block.
		if (datos == null) {
			return true;
		}
		if(datos.length > 2) {
			return false;
		}
		for (int i = 0; i < datos.length; i++) {
			java.util.regex.Matcher m = numeros.matcher(datos[i]);
			if(!m.find()) {
				return false;
			}
		}
		return true;
	}

	public void calculaTotales() throws STORMParserException {
		Iterator formatos = contexto.getReg4Recibi().keySet().iterator();
		while (formatos.hasNext()) {
			String k = formatos.next().toString();
			// The key is split on "_", so "12_3" totals format "12", block "3".
			String [] key = k.split("_");
			calculaTotalesFB(key[0], key[1]);
		}
	}

	public void calculaTotalesF(String formato) throws STORMParserException {
		Iterator it = contexto.getReg4Recibi().keySet().iterator();
		while (it.hasNext()) {
			String k = it.next().toString();
			// The trailing underscore stops format "1" from matching key "12_3".
			if (k.startsWith(formato + "_")) {
				String[] part = k.split("_");
				calculaTotalesFB(formato, part[1]);
			}

		}
	}

	public void calculaTotalesFB(String formato, String bloque) throws STORMParserException {
		MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(formato + "_" + bloque);
		// A format and block with no reported matrix is logged and skipped rather than treated as
		// an error.
		if (md == null) {
			System.out.println("Formato-bloque sin datos omite total: " + formato + " - " + bloque);
			return;
		}
		calcularTotales(md, formato, bloque);
	}
	
	/**
	 * Acceso a matriz dispersa de aplFormatos, retornando el signo de 
	 * validacion de la celda.
	 */
	private  String recuperarSigno(
			String fmt, 
			String bloque, 
			com.bellavel.stormserver.component.base.Contexto contexto, 
			int fila,
			int columna) {
		
		HashMap aplicaFormatos=contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)
				contexto.getReg2Enviar().get(fmt);
		
		boolean esDinamico = formato.isStrTipFor(Integer.parseInt(bloque));		
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(fmt+"_"+bloque);
		
		// In a dynamic block, every row except the total row takes its sign from row 10 of the
		// template matrix, so one template row describes all data rows.
		if(esDinamico && fila != totalFilas)
			fila = 10;
		
		
		ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(fila,columna);
		if(valCelda==null)
			return null;
		return valCelda.getStrSigno();
	}

	/**
	 * Calcula los totales por columna de un formato-bloque: acumula los valores
	 * con signo + y - y los asigna a las celdas con signo T.
	 * 
	 * @param md
	 * @param formato
	 * @param bloque
	 */
	public void calcularTotales(MatrizDispersa md, String formato, String bloque) {
		// Row order matters because a "T" cell receives only what was summed in the rows before
		// it.
		ArrayList filas = md.getOrderRowsKeys();
		// Maps the column number as a string to its running Double sum. A missing or null entry
		// means nothing has been summed since the last total.
		HashMap map = new HashMap();
		HashMap aplicaFormatos=contexto.getAplicaFormatos();
		MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(formato+"_"+bloque);
		if(aplMatrix==null)
			return;//Sin matriz de aplica formatos no hay columnas ni signos que totalizar
		Str_Grl_Formatos_VO formatoVO = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(formato);
		boolean esDinamico = formatoVO.isStrTipFor(Integer.parseInt(bloque));
		
		 MatrizDispersa matriz = (MatrizDispersa) contexto.getAplicaFormatos().get(formato + "_" + bloque);
		 // When the template defines the total row, that row is added to the list so its total is
		 // produced even when no data was reported on it.
		 boolean ct=matriz != null && matriz.getOrderRowsKeys().contains(new Integer(totalFilas));

		if (ct && !filas.contains(new Integer(totalFilas))) {
			filas.add(new Integer(totalFilas));
		}

		for (int pfilas = 0; pfilas < filas.size(); pfilas++) {
			String fila = filas.get(pfilas).toString();
			int i = Integer.parseInt(fila);
			Iterator columnas = null;
			// Columns come from the template, not the data, so a "T" cell is visited even when the
			// data matrix holds nothing there.
			if(esDinamico && i != totalFilas)
				columnas=aplMatrix.getColums(10);
			else
				columnas=aplMatrix.getColums(i);
			
			while (columnas.hasNext()) {
				String columna = columnas.next().toString();
				int j = Integer.parseInt(columna);
				Object obj = md.getCell(i, j);
				// Any cell content that is not a Tipo4 is rebuilt from the template sign below.
				Tipo4 t4=(obj instanceof Tipo4) ? (Tipo4) obj : null;
				
				if(t4==null)
				{
					String signo=recuperarSigno(formato, bloque, contexto, i, j);
					// Skip when the template has no sign, or when the cell is empty and its sign
					// is not "T".
					if(signo==null || 
							(!signo.equals("T") && obj==null))
						continue;
					//genero t4 para revisar si tiene signo T
					t4=new Tipo4();
					t4.setNum_columna(j);
					t4.setNum_formato(Integer.parseInt(formato));
					t4.setNum_ucaptura(Integer.parseInt(bloque));
					t4.setNum_renglon(i);
					
					// An empty total cell gets sign "T" and no value. A non-Tipo4 value instead
					// takes the template's sign and its own text.
					t4.setSigno("T");
					t4.setValor_rep(null);
					t4.setTip_reg(4);
					if(obj!=null)
					{
						t4.setSigno(signo);
						t4.setValor_rep(obj.toString());
					}
				}
				String signo=t4.getSigno();
				
				if(signo==null){
					
					continue;
				}

				if(signo.startsWith("T"))
				{
					Double acumulado = (Double) map.get(columna);
					
					// A "T" cell with nothing summed above it is cleared in the data matrix, and
					// the column stays unsummed.
					if (acumulado == null) {
						md.setCell(i, j, null);
						acumulado=null;
						map.put(columna, acumulado);
						continue;
					}
					
					// Writes the sum as text. For example, +5 and -2 above give "3.0".
					t4.setValor_rep(""+acumulado);
					md.setCell(i, j, t4);
					
					// The reset to 0.0 makes a later "T" in the same column cover only the rows
					// after this one, and it writes "0.0" when none contribute.
					acumulado = new Double(0.0);
					map.put(columna, acumulado);
				}
				else if((signo.startsWith("+") || signo.startsWith("-")) 
						&& t4.getValor_rep().length() > 0)
				{
					double valor=0;
					try
					{
						 // Text that does not parse counts as 0, because the catch below is empty.
						 valor=Double.parseDouble(t4.getValor_rep());
					}
					catch(NumberFormatException e)
					{
						
					}
					
					
					if(signo.startsWith("-"))
					{
						valor=valor*-1;
						
					}
					Double acumulado = (Double) map.get(columna);
					// The first contribution starts the column's sum. For example, a "-" cell
					// holding "4" starts it at -4.0.
					if (acumulado == null) {
						acumulado = new Double(valor);
					}
					else
						acumulado = new Double(acumulado.doubleValue() + (valor));
					map.put(columna, acumulado);
				}
			}
		}
	}
}
