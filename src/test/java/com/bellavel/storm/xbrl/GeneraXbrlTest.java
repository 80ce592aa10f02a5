package com.bellavel.storm.xbrl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneraXbrlTest {

    private static final Namespace XBRLI = Namespace.getNamespace("http://www.xbrl.org/2003/instance");
    private static final Namespace STR = Namespace.getNamespace("urn:bellavel:storm:xbrl");

    /** The shipped str_to_instance.xsl (classpath) turns a processed report into an instance. */
    @Test
    void reporteProcesadoAInstancia(@TempDir Path dir) throws Exception {
        File xmlIn = new File(getClass().getResource("/xbrl/05_123456789_20240131.xml").toURI());
        File salida = dir.resolve("05_123456789_20240131.xbrl").toFile();

        new GeneraXbrl().simpleTransform(xmlIn, "str_to_instance.xsl", salida.getPath());

        Element raiz = new SAXBuilder().build(salida).getRootElement();
        assertEquals("xbrl", raiz.getName());
        assertEquals(XBRLI, raiz.getNamespace());

        Element contexto = raiz.getChild("context", XBRLI);
        assertEquals("123456789", contexto.getChild("entity", XBRLI).getChildText("identifier", XBRLI));
        assertEquals("2024-01-31", contexto.getChild("period", XBRLI).getChildText("instant", XBRLI));

        // '+' cell: numeric fact with unit; 'A' cell: text fact without unit.
        Element numerico = raiz.getChild("F100_B1_R10_C1", STR);
        assertEquals("1500", numerico.getText());
        assertEquals(contexto.getAttributeValue("id"), numerico.getAttributeValue("contextRef"));
        assertEquals(raiz.getChild("unit", XBRLI).getAttributeValue("id"), numerico.getAttributeValue("unitRef"));
        Element texto = raiz.getChild("F100_B1_R10_C2", STR);
        assertEquals("ABC", texto.getText());
        assertNull(texto.getAttributeValue("unitRef"));
        assertEquals(2, raiz.getChildren().size() - 2);
    }
}
