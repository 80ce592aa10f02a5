/*
 * Holds one loaded formula: its text, language, description, numeric codes and flags, plus a
 * STORMLang parser and a map of variables, formats and constants. mergeAndSetMaps folds the
 * parser's variable map into the held map and hands the merged map back to the parser, turning
 * some keys into FuncionGenericaScript objects by their prefix. clearCache then clears the cache
 * of every FuncionGenerica found in the parser's map. setParser and setMapVars must both be called
 * before mergeAndSetMaps, because it reads the parser and writes into the held map.
 */
package com.bellavel.conexiondb;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;

public class FormulaCargada implements Serializable,Scriptable{


    private String strLanguage;

	public String getStrLanguage() {
		return strLanguage;
	}
	
	public void setStrLanguage(String strLanguage) {
		this.strLanguage = strLanguage;
	}

	private String dedefo; //descripcion

    public String getDedefo() {
		return dedefo;
	}

	public void setDedefo(String dedefo) {
		this.dedefo = dedefo;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * Fixed serialization version, also returned by the static getSerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
    private int strcodefo;


    private boolean aplvar  ;

    public boolean isAplvar() {
		return aplvar;
	}

	public void setAplvar(boolean aplvar) {
		this.aplvar = aplvar;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	private String formula ;

    public int getStrcodefo() {
		return strcodefo;
	}

	public void setStrcodefo(int strformula) {
		this.strcodefo = strformula;
	}

	private STORMLang parser ;

    public void setParser(STORMLang op) {
        parser = op;
    }

    public STORMLang getParser() {
        return parser;
    }

    /**
     * Raw map that mergeAndSetMaps writes into and then gives to the parser, so after a merge the
     * parser and this object share the same map instance.
     */
    private HashMap mapVars ;



    /**
     * @param map hashmap con los objetos variable, formato y las constantes
     */
    public void setMapVars(HashMap map) {
        mapVars = map;
    }

    public HashMap getMapVars() {
        return mapVars;
    }

    private String formato ;

    private String bloque ;

    public void setFormato(String sFormato) {
        formato = sFormato;
    }

    public void setBloque(String sBloque){
        bloque = sBloque;
    }

    public String getBloque(){
        return bloque;
    }


    public String getFormato() {
        return formato;
    }


	/**
	 * Walks every key of the parser's map and decides how it lands in mapVars. Keys named MEM_*,
	 * "comodin" or $* replace whatever is held, and other keys either fill a gap or refresh an
	 * existing function object. A null parser map leaves everything unchanged.
	 */
	public void mergeAndSetMaps() throws STORMParserException {
        HashMap original = parser.getMapaVariables();
        if (original != null) {
            HashMap destino = this.getMapVars();
            Iterator keys = original.keySet().iterator();
            while (keys != null && keys.hasNext()) {
                Object key = keys.next();
                Object obj = original.get(key);
                String valor = original.get(key).toString();
                // Checked in this order: "MEM_SALDO" gets a new FuncionGenericaScript("MEM") named
                // MEM_SALDO with an empty parameter list, and "Comodin" in any case gets one of
                // type "VR". Parser values for these keys are discarded.
                if (key.toString().startsWith("MEM_")) {
                    FuncionGenericaScript fc = new FuncionGenericaScript("MEM");
                    fc.setNomVar(key.toString());
                    fc.setListaParams(new ArrayList<>());
                    destino.put(key, fc);
                } else if(key.toString().equalsIgnoreCase("comodin")) {
                    FuncionGenericaScript fc = new FuncionGenericaScript("VR");
                    fc.setNomVar(key.toString());
                    fc.setListaParams(new ArrayList<>());
                    destino.put(key, fc);
                }else if(key.toString().startsWith("$")){
                    // Keys starting with "$" are copied as they are, overwriting any held entry.
                    destino.put(key, obj);
                } else {
                    // An ordinary key not held yet takes the parser's value. A held one must be a
                    // FuncionGenerica, because it is cast before its name and null flag are
                    // updated.
                    FuncionGenerica f = (FuncionGenerica) destino.get(key);
                    if (f == null) {
                        destino.put(key, original.get(key));
                    } else {
                        f.setNomVar(key.toString());
                        // The null flag comes from the first character of the parser value's text:
                        // a value whose text starts with 't' marks the held function as null, and
                        // anything else clears the flag.
                        if (valor.charAt(0) == 't') {
                            f.setEsNull(true);
                        } else {
                            f.setEsNull(false);
                        }
                    }
                }
            }
            // The parser now works on the merged map, so later changes through either reference
            // are seen by both.
            parser.setMapaVariables(destino);
        }
    }



    public void clearCache()  throws STORMParserException{

    	// With no parser there is no map to walk, so the call does nothing.
    	if (parser==null) return;
    	
        HashMap original = this.parser.getMapaVariables();
        Iterator keys = original.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object obj = original.get(key);
            // Values that are not FuncionGenerica, such as "$" constants, hold no cache and are
            // skipped.
            if (!(obj instanceof FuncionGenerica)) continue;
            FuncionGenerica f = (FuncionGenerica)obj;
            if (f != null) {
            	f.borrarCache();
            }
        }

    }

    public String toString() {

        // Shows only the formula code, e.g. 42 becomes "42".
        return strcodefo+"";
    }

	private int strcotifo;

	public int getStrcotifo() {
		return strcotifo;
	}

	public void setStrcotifo(int strcotifo) {
		this.strcotifo = strcotifo;
	}

	private int tipInd;

	public int getTipInd() {
		return tipInd;
	}

	public void setTipInd(int tipInd) {
		this.tipInd = tipInd;
	}
	private  boolean aplicaATodos = false;


	public boolean isAplicaATodos() {
		return aplicaATodos;
	}

	public void setAplicaATodos(boolean aplicaATodos) {
		this.aplicaATodos = aplicaATodos;
	}

	public void delete(String name) {
		
		
	}

	public void delete(int index) {
		
		
	}

	public Object get(String name, Scriptable start) {
		
		return null;
	}

	public Object get(int index, Scriptable start) {
		
		return null;
	}

	public String getClassName() {
		
		return null;
	}

	public Object getDefaultValue(Class<?> hint) {
		
		return null;
	}

	public Object[] getIds() {
		
		return null;
	}

	public Scriptable getParentScope() {
		
		return null;
	}

	public Scriptable getPrototype() {
		
		return null;
	}

	public boolean has(String name, Scriptable start) {
		
		return false;
	}

	public boolean has(int index, Scriptable start) {
		
		return false;
	}

	public boolean hasInstance(Scriptable instance) {
		
		return false;
	}

	public void put(String name, Scriptable start, Object value) {
		
		
	}

	public void put(int index, Scriptable start, Object value) {
		
		
	}

	public void setParentScope(Scriptable parent) {
		
		
	}

	public void setPrototype(Scriptable prototype) {
		
		
	}
}
