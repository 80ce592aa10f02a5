/*
 * Resolves a formula function that looks in the received sparse matrix for one form and block,
 * finds the row whose reference column points back to the row being evaluated, and turns a date
 * read from that row into the opening or closing date of its two-month period. validarEstructura
 * checks the four quoted arguments that solucionar later unquotes and parses. solucionar picks the
 * date column from a data cell, then calculaFIOFF maps the date through calculaBimestre. The
 * isfinal flag, fixed at construction, chooses the opening or the closing variant, and when no
 * date is produced a parser exception is thrown.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BuscaFIOFFBimestreManagerRef extends ISNULLManager implements
SolucionadorFuncion{
    public BuscaFIOFFBimestreManagerRef(Contexto acontexto,boolean isfinal) {
	super(acontexto);
	this.isfinal=isfinal;
}
    
    public BuscaFIOFFBimestreManagerRef(Contexto acontexto) {
	this(acontexto, false);
}
    private boolean isfinal =false;
    @Override
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
	// Exactly four arguments are accepted, each at least two characters long and wrapped in single
	// quotes, so solucionar can strip the first and last character of each without going out of
	// range.
	if (datos.length != 4) {
	    return false;
	}
	
	for (int i = 0; i < datos.length; i++) {
	    if (datos[i].length() < 2) {
		return false;
	    }
	    if (!datos[i].startsWith("'")
		    || !datos[i].endsWith("'")) {
		return false;
	    }
	    
	}
	
	return true;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
	String[] data = getDatos((FuncionGenerica) funcion);
	// Arguments in order are form, block, the column holding the row reference, and the column
	// whose value picks the date column; the last two must parse as integers or
	// NumberFormatException propagates.
	String formato = data[0].substring(1, data[0].length() - 1);
	String bloque = data[1].substring(1, data[1].length() - 1);
	int columna = Integer.parseInt(data[2].substring(1,
			data[2].length() - 1));
	int columnaDato = Integer.parseInt(data[3].substring(1,
			data[3].length() - 1));
	
	MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(formato+"_"+bloque);
	int filaActual = contexto.getFilaFormula();
	boolean encontro =false;
	if (md != null) {
	    ArrayList rows = md.getOrderRowsKeys();
	    for (int index = 0; index < rows.size(); index++) {
		
		int fila = Integer.parseInt(rows.get(index).toString());
		Object obj = md.getCell(fila, columna);
		if (obj != null) {
		    try {
			Tipo4 t4 = (Tipo4) obj;
			// The reference cell may hold a decimal such as "12.0", so it is parsed as a double
			// and truncated before comparing it with the formula row.
			if ((int) Double.parseDouble(t4.getValor_rep()) == filaActual) {
			    encontro =true;
			    obj = md.getCell(fila, columnaDato);
			    if (obj != null) {
				t4 = (Tipo4) obj;
				if (t4.getValor_rep() != null) {
				    try {
					String col540 = t4.getValor_rep();
					
					// La columna de la fecha depende del valor del dato
					int columnaFecha = -1;
					// A data value of exactly "2" reads the date from column 760; any other value,
					// including an empty string, uses column 660.
					if(col540.equals("2")){
					    columnaFecha = 760;
					}else{
					    columnaFecha = 660;
					}
					
					obj = md.getCell(fila, columnaFecha);
					t4 = (Tipo4)obj;
					if (t4!= null && t4.getValor_rep() != null && t4.getValor_rep().length()>0) {
					    Date d = calculaFIOFF(new SimpleDateFormat("yyyy/MM/dd").parse(t4.getValor_rep()));
					    return d;
					}
				    } catch (Exception e) {
				    }
				}
			    }
			    
			    
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		
		// Rows come in key order, and scanning stops after the row keyed 999999 has been
		// processed. A matching row that yields no date does not end the loop, so a later matching
		// row can still return one.
		if (fila == 999999) {
		    break;
		}
	    }
	}
	
	String extra ="";
	// The suffix tells whether a row referencing the current row was found but gave no readable
	// date, or no such row exists.
	if(encontro){
	    extra =". Verificar Fecha";
	}else{
	    extra =". CP no encontrado";
	}
	throw new STORMParserException(
					"Error, no encontro la fecha",
					"C6E00010",
					new Object[] {
						    contexto.getFc().getDedefo() + extra,
						    formato,
						    bloque,
						    ""
							    + filaActual,
						    ""
							    + columnaDato,
						    "" + contexto.getFc().getStrcodefo(),
						    "" + contexto.getCotifo() });
    }
    
    private Date calculaFIOFF(Date d){
	
	int bim = calculaBimestre(d);
	int mes = -1;
	
	// Example: a date in May gives bimester 3; the opening variant uses month 5 and day 1, while
	// the closing variant uses month 7 and day 15.
	if(!isfinal){
	    mes =(bim*2)-1;
	}else{
	    mes =(bim*2)+1;
	}
	
	Calendar cal = Calendar.getInstance();
	cal.clear();
	cal.setTime(d);
	
	if(!isfinal){
	    cal.set(Calendar.DATE, 1);
	}else{
	    cal.set(Calendar.DATE, 15);
	}
	
	if(!isfinal){
	    cal.set(Calendar.MONTH, mes-1);
	}else{
	    // Only bimester 6 reaches month 13, which rolls over to January 15 of the following year;
	    // the year is bumped before the month is set.
	    if(mes<13){
		cal.set(Calendar.MONTH, mes-1);
	    }else{
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
		cal.set(Calendar.MONTH, 0);
	    }
	}
	
	return cal.getTime();
    }
    
    private int calculaBimestre(Date d){
	Calendar cal = Calendar.getInstance();
	cal.clear();
	cal.setTime(d);
	int mes =cal.get(Calendar.MONTH)+1;
	
	// Integer division maps months 1–2 to 1, months 3–4 to 2, and so on up to months 11–12, which
	// map to 6.
	return (mes+1)/2;
    }
}
