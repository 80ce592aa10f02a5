package com.bellavel.stormserver.component.base;

/**
 * Contract shared by the pipeline components; every shown implementation returns 0 and signals
 * failures by throwing or recording errors in the contexto.
 */
public interface Componente {
	/**
	 * Ejecuta el componente
	 * 
	 * @param contexto
	 *            - contexto del sistema
	 * @return codigo de error 0 si es #4 >0, si es otra fuente
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception;

	/**
	 * Entrega el nombre del componente
	 */
	public String getNombreComponente();

	/**
	 * Entrega la descripcion del componente
	 */
	public String getDescripcionComponente();
	
	/**
	 * Public so a component can be copied through this interface; the shown implementations return
	 * super.clone().
	 */
	public Object clone() throws CloneNotSupportedException;
}
