/*
 * SAX handler that sends each opening element, by qualified name, to the EventoEtiqueta registered
 * for it. Handlers must be registered before parse and remain registered afterwards.
 * loadListFormulas uses this dispatch to build formula codes from class-path resources. Its
 * results go into a static cache shared by all instances.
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

public class XmlEventosEtiquetas extends DefaultHandler implements ContentHandler, EntityResolver {
	
	
	/**
	 * One handler per tag name; registering a name again replaces the previous handler.
	 */
	private HashMap etiquetas;
	private SAXParser parser;
	/**
	 * Package-visible and static, so every instance reads and fills the same cached lists.
	 */
	static HashMap cache = new HashMap();
	private ClassLoader cl;
	
	
	public XmlEventosEtiquetas(ClassLoader acl) {
		super();
		cl = acl;
		SAXParserFactory tmp =SAXParserFactory.newInstance();
		tmp.setValidating(false);
        tmp.setNamespaceAware(true);

		etiquetas = new HashMap();
		
		// no resolver entidades externas
		try {
			// If the factory rejects these features, the error is printed and the parser is still
			// created with its defaults.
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
    	// Exceptions from a handler are printed and then discarded, so the element is lost and
    	// parsing continues.
    	try {

    		
    		// The lookup uses qName, so with namespace awareness a prefixed element such as
    		// x:param does not match a handler registered as param.
    		Object tmp = this.etiquetas.get(qName);
    		if(tmp !=null) {
    			((EventoEtiqueta)tmp).etiquetaManager(attributes);
    		}
    		
    		
    		
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
   
    }
    public ArrayList loadListFormulas(String entidad, int periodicidad, int cotiin, int cotifo, String area, Date fecCort) {
    	ArrayList resultado = new ArrayList();
    	EventosAplicaFormula eventos = new EventosAplicaFormula(resultado,entidad ,periodicidad,cotiin,cotifo, area, fecCort,true);
    	// One handler serves both tags in both passes, so in the second pass asocia elements also
    	// remove codes.
    	this.registrarEtiqueta("asocia", eventos);
    	this.registrarEtiqueta("desasocia", eventos);
    	String key = periodicidad +"_"+ cotiin +"_"+cotifo+ "_"+fecCort+"_"+area+"_"+entidad;
    	ArrayList resp = null;
    	
    	resp = (ArrayList)cache.get(key);
		if(resp !=null) {
			return resp;
		}
    	
    	try {
    		this.parse("user_files/"+area+"/asociaFormula.xml");
    		// Must come between the two parses, because the first file adds codes and the second
    		// removes them. Example: asocia adds F1 and F2, a matching desasocia for F2 leaves
    		// [F1].
    		eventos.setAdd(false);
    		this.parse("user_files/"+area+"/desasociaFormula.xml");
    		
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	// Cached even when a parse threw, so a partial list stays cached for that key.
    	cache.put(key, resultado);
    	return resultado;
    }
    public void parse(File archivo) throws SAXException, IOException {
    	parser.parse(archivo, this);
    }
    /**
     * The caller keeps ownership of the stream; it is not closed here.
     */
    public void parse(InputStream ie) throws SAXException, IOException {
    	
    	parser.parse(ie, this);
    }
    public void parse(String archivo) throws SAXException, IOException {
    	// A missing resource gives a null stream, which parse rejects. The stream is closed even
    	// if parsing throws.
    	InputStream p =cl.getResourceAsStream(archivo);
    	try {
    		parser.parse(p, this);
    	}
    	finally {
    		if(p != null) {
    			p.close();
    		}
    	}
    }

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
