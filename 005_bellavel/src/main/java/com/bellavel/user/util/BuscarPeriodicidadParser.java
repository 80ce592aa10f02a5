package com.bellavel.user.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads, from the start of a report XML, the application version (versionApp of the root) and
 * the periodicity of register 1, and stops there.
 */
public class BuscarPeriodicidadParser extends DefaultHandler {

    private static final Pattern VERSION = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

    private final File archivo;

    private double versionApp;

    private boolean oldVersion = true;

    private int periodicidad;

    public BuscarPeriodicidadParser(File archivo) {
        this.archivo = archivo;
    }

    public void preParseo() throws Exception {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.newSAXParser().parse(archivo, this);
        } catch (Encontrado e) {
            // register 1 read: the rest of the file is not needed
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("java".equals(qName)) {
            String version = attributes.getValue("versionApp");
            if (version != null) {
                oldVersion = false;
                versionApp = aVersion(version);
            }
        } else if (("reg".equals(qName) || "registro".equals(qName)) && "1".equals(attributes.getValue("tip_reg"))) {
            String per = attributes.getValue("periodicidad");
            if (per != null) {
                periodicidad = Integer.parseInt(per.trim());
            }
            throw new Encontrado();
        }
    }

    /**
     * The version as a number: its first two parts, so "3.7.1" gives 3.7 and "1.019" gives 1.019;
     * 0 when it does not start with a number.
     */
    static double aVersion(String version) {
        Matcher m = VERSION.matcher(version);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    /**
     * Version of the application that wrote the file; 0 when the file does not say.
     */
    public double getVersionApp() {
        return versionApp;
    }

    /**
     * True when the root carries no versionApp (files of old versions).
     */
    public boolean isOldVersion() {
        return oldVersion;
    }

    public int getPeriodicidad() {
        return periodicidad;
    }

    private static class Encontrado extends SAXException {
        private static final long serialVersionUID = 1L;
    }

}
