/*
 * Holds a named record with an integer id and six integer settings, exposed through plain getters
 * and setters that do no validation and derive no values; toString returns only the name, so
 * instances show as that name wherever they are turned into text.
 */
package belbebex;

public class Periodicidad {

	private String nombre;
	private int id;
	private int tipper;
	private int numdia;
	private int relper;
	private int mesesp;
	private int diaesp;
	private int estper;
	
	/**
	 * Used when only id and name are known: tipper is set to 1, while the other five settings keep
	 * the int default of 0.
	 */
	public Periodicidad(int aid, String anombre) {
		id = aid;
		nombre = anombre;
		tipper = 1;
	}
	
	/**
	 * The eighth argument, named estesp, is stored in estper.
	 */
	public Periodicidad(int codper, String nombre, int tipper, int numdia, int relper, int mesesp, int diaesp, int estesp) {
		id = codper;
		this.nombre = nombre;
		this.tipper = tipper;
		this.numdia = numdia;
		this.relper = relper;
		this.mesesp = mesesp;
		this.diaesp = diaesp;
		this.estper = estesp;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String toString() {
		return nombre;
	}

	public int getTipper() {
		return tipper;
	}

	public void setTipper(int tipper) {
		this.tipper = tipper;
	}

	public int getNumdia() {
		return numdia;
	}

	public void setNumdia(int numdia) {
		this.numdia = numdia;
	}

	public int getRelper() {
		return relper;
	}

	public void setRelper(int relper) {
		this.relper = relper;
	}

	public int getMesesp() {
		return mesesp;
	}

	public void setMesesp(int mesesp) {
		this.mesesp = mesesp;
	}

	public int getDiaesp() {
		return diaesp;
	}

	public void setDiaesp(int diaesp) {
		this.diaesp = diaesp;
	}

	public int getEstper() {
		return estper;
	}

	public void setEstper(int estper) {
		this.estper = estper;
	}
}
