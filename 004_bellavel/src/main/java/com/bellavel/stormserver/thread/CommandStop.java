/*
 * Implements the "bajar" command. The first parameter is a queue id or "all", and an optional
 * second parameter "force" selects a forced stop. After the ThreadManager stops the threads, the
 * change is recorded through AdminServerFacadeImpl. Its connection comes from the "bd" DataSource
 * and is released in finally on every path.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.gdoc.common.util.Log;
import com.bellavel.serverconf.AdminServerFacadeImpl;

import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

public class CommandStop extends Command {
	private ApplicationContext contexto;

	public CommandStop(ApplicationContext acontexto) {
		setCommandName("bajar");
		contexto = acontexto;
	}

	@Override
	public String executeCommand(ArrayList params, ThreadManager manager) {

		AdminServerFacadeImpl impColas = null;

		try {
			impColas = new AdminServerFacadeImpl();
			impColas.getManager().setConexion(((DataSource) contexto.getBean("bd")).getConnection());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			boolean force = false;
			if (params.size() == 0)
				return "BAJAR: No se especifico ninguna opcion\n";
			// Exactly two parameters require the second to be force. Three or more skip this
			// check, and the extra parameters are ignored.
			if (params.size() == 2) {
				if (!params.get(1).toString().equals("force"))
					return "BAJAR: No son opciones validas para este comando\n";
				force = true;
			}

			String param = params.get(0).toString();

			if (param.toString().equals("all")) { // detener colas.

				if (force) {
					manager.forceStopAll();
					impColas.desactivarColasPorServidor(contexto.getBean("idServer").toString());
					Log.getLogger().info("Todas las colas bajadas FORZADAMENTE @ " + (new Date()));

					return "BAJAR: Se ha forzado la detencion de toda la atencion\n";
				}

				manager.stopAllThreads();
				impColas.desactivarColasPorServidor(contexto.getBean("idServer").toString());
				Log.getLogger().info("Todas las colas bajadas @ " + (new Date()));

				return "BAJAR: Toda la atencion se ha removido\n";

			}

			// false means no thread had that id, and the repository is left unchanged.
			boolean drop = manager.dropThread(param, force);
			if (!drop)
				return "BAJAR: Ese hilo no existe\n";
			impColas.actualizarEstado(param, false);
			Log.getLogger().info("COLA '" + param + "' bajada @ " + (new Date()));
			return "BAJAR: El hilo se ha detenido satisfactoriamente\n";

		} catch (Exception e) {
			e.printStackTrace();
			return "BAJAR: ocurrio un error al intentar bajar el hilo\n";
		} finally {
			if (impColas != null) {
				impColas.getManager().cerrarRecursos();
			}
		}

	}
}
