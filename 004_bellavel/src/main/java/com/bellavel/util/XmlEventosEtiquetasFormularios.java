/*
 * Same per-tag SAX dispatcher as XmlEventosEtiquetas, specialised for form codes.
 * loadListformularios stores the given class loader and checks a static cache. It then reads
 * asocia.xml and desasocia.xml through one EventosAplicaFormularios handler, adding codes from the
 * first file and removing codes with the second.
 */
package com.bellavel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlEventosEtiquetasFormularios extends DefaultHandler implements ContentHandler, EntityResolver {
	
	
	private HashMap etiquetas;
	private SAXParser parser;
	private ClassLoader ucl;
	/**
	 * Shared by all instances and never cleared.
	 */
	static HashMap cache = new HashMap();
	
	
	public XmlEventosEtiquetasFormularios() {
		super();
		SAXParserFactory tmp =SAXParserFactory.newInstance();
		tmp.setValidating(false);
        tmp.setNamespaceAware(true);

		etiquetas = new HashMap();
		
		// no resolver entidades externas
		try {
			// Unsupported features are printed and ignored; the parser is still created.
			tmp.setFeature("http://xml.org/sax/features/external-general-entities", false);
			tmp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e ) {
			e.printStackTrace();
		}
		
		try {
			parser = tmp.newSAXParser();
			
			
		}
		catch(Exception e ) {
			e.printStackTrace();
		}

	}
	
    public void registrarEtiqueta(String etiquetaNombre, EventoEtiqueta evento) {
    	
    	etiquetas.put(etiquetaNombre, evento);
    	
    }
    public void desRegistrarEtiqueta(String etiquetaNombre) {
    	etiquetas.remove(etiquetaNombre);
    }
    
    public void startElement(
            String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
    	try {

    		
    		// Tags are matched by qName, so a prefixed name does not match an unprefixed
    		// registration.
    		Object tmp = this.etiquetas.get(qName);
    		if(tmp !=null) {
    			((EventoEtiqueta)tmp).etiquetaManager(attributes);
    		}
    		
    		
    		
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
   
    }
    public ArrayList loadListformularios(String entidad, int periodicidad, int cotiin, String area, Date fecCort,String moneda, ClassLoader aucl) {
    	// Set before the cache check, so even a cache hit replaces the stored class loader.
    	ucl = aucl;
    	ArrayList resultado = new ArrayList();
    	EventosAplicaFormularios eventos = new EventosAplicaFormularios(resultado,entidad ,periodicidad,cotiin, area, fecCort, moneda, true);
    	// Both tags share one handler, so during the desasocia pass any asocia element also
    	// removes its code.
    	this.registrarEtiqueta("asocia", eventos);
    	this.registrarEtiqueta("desasocia", eventos);
    	// The key includes moneda, so each currency gets its own cached list.
    	String key = periodicidad +"_"+ cotiin +"_"+fecCort+"_"+area+"_"+entidad+"_"+moneda;
    	ArrayList resp = null;
    	
    	resp = (ArrayList)cache.get(key);
		if(resp !=null) {
			return resp;
		}
    	
    	try {
    		this.parse("user_files/"+area+"/asocia.xml");
    		// Switching to removal between the files lets desasocia entries take codes out of the
    		// list the first file filled.
    		eventos.setAdd(false);
    		this.parse("user_files/"+area+"/desasocia.xml");
    		// Stored only when both files were read.
    		cache.put(key, resultado);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	// On failure the partial list is returned but not cached, so the next call with that key
    	// parses again.
    	return resultado;
    }
    /**
     * Reads the file directly, so unlike parse(String) it does not need the class loader.
     */
    public void parse(File archivo) throws SAXException, IOException {
    	parser.parse(archivo, this);
    }

    /**
     * Depends on ucl from loadListformularios; calling it first throws NullPointerException. The
     * stream is closed even if parsing throws.
     */
    public void parse(String archivo) throws SAXException, IOException {
    	InputStream p =ucl.getResourceAsStream(archivo);
    	try {
    		parser.parse(p, this);
    	}
    	finally {
    		if(p != null) {
    			p.close();
    		}
    	}
    }

    /**
     * The stream opened from the URL is closed even if parsing throws.
     */
    public void parse(URL url) throws SAXException, IOException {
    	InputStream str = url.openStream();
    	try {
    		parser.parse(str, this);
    	}
    	finally {
    		str.close();
    	}
    }

}
