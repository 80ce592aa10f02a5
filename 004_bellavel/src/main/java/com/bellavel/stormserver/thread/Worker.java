package com.bellavel.stormserver.thread;

import java.sql.Timestamp;
import java.util.Calendar;

public class Worker implements Runnable {
	private String nom;
	private String id;
	private int pack = 0;
	private int limit = 10;
	private long waitInit = 0;
	private volatile boolean marked = false;
	private volatile boolean markForStop = false;
	private long maxWaitTime = 20000;
	private Timestamp fechaLimite;

	public Worker(String nombre, String id) {
		setNom(nombre);
		setId(id);
	}

	public void run() {
		while (!markForStop) {
			if (!marked)
				consumir();
			else {
				marked = false;
				pauseExec();
				continue;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public synchronized void consumir() {

		if ((this.getFechaLimite() != null)) {
			Calendar cal = Calendar.getInstance();
			if (cal.getTimeInMillis() > this.getFechaLimite().getTime()) {
				setMarkForStop(true);
				finalizarPorFecha();
				return;
			}
		}
		boolean val = getBooleanState();
		if (val) {
			pack++;
			notifyAll();
		} else {
			try {
				setWaitInit(System.currentTimeMillis());
				wait();

			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				ex.printStackTrace();
			}
		}

	}

	public synchronized int verifyValue() {
		return pack;
	}

	public synchronized void setLimit(int limit) {
		this.limit += limit;
		this.setWaitInit(0);
		notifyAll();
	}

	public synchronized void awake() {
		setWaitInit(0);
		notify();
	}

	public synchronized void pauseExec() {
		try {
			wait();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public void markForDelete() {
		marked = true;
	}

	public void unsyncSetLimit(int limit) {
		this.limit += limit;
	}

	public long getWaitInit() {
		return waitInit;
	}

	public void setWaitInit(long waitInit) {
		this.waitInit = waitInit;
	}

	public boolean getBooleanState() {
		double rand = Math.random();
		if (rand < 0.8)
			return true;
		else
			return false;
	}

	public boolean equals(Object obj) {
		Worker otherWorker = (Worker) obj;
		if (this.getId().equals(otherWorker.getId())) {
			return true;
		} else
			return false;
	}

	public boolean isMarkForStop() {
		return markForStop;
	}

	public void setMarkForStop(boolean markForStop) {
		this.markForStop = markForStop;
	}

	public String getId() {
		if (id == null)
			return "";
		else
			return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getMaxWaitTime() {
		return maxWaitTime;
	}

	public void setMaxWaitTime(long maxWaitTime) {
		this.maxWaitTime = maxWaitTime;
	}

	public String getStatusString() {
		return "default CommandStatus";
	}

	public void finalizarPorFecha() {

	}

	public void setFechaLimite(Timestamp time) {
		this.fechaLimite = time;
	}

	public Timestamp getFechaLimite() {
		return this.fechaLimite;

	}
}
