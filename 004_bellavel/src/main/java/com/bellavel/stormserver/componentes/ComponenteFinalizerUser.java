package com.bellavel.stormserver.componentes;

import com.bellavel.storm.common.util.Log;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.util.VariablesAplicacion;

import java.io.File;

/**
 * Encargado de finalizar el procesamiento: verifica que exista el archivo de
 * respuesta y limpia los datos del contexto.
 *
 */
public class ComponenteFinalizerUser implements Componente, Cloneable {
	

	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {
		// Every path returns 0. This finalizer touches no connection and no transaction.
		if(contexto.isTerminarEjecucion())
			return 0;
		if (contexto.getErrors() > 0) {
		}
		contexto.info(" ");
		if (contexto.getKey_logger() != null) {
			// ESTA TAMBIEN ES LA LLAVE PARA EL LOG
			
			String ruta=VariablesAplicacion.getBase();
			// The response log is looked for under the application base plus "/StormUser/", not
			// under the working directory.
			ruta=ruta+"/StormUser/";
			// The key length comes from Contexto.calcularTamanioLlave, as in ComponenteFinalizer.
			File f = new File(ruta+"log/respuestas/" + contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger())) + ".log");
			if (!f.exists()) {
				contexto.exception(new Exception("No se creo un archivo de respuesta"));
			} else {
				// Only the existence of the response file is checked; the file is kept, and the
				// context is cleared only when the file is found.
				Log.getLogger().info("00_000000000_00000000 " + contexto.getKey_logger() + " removido");
				contexto.setNit(null);
				contexto.setCotiIn(0);
				contexto.setFecCort(null);
				contexto.setKey_logger(null);
			}

		} else {
			// PARA EL CASO GRAVE DE QUE NO CARGE NADA
			// SI TRAEN NITS QUE NO EXISTEN
			// SI LLEGA UN ARCHIVO SIN FORMULARIOS
			// SI EL TXT NO ATENDIA LAS ESPECIFICACIONES EN EL NUMERO DE CAMPOS

			// NO HAY ARCHIVO DE RESPUESTA ...
			// pues ni idea donde fue el error
			contexto.exception(new Exception("EL ERROR FUE GRAVE ... No cargo nada y llego a este punto!!!"));
		}
		return 0;
	}

	public String getNombreComponente() {
		return "Componente de finalizaci\u00f3n";
	}

	public String getDescripcionComponente() {
		return "Ultimo componente que se ejecuta ,guarda el estado final del procesamiento y libera todos los recursos";
	}

    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

}
