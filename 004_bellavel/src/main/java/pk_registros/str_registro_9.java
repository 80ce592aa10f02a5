package pk_registros;

import java.io.Serializable;

/**
 * Register 9 of a report: the trailer.
 */
public class str_registro_9 implements Serializable {

	private static final long serialVersionUID = 1L;

	public int secuencia;
	public int tip_reg;

	public str_registro_9() {
	}

	public int getSecuencia() {
		return secuencia;
	}

	public int getTip_reg() {
		return tip_reg;
	}

}
