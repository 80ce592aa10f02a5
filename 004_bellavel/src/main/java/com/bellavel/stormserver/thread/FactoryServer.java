/*
 * Builds a RunServer from a queue record. The process type id picks a Contexto bean, and the
 * queue's name, numeric id and optional deadline, plus the shared maxTime bean, are set on the new
 * server.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.stormserver.RunServer;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.Timestamp;

import org.springframework.context.ApplicationContext;

public class FactoryServer {
	public static RunServer getRunServer(ApplicationContext contexto,Cola cola){
		Contexto ctx = null;
		try{
			
			// Type ids 1 to 5 select the five named beans. Any other id leaves ctx null.
			switch ( Integer.parseInt(cola.getIdTipoProc()) ){
			case 1:
				ctx = (Contexto)contexto.getBean("TODO");
				break;
			case 2:
				ctx = (Contexto)contexto.getBean("SINALERTAS");
				break;
			case 3:
				ctx = (Contexto)contexto.getBean("ALERTAS");
				break;
			case 4:
				ctx = (Contexto)contexto.getBean("REPRALERTAS");
				break;
			case 5:
				ctx = (Contexto)contexto.getBean("MODELO");
				break;
			}	
			
			Long maxTime = (Long)contexto.getBean("maxTime");
			
			RunServer rs = new RunServer(cola.getNombre(), new Integer(cola.getIdCola()),maxTime);
			if(cola.getFechaLimite() != null) {
				// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss[.f...]. Any other text throws, and
				// the method returns null.
				Timestamp time = Timestamp.valueOf(cola.getFechaLimite());
				rs.setFechaLimite(time);
			}
			rs.setContexto(ctx);
			
			return rs;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
