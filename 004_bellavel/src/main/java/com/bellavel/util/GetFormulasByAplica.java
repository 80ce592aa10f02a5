/*
 * Computes the formula codes that apply for an area and cutoff. It reads asociaFormula.xml from
 * the filesystem with JDOM and selects matching asocia elements by XPath. It then reads
 * desasociaFormula.xml and removes the codes of matching desasocia elements. Results are memoized
 * in a static map shared by all instances and keyed by every argument.
 */
package com.bellavel.util;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class GetFormulasByAplica {
	
	/**
	 * Never evicted; entries live as long as the class.
	 */
	private static HashMap cache = new HashMap();
	
	
	public ArrayList cargarFormulas(String entidad ,int periodicidad,int cotiin,int cotifo,String area, Date fecCort) {
		 
		// Example: periodicidad 3, cotiin 1, cotifo 2, area a and entidad x give
		// "3_1_2_<fecCort.toString()>_a_x". Date.toString has second precision, so cutoffs that
		// differ only in milliseconds share a key.
		String key = periodicidad +"_"+ cotiin +"_"+cotifo+ "_"+fecCort+"_"+area+"_"+entidad;
		ArrayList resp = null;
		try {
			resp = (ArrayList)cache.get(key);
			if(resp !=null) {
				return resp;
			}
			// The relative path resolves against the process working directory, not the class
			// path.
			FileInputStream input = new FileInputStream("user_files/"+area+"/asociaFormula.xml");
			
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = null;
			try {
				doc = builder.build(input);
			} finally {
				input.close();
			}
			
			Element e = doc.getRootElement();
			resp = this.cargaListaFormulas(e, cotifo ,entidad,cotiin, periodicidad, fecCort);
			e = null;
			input = new FileInputStream("user_files/"+area+"/desasociaFormula.xml");
			Document doc2 = null;
			try {
				doc2 = builder.build(input);
			} finally {
				input.close();
			}
			Element e2 = doc2.getRootElement();
			// Must run after the asocia pass, because it removes codes from the list that pass
			// built. If reading desasociaFormula.xml fails, the returned list still holds the
			// asocia codes with no exclusions and is not cached.
			cargaListaFormulasExcepcion(resp,e2,cotifo,entidad,cotiin,periodicidad,fecCort);
			for (int i = 0; i < resp.size(); i++) {
				System.out.println("codefo : "+resp.get(i));
			}
			cache.put(key, resp);
		}
		catch(Exception e) {
			
			e.printStackTrace();
			
		}
		// Stored only when both files were read. Callers get the cached list object itself.
		return resp;
	}
	
	
	/**
	 * Returns the codefo values of matching asocia elements in document order, keeping duplicates.
	 * A parse or date error stops the scan and returns what was collected so far.
	 */
	public ArrayList cargaListaFormulas(Element aplica, int cotifo, String entidad, int cotiin, int periodicidad, Date fecCort) {
		ArrayList retVal = new ArrayList();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			XPath tmp =null;
			// periodicidad 0 drops the periodo condition, so any periodo matches. nit is bound as
			// an XPath variable, and 999999999 matches every entity.
			if(periodicidad == 0) {
				tmp = XPath.newInstance("//asocia[@cotifo='"+cotifo+"' and (@nit=$nit or @nit='999999999')  and @cotiin='"+cotiin+"']");
			}
			else {
				tmp = XPath.newInstance("//asocia[@cotifo='"+cotifo+"' and (@nit=$nit or @nit='999999999')  and @periodo='"+periodicidad+"' and @cotiin='"+cotiin+"']");
			}
			tmp.setVariable("nit", String.valueOf(entidad));
			 List respuesta = tmp.selectNodes(aplica.getDocument());
				 for (int i = 0 ; i<respuesta.size(); i++) {
					 Element e = (Element)respuesta.get(i);
					  Date fecIni = df.parse(e.getAttributeValue("fecini"));
					  Date fecFin = null;
					  
					  if(fecIni.getTime() <=  fecCort.getTime()) {
						  
						  if(e.getAttributeValue("fecfin")!= null && e.getAttributeValue("fecfin").length()>0) {
							  fecFin = df.parse(e.getAttributeValue("fecfin"));
						  }
						  // A record is kept when fecini is on or before the cutoff and fecfin is
						  // absent or on or after it. The cutoff is not truncated here, so its
						  // time of day counts.
						  if(fecFin == null || fecFin.getTime() >= fecCort.getTime()) {
							  retVal.add(e.getAttributeValue("codefo"));
						  }
					  }
				 }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
		
		return retVal;
		
	}
	/**
	 * Removes from listaO in place the codefo of each desasocia element that passes the same
	 * filters and date rule as cargaListaFormulas. ArrayList.remove drops only the first equal
	 * entry, so a code listed twice in asocia needs two matching desasocia records. An error stops
	 * the loop and keeps earlier removals.
	 */
	public void cargaListaFormulasExcepcion(ArrayList listaO,
											Element desaplica,
											int cotifo, 
											String entidad, 
											int cotiin, 
											int periodicidad, 
											Date fecCort
											
									) {
		
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			XPath tmp = null;
			if(periodicidad == 0) {
				tmp = XPath.newInstance("//desasocia[@cotifo='"+cotifo+"' and (@nit=$nit or @nit='999999999')  and @cotiin='"+cotiin+"']");
			}
			else {
				tmp = XPath.newInstance("//desasocia[@cotifo='"+cotifo+"' and (@nit=$nit or @nit='999999999') and @periodo='"+periodicidad+"'  and @cotiin='"+cotiin+"']");
			}
			tmp.setVariable("nit", String.valueOf(entidad));
			
			List respuesta = tmp.selectNodes(desaplica.getDocument());
			
			for (int i = 0 ; i<respuesta.size(); i++) {
				
				Element e = (Element)respuesta.get(i);
				  Date fecIni = df.parse(e.getAttributeValue("fecini"));
				  Date fecFin = null;
				  if(fecIni.getTime() <=  fecCort.getTime()) {
					  if(e.getAttributeValue("fecfin")!= null && e.getAttributeValue("fecfin").length()>0) {
						  fecFin = df.parse(e.getAttributeValue("fecfin"));
					  }
					  
					  if(fecFin == null || fecFin.getTime() >= fecCort.getTime()) {
						  listaO.remove(e.getAttributeValue("codefo"));
						  System.out.println("Removiendo  "+ e.getAttributeValue("codefo"));
					  }
					  
				  }
				  
				
			}
			}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
