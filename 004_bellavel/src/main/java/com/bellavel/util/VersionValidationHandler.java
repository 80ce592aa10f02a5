package com.bellavel.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler que parsea el XML y verifica si contiene el atributo "versionApp" 
 * con el valor requerido.
 */
public class VersionValidationHandler extends DefaultHandler {

    /**
     * Starts false and is only ever set to true, so one matching "java" element keeps it true even
     * if later ones differ.
     */
    private boolean versionValida = false;
    private String versionEsperada;
    /**
     * Holds the versionApp value of the last "java" element that had one, matching or not; stays
     * null if none did.
     */
    private String versionApp; 

    public VersionValidationHandler(String versionEsperada) {
        this.versionEsperada = versionEsperada;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("java".equals(qName)) {
            String version = attributes.getValue("versionApp");
            if (version != null) {
                versionApp = version;
                // The comparison is exact and case-sensitive, so "1.0" does not match "1.0 ".
                if (version.equals(versionEsperada)) {
                    versionValida = true;
                }
            }
        }
    }

    public String getVersionApp() {
        return versionApp;
    }
    
    public boolean isVersionValida() {
        return versionValida;
    }
}
