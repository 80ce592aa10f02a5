package com.bellavel.stormserver.thread;

import java.util.HashMap;

public class Warehouse {
	HashMap commands = new HashMap();

	public void registrarComando(Command comando) {
		commands.put(comando.getCommandName(), comando);
	}

	public Command recuperarComando(String nombreComando) {
		return (Command) commands.get(nombreComando);
	}

}
