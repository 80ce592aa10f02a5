/*
 * Resolves a formula function by calling a remote SOAP operation through Apache Axis and returning
 * its result. The first two parameters give the endpoint URL and the operation name. The rest
 * become positional string arguments, either quoted literals or values resolved through the
 * inherited getValueAt. A null result, or one that is not a String, Date or Number, raises
 * C6E00057.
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

public class WServiceManager extends ISNULLManager
{
	public WServiceManager(Contexto ctx)
	{
		super(ctx);
		contexto=ctx;
	}
	
	/**
	 * <br>Si no hay datos falso<br>
	 * Se debe verificar que la lista de parametros tenga al menos dos elementos (URL y metodo)<br>
	 * <br>
	 */
	@Override
	public boolean validarEstructura(String[] datos,HashMap mapaVariables)
	{
		// At least two parameters are required, the URL and the operation name; any further ones
		// are not checked here.
		if(datos==null)
			return false;
		
		if (datos.length<2)
			return false;			
				
		return true;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		FuncionGenerica fg=(FuncionGenerica)funcion;
		String[] params=(String[])fg.getListaParams().get(0);		
			
		//Extraigo la URL, el metodo
		String url=params[0].replaceAll("'","");
		// replaceAll drops every single quote, not just the enclosing ones, so 'a'b' becomes ab.
		String metodo=params[1].replaceAll("'","");
		
		//Extraigo los parametros
		ArrayList<String> parametrosWs= new ArrayList<String>();
		for(int i=2; i<params.length; i++)
			if(params[i].startsWith("'"))
				parametrosWs.add(params[i].replaceAll("'",""));
			else
			{ 
				// An unquoted parameter is evaluated as a reference; if it has no value, the
				// function yields an empty string and the service is never called.
				Object solucion=getValueAt(params[i],(FuncionGenerica)funcion);
				if(solucion==null)
					return "";
				parametrosWs.add(solucion.toString());
			}
		
		Object retorno = callService(url, metodo, parametrosWs.toArray());
		
		
		// callService returns null both for a failed call and for an empty reply, so both cases
		// end in this error.
		if (retorno==null)
		{
			throw new STORMParserException("LA INVOCACION DEL SERVICIO NO ARROJO NINGUN RESULTADO","C6E00057",new Object[]{"[WSERVICE] : LA INVOCACION DEL SERVICIO NO ARROJO NINGUN RESULTADO", contexto.getFc().getFormato(), contexto.getFc().getBloque(), Integer.valueOf(contexto.getFilaFormula()),Integer.valueOf(0), Integer.valueOf(contexto.getFc().getStrcotifo()), Integer.valueOf(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()});
		}				
		
		//Solo se retornan Strings, Numeros y fechas
		if (retorno instanceof String || retorno instanceof Date || retorno instanceof Number)
		 	return retorno;
		else
		{
			throw new STORMParserException("EL TIPO DE DATO DE RETORNO DEL SERVICIO NO ES SOPORTADO","C6E00057",new Object[]{"[WSERVICE] : EL TIPO DE DATO DE RETORNO DEL SERVICIO NO ES SOPORTADO", contexto.getFc().getFormato(), contexto.getFc().getBloque(), Integer.valueOf(contexto.getFilaFormula()),Integer.valueOf(0), Integer.valueOf(contexto.getFc().getStrcotifo()), Integer.valueOf(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()});
		}		
	}
	
	   
    /**
     * Each call builds a new Service and Call and invokes the operation with the arguments in list
     * order.
     */
    public  Object callService(String url, String methodName, Object[] arguments) 
    {
		try 
		{		
        	Service service= new Service();    
        	Call call = (Call) service.createCall();
        	call.setTargetEndpointAddress(new URL(url));   	
        	call.setOperationName(methodName);          	
        	Object ret = call.invoke(arguments);  	
        	return ret;
		} 
		catch (Exception e) 
		{
			// Any failure, including a malformed URL or a remote fault, is logged and returned as null.
			e.printStackTrace();
			return null;
		}    	
    }  
}
