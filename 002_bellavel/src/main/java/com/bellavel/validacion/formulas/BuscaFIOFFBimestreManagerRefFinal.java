/*
 * Same bimester date lookup with isfinal fixed to true, so results fall on day 15 of the month
 * after the bimester.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.stormserver.component.base.Contexto;

public class BuscaFIOFFBimestreManagerRefFinal extends BuscaFIOFFBimestreManagerRef {
    private boolean isfinal;

    public BuscaFIOFFBimestreManagerRefFinal(Contexto acontexto) throws Exception {
        super(acontexto, true);
    }
}
