package com.bellavel.stormserver.thread;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;

/**
 * Clase que maneja la creacion de hilos canalizados por los CommandDaemons,
 * para la ejecucion da los comandos implementados
 * 
 * 
 */

public class ThreadManager {
    /**
     * Grupo de hilos al cual posteriormente se registraran los hilos objetos de
     * la sesion
     */
    private ThreadGroup grupoAtencion;
    private int threadNumber;
    private Timer daemonThread;
    private Daemon daemon;
    private Warehouse comandos;
    private CommandDaemon commandDaemon;
    private Thread commDaemon;
    private ArrayList threads = new ArrayList();
    private ArrayList workers = new ArrayList();

    public ThreadManager(Warehouse comms, int puerto) {
        comandos = comms;
        grupoAtencion = new ThreadGroup("zas");
        daemon = new Daemon(this);

        setDaemon(daemon);
        setDaemonThread(new Timer(true));
        getDaemonThread().schedule(daemon, (long) (5000));
        commandDaemon = new CommandDaemon(comandos, this, puerto);
        commDaemon = new Thread(commandDaemon, "comms");
        commDaemon.start();

    }

    public CommandDaemon getCommandDaemon() {
        return commandDaemon;
    }

    public Thread getCommDaemon() {
        return commDaemon;
    }

    public ThreadGroup getGrupoAtencion() {
        return grupoAtencion;
    }

    public boolean registerThread(Runnable thread, String name) {
        Worker worker = (Worker) thread;
        if (workers.indexOf(worker) != -1) {
            return false;
        } else {
            Thread newThread = new Thread(grupoAtencion, thread, name);
            if (getThreads().add(newThread)) {
                if (getWorkers().add((Worker) thread)) {
                    newThread.start();
                    threadNumber++;
                    return true;
                }

            }
        }

        return false;

    }

    public boolean dropThread(String id, boolean force) {
        Worker testWork = new Worker(null, id);
        int index = workers.indexOf(testWork);
        if (index == -1)
            return false;
        if (force)
            ((Thread) threads.get(index)).stop();
        else
            ((Worker) workers.get(index)).setMarkForStop(true);

        workers.remove(index);
        threads.remove(index);
        threadNumber--;
        return true;
    }

    public Timer getDaemonThread() {
        return daemonThread;
    }

    public void setDaemonThread(Timer daemonThread) {
        this.daemonThread = daemonThread;
    }

    public ArrayList getThreads() {
        return threads;
    }

    public ArrayList getWorkers() {
        return workers;
    }

    public int getThreadNumber() {
        return threadNumber;
    }

    public Daemon getDaemon() {
        return daemon;
    }

    public void setDaemon(Daemon daemon) {
        this.daemon = daemon;
    }

    public void pauseAllThreads() {
        getDaemon().turnOffThreads();
    }

    public void stopAllThreads() {

        ListIterator iter;
        Worker w;

        iter = getWorkers().listIterator();

        while (iter.hasNext()) {
            w = (Worker) iter.next();
            w.awake();
            w.setMarkForStop(true);

        }

        grupoAtencion = null;
        grupoAtencion = new ThreadGroup("zas");
        this.threads.clear();
        this.workers.clear();
        this.threadNumber = 0;
    }

    public void forceStopAll() {
        grupoAtencion.stop();
        grupoAtencion = null;
        grupoAtencion = new ThreadGroup("zas");
        this.threads.clear();
        this.workers.clear();
        this.threadNumber = 0;
    }

    public Warehouse getComandos() {
        return comandos;
    }

    public void setComandos(Warehouse comandos) {
        this.comandos = comandos;
    }
}
