/*
 * Builds a forest of BloqueNodo trees for one format from a flat list of StrBloque rows, each
 * giving its own id and an optional parent id. definirBloques first groups child ids under their
 * parent id and collects root ids. crearNodo then recursively expands each root into a tree. The
 * lookup methods see trees only after that call, and they search roots in the order in which those
 * roots first appeared.
 */
package com.bellavel.stormserver.formato;

import com.bellavel.conexiondb.StrBloque;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formato jerarquico de bloques 
 *
 */
public class FormatoJerarquico
{
	private String formato;
	private List<BloqueNodo> bloques = new ArrayList<>();
	
	public FormatoJerarquico(String p_formato) 
	{
		formato = p_formato;
	}
	
	/**
	 * Each call appends its roots to bloques without clearing earlier ones.
	 */
	public void definirBloques(List<StrBloque> p_bloques) 
	{
		List<String> raices = new ArrayList<>();
		Map<String, List<String>> padres = new HashMap<>();
		for (int i = 0; i < p_bloques.size(); i++) 
		{
			StrBloque b = p_bloques.get(i);
			// A null or zero parent reference both mark the row as a root; ids are compared as
			// strings.
			String idPadre = (b.getStrcouncaref() == null || b.getStrcouncaref()==0) ? null : b.getStrcouncaref().toString();
			String idBloque =  String.valueOf(b.getStrcounca());
			if (idPadre == null)
			{
				if (!raices.contains(idBloque)){
					raices.add(idBloque);
				}
				// A child row that came earlier may already have created this list, and that list
				// is kept.
				if (!padres.containsKey(idBloque)){
					padres.put(idBloque, new ArrayList<>());
				}
			}
			else
			{
				// Rows may come in any order: a child seen before its parent creates the parent's
				// list. Only ids reachable from a root are ever built into a tree.
				List<String> hijos = padres.get(idPadre);
				if (hijos == null){
					hijos = new ArrayList<>();
					padres.put(idPadre, hijos);
				}
				if (!hijos.contains(idBloque)){
					hijos.add(idBloque);
				}
			}
		}
		int nRaices = raices.size();
		for (int i = 0; i < nRaices; i++) 
		{	
			String raiz = raices.get(i);
			BloqueNodo nodo = crearNodo(raiz, null, padres);
			bloques.add(nodo);
		}
	}

	private BloqueNodo crearNodo(String p_bloque, BloqueNodo p_padre, Map<String, List<String>> p_padres) 
	{
		BloqueNodo ret = new BloqueNodo(formato, p_bloque);
		ret.setPadre(p_padre);
		List<String> children = p_padres.get(p_bloque);
		if (children != null)
		{
			int n = children.size();
			for (int i = 0; i < n; i++) 
			{
				String child = children.get(i);
				ret.agregarNodo(crearNodo(child, ret, p_padres));
			}
		}
		return ret;
	}
	
	public List<String> obtenerTodosLosBloquesHojas()
	{
		List<String> ret = new ArrayList<>();
		int n = bloques.size();
		for (int i = 0; i < n; i++) 
		{
			BloqueNodo nodo = bloques.get(i);
			ret.addAll(nodo.obtenenerHojas());
		}
		return ret;
	}
	
	/**
	 * Each matching node has at least one leaf, possibly itself, so the loop stops at the first
	 * root that contains the match. An unknown bloque gives an empty list.
	 */
	public List<String> obtenerBloquesHojas(String p_bloque)
	{
		List<String> ret = new ArrayList<>();
		int n = bloques.size();
		for (int i = 0; i < n; i++) {
			BloqueNodo nodo = bloques.get(i);
			ret = new ArrayList<>(nodo.obtenenerHojas(p_bloque));
			if (ret.size() > 0) {
				break;
			}
		}
		return ret;
	}
	
	public List<BloqueNodo> getBloques() {
		return bloques;
	}
	
	/**
	 * Returns null when no root holds the bloque or definirBloques has not run.
	 */
	public BloqueNodo getBloque(String p_bloque){
		BloqueNodo ret = null;
		for (BloqueNodo nodo : bloques) {
			ret = nodo.buscarNodo(p_bloque);
			if (ret != null){
				break;
			}
		}
		return ret;
	}
}
