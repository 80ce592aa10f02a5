package belbebex;

import java.io.Serializable;

/**
 * Entity the client signs in with. It is kept with java.beans XMLEncoder in str_entidad.xml, so it
 * keeps a public no-arg constructor and a get/set pair per field.
 */
public class entidad implements Serializable {

	private static final long serialVersionUID = 1L;

	private long codigo;
	private String nombre;
	private int area;
	private String psw;
	private int tipoID;
	private long numid;

	public entidad() {
	}

	/**
	 * Entity code typed at sign-in and used in report file names.
	 */
	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	/**
	 * MD5 hex of the password.
	 */
	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	/**
	 * Id type: 1 NIT, 2 CC.
	 */
	public int getTipoID() {
		return tipoID;
	}

	public void setTipoID(int tipoID) {
		this.tipoID = tipoID;
	}

	/**
	 * Identification number shown to the user.
	 */
	public long getNumid() {
		return numid;
	}

	public void setNumid(long numid) {
		this.numid = numid;
	}

}
