package pk_registros;

import java.io.Serializable;

/**
 * Register 2 of a report: the header of one form (currency, form code, kind of information).
 */
public class str_registro_2 implements Serializable {

	private static final long serialVersionUID = 1L;

	public int secuencia;
	public int tip_reg;
	public int moneda;
	public int fto_puc;
	public int tip_informacion;
	public int tip_patrimo;
	public long apunta_ini;
	public long apunta_fin;
	public String ciiu;

	public str_registro_2() {
	}

	public int getSecuencia() {
		return secuencia;
	}

	public int getTip_reg() {
		return tip_reg;
	}

	public int getMoneda() {
		return moneda;
	}

	public int getFto_puc() {
		return fto_puc;
	}

	public int getTip_informacion() {
		return tip_informacion;
	}

}
