package pk_registros;

import java.io.Serializable;

/**
 * Register 4 of a report: the value of one cell (form, block, row, column, sign and value).
 */
public class str_registro_4 implements Serializable {

	private static final long serialVersionUID = 1L;

	private int secuencia;
	private int tip_reg;
	private long fto_numero;
	private long num_formato;
	private int num_columna;
	private long num_renglon;
	private int num_ucaptura;
	private String signo;
	private String texto_rep;
	private double valor_rep;

	public str_registro_4() {
	}

	public int getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(int secuencia) {
		this.secuencia = secuencia;
	}

	public int getTip_reg() {
		return tip_reg;
	}

	public void setTip_reg(int tip_reg) {
		this.tip_reg = tip_reg;
	}

	public long getFto_numero() {
		return fto_numero;
	}

	public void setFto_numero(long fto_numero) {
		this.fto_numero = fto_numero;
	}

	public long getNum_formato() {
		return num_formato;
	}

	public void setNum_formato(long num_formato) {
		this.num_formato = num_formato;
	}

	public int getNum_columna() {
		return num_columna;
	}

	public void setNum_columna(int num_columna) {
		this.num_columna = num_columna;
	}

	public long getNum_renglon() {
		return num_renglon;
	}

	public void setNum_renglon(long num_renglon) {
		this.num_renglon = num_renglon;
	}

	/** Block (capture unit) of the cell. */
	public int getNum_ucaptura() {
		return num_ucaptura;
	}

	public void setNum_ucaptura(int num_ucaptura) {
		this.num_ucaptura = num_ucaptura;
	}

	public String getSigno() {
		return signo;
	}

	public void setSigno(String signo) {
		this.signo = signo;
	}

	/** The value as the user typed it. */
	public String getTexto_rep() {
		return texto_rep;
	}

	public void setTexto_rep(String texto_rep) {
		this.texto_rep = texto_rep;
	}

	public double getValor_rep() {
		return valor_rep;
	}

	public void setValor_rep(double valor_rep) {
		this.valor_rep = valor_rep;
	}

}
