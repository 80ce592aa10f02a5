package com.bellavel.stormserver.thread;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;
import java.util.TimerTask;

public class Daemon extends TimerTask{
	private ThreadManager manager;
	private long daemonRestartTime = 5000;
	
	public Daemon(ThreadManager manager){
		this.manager = manager;
	}
	
	@Override
	public void run(){
		Thread[] hilos = new Thread[manager.getThreadNumber()];
		int vivos = manager.getGrupoAtencion().enumerate(hilos);
		int waits = 0;
		for(int i=0; i<vivos; i++){
			if(hilos[i].getState() == Thread.State.WAITING) waits++;
		}
		
		if(vivos == waits){
			try{
				Thread.sleep(2000);
			}catch(InterruptedException exc){
				System.out.println("ERROR !!!");
			}
			@SuppressWarnings("unchecked") List workers = Collections.synchronizedList(manager.getWorkers());
			
			synchronized(workers){
				try{
					for(int i=0; i<workers.size(); i++){
						Worker w = (Worker)workers.get(i);
						w.setLimit(10); //waiting limit is lowered, so the thread will end soon
					}
				}catch(IndexOutOfBoundsException exc){
					// the worker list changed meanwhile; remaining workers are handled on the next run
				}
			}

			Daemon newDaemon = new Daemon(manager);
			newDaemon.setDaemonRestartTime(daemonRestartTime);
			manager.setDaemon(newDaemon);
			manager.getDaemonThread().schedule(newDaemon, daemonRestartTime);

		} else
		{
			// wake up workers that have been waiting longer than their maximum wait time
			ListIterator iter = manager.getWorkers().listIterator();
			try{
				while(iter.hasNext()){
					Worker w = (Worker)iter.next();
					if(w.getWaitInit() != 0){
						long duration = System.currentTimeMillis() - w.getWaitInit();
						if(duration > w.getMaxWaitTime()){
							w.awake();
						}
					}
				}
			}catch(ConcurrentModificationException exc){
				// the worker list changed meanwhile; remaining workers are checked on the next run
			}
			Daemon newDaemon = new Daemon(manager);
			newDaemon.setDaemonRestartTime(daemonRestartTime);
			manager.getDaemonThread().schedule(newDaemon, daemonRestartTime);
		}
		try{
			Thread.sleep(2000);
		}catch(InterruptedException exc){
			System.out.println("ERROR !!!");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void turnOffThreads(){
		ListIterator iter = manager.getWorkers().listIterator();
		while(iter.hasNext()){
			Worker w = (Worker)iter.next();
			w.markForDelete();
		}
	}
	
	public long getDaemonRestartTime() {
		return daemonRestartTime;
	}

	public void setDaemonRestartTime(long daemonRestartTime) {
		this.daemonRestartTime = daemonRestartTime;
	}
}
