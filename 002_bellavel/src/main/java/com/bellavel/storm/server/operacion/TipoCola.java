/*
 * Reads the STRTIPCOL value of a queue from STR_TRA_COLAS through the contexto's connection and
 * returns it as text, or null when the query throws SQLException.
 */
package com.bellavel.storm.server.operacion;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ListIterator;

/** Clase encargada de devolver el tipo de una cola
 *  
 */
public class TipoCola {

	public String obtenerCola(Cola cola, Contexto contexto) {
		try {
			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			FreeResult result =  manager.consultar("SELECT STRTIPCOL FROM STR_TRA_COLAS "
										  + "WHERE ID_COLA = "+Integer.parseInt(cola.getIdCola()));
			
			ArrayList rows = result.getDatosFila();
			// Expects the queue row to exist; an empty result makes get(0) throw.
			ArrayList row = (ArrayList) rows.get(0);
			ListIterator rowIter = row.listIterator();
			String tipCol = "0";
			// Keeps the last column read; with one selected column that is STRTIPCOL, and "0" if
			// the row holds no columns.
			while(rowIter.hasNext()) {
				tipCol = rowIter.next().toString();
			}
			
			return tipCol;
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
