/*
 * Contract for record types that load their fields from SAX attributes, reporting errors by line,
 * and export them back as attributes.
 */
package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;

import org.xml.sax.Attributes;

public interface Tipo
{
	public boolean setAttributes(Attributes attr,Contexto vcontexto,long linea);
	public Attributes getAttributes();
}
