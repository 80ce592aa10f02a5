/*
 * Turns an XML description of function variables into a map from each variable's name to a
 * FuncionGenericaScript. Each "var" child of the root gives the function name and the context. Its
 * child elements become typed parameters chosen by element name, case-insensitively. Elements with
 * any other name are skipped. CargaVariablesXMLFuncion loads the file and returns null when no
 * document could be read. Otherwise it delegates to CargaVariablesXMLFuncionFromXml.
 */
package com.bellavel.validacion.formulas.xml;

import com.bellavel.gdoc.common.util.Util;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class CargaVariablesFuncion{

	@SuppressWarnings("unchecked")
	public static HashMap CargaVariablesXMLFuncion(String filename,Contexto cx){

		Document doc=Util.getDocumentFromFile(filename);
		// A null document stops here and returns null instead of an empty map.
		if (doc==null) return null;
		Element xml=doc.getRootElement();		
		
		return CargaVariablesXMLFuncionFromXml(xml,cx);
		
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap CargaVariablesXMLFuncionFromXml(Element xml,Contexto cx){

		HashMap map=new HashMap();
		Iterator itervars=xml.getChildren("var").iterator();
		while(itervars.hasNext()){
			Element nodo= (Element)itervars.next();
			FuncionGenericaScript fg=new FuncionGenericaScript(nodo.getAttributeValue("functionName"));
			fg.setContext(cx);
			// Duplicate "name" attributes overwrite the earlier entry, so the last "var" with a
			// given name wins.
			map.put(nodo.getAttributeValue("name"),fg);
			System.out.println("var name : " + nodo.getAttributeValue("name"));
			
			ArrayList parameters=new ArrayList();
			// The list is registered with the function before it is filled, and parameters keep
			// their XML order.
			fg.setListaParams(parameters);
			Iterator param=nodo.getChildren().iterator();
			// Each child element is a typed parameter of the function
			while(param.hasNext()){
				Element parametro=(Element)param.next();

				if (parametro.getName().equalsIgnoreCase("Integer")){
					// A missing or non-numeric "value" attribute throws NumberFormatException
					// here, and the same applies to the parseInt calls below.
					parameters.add(new Integer(parametro.getAttributeValue("value")));
				}else if (parametro.getName().equalsIgnoreCase("String")){
					parameters.add(parametro.getAttributeValue("value"));
				}else if (parametro.getName().equalsIgnoreCase("Date")){
					// The date is parsed using the Util.YYYY_MM_DD pattern.
					parameters.add(Util.convertStringToSqlDate(parametro.getAttributeValue("value"),Util.YYYY_MM_DD));														
						
				}else if (parametro.getName().equalsIgnoreCase("VR")){
					VR vr=new VR();
					vr.setBloque(parametro.getAttributeValue("bloque"));
					vr.setColumna(parametro.getAttributeValue("columna"));
					vr.setFormulario(parametro.getAttributeValue("formulario"));
					vr.setRenglon(parametro.getAttributeValue("renglon"));
					// Every VR built from XML gets tipoFtoPuc "1", whatever the attributes say.
					vr.setTipoFtoPuc("1");
					parameters.add(vr);
				}else if (parametro.getName().equalsIgnoreCase("C")){
					C c=new C();
					c.setColumna(Integer.parseInt(parametro.getAttributeValue("value")));				
					parameters.add(c);
				}else if (parametro.getName().equalsIgnoreCase("cc")){
					CC cc=new CC();
					cc.setColumna1(Integer.parseInt(parametro.getAttributeValue("columna1")));
					cc.setColumna2(Integer.parseInt(parametro.getAttributeValue("columna2")));
					parameters.add(cc);
				}else if (parametro.getName().equalsIgnoreCase("ifb")){
					IFB ifb=new IFB();
					ifb.setInforme(Integer.parseInt(parametro.getAttributeValue("informe")));
					ifb.setFormato(Integer.parseInt(parametro.getAttributeValue("formato")));
					ifb.setBloque(Integer.parseInt(parametro.getAttributeValue("bloque")));
					parameters.add(ifb);
				}else if (parametro.getName().equalsIgnoreCase("ifbr")){
					// IFBR reads the same three numeric attributes as IFB plus "renglon".
					IFBR ifb=new IFBR();
					ifb.setInforme(Integer.parseInt(parametro.getAttributeValue("informe")));
					ifb.setFormato(Integer.parseInt(parametro.getAttributeValue("formato")));
					ifb.setBloque(Integer.parseInt(parametro.getAttributeValue("bloque")));
					ifb.setRenglon(Integer.parseInt(parametro.getAttributeValue("renglon")));
					parameters.add(ifb);
				}else if (parametro.getName().equalsIgnoreCase("")){
					System.out.println("var es null");
				}

			}
			System.out.println("tamaño de variables " + parameters.size());
			
		}
		return map;
	}
	
}
