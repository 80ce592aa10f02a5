/*
 * Implements the "estado" command. It reports each worker thread's id, name, translated
 * Thread.State and status detail, or only one worker's when an id is given. The manager's thread
 * list and worker list are read by the same index, so the two lists must be kept in the same
 * order.
 */
package com.bellavel.stormserver.thread;

import java.util.ArrayList;
import java.util.ListIterator;

public class CommandStatus extends Command {
	public CommandStatus(){
		setCommandName("estado");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String executeCommand(ArrayList params, ThreadManager manager) {
		StringBuffer retorno = new StringBuffer();
		ArrayList threads = manager.getThreads();
		// An empty thread list is reported before the parameters are checked, so even a malformed
		// call gets this reply when there are no threads.
		if(threads.size() == 0) return "STATUS: No hay hilos activos\n";
		if(params.size() > 1) return "ESTADO: Sintaxis incorrecta\n";
		String idStatus = null;
		if(params.size() == 1){
			idStatus = params.get(0).toString();
			// This Worker serves only as a search key for indexOf, so the lookup depends on how
			// Worker.equals compares ids.
			Worker testWork = new Worker(null, idStatus);
			
			int index = manager.getWorkers().indexOf(testWork);
			if(index == -1) return "ESTADO: Esta cola no existe o no esta disponible";
			Worker currWorker = (Worker)manager.getWorkers().get(index);
			
			String msg = "DESCONOCIDO";
			Thread curr = (Thread)threads.get(index);
			Thread.State state = curr.getState();
			
			// TIMED_WAITING is shown as finished and waiting to run again. Any other state prints
			// its enum name, such as BLOCKED or TERMINATED.
			if(state == Thread.State.WAITING) msg = "EN ESPERA";
			else if(state == Thread.State.RUNNABLE) msg = "EN EJECUCION";
			else if(state == Thread.State.TIMED_WAITING) msg = "TERMINADO, ESPERANDO VOLVER A EJECUTARSE";
			else msg = state.toString();
            
			return new StringBuilder()
				.append("Id: ").append(currWorker.getId()).append("\tNombre: ").append(currWorker.getNom())
				.append(" -- e: ").append(msg).append("\n")
				.append("Detail: ").append(currWorker.getStatusString()).append("\n")
				.toString();
			
			
		}
		ListIterator iter = threads.listIterator();
		while (iter.hasNext()){
			// nextIndex is read before next, so it is the index of the thread that next returns.
			int currentIndex = iter.nextIndex();
			Thread curr = (Thread)iter.next();
			Thread.State state = curr.getState();
			
			String msg = "DESCONOCIDO";
			if(state == Thread.State.WAITING) msg = "EN ESPERA";
			else if(state == Thread.State.RUNNABLE) msg = "EN EJECUCION";
			else if(state == Thread.State.TIMED_WAITING) msg = "TERMINADO, ESPERANDO VOLVER A EJECUTARSE";
			else msg = state.toString();
			
			Worker currWorker = (Worker)manager.getWorkers().get(currentIndex);
			retorno.append(new StringBuilder()
				.append("Id: ").append(currWorker.getId()).append("\tNombre: ").append(currWorker.getNom())
				.append(" -- e: ").append(msg).append("\n")
				.append("Detail: ").append(currWorker.getStatusString()).append("\n")
				.toString());
				
		}
		return retorno.toString();
	}
}
