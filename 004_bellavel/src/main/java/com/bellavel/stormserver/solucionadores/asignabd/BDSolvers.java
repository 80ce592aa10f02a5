/*
 * Holds BDSolver instances keyed by name in a HashMap.
 */
package com.bellavel.stormserver.solucionadores.asignabd;

import java.util.HashMap;

/**
 * 
 * Almacén de {@link BDSolver} por nombre.
 *
 */
public class BDSolvers {

	private HashMap<String, BDSolver> warehouse;

	public BDSolvers() {
		this.warehouse = new HashMap<String, BDSolver>();
	}

	/**
	 * Returns the map itself, so callers register or remove solvers directly through it.
	 */
	public HashMap<String, BDSolver> getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(HashMap<String, BDSolver> warehouse) {
		this.warehouse = warehouse;
	}
	
}
