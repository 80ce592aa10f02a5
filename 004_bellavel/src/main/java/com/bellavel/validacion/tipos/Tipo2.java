/*
 * Holds one six-field record (secuencia, tip_reg, cod_ciiu, moneda, tip_informacion, fto_puc) and
 * converts it to and from SAX Attributes. The static arreglo table supplies each attribute's name,
 * type and required flag. Both getAttributes and setAttributes walk arreglo by fixed index, so the
 * entry order must match the code. setAttributes parses each value into a field and reports every
 * problem to the Contexto under an error code with the line number. It returns true if any problem
 * was found.
 */
package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.VAtributo;
import com.bellavel.validacion.ValidacionException;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serializable covers the instance fields only; arreglo is static and is not written with the
 * object.
 */
public class Tipo2 implements Tipo, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Equals the third number of the last arreglo entry (20). Each entry's third number is the
	 * next entry's second, so the six entries chain from 0 to 20 without gaps.
	 */
	public static final int longitud = 20;

	/**
	 * Shared by every instance and by both conversion methods, so index i here must stay paired
	 * with the same field in getAttributes and setAttributes. Only cod_ciiu has its required flag
	 * set to false.
	 */
	private static VAtributo[] arreglo ={
					new VAtributo(6,0,6,"numerico","secuencia","CDATA",true),
					new VAtributo(2,6,8,"numerico","tip_reg","CDATA",true),
					new VAtributo(5,8,13,"alfanumerico","cod_ciiu","CDATA",false),
					new VAtributo(1,13,14,"numerico","moneda","CDATA",true),
					new VAtributo(1,14,15,"numerico","tip_informacion","CDATA",true),
					new VAtributo(5,15,20,"numerico","fto_puc","CDATA",true)
					};

	/**
	 * These hold 0 or null until setAttributes assigns them. A failed parse leaves this field and
	 * every later one at the values they had before.
	 */
	private long secuencia;
	private int tip_reg;
	private String cod_ciiu;
	private int moneda;
	private long fto_puc;
	private int tip_informacion;



	@Override
	public Attributes getAttributes() {
		// Builds a fresh list on each call, with an empty namespace URI and local name and the
		// qualified name taken from arreglo, so the output uses the same names setAttributes
		// reads. A null cod_ciiu is written as the text "null" by String.valueOf.
		AttributesImpl a = new AttributesImpl();

		a.addAttribute("", "", arreglo[0].getNombre(), arreglo[0].getType(), String.valueOf(getSecuencia()));
		a.addAttribute("", "", arreglo[1].getNombre(), arreglo[1].getType(), String.valueOf(getTip_reg()));
		a.addAttribute("", "", arreglo[2].getNombre(), arreglo[2].getType(), String.valueOf(getCod_ciiu()));
		a.addAttribute("", "", arreglo[3].getNombre(), arreglo[3].getType(), String.valueOf(getMoneda()));
		a.addAttribute("", "", arreglo[4].getNombre(), arreglo[4].getType(), String.valueOf(getTip_informacion()));
		a.addAttribute("", "", arreglo[5].getNombre(), arreglo[5].getType(), String.valueOf(getFto_puc()));

		return a;
	}

	@Override
	public boolean setAttributes(Attributes attr, Contexto vcontexto, long linea) {
		// iserror only ever turns true, so one bad field marks the whole record while the checks
		// below still run for the remaining fields.
		boolean iserror=false;		try {
			// Each field gets the same three-way check. An absent attribute gives C2E00019, a
			// value that is present but blank when required gives C2E00018, and anything else is
			// parsed and stored.
			if (attr.getValue(Tipo2.arreglo[0].getNombre()) != null) {
				if (Tipo2.arreglo[0].isObligatorio() && attr.getValue(arreglo[0].getNombre()).trim().length()==0 ) {						Object[] obj = {String.valueOf(linea), Tipo2.arreglo[0].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
					// The untrimmed value is parsed, so " 12" passes the blank check but makes
					// Long.parseLong throw. That jumps to the NumberFormatException handler and
					// skips all later fields.
					setSecuencia(Long.parseLong(attr.getValue(Tipo2.arreglo[0].getNombre())));
				}
			} else {
				Object[] obj = {String.valueOf(linea), Tipo2.arreglo[0].getNombre()};
				vcontexto.agregarError("C2E00019",obj);
				iserror = true;
			}

			if (attr.getValue(Tipo2.arreglo[1].getNombre()) != null) {
				if (Tipo2.arreglo[1].isObligatorio() && attr.getValue(arreglo[1].getNombre()).trim().length()==0) {
					Object[] obj = {String.valueOf(linea), Tipo2.arreglo[1].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
				setTip_reg(Integer.parseInt(attr.getValue(Tipo2.arreglo[1].getNombre())));
				}
			} else {
				Object[] obj = {String.valueOf(linea), Tipo2.arreglo[1].getNombre()};
				vcontexto.agregarError("C2E00019",obj);
				iserror = true;
			}

			if (attr.getValue(Tipo2.arreglo[2].getNombre()) != null) {
				if (Tipo2.arreglo[2].isObligatorio() && attr.getValue(arreglo[2].getNombre()).trim().length()==0) {
					Object[] obj = {String.valueOf(linea), Tipo2.arreglo[2].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
					// cod_ciiu is not required, so a blank value is stored as given rather than
					// reported.
					setCod_ciiu(attr.getValue(Tipo2.arreglo[2].getNombre()));
				}
			} else {
				// A missing cod_ciiu counts as an error only when the Contexto says the input is
				// not an XML file. For XML input the field keeps its earlier value.
				if(!vcontexto.isXmlFile())
				{	Object[] obj = {String.valueOf(linea), Tipo2.arreglo[2].getNombre()};
					vcontexto.agregarError("C2E00019",obj);
					iserror = true;
				}
			}
			if (attr.getValue(Tipo2.arreglo[3].getNombre()) != null) {
				if (Tipo2.arreglo[3].isObligatorio() && attr.getValue(arreglo[3].getNombre()).trim().length()==0) {
					Object[] obj = {String.valueOf(linea), Tipo2.arreglo[3].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
					setMoneda(Integer.parseInt(attr.getValue(Tipo2.arreglo[3].getNombre())));
				}
			} else {
				Object[] obj = {String.valueOf(linea), Tipo2.arreglo[3].getNombre()};
				vcontexto.agregarError("C2E00019",obj);
				iserror = true;
			}

			if (attr.getValue(Tipo2.arreglo[4].getNombre()) != null) {
				if (Tipo2.arreglo[4].isObligatorio() && attr.getValue(arreglo[4].getNombre()).trim().length()==0) {
					Object[] obj = {String.valueOf(linea), Tipo2.arreglo[4].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
					setTip_informacion(Integer.parseInt(attr.getValue(Tipo2.arreglo[4].getNombre())));
				}
			} else {
				Object[] obj = {String.valueOf(linea), Tipo2.arreglo[4].getNombre()};
				vcontexto.agregarError("C2E00019",obj);
				iserror = true;
			}

			if (attr.getValue(Tipo2.arreglo[5].getNombre()) != null) {
				if (Tipo2.arreglo[5].isObligatorio() && attr.getValue(arreglo[5].getNombre()).trim().length()==0) {
					Object[] obj = {String.valueOf(linea), Tipo2.arreglo[5].getNombre()};
					vcontexto.agregarError("C2E00018",obj);
					iserror = true;
				} else {
					setFto_puc(Long.parseLong(attr.getValue(Tipo2.arreglo[5].getNombre())));
				}
			} else {
				Object[] obj = {String.valueOf(linea), Tipo2.arreglo[5].getNombre()};
				vcontexto.agregarError("C2E00019",obj);
				iserror = true;
			}
			// true means at least one error was added to vcontexto.
			return iserror;
		}catch (NumberFormatException nfe){
			// A parse failure stops validation at that field. It is recorded as C2E00040 with the
			// line number and the exception text, and the record counts as in error.
			nfe.printStackTrace();
			ValidacionException ve = new ValidacionException("Linea "+linea+": Error pasando el dato a entero "+nfe.toString()+": "+nfe.getMessage(),this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + nfe });
			return true;
		}catch (Exception e){
			e.printStackTrace();
			ValidacionException ve = new ValidacionException("Linea "+linea+": Error validando Atributos Tipo 2 "+e.toString()+": "+e.getMessage(),this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + e });
			return true;
		}
	}

	public String getCod_ciiu() {
		return cod_ciiu;
	}

	public void setCod_ciiu(String cod_ciiu) {
		this.cod_ciiu = cod_ciiu;
	}

	public long getFto_puc() {
		return fto_puc;
	}

	public void setFto_puc(long fto_puc) {
		this.fto_puc = fto_puc;
	}

	public int getMoneda() {
		return moneda;
	}

	public void setMoneda(int moneda) {
		this.moneda = moneda;
	}

	public long getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(long secuencia) {
		this.secuencia = secuencia;
	}

	public int getTip_reg() {
		return tip_reg;
	}

	public void setTip_reg(int tip_reg) {
		this.tip_reg = tip_reg;
	}

	public int getTip_informacion() {
		return tip_informacion;
	}

	public void setTip_informacion(int tip_informacion) {
		this.tip_informacion = tip_informacion;
	}

	public static VAtributo[] getArreglo() {
		return arreglo;
	}

	/**
	 * Replaces the table for every Tipo2 instance at once. The replacement needs at least six
	 * entries in the same order, or the fixed indexes fail.
	 */
	public static void setArreglo(VAtributo[] arreglo) {
		Tipo2.arreglo = arreglo;
	}



}
