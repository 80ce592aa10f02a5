package com.bellavel.stormserver.thread;

import java.util.ArrayList;

public abstract class Command {
	private String commandName;

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	@SuppressWarnings("rawtypes")
	public abstract String executeCommand(ArrayList params, ThreadManager manager);
}
