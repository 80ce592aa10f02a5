/*
 * Implements a "subir" command that loads each requested queue's record through
 * AdminServerFacadeImpl. When the record's state is "0", it builds a RunServer with FactoryServer,
 * registers it with the ThreadManager and marks the queue active in the repository. One facade
 * serves the whole call. A fresh connection from the "bd" DataSource is set before each id, and
 * its resources are released in finally after each id.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.gdoc.common.util.Log;
import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.stormserver.RunServer;

import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

/**
 * Comando usado para montar un hilo (subir) desde la base de datos
 */
public class CommandMontarHiloDB extends Command {
	
	private ApplicationContext contexto;

	
	public CommandMontarHiloDB(ApplicationContext acontexto){
		setCommandName("subir");
		contexto = acontexto;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String executeCommand(ArrayList params, ThreadManager manager) {
		AdminServerFacadeImpl impColas = null;
		if(params.size() == 0) return "SUBIR HILO DB: Especifique el ID que se desea subir\n";
		
		try {
			impColas = new AdminServerFacadeImpl();
		} catch (Exception e1) {
			e1.printStackTrace();
			return "SUBIR HILO DB: No fue posible inicializar el acceso al repositorio\n";
		}
		
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i < params.size(); i++){
			String idHilo = params.get(i).toString();
			try {
				impColas.getManager().setConexion(((DataSource)contexto.getBean("bd")).getConnection());
				
				Cola colaLeida = impColas.recuperarCola(idHilo);
				
				// Only state "0" is mounted. Any other state is reported as already active and
				// nothing is registered.
				if ( colaLeida.getEstado().equals("0") ){
								
					// FactoryServer returns null when building fails, and the next line then
					// throws into the catch below.
					RunServer newWork = FactoryServer.getRunServer(contexto,colaLeida);
					newWork.setAppContext(contexto);
					if(manager.registerThread(newWork, newWork.getNom())){
						ret.append("SUBIR: Hilo fue ").append(idHilo).append("[").append(newWork.getNom()).append("] montado exitosamente\n");
						// The repository state changes only after registration succeeds.
						impColas.actualizarEstado(idHilo, true);
						Log.getLogger().info("COLA '" + idHilo +  "' montada @ " + (new Date()));
					}else{
						ret.append("SUBIR: Ya existe un hilo con el ID ").append(idHilo).append("\n");
					}
				}else
				{				
					ret.append("SUBIR: el hilo aparece como activo ").append(idHilo).append("\n");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				ret.append("SUBIR: No existe el id ").append( idHilo).append(" en el repositorio\n");
			}finally{
				if ( impColas != null){
					impColas.getManager().cerrarRecursos();
				}
			}
		}
		return ret.toString();
	}
}
