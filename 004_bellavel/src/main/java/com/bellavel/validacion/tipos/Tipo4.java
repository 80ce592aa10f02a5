/*
 * Holds one eight-field record, from secuencia through texto_rep, and converts it to and from SAX
 * Attributes using the static arreglo table for each name, type and required flag. setAttributes
 * checks and parses the fields in table order and reports problems to the Contexto: missing values
 * as C2E00021, blank required values as C2E00020 and a bad num_ucaptura as C2E00044. It returns
 * true if any were found. signo must be read before texto_rep, because its first character decides
 * how the reported value is taken. toString and obtenerDescripcion expose the parsed result.
 */
package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.VAtributo;
import com.bellavel.validacion.ValidacionException;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serializable covers the instance fields only; the static arreglo table is not written with the
 * object.
 */
public class Tipo4 implements Tipo, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * longmax equals the end of the last arreglo entry (66).
	 */
	public static final int longmin = 27;
	public static final int longmax = 66;

	/**
	 * Starts as an empty string and changes only through setTextoLista; no parsing step here
	 * touches it.
	 */
	private String textoLista = "";

	/**
	 * The entries chain through their second and third numbers from 0 to 66. signo is the only
	 * optional entry, and index 7 (texto_rep) fills valor_rep rather than a field of its own name.
	 */
	private static VAtributo[] arreglo = {
			new VAtributo(6, 0, 6, "numerico", "secuencia", "CDATA", true),
			new VAtributo(2, 6, 8, "numerico", "tip_reg", "CDATA", true),
			new VAtributo(5, 8, 13, "numerico", "num_formato", "CDATA", true),
			new VAtributo(2, 13, 15, "numerico", "num_columna", "CDATA", true),
			new VAtributo(4, 15, 19, "numerico", "num_ucaptura", "CDATA", true),
			new VAtributo(6, 19, 25, "numerico", "num_renglon", "CDATA", true),
			new VAtributo(1, 25, 26, "alfanumerico", "signo", "CDATA", false),
			new VAtributo(40, 26, 66, "alfanumerico", "texto_rep", "CDATA", true) };

	private long secuencia;
	private int tip_reg;
	private long num_formato;
	private int num_columna;
	private int num_ucaptura;
	private long num_renglon;

	private String signo;
	/**
	 * Receives the texto_rep value, or the valor_rep attribute when texto_rep is blank; toString
	 * returns it.
	 */
	private String valor_rep;

	/**
	 * Builds a summary of the location fields. For example, signo "+", num_formato 10,
	 * num_ucaptura 1, num_columna 2 and num_renglon 5 give "Signo: +, Fmt: 10, Blk: 1, Col: 2,
	 * Ren: 5".
	 */
	public String obtenerDescripcion() {
		return "Signo: " + signo + ", Fmt: " + num_formato + ", Blk: "
				+ num_ucaptura + ", Col: " + num_columna + ", Ren: "
				+ num_renglon;
	}

	@Override
	public Attributes getAttributes() {
		// Writes the eight values in table order under arreglo's names, so valor_rep goes out
		// under the texto_rep name.
		AttributesImpl a = new AttributesImpl();

		a.addAttribute("", "", arreglo[0].getNombre(), arreglo[0].getType(),
				String.valueOf(getSecuencia()));
		a.addAttribute("", "", arreglo[1].getNombre(), arreglo[1].getType(),
				String.valueOf(getTip_reg()));
		a.addAttribute("", "", arreglo[2].getNombre(), arreglo[2].getType(),
				String.valueOf(getNum_formato()));
		a.addAttribute("", "", arreglo[3].getNombre(), arreglo[3].getType(),
				String.valueOf(getNum_columna()));
		a.addAttribute("", "", arreglo[4].getNombre(), arreglo[4].getType(),
				String.valueOf(getNum_ucaptura()));
		a.addAttribute("", "", arreglo[5].getNombre(), arreglo[5].getType(),
				String.valueOf(getNum_renglon()));
		a.addAttribute("", "", arreglo[6].getNombre(), arreglo[6].getType(),
				String.valueOf(getSigno()));
		a.addAttribute("", "", arreglo[7].getNombre(), arreglo[0].getType(),
				String.valueOf(getValor_rep()));

		return a;
	}

	@Override
	public boolean setAttributes(Attributes attr, Contexto vcontexto,
			long linea) {
		// Set to true by any failed check and never reset, so later fields are still examined
		// after an error.
		boolean iserror = false;

		try {
			// Each field gets the same check. An absent attribute gives C2E00021, a value that is
			// present but blank when required gives C2E00020, and anything else is parsed
			// untrimmed and stored.
			if (attr.getValue(arreglo[0].getNombre()) != null) {
				if (arreglo[0].isObligatorio()
						&& attr.getValue(arreglo[0].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[0].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					setSecuencia(Long.parseLong(attr.getValue(arreglo[0]
							.getNombre())));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[0].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[1].getNombre()) != null) {
				if (arreglo[1].isObligatorio()
						&& attr.getValue(arreglo[1].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[1].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					setTip_reg(Integer.parseInt(attr.getValue(arreglo[1]
							.getNombre())));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[1].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[2].getNombre()) != null) {
				if (arreglo[2].isObligatorio()
						&& attr.getValue(arreglo[2].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[2].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					setNum_formato(Long.parseLong(attr.getValue(arreglo[2]
							.getNombre())));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[2].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[3].getNombre()) != null) {
				if (arreglo[3].isObligatorio()
						&& attr.getValue(arreglo[3].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[3].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					setNum_columna(Integer.parseInt(attr.getValue(arreglo[3]
							.getNombre())));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[3].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[4].getNombre()) != null) {
				if (arreglo[4].isObligatorio()
						&& attr.getValue(arreglo[4].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[4].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					// Only num_ucaptura has its own catch. A non-numeric value such as "A1" adds
					// C2E00044 and lets the remaining fields run, while a bad value in any other
					// numeric field jumps to the outer handler and stops.
					try {
						setNum_ucaptura(Integer.parseInt(attr.getValue(arreglo[4]
								.getNombre())));
					} catch (Exception e) {
						vcontexto.agregarError("C2E00044",new Object[] {String.valueOf(linea),arreglo[4].getNombre()});
						iserror = true;
					}
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[4].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[5].getNombre()) != null) {
				if (arreglo[5].isObligatorio()
						&& attr.getValue(arreglo[5].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[5].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					setNum_renglon(Long.parseLong(attr.getValue(arreglo[5]
							.getNombre())));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[5].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[6].getNombre()) != null) {
				if (arreglo[6].isObligatorio()
						&& attr.getValue(arreglo[6].getNombre()).trim()
								.length() == 0) {
					Object[] obj = { String.valueOf(linea),
							arreglo[6].getNombre() };
					vcontexto.agregarError("C2E00020", obj);
					iserror = true;
				} else {
					// signo is optional, so a blank value is stored as it is. It must be set here,
					// before the texto_rep step reads it.
					setSigno(attr.getValue(arreglo[6].getNombre()));
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[6].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}

			if (attr.getValue(arreglo[7].getNombre()) != null) {
				// Trimmed only for the blank test; the value stored later is the untrimmed
				// attribute.
				String textoReportado = attr.getValue(arreglo[7].getNombre())
						.trim();
				// valor_rep is read by its literal name, outside the arreglo table, and serves
				// only as the fallback below.
				String valorReportado = attr.getValue("valor_rep");
				// A blank texto_rep is accepted when valor_rep is non-empty. texto_rep "  " with
				// valor_rep "150" stores "150" with no error, while an absent or empty valor_rep
				// reports C2E00020.
				if (arreglo[7].isObligatorio() && textoReportado.length() == 0) {
					if(valorReportado != null && valorReportado.length()>0) {
						setValor_rep(valorReportado);
					} else {
						Object[] obj = { String.valueOf(linea),
								arreglo[7].getNombre() };
						vcontexto.agregarError("C2E00020", obj);
						iserror = true;
					}
				} else {
					// The null test covers a missing signo attribute, which leaves signo null on a
					// new object. A signo starting with +, -, P or T takes the value through the
					// table name; any other signo takes it through the literal name texto_rep.
					if(getSigno()!=null && (getSigno().startsWith("+")||getSigno().startsWith("-")||getSigno().startsWith("P")||getSigno().startsWith("T"))) {
						setValor_rep(
								attr.getValue(arreglo[7]
										.getNombre()));
					} else {
						setValor_rep(attr.getValue("texto_rep"));
					}
				}
			} else {
				Object[] obj = { String.valueOf(linea),
						arreglo[7].getNombre() };
				vcontexto.agregarError("C2E00021", obj);
				iserror = true;
			}
			// true when at least one error was added to vcontexto.
			return iserror;
		} catch (NumberFormatException nfe) {
			// A parse failure in any field except num_ucaptura ends validation there. Later fields
			// keep their earlier values, and C2E00040 is recorded with the line and the exception
			// text.
			nfe.printStackTrace();
			ValidacionException ve = new ValidacionException("+Linea " + linea
					+ ": Error pasando el dato a entero " + nfe.toString()
					+ ": " + nfe.getMessage(), this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + nfe });
			return true;
		} catch (Exception e) {
			// Any other exception, for example a NullPointerException from a null attr, is
			// reported the same way.
			e.printStackTrace();
			ValidacionException ve = new ValidacionException("+Linea " + linea
					+ ": Error validando Atributos Tipo 4 " + e.toString()
					+ ": " + e.getMessage(), this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + e });
			return true;
		}
	}

	public int getNum_columna() {
		return num_columna;
	}

	public void setNum_columna(int num_columna) {
		this.num_columna = num_columna;
	}

	public long getNum_formato() {
		return num_formato;
	}

	public void setNum_formato(long num_formato) {
		this.num_formato = num_formato;
	}

	public long getNum_renglon() {
		return num_renglon;
	}

	public void setNum_renglon(long num_renglon) {
		this.num_renglon = num_renglon;
	}

	public int getNum_ucaptura() {
		return num_ucaptura;
	}

	public void setNum_ucaptura(int num_ucaptura) {
		this.num_ucaptura = num_ucaptura;
	}

	public long getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(long secuencia) {
		this.secuencia = secuencia;
	}

	public String getSigno() {
		return signo;
	}

	public void setSigno(String signo) {
		this.signo = signo;
	}

	public int getTip_reg() {
		return tip_reg;
	}

	public void setTip_reg(int tip_reg) {
		this.tip_reg = tip_reg;
	}

	public String getValor_rep() {
		return valor_rep;
	}

	public void setValor_rep(String valor_rep) {
		this.valor_rep = valor_rep;
	}


	@Override
	public String toString(){
		return valor_rep;
	}

	public static VAtributo[] getArreglo() {
		return arreglo;
	}

	/**
	 * Replaces the table for all Tipo4 instances. The replacement must keep eight entries in this
	 * order for the fixed indexes to hold.
	 */
	public static void setArreglo(VAtributo[] arreglo) {
		Tipo4.arreglo = arreglo;
	}

	public String getTextoLista() {
		return textoLista;
	}

	public void setTextoLista(String textoLista) {
		this.textoLista = textoLista;
	}

}
