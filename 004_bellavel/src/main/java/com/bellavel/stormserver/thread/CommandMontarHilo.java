/*
 * Implements a "subir" command. For each parameter it takes the RunServer bean named "hilo" plus
 * that id from the Spring context, gives it the context, and registers it with the ThreadManager
 * under its name. It collects one result line per id.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.stormserver.RunServer;

import java.util.ArrayList;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

public class CommandMontarHilo extends Command {
	
	private ApplicationContext contexto;

	
	public CommandMontarHilo(ApplicationContext acontexto){
		setCommandName("subir");
		contexto = acontexto;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String executeCommand(ArrayList params, ThreadManager manager) {
		if(params.size() == 0) return "MONTAR: Especifique el ID o los IDS de los  hilos que se desean montar\n";
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i < params.size(); i++){
			// For example, parameter 7 looks up the bean hilo7.
			String idHilo = "" + params.get(i);
			try {
				RunServer newWork = (RunServer)contexto.getBean("hilo" + idHilo);
				newWork.setAppContext(contexto);
				// registerThread returning false is reported as a duplicate id.
				if(manager.registerThread(newWork, newWork.getNom())){
					ret.append("MONTAR: Hilo fue ").append(idHilo).append("[").append(newWork.getNom()).append("] montado exitosamente\n");
				}else{
					ret.append("MONTAR: Ya existe un hilo con el ID ").append(idHilo).append("\n");
				}
			} catch (NoSuchBeanDefinitionException e) {
				ret.append("MONTAR: No existe el id ").append(""+idHilo).append(" en el repositorio\n");
			} catch (Exception e) {
				ret.append("MONTAR: Error al montar el hilo ").append(idHilo).append(": ").append(e.toString()).append("\n");
			}
		}
		return ret.toString();
	}
}
