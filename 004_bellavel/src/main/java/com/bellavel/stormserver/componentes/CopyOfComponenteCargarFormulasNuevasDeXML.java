/*
 * Builds the context's list of loaded formulas from every file ending in "xml" in the directory
 * formulasXML/<cotifo>, a path relative to the working directory. Each file is parsed with
 * XMLFormula into a FormulaDef, copied into a FormulaCargada, and the resulting list replaces the
 * context's formulas. A file that fails is reported through contexto.exception and skipped, so one
 * bad file does not stop the rest. A missing directory makes listFiles return null, and an empty
 * list is stored.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.gdoc.common.util.Util;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.IFB;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.jdom.Document;

/**
 * Carga las formulas definidas en los archivos XML del directorio
 * formulasXML/&lt;cotifo&gt;.
 */
public class CopyOfComponenteCargarFormulasNuevasDeXML implements Componente,  Cloneable{

	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {

		ArrayList formulas = new ArrayList();

		try {

			File dir = new File("formulasXML/" + contexto.getCotifo());
			File[] files = dir.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {

					// The match is case-sensitive and does not require a dot, so "dataxml" is also
					// accepted.
					if (name.endsWith("xml")) {
						return true;
					}
					return false;
				}
			});
			if (files != null) {
				XMLFormula xmlToFormula = new XMLFormula();

				for (int i = 0; i < files.length; i++) {

					try {
						// The formula code is the file name up to the first "_". For example,
						// "15_total.xml" gives 15, while a name with no numeric prefix fails in
						// parseInt and is skipped.
						String codefo = files[i].getName().split("_")[0];

						Document doc = Util.getDocumentFromFile("formulasXML/" + contexto.getCotifo() + "/"
								+ files[i].getName());
						FormulaDef fd = xmlToFormula.crearFormulaXML(doc.getRootElement());

						FormulaCargada fc = new FormulaCargada();

						fc.setFormula(fd.getStrFormula());
						fc.setStrcodefo(Integer.parseInt(codefo));
						fc.setAplvar(fd.isVariable());
						IFB ifb = fd.getIfb();
						// Format and block are copied only when the definition carries an IFB, and
						// they are stored as text.
						if (ifb != null) {
							fc.setFormato("" + fd.getIfb().getFormato());
							fc.setBloque("" + fd.getIfb().getBloque());
						}

						fc.setDedefo(fd.getDescripcion());
						fc.setStrcotifo(contexto.getCotifo());
						fc.setMapVars(fd.getMapVariables());
						formulas.add(fc);
						
					} catch (Throwable e) {
						contexto.exception(e);
						e.printStackTrace();
					}
				}
			}
			contexto.setFormulasCargadas(formulas);

		} catch (Exception e) {
			// Failures outside the per-file loop are only printed, and the method still returns 0.
			e.printStackTrace();
		}

		return 0;
	}

	
	@Override
  public String getDescripcionComponente() {
		return "Componente que carga formulas nuevas desde archivo XML";
	}
	@Override
  public String getNombreComponente() {
		return "CargarFormulaNuevaDesdeArchivoDeXml";
	}
	@Override
  public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
