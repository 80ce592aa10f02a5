package com.bellavel.storm.parser;

/**
 * Error de una formula STORM, al compilarla o al solucionarla. El codigo es la llave del
 * mensaje en el bundle "mensajes" y los parametros llenan sus marcas {0}, {1}...
 */
public class STORMParserException extends Exception {

	private static final long serialVersionUID = 1L;

	private String codigo;

	private Object[] parametros;

	public STORMParserException(String mensaje, String codigo) {
		super(mensaje);
		this.codigo = codigo;
	}

	public STORMParserException(String mensaje, String codigo, Object[] parametros) {
		super(mensaje);
		this.codigo = codigo;
		this.parametros = parametros;
	}

	public String getCodigo() {
		return codigo;
	}

	public Object[] getParametros() {
		return parametros;
	}
}
