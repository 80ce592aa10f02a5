/*
 * Loads the formulas listed for the context's formula type from XML resources and stores them in
 * the context as FormulaCargada objects. ejecutarComponente gets the formula codes from
 * getListArchivos and opens user_files/formulas/<cotifo>/<code>.xml for each one. It passes each
 * stream to getFormula, which parses it with external entities turned off, may drop it under the
 * context's format filter, and copies the parsed definition into a FormulaCargada. A failure on
 * one code is reported to the context and the loop moves on to the next code.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.util.XmlEventosEtiquetas;

import java.io.InputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Componente que carga las formulas a partir de la lista de formulas de un archivo XML dado
 */
public class ComponenteCargarFormulasNuevasDeXML implements Componente, Cloneable {

	/**
	 * Set once in the constructor and used both to find the XML resources and to build the formula
	 * list loader.
	 */
	private ClassLoader cl;
	
/**
 * Constructor del componente
 * @param acl ClassLoader para obtener archivos de la carpeta de recursos
 */
	public ComponenteCargarFormulasNuevasDeXML(ClassLoader acl) {
		cl = acl;
	}

	/**
	 * Unparsable or filtered formulas come back as null and are left out of the list. If listing
	 * the codes fails, the outer catch runs and the context's formula list is not set. Always
	 * returns 0.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {
		ArrayList formulas = new ArrayList();
		try {
			ArrayList archivos = getListArchivos(contexto);
			for (int i = 0; i < archivos.size(); i++) {
				try {
					String codefo = archivos.get(i).toString();
					// A missing resource yields a null stream, and getFormula then retries the
					// same path with the context class's class loader.
					InputStream stream = cl.getResourceAsStream("user_files/formulas/"+contexto.getCotifo()+"/"+codefo+".xml");
					FormulaCargada fc;
					try {
						fc = getFormula(contexto.getCotifo(),codefo,contexto,stream);
					} finally {
						if (stream != null) {
							stream.close();
						}
					}
					if(fc!=null) {
						formulas.add(fc);
					}
				}catch(Exception e){
					contexto.exception(e);
					e.printStackTrace();
				}
			}
			contexto.setFormulasCargadas(formulas);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * @param codefo Código de la formula a cargar
	 */
	public static FormulaCargada getFormula(int cotifo, String codefo, Contexto contexto, InputStream io) throws Exception {
		// Returns null after recording error C6E00031 when parsing fails, and also returns null
		// when the format filter drops the formula.
		XMLFormula xmlToFormula = new XMLFormula();
		InputStream tmpI = null;
		if(io==null) {
			tmpI = contexto.getClass().getClassLoader().getResourceAsStream("user_files/formulas/"+contexto.getCotifo()+"/"+codefo+".xml");
		}else {
			tmpI = io;
		}
		Document doc = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// Evita la resolución de entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Parse exceptions are swallowed here, which leaves doc null for the error branch
			// below.
			doc = builder.build(tmpI);
		} catch(Exception e) { 
		} finally {
			// Only a stream opened in this method is closed here; a stream passed in as io belongs
			// to the caller.
			if (io == null && tmpI != null) { 
				try {
					tmpI.close();
				} catch(Exception e) {
				}
			}
		}
		if(doc==null) {
			contexto.agregarError("C6E00031", new Object[] {codefo, ""+contexto.getCotiIn()});
			System.err.println("Formula "+contexto.getCotifo()+"+"+codefo);
			return null;
		}
		Element root = doc.getRootElement();
		
		// Example: with filter 5, if no element has formulario='5' or formato='5', the formula is
		// dropped when it has any var element or its strformula text contains
		// //NoLocal-Formulario. Otherwise it is kept.
		if (contexto.getFilterFormato() > 0) {
			XPath path=XPath.newInstance("//*[@formulario='"+contexto.getFilterFormato()+"' or @formato='"+contexto.getFilterFormato()+"']");
			if(path.selectSingleNode(doc)==null) {
				XPath vars = XPath.newInstance("//var");
				if(vars.selectSingleNode(doc)!=null) {
					return null;
				}
				// Assumes the root has a strformula child.
				String formula = root.getChild("strformula").getText();
				if(formula.contains("//NoLocal-Formulario")) {
					System.out.println("Omitir Formula "+codefo);
					return null;
				}
			}
		}

		// Convierte el elemento XML en la definición de la formula
		FormulaDef fd = xmlToFormula.crearFormulaXML(root);
		FormulaCargada fc = new FormulaCargada();
		fc.setFormula(fd.getStrFormula());
		// The code must be decimal integer text, for example "123" becomes 123; any other text
		// throws NumberFormatException to the caller.
		fc.setStrcodefo(Integer.parseInt(codefo));
		fc.setAplvar(fd.isVariable());
		IFB ifb = fd.getIfb();
		// Format and block are set as text only when the definition has an IFB.
		if (ifb != null) {
			fc.setFormato("" + fd.getIfb().getFormato());
			fc.setBloque("" + fd.getIfb().getBloque());
		}
		fc.setDedefo(fd.getDescripcion());
		fc.setMapVars(fd.getMapVariables());
		fc.setAplicaATodos(fd.isStraplbl());
		fc.setStrLanguage(fd.getStrlanguage());
		// Uses the cotifo parameter, while the resource path above uses contexto.getCotifo().
		fc.setStrcotifo(cotifo);
		return fc;
	}
	
	public ArrayList getListArchivos(Contexto contexto){
		XmlEventosEtiquetas et = new XmlEventosEtiquetas(cl);
		ArrayList ret = et.loadListFormulas(contexto.getNit(), contexto.getCodPer(), contexto.getCotiIn(), contexto.getCotifo(), ""+contexto.getArea(), contexto.getFecCort());
		System.out.println("lista formulas tipo: "+contexto.getCotifo()+" -> "+ret);
		return ret;
	}

	@Override
	public String getDescripcionComponente() {
		return "Componente que carga formulas nuevas desde archivo XML";
	}

	@Override
	public String getNombreComponente() {
		return "CargarFormulaNuevaDesdeArchivoDeXml";
	}

	/**
	 * Shallow copy, so the clone shares the same class loader.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
