/*
 * Implements the "memoria" command. It reports used heap (total minus free) against the maximum
 * heap in whole megabytes. When the only parameter is liberar, it asks for garbage collection and
 * reports again.
 */
package com.bellavel.stormserver.thread;

import java.util.ArrayList;

public class CommandMemory extends Command {
	public CommandMemory(){
		setCommandName("memoria");
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public String executeCommand(ArrayList params, ThreadManager manager) {
		Runtime r = Runtime.getRuntime();
		long freeMemory  = r.freeMemory();
		long totalMemory = r.totalMemory();
		long maxMemory =  r.maxMemory();
		long memoryUsed = totalMemory - freeMemory;
		StringBuffer st = new StringBuffer();
		// 0x100000 is 2^20 bytes, and integer division truncates: 157286400 used bytes prints as
		// 150.
		st.append(memoryUsed / 0x100000L).append(" of ").append(maxMemory / 0x100000L).append(" MB usados\n");
		if(params.size() == 1){
			if(params.get(0).toString().equalsIgnoreCase("liberar")){
				st.append("Llamando al recolector de basura\n");
				r.gc();
				freeMemory  = r.freeMemory();
				totalMemory = r.totalMemory();
				maxMemory =  r.maxMemory();
				memoryUsed = totalMemory - freeMemory;
				st.append(memoryUsed / 0x100000L).append(" of ").append(maxMemory / 0x100000L).append(" MB usados\n");
			}
		}
		return st.toString();
	}

}
