/*
 * Looks up a consolidated record for a key and, when one exists, prepares a VR cell reference for
 * the destination. solucionar reads origin, destination and column parameters, has
 * BusquedaRegistroBD build a consolidated query, and runs it through a DBManager bound to the
 * context connection. Only the first result row is read. A found row gives null, no row gives
 * Boolean false, and any exception inside the try is printed and also gives null.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.transfer.GenericQuery;
import com.bellavel.storm.admin.transfer.QueryIterator;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.util.ArrayList;

/**
 * Busqueda en base de datos por unico valor
 */

public class BAUCManager implements Solucionador {

	protected Contexto contexto;
	
	public BAUCManager(Contexto contexto) {
		this.contexto=contexto;
	}

	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}

	public Object solucionar(Funcion bauObject) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica)bauObject;
		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(this.contexto);
		IFBR locOrigen = (IFBR) fg.getListaParams().get(0);
		// Parameters are positional: index 1 must be an IFB and index 2 a C, or the casts fail
		// before the try is reached.
		IFB locDestino = (IFB) fg.getListaParams().get(1);
		C colEdit = (C) fg.getListaParams().get(2);
		// The key is built outside the try, so its exceptions reach the caller.
		Object[] datos= busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD",true); 
		
		ArrayList<String> filasFecha = null;
		try {
			this.contexto.getConnection();
			String query =busquedaRegistroBD.generarQueryBusquedaConsolidado(datos,"BUSQUEDA UNICO VALOR EN BD",true);
			// The manager is given the context connection explicitly, and the query runs on it.
			DBManager manager=new DBManager(null);
			manager.setConexion(this.contexto.getConnection());
			FreeResult f = manager.consultar(query);
			GenericQuery gen = new GenericQuery(f);
			QueryIterator iter = gen.iterator();
			String informe=null;
			String nit=null;
			String fc=null;
			String codren=null;
			// goNext moves to the first row; later rows are never read.
			if(iter.goNext()){
				informe= iter.getColumnData("STRCOTIIN");
				nit = iter.getColumnData("STRNITSO");
				fc = iter.getColumnData("STRFECBAL");
				codren = iter.getColumnData("STRCODREN");
				VR vr = new VR();
				vr.setFormulario(""+locDestino.getFormato());
				vr.setBloque(""+locDestino.getBloque());
				vr.setColumna(""+colEdit.getColumna());
				// The row code comes from the STRCODREN column of the result, while format, block
				// and column come from the parameters.
				vr.setRenglon(codren);
				TransaccionFtoComp comp = new TransaccionFtoComp(contexto);
				return null;
			}
			else
				return new Boolean(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		
	}
}
