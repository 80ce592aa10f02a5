package belbebex;

import java.io.Serializable;

/**
 * Id type of an entity (1 NIT, 2 CC) and whether it needs a check digit.
 */
public class tipoID implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tipo;
	private String idTipo;
	private char digVerObl;

	public tipoID() {
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	/**
	 * Short name shown in the id type list, e.g. "NIT" or "CC".
	 */
	public String getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(String idTipo) {
		this.idTipo = idTipo;
	}

	/**
	 * 'S' when the check digit is required, 'N' otherwise.
	 */
	public char getDigVerObl() {
		return digVerObl;
	}

	public void setDigVerObl(char digVerObl) {
		this.digVerObl = digVerObl;
	}

}
