/*
 * Implements the "apagar" command, which shuts the server down in a fixed order. It stops the
 * command daemon's loop and closes its server channel, kills each open session, and stops the
 * worker threads and waits for them. It then marks this server inactive in the repository and
 * exits the JVM.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.gdoc.common.util.Log;
import com.bellavel.serverconf.AdminServerFacadeImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

public class CommandPowerOff extends Command {
	private ApplicationContext contexto;
	
	public CommandPowerOff(ApplicationContext acontexto){
		setCommandName("apagar");
		contexto = acontexto;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public String executeCommand(ArrayList params, ThreadManager manager) {
		manager.getCommandDaemon().setActive(false);
		try{
			manager.getCommandDaemon().getSsc().close();
		}catch(Exception e){
			System.out.println("KILL " + e.getMessage());
		}
		
		Vector actuales = manager.getCommandDaemon().getActuales();
		// Walks from the last index down: with 3 sessions it visits indices 2, 1 and 0.
		for(int i=actuales.size(); i>0; i--){
			SessionShell ss = (SessionShell)actuales.get(i-1);
			ss.killShell();
		}
		
		manager.stopAllThreads();
		
		// Joins the thread at index 0 until the list is empty, so finished threads must leave
		// manager.getThreads() for this loop to end.
		while(manager.getThreads().size()!=0){
			Thread t = (Thread)manager.getThreads().get(0);
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		AdminServerFacadeImpl impColas = null;
        try {
            impColas = new AdminServerFacadeImpl();                         
            impColas.getManager().setConexion(((DataSource)contexto.getBean("bd")).getConnection());
            impColas.actualizarEstadoServidor(contexto.getBean("idServer").toString(), false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }finally{
            if ( impColas != null){
                impColas.getManager().cerrarRecursos();
            }
        }
		
		Log.getLogger().info("SERVIDOR FINALIZADO @ " + (new Date()));
		System.out.println("EXIT");
		// System.exit does not return, so the reply below is never delivered.
		System.exit(0);
		return "Sesion Terminada\n";
	}
}
