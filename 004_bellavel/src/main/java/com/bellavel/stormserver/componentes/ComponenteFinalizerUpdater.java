/*
 * Ends a run without keeping any database work: every exit path rolls the context connection back
 * instead of committing, then closes it. After logging whether earlier steps reported errors, it
 * deletes the .str, .xml and .txt files named by the key prefix. It returns 1 only when the final
 * rollback and close succeed.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.File;

/**
 * Encargado de finalizar el procesamiento: deshace la transaccion, cierra la
 * conexion a DB y borra los archivos generados.
 *
 */
public class ComponenteFinalizerUpdater implements Componente, Cloneable {
    
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
	int ret = 0;
	if (contexto.isTerminarEjecucion()) {
	    try {
		// Close sits in finally so it runs even when rollback throws. That exception propagates,
		// and no files are deleted.
		contexto.getConnection().rollback();
	    } finally {
		contexto.getConnection().close();
	    }
	    return 0;
	}
	if (contexto.getErrors() > 0) {
	    contexto.info("   [ERR_SEQ]" + contexto.getSecuencia());
	    contexto.info("SE ENCONTRARON ERRORES EN LOS PASOS PARA RECIBIR EL ARCHIVO");
	    try {
		// This rollback is repeated below; its failure is only logged.
		contexto.getConnection().rollback();
	    } catch (Exception err) {
		contexto.exception(err);
	    }
	} else {
	    contexto.info("INFORMACION RECIBIDA CORRECTAMENTE");
	}
	try {
	    // The inner finally closes the connection after the rollback; either failure is logged and
	    // `ret` stays 0.
	    try {
		contexto.getConnection().rollback();
	    } finally {
		contexto.getConnection().close();
	    }
	    ret = 1;
	} catch (Exception e) {
	    contexto.exception(e);
	}
	// The files are deleted even when releasing the connection failed.
	if (contexto.getKey_logger() != null) {
	    String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
	    System.out.println("clean XML " + key.trim());
	    File str = new File(key.trim() + ".str");
	    if (str.exists())
		str.delete();
	    File xml = new File(key.trim() + ".xml");
	    if (xml.exists())
		xml.delete();
	    File txt = new File(key.trim() + ".txt");
	    if (txt.exists())
		txt.delete();
	}
	return ret;
    }

    public String getNombreComponente() {
	return "Componente de finalizaci\ufffdn";
    }

    public String getDescripcionComponente() {
	return "Ultimo componente que se ejecuta ,guarda el estado final del procesamiento y libera todos los recursos";
    }

    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

}
