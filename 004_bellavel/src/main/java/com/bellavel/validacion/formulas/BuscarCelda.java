/*
 * Resolves a function that reads the value of a cell, named by a variable of the current form,
 * from a stored transaction selected by three more arguments. validarEstructura checks the
 * argument count and the variable name and registers that name in the variable map. solucionar
 * then looks up the variable's definition and takes form, block, column and row from its VR. It
 * fetches the transaction and the cell format and converts the reported value according to the
 * cell's sign code.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.retrans.TransaccionFto;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Matcher;

public class BuscarCelda extends ISNULLManager {
	public BuscarCelda(Contexto ctx) {
		super(ctx);
	}
	
	@Override
	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		// Verificar si se enviaron parametros
		if (datos == null || datos.length != 4) {
			return false;
		} else {
			Matcher m = variables.matcher(datos[0]);
			if (!m.find()) {
				return false;
			}
			if (!mapaVars.containsKey(datos[0])) {
				// Registrar el VR en el mapa de variables
				mapaVars.put(datos[0], new Boolean(false));
			}
		}
		return true;
	}
	
	/**
	 * Recupera el valor de la celda del VR indicado en el primer parametro
	 * para la transaccion identificada por los demas parametros.
	 */
	@Override
	public Object solucionar(Funcion f) throws STORMParserException {
		
		FuncionGenerica fg = (FuncionGenerica) f;
		String[] data = getDatos(fg);
		// The second function parameter carries the solver repository; its solver for the
		// variable's type is registered on the variable's function before the VR is read from it.
		SolucionadorRepository rep = (SolucionadorRepository) ((FuncionGenerica) f)
				.getListaParams().get(1);
		
		String vrName = data[0];
		// Single quotes are stripped from each argument, and in the balance date dots become
		// colons before the lookup.
		String strcotiin = data[1].replaceAll("\\'", "");
		String strfecbal = data[2].replaceAll("\\'", "").replaceAll("\\.", ":"); // Fecha
																			 // balance
		String strnitso = data[3].replaceAll("\\'", ""); // Nit
		
		// se recupera el VR
		HashMap varList = contexto.getFc().getMapVars();
		
		FuncionGenerica vrFunc = (FuncionGenerica) varList.get(vrName);
		vrFunc.registrarSolucionador(rep.getSolucionador(vrFunc.getTipo()));
		VR vr = (VR) vrFunc.getListaParams().get(0);
		
		String strcodfor = vr.getFormulario();
		String strcounca = vr.getBloque();
		String strcodcol = vr.getColumna(); // Columna de Busqueda
		String strcodren = vr.getRenglon();
		
		TransaccionFtoComp comp = new TransaccionFtoComp(contexto);
		
		TransaccionFto traFto = null;
		FormularioFacadeImpl fFto = new FormularioFacadeImpl();
		
		try {
			traFto = comp.recuperarTransaccionFto(strcotiin, strfecbal,
					strnitso, strcodfor, strcodcol, strcounca, strcodren);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any retrieval failure is rethrown as a parser exception carrying only the original
			// message.
			throw new STORMParserException(ex.getMessage(), "");
		}
		
		// The facade's manager needs the context connection before recuperarCeldaFormato can query
		// the cell format.
		fFto.getManager().setConexion(contexto.getConnection());
		Object retorno = null;
		Celda cell;
		try {
			cell = fFto.recuperarCeldaFormato(strcodfor, strcounca,
					strcodcol, strcodren);
		} catch (STORMAdminException ex) {
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(), "");
		}
		// The cell format is fetched even when no transaction exists; with none, the function
		// yields 0.0 when marked as null-tolerant and null otherwise.
		if (traFto == null) {
			if (fg.esNull()) {
				return new Double(0);
			} else {
				return null;
			}
		}
		// The returned value depends on the sign code. No code returns getValRep. A code starting
		// with +, -, P or T parses the text as a Double, and non-numeric text throws
		// NumberFormatException. A code starting with F parses yyyy/MM/dd into a Date and fails
		// with C6E00012. Any other code returns the text.
		if (cell.getStrSigno() == null) {
			retorno = traFto.getValRep();
		} else if (cell.getStrSigno().startsWith("+")
				|| cell.getStrSigno().startsWith("-")
				|| cell.getStrSigno().startsWith("P")
				|| cell.getStrSigno().startsWith("T")) {
			retorno = new Double(traFto.getTexRep());
		} else {
			if (cell.getStrSigno().startsWith("F")) {
				try {
					// Se convierte esto por formato de fecha
					retorno = new SimpleDateFormat("yyyy/MM/dd")
							.parse(traFto.getTexRep());
				} catch (ParseException e) {
					System.out.println("Valor del VR : " + retorno);
					throw new STORMParserException(
							"NO SE PUDO LEER UNA CELDA EN UN VR",
							"C6E00012",
							new Object[] {
									contexto.getFc().getDedefo(),
									strcodfor,
									strcounca,
									strcodren,
									vr.getColumna(),
									"" + contexto.getFc().getStrcodefo(),
									"" + contexto.getCotifo() });
				}
			} else {
				retorno = traFto.getTexRep();
			}
		}
		
		return retorno;
	}
	
}
