/*
 * Calls a web service operation through Apache Axis dynamic invocation and returns its answer as
 * the formula value. The first two parameters give endpoint URL and operation name; the rest
 * become call arguments, either quoted literals or values resolved by the inherited getValueAt.
 * callService turns every invocation failure into a null result, which solucionar reports as error
 * C6E00057, as it does for results other than String, Date or Number.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * Solucionador que invoca un servicio web y devuelve su resultado
 */
public class WServiceManager extends ISNULLManager {

	public WServiceManager(Contexto ctx) throws Exception {
		super(ctx);
		contexto = ctx;
	}

	@Override
	public boolean validarEstructura(String[] datos, HashMap mapa) {
		// URL and operation name are both required, so fewer than two parameters is invalid.
		if (datos == null) {
			return false;
		}
		if (datos.length < 2) {		
			return false;
		}
		return true;
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica) funcion;
		String[] params = (String[]) fg.getListaParams().get(0);
		// replaceAll removes every single quote, including any inside the text, not only the
		// enclosing ones.
		String url = params[0].replaceAll("'", "");
		String metodo = params[1].replaceAll("'", "");
		
		ArrayList<String> parametrosWs = new ArrayList<String>();
		for(int i = 2; i < params.length; i++) {
			// A quoted parameter is passed literally; anything else is resolved through getValueAt
			// and sent as its toString text.
			if(params[i].startsWith("'")) {
				parametrosWs.add(params[i].replaceAll("'", ""));	
			} else {
				Object solucion = getValueAt( params[i], (FuncionGenerica) funcion);
				if(solucion == null) {
					// An unresolved argument returns an empty string at once, without calling the
					// service.
					return "";
				}
				parametrosWs.add(solucion.toString());				
			}
		}		
		
		// Arguments are sent in parameter order, all as strings.
		Object retorno = callService(url, metodo, parametrosWs.toArray());
		
		if(retorno == null) {
			throw new STORMParserException ("LA INVOCACION DEL SERVICIO NO ARROJO NINGUN RESULTADO",
        "C6E00057",
        new Object[] {
        "[WSERVICE] : LA INVOCACION DEL SERVICIO NO ARROJO NINGUN RESULTADO", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
        contexto.getFilaFormula(), 0,
        contexto.getFc().getStrcotifo(), contexto.getFc().getStrcodefo(),
        contexto.getFc().getDedefo()});			
		}
		
		// Any result other than String, Date or Number, such as an array or a complex object,
		// raises C6E00057.
		if(!(retorno instanceof String || retorno instanceof Date || retorno instanceof Number)) {
			throw new STORMParserException ("EL TIPO DE DATO DE RETORNO DEL SERVICIO NO ES SOPORTADO",
        "C6E00057",
        new Object[] {
        "[WSERVICE] : EL TIPO DE DATO DE RETORNO DEL SERVICIO NO ES SOPORTADO", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
        contexto.getFilaFormula(), 0,
        contexto.getFc().getStrcotifo(), contexto.getFc().getStrcodefo(),
        contexto.getFc().getDedefo()});			
		}
		
		return retorno;
	}
	
	public Object callService(String url, String methodName, Object[] arguments) {
		
		try {
			Service service = new Service();
			// A new Service and Call are built on every invocation; nothing is kept between calls.
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL( url ));
			call.setOperationName(methodName);
			// invoke sends the arguments positionally to the named operation at the endpoint.
			Object ret = call.invoke( arguments );
			return ret;
		} catch (Exception e) {
			// Cualquier fallo de la invocacion se reporta como sin resultado; la causa queda registrada
			e.printStackTrace();
		} 
		
		// Reached after any failure, including a malformed URL, so callers cannot tell a failed
		// call from a service that returned null.
		return null;
	}

}
