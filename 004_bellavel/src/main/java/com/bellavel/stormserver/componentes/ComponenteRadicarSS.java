package com.bellavel.stormserver.componentes;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.CallableStatement;

/**
 * <b>Title:</b> ComponenteRadicarSS<br/>
 * <b>Description:</b> Componente del radicador<br/>
 */
public class ComponenteRadicarSS implements Componente,Cloneable {

    /**
     * Runs sptodm2 with the transaction sequence and returns 0 without committing. The sequence is
     * narrowed to int for setInt, so values above Integer.MAX_VALUE wrap.
     */
    public int ejecutarComponente( Contexto contexto ) throws Exception {
        int secuencia = (int) contexto.getSecuencia();//numero secuencia, debe ser integer

        CallableStatement callProc =
            contexto.getConnection().prepareCall("execute procedure sptodm2 (?)");
        try {
            callProc.setInt(1,secuencia);
            callProc.execute();
        } finally {
            callProc.close();
        }
        return 0;
    }
    /**
     * Retorna el nombre del componente
     * @return Nombre Componente
     */
    public String getNombreComponente() {

        return "Componente de Radicacion SS";
    }

    /**
     * Descripcion del componente
     * @return Descripcion Componente
     */
    public String getDescripcionComponente() {
        return "Invocador del Radicador para la Superintendencia de Sociedades";
    }

    /**
     * Metodo que clona el componente
     * @return Componente Clonado
     */

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
