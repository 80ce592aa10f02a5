package pk_registros;

import java.io.Serializable;
import java.util.Date;

/**
 * Register 1 of a report: the header (entity, report, cut-off date, periodicity and the count of
 * registers sent).
 */
public class str_registro_1 implements Serializable {

	private static final long serialVersionUID = 1L;

	public int secuencia;
	public int tip_reg;
	public int periodicidad;
	public int tip_entidad;
	public int tip_informe;
	public long cod_entidad;
	/** Cut-off date in milliseconds. */
	public long l_fec_reporta;
	public long reg_enviados;
	public String clave_bd;

	private Date fec_reporta;

	public str_registro_1() {
	}

	public Date getFec_reporta() {
		return fec_reporta;
	}

	public void setFec_reporta(Date fec_reporta) {
		this.fec_reporta = fec_reporta;
	}

	public int getSecuencia() {
		return secuencia;
	}

	public int getTip_reg() {
		return tip_reg;
	}

	public long getCod_entidad() {
		return cod_entidad;
	}

	public int getTip_entidad() {
		return tip_entidad;
	}

	public int getTip_informe() {
		return tip_informe;
	}

	public int getPeriodicidad() {
		return periodicidad;
	}

}
