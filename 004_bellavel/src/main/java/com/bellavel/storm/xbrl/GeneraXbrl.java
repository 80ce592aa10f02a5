package com.bellavel.storm.xbrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns a processed report XML into an XBRL instance with an XSLT stylesheet.
 */
public class GeneraXbrl {

	public GeneraXbrl() {
	}

	/**
	 * Transforms xmlIn with the stylesheet xslName into the file outFileName. The stylesheet is
	 * taken from the working directory when a file of that name exists there, otherwise from the
	 * classpath; when neither has it, FileNotFoundException is thrown.
	 */
	public void simpleTransform(File xmlIn, String xslName, String outFileName) throws Exception {
		StreamSource xsl;
		File xslFile = new File(xslName);
		if (xslFile.isFile()) {
			xsl = new StreamSource(xslFile);
		} else {
			URL url = GeneraXbrl.class.getClassLoader().getResource(xslName);
			if (url == null) {
				throw new FileNotFoundException("No se encontro la hoja de estilo " + xslName);
			}
			xsl = new StreamSource(url.toExternalForm());
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
		transformer.transform(new StreamSource(xmlIn), new StreamResult(new File(outFileName)));
	}
}
