/*
 * Converts formula definitions between FormulaDef objects and a JDOM XML tree, in both directions.
 * crearXMLFormula writes a formula element of parametro name/value pairs, then calls hashMaptoXML,
 * which adds the strformula text and one var element per map entry through arrayListtoXML.
 * crearFormulaXML reverses this: it reads parametro values through the XPath lookup in
 * recuperarValorParametro and rebuilds the variable map with xMLtoHashMap and xMLtoArrayList. Each
 * parameter object becomes a child element whose tag names its kind, and the reader picks the
 * object to build from that tag, so both sides must use the same tags and attribute names. The
 * formula text travels through the strFormula field, which crearXMLFormula or setStrFormula must
 * set before hashMaptoXML runs.
 */
package com.bellavel.storm.admin.xml.utils;

import com.bellavel.storm.admin.objetos.ABFC;
import com.bellavel.storm.admin.objetos.Asignacion;
import com.bellavel.storm.admin.objetos.BFC;
import com.bellavel.storm.admin.objetos.Condicion;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.objetos.IFBC;
import com.bellavel.storm.admin.objetos.RC;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class XMLFormula {

    /**
     * Formula text that hashMaptoXML writes into the strformula element. crearXMLFormula and
     * setStrFormula set it, and it stays on the instance between calls, so a later hashMaptoXML
     * call made without resetting it writes the previous formula's text. crearFormulaXML does not
     * touch it.
     */
    private String strFormula;

    /**
     * Rebuilds the variable map from every direct var child of el. The functionName attribute
     * names the FuncionGenericaScript, and the var's own children become its parameter list. Keys
     * come from the name attribute, so when two var elements share a name only the later one
     * remains; an element with no var children gives an empty map.
     */
    public HashMap xMLtoHashMap(Element el) {
        HashMap respuesta = new HashMap();
        List variables = el.getChildren("var");
        for (int i = 0; i < variables.size(); i++) {
            Element variable = (Element) variables.get(i);
            // functionName holds the value hashMaptoXML wrote from getTipo(), which is how the
            // function kind survives a write and read.
            FuncionGenericaScript fg = new FuncionGenericaScript(variable.getAttributeValue("functionName"));
            fg.setListaParams(this.xMLtoArrayList(variable));
            respuesta.put(variable.getAttributeValue("name"), fg);
        }
        return respuesta;
    }

    /**
     * Appends to formula a strformula element followed by one var element per map entry, and
     * returns the same formula element it was given. Values must be FuncionGenerica instances or
     * the cast throws ClassCastException, and keys must be Strings.
     */
    public Element hashMaptoXML(Element formula, HashMap variables) {
        Element strFormula = new Element("strformula");
        // With a null strFormula the strformula element is still added, only empty, and reading it
        // back with getValue yields an empty string rather than null.
        if (this.strFormula != null) {
            CDATA cdata = new CDATA(this.strFormula);
            strFormula.addContent(cdata);
        }
        // Keys and values are walked by two separate iterators and paired by position. This relies
        // on keySet() and values() of the same unchanged HashMap visiting entries in the same
        // order, so the map must not change during the loop.
        Iterator iteratorFG = variables.values().iterator();
        Iterator iteratorVar = variables.keySet().iterator();
        // strformula goes after the parametro elements crearXMLFormula already added and before
        // any var element; readers find it by name, not by position.
        formula.addContent(strFormula);
        while (iteratorVar.hasNext()) {
            FuncionGenerica fg = (FuncionGenerica) iteratorFG.next();
            String var = (String) iteratorVar.next();
            // getTipo() supplies the functionName attribute, and arrayListtoXML serialises the
            // parameter list.
            formula.addContent(this.arrayListtoXML(var, fg.getTipo(), fg.getListaParams()));
        }
        return formula;
    }

    /**
     * Turns each child element of el into one parameter object, keeps document order, and returns
     * the objects as a list. The tag name selects the kind. Integer and Double match
     * case-sensitively, every other tag is compared ignoring case, and a tag that matches no
     * branch adds nothing, so the parameters after it move up one position. A missing attribute
     * that feeds Integer.parseInt or the numeric constructors makes them throw. A bfc or abfc
     * element that lacks one of its required children fails on the null returned by getChild.
     */
    public ArrayList xMLtoArrayList(Element el) {
        ArrayList respuesta = new ArrayList();
        List parametros = el.getChildren();
        for (int i = 0; i < parametros.size(); i++) {
            Element parametro = (Element) parametros.get(i);
            String tipo = parametro.getName();
            // The branches are separate ifs rather than else-ifs, but each tag can equal at most
            // one of the compared names, so one child yields at most one object.
            if (tipo.equals("Integer")) {
                respuesta.add(new Integer(parametro.getAttributeValue("value")));
            }
            if (tipo.equals("Double")) {
                respuesta.add(new Double(parametro.getAttributeValue("value")));
            }
            if (tipo.equalsIgnoreCase("String")) {
                respuesta.add(new String(parametro.getAttributeValue("value")));
            }
            if (tipo.equalsIgnoreCase("Date")) {
                // Dates are stored as yyyy-MM-dd in the value attribute, the same pattern
                // arrayListtoXML writes, so the time of day is lost: a Date at 14:30 comes back as
                // midnight of that day in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    respuesta.add(sdf.parse(parametro.getAttributeValue("value")));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    // A value that does not parse adds null in its place so the parameters after
                    // it keep their positions; the error is only printed.
                    respuesta.add(null);
                }
            }
            if (tipo.equalsIgnoreCase("vr")) {
                VR vr = new VR();
                // A vr element carries only informe, formulario, bloque, columna and renglon.
                // Moneda, TipoInformacion, TipoFtoPuc, N and Periodicidad are not stored in the
                // XML, so every top-level vr read here gets these constant values. The vr elements
                // nested in bfc and abfc below are read without them. The informe attribute maps
                // to tipoInforme, matching what arrayListtoXML writes from getTipoInforme.
                vr.setMoneda("1");
                vr.setTipoInformacion("1");
                vr.setTipoFtoPuc("0");
                vr.setN("0");
                vr.setPeriodicidad("0");
                vr.setTipoInforme(parametro.getAttributeValue("informe"));
                vr.setFormulario(parametro.getAttributeValue("formulario"));
                vr.setBloque(parametro.getAttributeValue("bloque"));
                vr.setColumna(parametro.getAttributeValue("columna"));
                vr.setRenglon(parametro.getAttributeValue("renglon"));
                respuesta.add(vr);
            }
            if (tipo.equalsIgnoreCase("ifbr")) {
                IFBR ifbr = new IFBR();
                // ifbr, ifb, ifbc, rc, cc and c hold ints, so each attribute is parsed with
                // Integer.parseInt. A missing or non-numeric value throws NumberFormatException
                // and aborts the whole list.
                ifbr.setInforme(Integer.parseInt(parametro.getAttributeValue("informe")));
                ifbr.setFormato(Integer.parseInt(parametro.getAttributeValue("formato")));
                ifbr.setBloque(Integer.parseInt(parametro.getAttributeValue("bloque")));
                ifbr.setRenglon(Integer.parseInt(parametro.getAttributeValue("renglon")));
                respuesta.add(ifbr);
            }
            if (tipo.equalsIgnoreCase("ifb")) {
                IFB ifb = new IFB();
                ifb.setInforme(Integer.parseInt((parametro.getAttributeValue("informe"))));
                ifb.setFormato(Integer.parseInt(parametro.getAttributeValue("formato")));
                ifb.setBloque(Integer.parseInt(parametro.getAttributeValue("bloque")));
                respuesta.add(ifb);
            }
            if (tipo.equalsIgnoreCase("cc")) {
                CC cc = new CC();
                cc.setColumna1(Integer.parseInt(parametro.getAttributeValue("columna1")));
                cc.setColumna2(Integer.parseInt(parametro.getAttributeValue("columna2")));
                respuesta.add(cc);
            }
            // equalsIgnoreCase compares the whole tag, so this branch does not also catch cc, ifbc
            // or rc. The single column number is kept in the value attribute.
            if (tipo.equalsIgnoreCase("c")) {
                C c = new C();
                c.setColumna(Integer.parseInt(parametro.getAttributeValue("value")));
                respuesta.add(c);
            }
            if (tipo.equalsIgnoreCase("ifbc")) {
                IFBC ifbc = new IFBC();
                ifbc.setInforme(Integer.parseInt(parametro.getAttributeValue("informe")));
                ifbc.setFormato(Integer.parseInt(parametro.getAttributeValue("formato")));
                ifbc.setBloque(Integer.parseInt(parametro.getAttributeValue("bloque")));
                ifbc.setColumna(Integer.parseInt(parametro.getAttributeValue("columna")));
                respuesta.add(ifbc);
            }
            if (tipo.equalsIgnoreCase("rc")) {
                RC rc = new RC();
                rc.setRenglon(Integer.parseInt(parametro.getAttributeValue("renglon")));
                rc.setColumna(Integer.parseInt(parametro.getAttributeValue("columna")));
                respuesta.add(rc);
            }
            // A bfc element has child elements informe, nit and fechaCorte, each with a tipo
            // attribute and either a nested vr or a valor attribute. These are followed by formato
            // holding a bloque child, then condiciones holding condicion children. Each of these
            // children must be present: getChild returns null for an absent one, and the next call
            // on it throws NullPointerException.
            if (tipo.equalsIgnoreCase("bfc")) {
                BFC bfc = new BFC();
                Element eleInf = parametro.getChild("informe");
                bfc.setTipoConfInforme(eleInf.getAttributeValue("tipo"));
                Element eleVrInf = eleInf.getChild("vr");
                // Only one of the two forms is set here. A nested vr wins; otherwise the valor
                // attribute is the literal. arrayListtoXML makes the same choice when writing, by
                // testing getVrInforme for null.
                if (eleVrInf != null) {
                    VR vrInf = new VR();
                    vrInf.setTipoInforme(eleVrInf.getAttributeValue("informe"));
                    vrInf.setFormulario(eleVrInf.getAttributeValue("formulario"));
                    vrInf.setColumna(eleVrInf.getAttributeValue("columna"));
                    vrInf.setBloque(eleVrInf.getAttributeValue("bloque"));
                    vrInf.setRenglon(eleVrInf.getAttributeValue("renglon"));
                    bfc.setVrInforme(vrInf);
                } else {
                    bfc.setInforme(eleInf.getAttributeValue("valor"));
                }
                Element eleNit = parametro.getChild("nit");
                bfc.setTipoConfNit(eleNit.getAttributeValue("tipo"));
                Element eleVrNit = eleNit.getChild("vr");
                if (eleVrNit != null) {
                    VR vrNit = new VR();
                    vrNit.setTipoInforme(eleVrNit.getAttributeValue("informe"));
                    vrNit.setFormulario(eleVrNit.getAttributeValue("formulario"));
                    vrNit.setColumna(eleVrNit.getAttributeValue("columna"));
                    vrNit.setBloque(eleVrNit.getAttributeValue("bloque"));
                    vrNit.setRenglon(eleVrNit.getAttributeValue("renglon"));
                    bfc.setVrNit(vrNit);
                } else {
                    bfc.setNit(eleNit.getAttributeValue("valor"));
                }
                Element eleFecCorte = parametro.getChild("fechaCorte");
                bfc.setTipoConfFechaCorte(eleFecCorte.getAttributeValue("tipo"));
                Element eleVrFecCorte = eleFecCorte.getChild("vr");
                if (eleVrFecCorte != null) {
                    VR vrFecCorte = new VR();
                    vrFecCorte.setTipoInforme(eleVrFecCorte.getAttributeValue("informe"));
                    vrFecCorte.setFormulario(eleVrFecCorte.getAttributeValue("formulario"));
                    vrFecCorte.setColumna(eleVrFecCorte.getAttributeValue("columna"));
                    vrFecCorte.setBloque(eleVrFecCorte.getAttributeValue("bloque"));
                    vrFecCorte.setRenglon(eleVrFecCorte.getAttributeValue("renglon"));
                    bfc.setVrFechaCorte(vrFecCorte);
                } else {
                    bfc.setFechaCorte(eleFecCorte.getAttributeValue("valor"));
                }
                // formato and bloque are each taken from their own valor attribute as plain
                // strings, without parsing, unlike the int fields of ifb.
                Element eleForm = parametro.getChild("formato");
                bfc.setFormato(eleForm.getAttributeValue("valor"));
                Element eleBloque = eleForm.getChild("bloque");
                bfc.setBloque(eleBloque.getAttributeValue("valor"));
                // condiciones may hold no condicion children, which gives an empty list, but the
                // element itself must exist.
                Element eleCondiciones = parametro.getChild("condiciones");
                List listCondiciones = eleCondiciones.getChildren("condicion");
                ArrayList condiciones = new ArrayList();
                for (int c = 0; c < listCondiciones.size(); c++) {
                    Element eleCon = (Element) listCondiciones.get(c);
                    Condicion con = new Condicion();
                    con.setCondicional(eleCon.getAttributeValue("condicional"));
                    con.setCodCol(eleCon.getAttributeValue("columna"));
                    con.setOperacion(eleCon.getAttributeValue("operacion"));
                    Element eleVrCon = eleCon.getChild("vr");
                    // A condition with a nested vr is flagged as variable so that arrayListtoXML
                    // writes a vr child for it again; otherwise the valor attribute is kept. The
                    // writer tests the flag, not whether the vr is null.
                    if (eleVrCon != null) {
                        VR vrCon = new VR();
                        vrCon.setTipoInforme(eleVrCon.getAttributeValue("informe"));
                        vrCon.setFormulario(eleVrCon.getAttributeValue("formulario"));
                        vrCon.setColumna(eleVrCon.getAttributeValue("columna"));
                        vrCon.setBloque(eleVrCon.getAttributeValue("bloque"));
                        vrCon.setRenglon(eleVrCon.getAttributeValue("renglon"));
                        con.setVariable(true);
                        con.setVr(vrCon);
                    } else {
                        con.setValor(eleCon.getAttributeValue("valor"));
                    }
                    condiciones.add(con);
                }
                bfc.setCondiciones(condiciones);
                respuesta.add(bfc);
            }
            // abfc has the same layout as bfc and is read the same way. It adds an asignaciones
            // element whose asignacion children carry operacion, columna, and either a nested vr
            // or a valor attribute.
            if (tipo.equalsIgnoreCase("abfc")) {
                ABFC abfc = new ABFC();
                Element eleInf = parametro.getChild("informe");
                abfc.setTipoConfInforme(eleInf.getAttributeValue("tipo"));
                Element eleVrInf = eleInf.getChild("vr");
                if (eleVrInf != null) {
                    VR vrInf = new VR();
                    vrInf.setTipoInforme(eleVrInf.getAttributeValue("informe"));
                    vrInf.setFormulario(eleVrInf.getAttributeValue("formulario"));
                    vrInf.setColumna(eleVrInf.getAttributeValue("columna"));
                    vrInf.setBloque(eleVrInf.getAttributeValue("bloque"));
                    vrInf.setRenglon(eleVrInf.getAttributeValue("renglon"));
                    abfc.setVrInforme(vrInf);
                } else {
                    abfc.setInforme(eleInf.getAttributeValue("valor"));
                }
                Element eleNit = parametro.getChild("nit");
                abfc.setTipoConfNit(eleNit.getAttributeValue("tipo"));
                Element eleVrNit = eleNit.getChild("vr");
                if (eleVrNit != null) {
                    VR vrNit = new VR();
                    vrNit.setTipoInforme(eleVrNit.getAttributeValue("informe"));
                    vrNit.setFormulario(eleVrNit.getAttributeValue("formulario"));
                    vrNit.setColumna(eleVrNit.getAttributeValue("columna"));
                    vrNit.setBloque(eleVrNit.getAttributeValue("bloque"));
                    vrNit.setRenglon(eleVrNit.getAttributeValue("renglon"));
                    abfc.setVrNit(vrNit);
                } else {
                    abfc.setNit(eleNit.getAttributeValue("valor"));
                }
                Element eleFecCorte = parametro.getChild("fechaCorte");
                abfc.setTipoConfFechaCorte(eleFecCorte.getAttributeValue("tipo"));
                Element eleVrFecCorte = eleFecCorte.getChild("vr");
                if (eleVrFecCorte != null) {
                    VR vrFecCorte = new VR();
                    vrFecCorte.setTipoInforme(eleVrFecCorte.getAttributeValue("informe"));
                    vrFecCorte.setFormulario(eleVrFecCorte.getAttributeValue("formulario"));
                    vrFecCorte.setColumna(eleVrFecCorte.getAttributeValue("columna"));
                    vrFecCorte.setBloque(eleVrFecCorte.getAttributeValue("bloque"));
                    vrFecCorte.setRenglon(eleVrFecCorte.getAttributeValue("renglon"));
                    abfc.setVrFechaCorte(vrFecCorte);
                } else {
                    abfc.setFechaCorte(eleFecCorte.getAttributeValue("valor"));
                }
                Element eleForm = parametro.getChild("formato");
                abfc.setFormato(eleForm.getAttributeValue("valor"));
                Element eleBloque = eleForm.getChild("bloque");
                abfc.setBloque(eleBloque.getAttributeValue("valor"));
                Element eleCondiciones = parametro.getChild("condiciones");
                List listCondiciones = eleCondiciones.getChildren("condicion");
                ArrayList condiciones = new ArrayList();
                for (int c = 0; c < listCondiciones.size(); c++) {
                    Element eleCon = (Element) listCondiciones.get(c);
                    Condicion con = new Condicion();
                    con.setCondicional(eleCon.getAttributeValue("condicional"));
                    con.setCodCol(eleCon.getAttributeValue("columna"));
                    con.setOperacion(eleCon.getAttributeValue("operacion"));
                    Element eleVrCon = eleCon.getChild("vr");
                    if (eleVrCon != null) {
                        VR vrCon = new VR();
                        vrCon.setTipoInforme(eleVrCon.getAttributeValue("informe"));
                        vrCon.setFormulario(eleVrCon.getAttributeValue("formulario"));
                        vrCon.setColumna(eleVrCon.getAttributeValue("columna"));
                        vrCon.setBloque(eleVrCon.getAttributeValue("bloque"));
                        vrCon.setRenglon(eleVrCon.getAttributeValue("renglon"));
                        con.setVariable(true);
                        con.setVr(vrCon);
                    } else {
                        con.setValor(eleCon.getAttributeValue("valor"));
                    }
                    condiciones.add(con);
                }
                abfc.setCondiciones(condiciones);
                // asignaciones must be present even when it has no asignacion children; without
                // it, reading stops with NullPointerException.
                Element eleAsignaciones = parametro.getChild("asignaciones");
                List listAsignaciones = eleAsignaciones.getChildren("asignacion");
                ArrayList asignaciones = new ArrayList();
                for (int c = 0; c < listAsignaciones.size(); c++) {
                    Element eleAsig = (Element) listAsignaciones.get(c);
                    Asignacion asig = new Asignacion();
                    asig.setOperacion(eleAsig.getAttributeValue("operacion"));
                    asig.setCodCol(eleAsig.getAttributeValue("columna"));
                    Element eleVrAsig = eleAsig.getChild("vr");
                    if (eleVrAsig != null) {
                        VR vrCon = new VR();
                        vrCon.setTipoInforme(eleVrAsig.getAttributeValue("informe"));
                        vrCon.setFormulario(eleVrAsig.getAttributeValue("formulario"));
                        vrCon.setColumna(eleVrAsig.getAttributeValue("columna"));
                        vrCon.setBloque(eleVrAsig.getAttributeValue("bloque"));
                        vrCon.setRenglon(eleVrAsig.getAttributeValue("renglon"));
                        // As with conditions, this variable flag is what later tells
                        // arrayListtoXML to write a vr child instead of valor.
                        asig.setVariable(true);
                        asig.setVr(vrCon);
                    } else {
                        asig.setValor(eleAsig.getAttributeValue("valor"));
                    }
                    asignaciones.add(asig);
                }
                abfc.setAsignaciones(asignaciones);
                respuesta.add(abfc);
            }
        }
        return respuesta;
    }

    /**
     * Builds one var element that carries nomvar and nomfuncion as attributes, with one child per
     * entry of params in list order. Each child's tag is chosen by the runtime type of the entry
     * and matches a branch of xMLtoArrayList. For the types handled here, the list read back
     * therefore has the same kinds at the same positions.
     */
    public Element arrayListtoXML(String nomvar, String nomfuncion, ArrayList params) {
        Element var = new Element("var");
        var.setAttribute("name", nomvar);
        var.setAttribute("functionName", nomfuncion);
        for (int i = 0; i < params.size(); i++) {
            Object obj = params.get(i);
            // Every child starts as param and is renamed once its type is known. An entry that
            // matches no branch, including null, stays an empty param element. xMLtoArrayList
            // skips that element, so the entry vanishes on reload and the later positions shift.
            Element par = new Element("param");
            // The chain is else-if, so the first matching instanceof decides the tag. If one of
            // these classes extends another, the subclass branch has to stay above its parent's
            // for the object to keep its own tag.
            if (obj instanceof Integer) {
                par.setName("Integer");
                par.setAttribute("value", obj.toString());
            } else if (obj instanceof String) {
                par.setName("String");
                par.setAttribute("value", obj.toString());
            } else if (obj instanceof Date) {
                par.setName("Date");
                // This is the same yyyy-MM-dd pattern the reader parses; a Date with a time of day
                // is cut back to the date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                par.setAttribute("value", sdf.format((Date) obj));
            } else if (obj instanceof Double) {
                par.setName("Double");
                par.setAttribute("value", obj.toString());
            } else if (obj instanceof VR) {
                // Only the five cell coordinates are written. On reading, moneda and the other
                // fields get constant values rather than this object's values.
                par.setName("vr");
                VR vr = (VR) obj;
                par.setAttribute("informe", vr.getTipoInforme());
                par.setAttribute("formulario", vr.getFormulario());
                par.setAttribute("bloque", vr.getBloque());
                par.setAttribute("columna", vr.getColumna());
                par.setAttribute("renglon", vr.getRenglon());
            } else if (obj instanceof IFBR) {
                par.setName("ifbr");
                IFBR ifbr = (IFBR) obj;
                par.setAttribute("informe", String.valueOf(ifbr.getInforme()));
                par.setAttribute("formato", String.valueOf(ifbr.getFormato()));
                par.setAttribute("bloque", String.valueOf(ifbr.getBloque()));
                par.setAttribute("renglon", String.valueOf(ifbr.getRenglon()));
            } else if (obj instanceof IFB) {
                par.setName("ifb");
                IFB ifb = (IFB) obj;
                par.setAttribute("informe", String.valueOf(ifb.getInforme()));
                par.setAttribute("formato", String.valueOf(ifb.getFormato()));
                par.setAttribute("bloque", String.valueOf(ifb.getBloque()));
            } else if (obj instanceof CC) {
                par.setName("cc");
                CC cc = (CC) obj;
                par.setAttribute("columna1", String.valueOf(cc.getColumna1()));
                par.setAttribute("columna2", String.valueOf(cc.getColumna2()));
            } else if (obj instanceof C) {
                par.setName("c");
                C c = (C) obj;
                // The column goes in value, the attribute name xMLtoArrayList reads for c.
                par.setAttribute("value", String.valueOf(c.getColumna()));
            } else if (obj instanceof IFBC) {
                par.setName("ifbc");
                IFBC ifbc = (IFBC) obj;
                par.setAttribute("informe", String.valueOf(ifbc.getInforme()));
                par.setAttribute("formato", String.valueOf(ifbc.getFormato()));
                par.setAttribute("bloque", String.valueOf(ifbc.getBloque()));
                par.setAttribute("columna", String.valueOf(ifbc.getColumna()));
            } else if (obj instanceof RC) {
                par.setName("rc");
                RC rc = (RC) obj;
                par.setAttribute("renglon", String.valueOf(rc.getRenglon()));
                par.setAttribute("columna", String.valueOf(rc.getColumna()));
            } else if (obj instanceof ABFC) {
                ABFC abfc = (ABFC) obj;
                par.setName("abfc");
                Element eleInf = new Element("informe");
                eleInf.setAttribute("tipo", abfc.getTipoConfInforme());
                // A non-null vr object selects the nested vr form; otherwise the literal goes in
                // valor. This mirrors the reader, which sets exactly one of the two.
                if (abfc.getVrInforme() != null) {
                    Element eleVrInf = new Element("vr");
                    eleVrInf.setAttribute("informe", abfc.getVrInforme().getTipoInforme());
                    eleVrInf.setAttribute("formulario", abfc.getVrInforme().getFormulario());
                    eleVrInf.setAttribute("bloque", abfc.getVrInforme().getBloque());
                    eleVrInf.setAttribute("columna", abfc.getVrInforme().getColumna());
                    eleVrInf.setAttribute("renglon", abfc.getVrInforme().getRenglon());
                    eleInf.addContent(eleVrInf);
                } else {
                    eleInf.setAttribute("valor", abfc.getInforme());
                }
                Element eleNit = new Element("nit");
                eleNit.setAttribute("tipo", abfc.getTipoConfNit());
                if (abfc.getVrNit() != null) {
                    Element eleVrNit = new Element("vr");
                    eleVrNit.setAttribute("informe", abfc.getVrNit().getTipoInforme());
                    eleVrNit.setAttribute("formulario", abfc.getVrNit().getFormulario());
                    eleVrNit.setAttribute("bloque", abfc.getVrNit().getBloque());
                    eleVrNit.setAttribute("columna", abfc.getVrNit().getColumna());
                    eleVrNit.setAttribute("renglon", abfc.getVrNit().getRenglon());
                    eleNit.addContent(eleVrNit);
                } else {
                    eleNit.setAttribute("valor", abfc.getNit());
                }
                Element eleFecCorte = new Element("fechaCorte");
                eleFecCorte.setAttribute("tipo", abfc.getTipoConfFechaCorte());
                if (abfc.getVrFechaCorte() != null) {
                    Element eleVrFecCorte = new Element("vr");
                    eleVrFecCorte.setAttribute("informe", abfc.getVrFechaCorte().getTipoInforme());
                    eleVrFecCorte.setAttribute("formulario", abfc.getVrFechaCorte().getFormulario());
                    eleVrFecCorte.setAttribute("bloque", abfc.getVrFechaCorte().getBloque());
                    eleVrFecCorte.setAttribute("columna", abfc.getVrFechaCorte().getColumna());
                    eleVrFecCorte.setAttribute("renglon", abfc.getVrFechaCorte().getRenglon());
                    eleFecCorte.addContent(eleVrFecCorte);
                } else {
                    eleFecCorte.setAttribute("valor", abfc.getFechaCorte());
                }
                Element eleForm = new Element("formato");
                eleForm.setAttribute("valor", abfc.getFormato());
                Element eleBloque = new Element("bloque");
                eleBloque.setAttribute("valor", abfc.getBloque());
                eleForm.addContent(eleBloque);
                Element eleCondicionales = new Element("condiciones");
                // getCondiciones, and getAsignaciones below, must return non-null lists. An empty
                // list writes an empty container element, which the reader accepts.
                for (int c = 0; c < abfc.getCondiciones().size(); c++) {
                    Condicion con = (Condicion) abfc.getCondiciones().get(c);
                    Element eleCon = new Element("condicion");
                    eleCon.setAttribute("condicional", con.getCondicional());
                    eleCon.setAttribute("columna", con.getCodCol());
                    eleCon.setAttribute("operacion", con.getOperacion());
                    // isVariable decides the form. A condition flagged variable must also have a
                    // non-null vr, because its fields are read without a check.
                    if (con.isVariable()) {
                        Element eleVrCon = new Element("vr");
                        eleVrCon.setAttribute("informe", con.getVr().getTipoInforme());
                        eleVrCon.setAttribute("formulario", con.getVr().getFormulario());
                        eleVrCon.setAttribute("bloque", con.getVr().getBloque());
                        eleVrCon.setAttribute("columna", con.getVr().getColumna());
                        eleVrCon.setAttribute("renglon", con.getVr().getRenglon());
                        eleCon.addContent(eleVrCon);
                    } else {
                        eleCon.setAttribute("valor", con.getValor());
                    }
                    eleCondicionales.addContent(eleCon);
                }
                Element eleAsignaciones = new Element("asignaciones");
                for (int c = 0; c < abfc.getAsignaciones().size(); c++) {
                    Asignacion asig = (Asignacion) abfc.getAsignaciones().get(c);
                    Element eleAsig = new Element("asignacion");
                    eleAsig.setAttribute("operacion", asig.getOperacion());
                    eleAsig.setAttribute("columna", asig.getCodCol());
                    if (asig.isVariable()) {
                        Element eleVrAsig = new Element("vr");
                        eleVrAsig.setAttribute("informe", asig.getVr().getTipoInforme());
                        eleVrAsig.setAttribute("formulario", asig.getVr().getFormulario());
                        eleVrAsig.setAttribute("bloque", asig.getVr().getBloque());
                        eleVrAsig.setAttribute("columna", asig.getVr().getColumna());
                        eleVrAsig.setAttribute("renglon", asig.getVr().getRenglon());
                        eleAsig.addContent(eleVrAsig);
                    } else {
                        eleAsig.setAttribute("valor", asig.getValor());
                    }
                    eleAsignaciones.addContent(eleAsig);
                }
                // The children are attached only after all are built. The reader looks each one up
                // by name, so the order used here is not required by xMLtoArrayList.
                par.addContent(eleInf);
                par.addContent(eleNit);
                par.addContent(eleFecCorte);
                par.addContent(eleForm);
                par.addContent(eleCondicionales);
                par.addContent(eleAsignaciones);
            } else if (obj instanceof BFC) {
                BFC bfc = (BFC) obj;
                par.setName("bfc");
                Element eleInf = new Element("informe");
                eleInf.setAttribute("tipo", bfc.getTipoConfInforme());
                if (bfc.getVrInforme() != null) {
                    Element eleVrInf = new Element("vr");
                    eleVrInf.setAttribute("informe", bfc.getVrInforme().getTipoInforme());
                    eleVrInf.setAttribute("formulario", bfc.getVrInforme().getFormulario());
                    eleVrInf.setAttribute("bloque", bfc.getVrInforme().getBloque());
                    eleVrInf.setAttribute("columna", bfc.getVrInforme().getColumna());
                    eleVrInf.setAttribute("renglon", bfc.getVrInforme().getRenglon());
                    eleInf.addContent(eleVrInf);
                } else {
                    eleInf.setAttribute("valor", bfc.getInforme());
                }
                Element eleNit = new Element("nit");
                eleNit.setAttribute("tipo", bfc.getTipoConfNit());
                if (bfc.getVrNit() != null) {
                    Element eleVrNit = new Element("vr");
                    eleVrNit.setAttribute("informe", bfc.getVrNit().getTipoInforme());
                    eleVrNit.setAttribute("formulario", bfc.getVrNit().getFormulario());
                    eleVrNit.setAttribute("bloque", bfc.getVrNit().getBloque());
                    eleVrNit.setAttribute("columna", bfc.getVrNit().getColumna());
                    eleVrNit.setAttribute("renglon", bfc.getVrNit().getRenglon());
                    eleNit.addContent(eleVrNit);
                } else {
                    eleNit.setAttribute("valor", bfc.getNit());
                }
                Element eleFecCorte = new Element("fechaCorte");
                eleFecCorte.setAttribute("tipo", bfc.getTipoConfFechaCorte());
                if (bfc.getVrFechaCorte() != null) {
                    Element eleVrFecCorte = new Element("vr");
                    eleVrFecCorte.setAttribute("informe", bfc.getVrFechaCorte().getTipoInforme());
                    eleVrFecCorte.setAttribute("formulario", bfc.getVrFechaCorte().getFormulario());
                    eleVrFecCorte.setAttribute("bloque", bfc.getVrFechaCorte().getBloque());
                    eleVrFecCorte.setAttribute("columna", bfc.getVrFechaCorte().getColumna());
                    eleVrFecCorte.setAttribute("renglon", bfc.getVrFechaCorte().getRenglon());
                    eleFecCorte.addContent(eleVrFecCorte);
                } else {
                    eleFecCorte.setAttribute("valor", bfc.getFechaCorte());
                }
                Element eleForm = new Element("formato");
                eleForm.setAttribute("valor", bfc.getFormato());
                Element eleBloque = new Element("bloque");
                eleBloque.setAttribute("valor", bfc.getBloque());
                eleForm.addContent(eleBloque);
                Element eleCondicionales = new Element("condiciones");
                for (int c = 0; c < bfc.getCondiciones().size(); c++) {
                    Condicion con = (Condicion) bfc.getCondiciones().get(c);
                    Element eleCon = new Element("condicion");
                    eleCon.setAttribute("condicional", con.getCondicional());
                    eleCon.setAttribute("columna", con.getCodCol());
                    eleCon.setAttribute("operacion", con.getOperacion());
                    if (con.isVariable()) {
                        Element eleVrCon = new Element("vr");
                        eleVrCon.setAttribute("informe", con.getVr().getTipoInforme());
                        eleVrCon.setAttribute("formulario", con.getVr().getFormulario());
                        eleVrCon.setAttribute("bloque", con.getVr().getBloque());
                        eleVrCon.setAttribute("columna", con.getVr().getColumna());
                        eleVrCon.setAttribute("renglon", con.getVr().getRenglon());
                        eleCon.addContent(eleVrCon);
                    } else {
                        eleCon.setAttribute("valor", con.getValor());
                    }
                    eleCondicionales.addContent(eleCon);
                }
                par.addContent(eleInf);
                par.addContent(eleNit);
                par.addContent(eleFecCorte);
                par.addContent(eleForm);
                par.addContent(eleCondicionales);
            }
            // The child is added whichever branch ran, including when no branch matched.
            var.addContent(par);
        }
        return var;
    }

    /**
     * Serialises formulaDef into a new formula element. It writes ten parametro entries, then
     * straplbl and strlanguage, each with nombre and value attributes, followed by the strformula
     * text and the var elements from the variable map. The formula text goes into the strFormula
     * field first, because hashMaptoXML reads it from there rather than from formulaDef.
     */
    public Element crearXMLFormula(FormulaDef formulaDef) {
        strFormula = formulaDef.getStrFormula();
        Element formula = new Element("formula");
        Element paramT = new Element("parametro");
        paramT.setAttribute("nombre", "tipo");
        paramT.setAttribute("value", formulaDef.getStrIdeFor());
        Element paramidT = new Element("parametro");
        paramidT.setAttribute("nombre", "id_tipo");
        paramidT.setAttribute("value", formulaDef.getStrCoTiFo());
        Element paramid = new Element("parametro");
        paramid.setAttribute("nombre", "id");
        paramid.setAttribute("value", formulaDef.getStrCoDeFo());
        Element paramI = new Element("parametro");
        paramI.setAttribute("nombre", "informe");
        // A null report code is written as "0", the same default crearFormulaXML uses when the
        // entry is absent.
        if (formulaDef.getStrCoTiIn() != null) {
            paramI.setAttribute("value", formulaDef.getStrCoTiIn());
        } else {
            paramI.setAttribute("value", "0");
        }
        Element paramN = new Element("parametro");
        paramN.setAttribute("nombre", "nombre");
        paramN.setAttribute("value", formulaDef.getNombre());
        Element paramD = new Element("parametro");
        paramD.setAttribute("nombre", "descripcion");
        paramD.setAttribute("value", formulaDef.getDescripcion());
        Element paramV = new Element("parametro");
        paramV.setAttribute("nombre", "variable");
        paramV.setAttribute("value", String.valueOf(formulaDef.isVariable()));
        Element paramifb = new Element("parametro");
        paramifb.setAttribute("nombre", "ifb");
        if (formulaDef.getIfb() != null) {
            // The IFB is packed into one string as informe-formato-bloque; for example, 3, 12 and
            // 5 become "3-12-5", which crearFormulaXML splits on the dash. With no IFB an empty
            // string is written, which the reader turns into 0, 0 and 0.
            paramifb.setAttribute("value", String.valueOf(formulaDef.getIfb().getInforme() + "-" + formulaDef.getIfb().getFormato() + "-" + formulaDef.getIfb().getBloque()));
        } else {
            paramifb.setAttribute("value", "");
        }
        Element paramfsc = new Element("parametro");
        paramfsc.setAttribute("nombre", "funcionacliente");
        paramfsc.setAttribute("value", String.valueOf(formulaDef.isFuncionaCliente()));
        Element paramA = new Element("parametro");
        paramA.setAttribute("nombre", "activo");
        paramA.setAttribute("value", String.valueOf(formulaDef.isActivo()));
        formula.addContent(paramT);
        formula.addContent(paramidT);
        formula.addContent(paramid);
        formula.addContent(paramI);
        formula.addContent(paramN);
        formula.addContent(paramD);
        formula.addContent(paramV);
        formula.addContent(paramifb);
        formula.addContent(paramfsc);
        formula.addContent(paramA);
        Element p = new Element("parametro");
        p.setAttribute("nombre", "straplbl");
        // Booleans are written with String.valueOf, giving "true" or "false". The reader compares
        // straplbl with equals("true") and uses new Boolean for the other flags.
        p.setAttribute("value", String.valueOf(formulaDef.isStraplbl()));
        formula.addContent(p);
        p = new Element("parametro");
        p.setAttribute("nombre", "strlanguage");
        p.setAttribute("value", formulaDef.getStrlanguage());
        formula.addContent(p);
        // hashMaptoXML appends to this same element and returns it, so the reassignment does not
        // replace the element.
        formula = this.hashMaptoXML(formula, formulaDef.getMapVariables());
        return formula;
    }

    /**
     * Returns the value attribute of the first parametro element whose nombre equals the given
     * name, or null when there is none or the XPath fails. The search runs from the document that
     * owns root, not from root itself, so a matching parametro anywhere in that document, inside
     * or outside root, can be the one returned.
     */
    public String recuperarValorParametro(String nombre, Element root) {
        try {
            // the name is bound as an XPath variable so it is never parsed as part of the expression
            XPath tmp = XPath.newInstance("//parametro[attribute::nombre=$nombre]");
            tmp.setVariable("nombre", nombre);
            Element parametro = (Element) tmp.selectSingleNode(root.getDocument());
            if (parametro == null) {
                return null;
            }
            return parametro.getAttributeValue("value");
        } catch (JDOMException jdoe) {
            jdoe.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a FormulaDef from a formula element written by crearXMLFormula and fills defaults
     * for absent entries. The parametro lookups search the whole document of formula. strformula
     * must be a direct child, because its absence causes NullPointerException below. This method
     * leaves the strFormula field of this object unchanged.
     */
    public FormulaDef crearFormulaXML(Element formula) {
        FormulaDef formulaDef = new FormulaDef();
        formulaDef.setStrIdeFor(this.recuperarValorParametro("tipo", formula));
        String aplbl = this.recuperarValorParametro("straplbl", formula);
        // straplbl is only set when present, and it is true only for the exact lowercase text
        // "true"; when it is absent the FormulaDef keeps its own default.
        if (aplbl != null) {
            formulaDef.setStraplbl(aplbl.equals("true"));
        }
        // An absent strlanguage defaults to "STORM". The lookup runs twice here and once more
        // below, where a present value is set again with the same result.
        formulaDef.setStrlanguage(this.recuperarValorParametro("strlanguage", formula) == null ? "STORM" : this.recuperarValorParametro("strlanguage", formula));
        String stridTipoFormula = this.recuperarValorParametro("id_tipo", formula);
        // Absent id_tipo, id and informe entries each default to "0".
        if (stridTipoFormula != null) {
            formulaDef.setStrCoTiFo(stridTipoFormula);
        } else {
            formulaDef.setStrCoTiFo("0");
        }
        String stridFormula = this.recuperarValorParametro("id", formula);
        if (stridFormula != null) {
            formulaDef.setStrCoDeFo(stridFormula);
        } else {
            formulaDef.setStrCoDeFo("0");
        }
        String codinforme = this.recuperarValorParametro("informe", formula);
        if (codinforme != null) {
            formulaDef.setStrCoTiIn(codinforme);
        } else {
            formulaDef.setStrCoTiIn("0");
        }
        formulaDef.setNombre(this.recuperarValorParametro("nombre", formula));
        formulaDef.setDescripcion(this.recuperarValorParametro("descripcion", formula));
        // new Boolean(String) is true only for "true" in any letter case, so an absent entry
        // (null) or any other text gives false. The same holds for funcionacliente and activo.
        formulaDef.setVariable(new Boolean(this.recuperarValorParametro("variable", formula)));
        String strIfb = this.recuperarValorParametro("ifb", formula);
        IFB ifb = new IFB();
        if (strIfb != null && !strIfb.equals("")) {
            // The string is split on "-" and needs three integer parts: "3-12-5" gives informe 3,
            // formato 12 and bloque 5. Fewer parts throw ArrayIndexOutOfBoundsException, and a
            // non-number throws NumberFormatException. The FormulaDef always receives an IFB,
            // holding zeros when the entry is empty or absent.
            String[] partIfb = strIfb.split("-");
            ifb.setInforme(Integer.parseInt(partIfb[0]));
            ifb.setFormato(Integer.parseInt(partIfb[1]));
            ifb.setBloque(Integer.parseInt(partIfb[2]));
        } else {
            ifb.setInforme(0);
            ifb.setFormato(0);
            ifb.setBloque(0);
        }
        formulaDef.setIfb(ifb);
        formulaDef.setFuncionaCliente(new Boolean(this.recuperarValorParametro("funcionacliente", formula)));
        formulaDef.setActivo(new Boolean(this.recuperarValorParametro("activo", formula)));
        // crearXMLFormula does not write peso, fechainicio or fechafinal, so for its output peso
        // takes the default "1" and both date strings stay null.
        String pesoformula = this.recuperarValorParametro("peso", formula);
        if (pesoformula != null) {
            formulaDef.setStrInPeso(pesoformula);
        } else {
            formulaDef.setStrInPeso("1");
        }
        String strfechainicio = this.recuperarValorParametro("fechainicio", formula);
        Date fechainicio = null;
        if (strfechainicio != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                fechainicio = sdf.parse(strfechainicio);
            } catch (ParseException ps) {
                ps.printStackTrace();
            }
        }
        // The raw text is stored whether or not it parsed; a bad date only prints the error.
        formulaDef.setStrFecIni(strfechainicio);
        String strfechafinal = this.recuperarValorParametro("fechafinal", formula);
        Date fechafinal = null;
        if (strfechafinal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                fechafinal = sdf.parse(strfechafinal);
            } catch (ParseException ps) {
                ps.printStackTrace();
            }
        }
        formulaDef.setStrFecFin(strfechafinal);
        // getValue returns the text of the CDATA written by hashMaptoXML, or an empty string when
        // the element was written empty because strFormula was null.
        Element texto = formula.getChild("strformula");
        formulaDef.setStrFormula(texto.getValue());
        String strlanguage = this.recuperarValorParametro("strlanguage", formula);
        if (strlanguage != null) {
            formulaDef.setStrlanguage(strlanguage);
        }
        // The variable map is read from the var children of formula, the same place hashMaptoXML
        // put them.
        formulaDef.setMapVariables(this.xMLtoHashMap(formula));
        return formulaDef;
    }

    /**
     * Reads only the formula text. It returns null when there is no strformula child, instead of
     * failing as crearFormulaXML does.
     */
    public String xmltoSTRFormula(Element formula) {
        Element texto = formula.getChild("strformula");
        if (texto != null) {
            return texto.getValue();
        }
        return null;
    }

    /**
     * Builds a sample list with an Integer, a String, the current Date and a VR, and serialises it
     * with arrayListtoXML. The returned element is discarded, so nothing is printed or kept.
     */
    public static void main(String[] args) {
        XMLFormula xmll = new XMLFormula();
        ArrayList params = new ArrayList();
        params.add(new Integer(10));
        params.add(new String("hola"));
        params.add(new Date());
        VR vr = new VR();
        vr.setFormulario("1000");
        vr.setBloque("100");
        vr.setColumna("10");
        vr.setRenglon("1");
        params.add(vr);
        xmll.arrayListtoXML("b", "fprueba", params);
    }

    public String getStrFormula() {
        return strFormula;
    }

    /**
     * Sets the text the next hashMaptoXML call writes; crearXMLFormula overwrites it with the
     * FormulaDef's own formula text.
     */
    public void setStrFormula(String strFormula) {
        this.strFormula = strFormula;
    }
}
