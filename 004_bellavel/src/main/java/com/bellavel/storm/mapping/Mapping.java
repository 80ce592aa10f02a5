package com.bellavel.storm.mapping;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Mapeo de un formato y bloque a la tabla relacional esquema.tabla (STR_GRL_MAPREL.STRXML):
 * <pre>
 * &lt;mapping formato="100" bloque="1" esquema="STRMOD" tabla="MOD_100_1"&gt;
 *     &lt;columna codigo="1" colBD="VALOR_1"/&gt;
 * &lt;/mapping&gt;
 * </pre>
 */
public class Mapping {

    private String codFor;
    private String coUnca;
    private String esquema;
    private String tabla;
    private Map<Integer, ColMapping> colMap = new HashMap<Integer, ColMapping>();

    /**
     * Lee el XML del mapeo; los atributos formato, bloque, esquema y tabla son obligatorios, y cada
     * columna lleva codigo (entero) y colBD.
     */
    public static Mapping construirMapping(String xml) throws Exception {
        Document doc = new SAXBuilder().build(new StringReader(xml));
        Element raiz = doc.getRootElement();
        Mapping mapeo = new Mapping();
        mapeo.codFor = atributo(raiz, "formato");
        mapeo.coUnca = atributo(raiz, "bloque");
        mapeo.esquema = atributo(raiz, "esquema");
        mapeo.tabla = atributo(raiz, "tabla");
        List columnas = raiz.getChildren("columna");
        for (int i = 0; i < columnas.size(); i++) {
            Element col = (Element) columnas.get(i);
            int codigo = Integer.parseInt(atributo(col, "codigo"));
            mapeo.colMap.put(codigo, new ColMapping(codigo, atributo(col, "colBD")));
        }
        return mapeo;
    }

    private static String atributo(Element e, String nombre) throws Exception {
        String valor = e.getAttributeValue(nombre);
        if (valor == null || valor.trim().length() == 0) {
            throw new Exception("EL MAPEO NO TIENE EL ATRIBUTO " + nombre + " EN " + e.getName());
        }
        return valor.trim();
    }

    public String getCodFor() {
        return codFor;
    }

    public String getCoUnca() {
        return coUnca;
    }

    public String getEsquema() {
        return esquema;
    }

    public String getTabla() {
        return tabla;
    }

    public Map<Integer, ColMapping> getColMap() {
        return colMap;
    }
}
