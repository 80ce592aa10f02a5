package com.bellavel.stormserver.dao;

import com.bellavel.gdoc.common.util.Util;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.xml.utils.XMLFormula;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;

public class ObjLog {
	/**
	* Variable que almacena formulario
	*/
	private String formulario;
	
	/**
	* Variable que almacena bloque
	*/
	private String bloque;
	
	/**
	* Variable que almacena fila
	*/
	private String fila;
	
	private String columna;
	
	private String codefo;
	
	private String cotifo;
	
	private String codErr;
	
	/**
	* @return Devuelve bloque.
	*/
	public String getBloque() {
		return bloque;
	}
	/**
	* @param bloque El bloque a establecer.
	*/
	public void setBloque(String bloque) {
		this.bloque = bloque;
	}
	/**
	* @return Devuelve codefo.
	*/
	public String getCodefo() {
		return codefo;
	}
	/**
	* @param codefo El codefo a establecer.
	*/
	public void setCodefo(String codefo) {
		this.codefo = codefo;
	}
	/**
	* @return Devuelve columna.
	*/
	public String getColumna() {
		return columna;
	}
	/**
	* @param columna El columna a establecer.
	*/
	public void setColumna(String columna) {
		this.columna = columna;
	}
	/**
	* @return Devuelve cotifo.
	*/
	public String getCotifo() {
		return cotifo;
	}
	/**
	* @param cotifo El cotifo a establecer.
	*/
	public void setCotifo(String cotifo) {
		this.cotifo = cotifo;
	}
	/**
	* @return Devuelve fila.
	*/
	public String getFila() {
		return fila;
	}
	/**
	* @param fila El fila a establecer.
	*/
	public void setFila(String fila) {
		this.fila = fila;
	}
	/**
	* @return Devuelve formulario.
	*/
	public String getFormulario() {
		return formulario;
	}
	/**
	* @param formulario El formulario a establecer.
	*/
	public void setFormulario(String formulario) {
		this.formulario = formulario;
	}
	public String getCodErr() {
		return codErr;
	}
	public void setCodErr(String codErr) {
		this.codErr = codErr;
	}
	
	/**
	 * Builds the detail text: the bundle message for codErr, then the form, block, row and column
	 * lines, then the formula description. A codErr that is missing from the bundle adds nothing.
	 * A form code not in formularios is left out. The value "0" counts as absent for block, row,
	 * column and cotifo.
	 */
	public String generaDetalles(HashMap formularios, ClassLoader cl) {
		StringBuffer sb = new StringBuffer();
		// Locale("") selects the root bundle. If mensajes_detalle cannot be found, getBundle
		// throws MissingResourceException, which this method does not catch.
		ResourceBundle rb = ResourceBundle.getBundle("mensajes_detalle", new Locale(""));
		try{
			sb.append(rb.getString(codErr));
		}catch(Exception e){
			
		}
		if(formulario!=null && formularios.containsKey(formulario)){
			sb.append("\nFormulario :").append(formularios.get(formulario));
		}
		if(bloque!=null && !bloque.equals("0")){
			sb.append("\nBloque :").append(bloque);
		}
		if(fila!=null && !fila.equals("0")){
			sb.append("\nFila :").append(fila);
		}
		if(columna!=null && !columna.equals("0")){
			sb.append("\nColumna :").append(columna);		
		}
		if(cotifo!=null && codefo!=null && !cotifo.equals("0")){
			// cotifo "3" is labelled as an assignment formula. Any other non-zero value is
			// labelled as validation.
			if(cotifo.equals("3")){
				sb.append("\nFORMULA DE ASIGNACIÓN");
			}else{
				sb.append("\nFORMULA DE VALIDACIÓN");
			}
			Document doc = null;
			InputStream tmpI = null;
			try {
				// Loads user_files/formulas/<cotifo>/<codefo>.xml through the given class loader.
				// Any exception while loading leaves doc null, and the formula is then reported as
				// not found.
				tmpI = cl.getResourceAsStream("user_files/formulas/"+ cotifo + "/" + codefo + ".xml");
				doc = Util.streamToDocument(tmpI);
			} catch (Exception e1) {
			} finally {
				if (tmpI != null) {
					try {
						tmpI.close();
					} catch (Exception e2) {
					}
				}
			}
			if(doc ==null) {
				sb.append("\nFORMULA NO ENCONTRADA codigo " + codefo);
			}else {
				Element root = doc.getRootElement();
				XMLFormula xmlToFormula = new 	XMLFormula();
				FormulaDef fd = xmlToFormula.crearFormulaXML(root);
				sb.append("\n").append(fd.getDescripcion());
			}
		}
		sb.append("\nSi desea intentar ubicar la celda del problema de click en aceptar");
		return sb.toString();
	}
	
	

}
