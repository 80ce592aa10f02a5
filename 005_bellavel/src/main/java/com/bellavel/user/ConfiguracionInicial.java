package com.bellavel.user;

import com.bellavel.util.VariablesAplicacion;

/**
 * Initial settings of the client.
 */
public class ConfiguracionInicial {

    /**
     * Local root of the client; its files go under &lt;ruta&gt;/StormUser/. It is the application
     * base folder.
     */
    public static String getRuta() {
        return VariablesAplicacion.getBase();
    }

}
