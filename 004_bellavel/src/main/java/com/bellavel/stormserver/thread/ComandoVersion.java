/*
 * Implements the "version" command, which rejects any parameters and replies with the num_version
 * value from the build_version resource bundle.
 */
package com.bellavel.stormserver.thread;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

public class ComandoVersion extends Command {
	public ComandoVersion(){
		setCommandName("version");
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public String executeCommand(ArrayList params, ThreadManager manager) {
		if(params.size() != 0)
			return "VERSION no usa parametros";
		
		// A missing bundle or key throws, and resolveCommand turns that into an error reply.
		ResourceBundle bundle = ResourceBundle.getBundle("build_version", new Locale(""));
		String ret = bundle.getString("num_version");
		return "Version del Servidor : " + ret + "\n";
	}

}
