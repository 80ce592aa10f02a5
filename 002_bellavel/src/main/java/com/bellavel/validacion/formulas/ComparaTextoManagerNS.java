package com.bellavel.validacion.formulas;

import com.bellavel.stormserver.component.base.Contexto;

/**
 * Devuelve verdadero o falso dependiendo si el texto coincide con la ER igual
 * que ComparaTextoManager, pero no toma en cuenta si es sensible a mayusculas o minusculas.
 */
public class ComparaTextoManagerNS extends ComparaTextoManager 
{
    public ComparaTextoManagerNS(Contexto ctx) throws Exception
    {
        // Passing false is the only difference from ComparaTextoManager.
        super(ctx, false);
    }    
}
