/*
 * A tree node keyed by a block string, carrying a format string, a parent link and an ordered list
 * of children. Search and leaf collection recurse depth-first through the children in the order
 * they were added.
 */
package com.bellavel.stormserver.formato;

import java.util.ArrayList;
import java.util.List;

public class BloqueNodo
{
	private String bloque;
	private String formato;
	private BloqueNodo padre;
	/**
	 * Starts empty, so a new node is a leaf until agregarNodo adds a child.
	 */
	private List<BloqueNodo> hijos = new ArrayList<>();
	
	
	public BloqueNodo(String p_formato, String p_bloque) 
	{
		formato = p_formato;
		bloque = p_bloque;
	}
	
	public boolean esHoja()
	{
		return hijos.size() == 0;
	}
	
	public void agregarNodo(BloqueNodo p_nodo)
	{
		// Does not set the child's padre; the caller must do that, as FormatoJerarquico.crearNodo
		// does.
		hijos.add(p_nodo);
	}
	
	/**
	 * For root A with a leaf child B and a child C whose only child is leaf D, the result is [B,
	 * D]; a leaf returns just its own bloque.
	 */
	public List<String> obtenenerHojas()
	{
		List<String> ret = new ArrayList<>();
		if (esHoja())
		{
			ret.add(bloque);
		}
		else
		{
			int n = hijos.size();
			for (int i = 0; i < n; i++)
			{
				BloqueNodo hijo = hijos.get(i);
				ret.addAll(hijo.obtenenerHojas());
			}
		}
		return ret;
	}
	
	public List<String> obtenenerHojas(String p_bloque)
	{	
		List<String> ret = new ArrayList<>();
		BloqueNodo nodo = buscarNodo(p_bloque);
		if (nodo != null)
		{
			ret.addAll(nodo.obtenenerHojas());
		}
		return ret;
	}
	
	/**
	 * Pre-order search returning this node, else the first match in child order, else null; a null
	 * bloque on a visited node throws NullPointerException.
	 */
	public BloqueNodo buscarNodo(String p_bloque)
	{
		BloqueNodo ret = null;
		if (!bloque.equals(p_bloque))
		{
			int n = hijos.size();
			for (int i = 0; i < n; i++)
			{
				BloqueNodo hijo = hijos.get(i);
				ret = hijo.buscarNodo(p_bloque);
				if (ret != null)
				{
					return ret;
				}
			}
		}
		else
		{
			ret = this;
		}
		return ret;
	}
	
	/**
	 * For formato F1 and bloque 7 this yields F1_7.
	 */
	public String getFormatoBloque()
	{
		return formato + "_" + bloque;
	}

	public String getBloque() {
		return bloque;
	}

	public void setBloque(String bloque) {
		this.bloque = bloque;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public BloqueNodo getPadre() {
		return padre;
	}

	public void setPadre(BloqueNodo padre) {
		this.padre = padre;
	}

	public List<BloqueNodo> getHijos() 
	{
		return hijos;
	}
}
