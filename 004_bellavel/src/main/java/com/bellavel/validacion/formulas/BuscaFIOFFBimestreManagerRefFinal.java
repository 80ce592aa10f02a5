/*
 * Selects the closing variant by passing true, so the inherited calculation returns the 15th of
 * the month after the bimester.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.stormserver.component.base.Contexto;

public class BuscaFIOFFBimestreManagerRefFinal extends BuscaFIOFFBimestreManagerRef{

    private boolean isfinal;
    
    public BuscaFIOFFBimestreManagerRefFinal(Contexto acontexto) {
	super(acontexto, true);
    }
    
}
