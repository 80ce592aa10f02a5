package com.bellavel.stormserver.solucionadores.asignabd;

/**
 *
 * Interfaz que describe un manejador de lo que la formula realiza en bd
 *
 * "Asignación de bd".
 *
 */
public interface BDSolver {


}
