/*
 * Implements the "pauseall" command, which refuses any parameters and otherwise asks the
 * ThreadManager to pause all its threads.
 */
package com.bellavel.stormserver.thread;

import java.util.ArrayList;

public class CommandPauseAll extends Command {
	public CommandPauseAll(){
		setCommandName("pauseall");
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public String executeCommand(ArrayList params, ThreadManager manager) {
		if(params.size() > 0) return "PAUSEALL: Este comando no recibe parametros\n";
		manager.pauseAllThreads();
		return "PAUSEALL: Toda la atencion ha pausado\n";
	}

}
