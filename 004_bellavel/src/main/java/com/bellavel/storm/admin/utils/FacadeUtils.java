package com.bellavel.storm.admin.utils;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class FacadeUtils {

    /**
     * Convierte un texto XML en documento JDOM.
     */
    public static Document xmlStringToDOM(String xml) throws JDOMException, IOException {
        return new SAXBuilder().build(new StringReader(xml));
    }
}
