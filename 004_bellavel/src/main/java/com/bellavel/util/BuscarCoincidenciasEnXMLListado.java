/*
 * Scans an XML stream for param elements and collects, as ObjectId entries, those whose value
 * attribute matches a wildcard pattern without regard to case. Each public buscar creates a fresh
 * instance and the private buscar registers it as the param handler on an XmlEventosEtiquetas,
 * then parses. etiquetaManager fills results while parsing runs.
 */
package com.bellavel.util;

import com.bellavel.stormserver.dao.ObjectId;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BuscarCoincidenciasEnXMLListado implements EventoEtiqueta {

	
	
	/**
	 * Filled in document order; after a parse error the entries gathered before it are still
	 * returned.
	 */
	private ArrayList results = new ArrayList();
	
	private Coincidencia filtro;
	
	private String idXML ="codparam";
	
	private String valorXML="nombre";
	private ClassLoader cl;
	
	private BuscarCoincidenciasEnXMLListado(ClassLoader acl) {
		this.cl = acl;
	}
	
	public void etiquetaManager(Attributes attributes) {
		String dato = attributes.getValue(valorXML);
		if(this.filtro.buscarCoincidencia(dato)) {
			ObjectId obj = new ObjectId();
			obj.setId(attributes.getValue(idXML));
			obj.setValue(attributes.getValue(valorXML));
			results.add(obj);
		}
	}

	public static ArrayList buscar(InputStream ie,String condicion,String aidXML,String avalorXML,ClassLoader cl) {
		
		BuscarCoincidenciasEnXMLListado bs = new BuscarCoincidenciasEnXMLListado(cl);
		// A null argument keeps the default attribute name.
		if(aidXML != null) {
			bs.idXML = aidXML;
		}
		if(avalorXML != null) {
			bs.valorXML = avalorXML;
		}
		return buscar(ie,condicion, bs,cl);
	}

	
	
	
	public static ArrayList buscar(InputStream ie,String condicion,ClassLoader cl) {
		
		BuscarCoincidenciasEnXMLListado bs = new BuscarCoincidenciasEnXMLListado(cl);
		return buscar(ie,condicion, bs,cl);
	}
	private static ArrayList buscar(InputStream ie,String condicion,BuscarCoincidenciasEnXMLListado bs,ClassLoader cl) {
		XmlEventosEtiquetas eve = new XmlEventosEtiquetas(cl);
		
		// Must be set before parsing, because each param element calls buscarCoincidencia on it.
		bs.filtro = new Coincidencia(condicion,false);
		eve.registrarEtiqueta("param",bs);
		try {
			eve.parse(ie);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bs.results;
	}
	
	
}
