/*
 * Fetches the value one cell held in an earlier period. The VR argument names the format, block,
 * column and row. The cell's sign definition is loaded through FormularioFacadeImpl, and
 * retrocederFecha moves the context cut-off date back by the period code in months. One row is
 * then read from str_tra_fto_1 for the same report, NIT and cell at that earlier date. The sign
 * decides the result: a Double for "+", "-", "T" or "P", trimmed text for "A", "C" or "E", and a
 * Date for "F". The result is -1 when no earlier row exists and null for any other sign.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.transfer.GenericQuery;
import com.bellavel.storm.admin.transfer.QueryIterator;
import com.bellavel.storm.admin.transfer.QueryIteratorException;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Esta funcion se encarga de buscar el valor anterior de
 * un formato
 *
 */
public class VAManager  implements Solucionador{
	
	private Contexto contexto;
	/**
	 * Constructor
	 * @param contexto
	 */
	public VAManager(Contexto contexto) {
		this.contexto = contexto;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		FuncionGenerica fun = (FuncionGenerica) funcion;
		ArrayList params = fun.getListaParams();
		// Only a VR first parameter is accepted. Anything else raises CPE013 with the context's
		// format data as message arguments.
		if (params == null || params.size() == 0 || !(params.get(0) instanceof VR)) {
			throw new STORMParserException("VAManager SE ESPERA UNA FUNCION VR COMO SOLUCIONADOR", "CPE013", new Object[] { contexto.getFc().getDedefo(), "0", "0", "0", "0",
					"" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
		}
						
		VR vr = (VR)params.get(0);
				
		String codInforme=Integer.toString(contexto.getCotiIn());
		String nit=contexto.getNit();
		String period = Integer.toString(contexto.getCodPer());
		
		String codFor = vr.getFormulario();
		String codCol = vr.getColumna();
		String codBloque = vr.getBloque();
		String codRenglon = vr.getRenglon();
		
		//1 Obtener valor anterior
		FormularioFacadeImpl fachada = new FormularioFacadeImpl();
		// The facade queries through the context's own connection.
		fachada.getManager().setConexion(contexto.getConnection());
		Celda celda = null;
		try {
			celda = fachada.recuperarCeldaFormato(codFor,codBloque,codCol,codRenglon);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(),"");
		}
		String signo=celda.getStrSigno();
		SimpleDateFormat fmtDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat fmtDb2 = new SimpleDateFormat("yyyy-MM-dd");		
		String fechaCorte=null;
		// Period code 720 formats the cut-off with a time part and other codes use the date alone.
		// retrocederFecha parses and formats with the same rule, so the two must stay in step.
		if(contexto.getCodPer()==720)
			fechaCorte = fmtDb.format(contexto.getFecCort());
		else
			fechaCorte = fmtDb2.format(contexto.getFecCort());
		
		
		StringBuffer consulta = new StringBuffer();
		consulta.append("select strvalrep, strtexrep from str_tra_fto_1 where ");
		// The comparison uses the shifted date, not the current cut-off.
		consulta.append("strfecbal = '" + retrocederFecha(fechaCorte, period) + "' and ");
		consulta.append("strcotiin = " + codInforme + " AND ");
		consulta.append("strnitso = " + nit + " AND ");
		consulta.append("strcodfor = " + codFor + " AND ");
		consulta.append("strcodcol = " + codCol + " AND ");
		consulta.append("strcounca = " + codBloque + " AND ");
		consulta.append("strcodren = " + codRenglon + " ");
		FreeResult fResult;
		try {
			fResult = fachada.getManager().consultar(consulta.toString());
			// Commands are closed right after the query, and the rows are then read from fResult.
			fachada.getManager().cerrarComandos();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(),"C6E00051");
		}
		
		GenericQuery query = new GenericQuery(fResult);
		QueryIterator iter = query.iterator();
		// A missing earlier row returns -1 instead of raising an error.
		if(! iter.goNext()){
			return new Double(-1);
		}
		
		String textoReportado = null;
		String valorReportado = null;
		
		try {
			textoReportado = iter.getColumnData("STRTEXREP");
			valorReportado = iter.getColumnData("STRVALREP");
		} catch (QueryIteratorException ex) {
			throw new STORMParserException(ex.getMessage(), "C6E00052");
		}
				
		/*
		 * TENER EN CUENTA QUE UN FORMATO PUEDA SER DE TIPO TEXTO, NUMERICO O FECHA
		 * Y PODER REALIZAR VALIDACIONES SOBRE ESTOS FORMATOS
		 */
		
		if(signo.contains("+") || signo.contains("-")
				|| signo.contains("T") || signo.contains("P")) {
			// For numeric signs, a null stored value gives 0 when the call allows null and raises
			// C6E00041 otherwise. Numeric signs are tested first, so a sign holding both "+" and
			// "C" returns a number.
			if(valorReportado == null) {
				if(fun.esNull()) {
					return new Double(0);
				}
				else {
					throw new STORMParserException("La variable " + fun.getNomVar() + " es NULL", "C6E00041");					
				}
			}
			return new Double(Double.parseDouble(valorReportado));
		}
		else if(signo.equals("A") || signo.contains("C") || signo.contains("E")) {
			// Text signs follow the same null rule, with an empty string in place of 0.
			if(textoReportado == null) {
				if(fun.esNull()) {
					return "";
				}
				else {
					throw new STORMParserException("La variable " + fun.getNomVar() + " es NULL", "C6E00041");
				}
			}
			return textoReportado.trim();
		}
		else if(signo.equals("F")) {
			// The stored date text is parsed with slashes, unlike the dash formats used for the
			// query.
			SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy/MM/dd");
			try {
				return fmtDate.parse(textoReportado);
			} catch (ParseException ex) {
				ex.printStackTrace();
				throw new STORMParserException(ex.getMessage(), "C6E00053");
			}
		}
		return null;
	}
	
	/**
	 * Moves the date back by periodo months and then sets it to the last day of the resulting
	 * month. For example, periodo 3 from any day of month six gives the last day of month three.
	 */
	private String retrocederFecha(String fecha, String periodo) throws STORMParserException {
		// The argument is parsed before the zero check, so text that is not numeric fails with
		// NumberFormatException before C6E00040 can be raised.
		int valRetr = Integer.parseInt(periodo);
		if(periodo.equals("0")) {
			throw new STORMParserException("El periodo personalizado no esta soportado", "C6E00040");
		}
		java.text.SimpleDateFormat fmtDb = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.text.SimpleDateFormat fmtDb2 = new java.text.SimpleDateFormat("yyyy-MM-dd");		

		Date dateDb = null;
		try {
			if(contexto.getCodPer()==720)
				dateDb = fmtDb.parse(fecha);
			else				
				dateDb = fmtDb2.parse(fecha);
				
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTime(dateDb);
		cal.add(Calendar.MONTH, -valRetr);
		// Calendar.add has already clamped the day to the shorter month, and this line then moves
		// it to the month's actual last day.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		if(contexto.getCodPer()==720)
			return fmtDb.format(cal.getTime());
		else
			return fmtDb2.format(cal.getTime());	
	}
}
