/*
 * Command-line runner that loads a formula definition from an XML file. It copies the definition's
 * text, description, variable map and, when present, IFB format and block into a FormulaCargada.
 * It then evaluates the formula text through FormulaMessage.runFormula with two sample date
 * variables, a context whose period and cotiIn are 1, and no database connection.
 */
package com.bellavel.validacion.util;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.IFB;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.jdom.Document;

public class PruebaFormulas 
{
	/**
	 * @param args
	 */
	public static void main(String[] args) 
	{
		Connection conn = null;
		try
		{
			String filename = "c:/testFormula.xml";

			XMLFormula xmlToFormula = new XMLFormula();
			// The path is fixed, so the file must exist there for the run to get past parsing.
			Document doc = com.bellavel.gdoc.common.util.Util.getDocumentFromFile(filename);
			FormulaDef fd = xmlToFormula.crearFormulaXML(doc.getRootElement());	
			FormulaCargada fc = new FormulaCargada();

			fc.setFormula(fd.getStrFormula());
			fc.setStrcodefo(0);
			fc.setAplvar(fd.isVariable());
			IFB ifb = fd.getIfb();
			if(ifb != null ){
				// Appending "" turns the format and block values into strings.
				fc.setFormato(fd.getIfb().getFormato()+"" );
				fc.setBloque(fd.getIfb().getBloque()+"" );
			}
			fc.setDedefo( fd.getDescripcion());
			fc.setMapVars(fd.getMapVariables());	

			
			HashMap variables = new HashMap();
			variables.put("C1", Calendar.getInstance().getTime());
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy/MM/dd");
			// A leap-day date, so the formula sees 29 February.
			variables.put("FECHA", sfd.parse("2008/02/29"));
			Contexto context = new Contexto();
			context.setCodPer(1);
			context.setCotiIn(1);
			// Only the formula text leaves the FormulaCargada; runFormula builds its own
			// FormulaCargada from the parsed variables.
			FormulaMessage.runFormula(fc.getFormula(), variables,context,null);
		}
		
		catch(Throwable e)
		{
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

}
