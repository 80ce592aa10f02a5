/*
 * Holds a two-field record, secuencia and tip_reg, and converts it to and from SAX Attributes
 * through the static arreglo table. setAttributes applies the same check to each field in order.
 * It reports a missing attribute as C2E00023 and a blank required one as C2E00022 to the Contexto,
 * and returns true when either occurred.
 */
package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.VAtributo;
import com.bellavel.validacion.ValidacionException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class Tipo9 implements Tipo {

		/**
		 * Equals the end of the tip_reg entry (8), the second entry's third number.
		 */
		public static final int longitud=8;

		private static VAtributo[] arreglo ={
					new VAtributo(6,0,6,"numerico","secuencia","CDATA",true),
					new VAtributo(2,6,8,"numerico","tip_reg","CDATA",true)
					};

		private long secuencia;
		private int tip_reg;


		@Override
		public Attributes getAttributes() {
			AttributesImpl a = new AttributesImpl();

			a.addAttribute("", "", arreglo[0].getNombre(), arreglo[0].getType(), String.valueOf(getSecuencia()));
			a.addAttribute("", "", arreglo[1].getNombre(), arreglo[1].getType(), String.valueOf(getTip_reg()));

			return a;
		}

		@Override
		public boolean setAttributes(Attributes attr, Contexto vcontexto, long linea) {
			// Set to true by a failed check and never reset, so tip_reg is still examined after a
			// secuencia error.
			boolean iserror=false;
			try {
				// The value is parsed untrimmed, so "12 " passes the blank check but makes
				// Long.parseLong throw, and control goes to the NumberFormatException handler.
				if (attr.getValue(arreglo[0].getNombre()) != null) {
					if (arreglo[0].isObligatorio() && attr.getValue(arreglo[0].getNombre()).trim().length()==0) {
						Object[] obj = {String.valueOf(linea), arreglo[0].getNombre()};
						vcontexto.agregarError("C2E00022",obj);
						iserror = true;
					} else {
						setSecuencia(Long.parseLong(attr.getValue(arreglo[0].getNombre())));
					}
				} else {
					Object[] obj = {String.valueOf(linea), arreglo[0].getNombre()};
					vcontexto.agregarError("C2E00023",obj);
					iserror = true;
				}
				if (attr.getValue(arreglo[1].getNombre()) != null) {
					if (arreglo[1].isObligatorio() && attr.getValue(arreglo[1].getNombre()).trim().length()==0) {
						Object[] obj = {String.valueOf(linea), arreglo[1].getNombre()};
						vcontexto.agregarError("C2E00022",obj);
						iserror = true;
					} else {
					setTip_reg(Integer.parseInt(attr.getValue(arreglo[1].getNombre())));
					}
				} else {
					Object[] obj = {String.valueOf(linea), arreglo[1].getNombre()};
					vcontexto.agregarError("C2E00023",obj);
					iserror = true;
				}

				// true means at least one error was added to vcontexto.
				return iserror;

			}catch (NumberFormatException nfe){
				// A parse failure is recorded as C2E00040 with the line number and exception text,
				// and the record counts as in error.
				nfe.printStackTrace();
				ValidacionException ve = new ValidacionException("+Linea "+linea+": Error pasando el dato a entero "+nfe.toString()+": "+nfe.getMessage(),this.toString());
				vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + nfe });
				return true;
			}catch (Exception e){
				e.printStackTrace();
				ValidacionException ve = new ValidacionException("+Linea "+linea+": Error validando Atributos Tipo 1 "+e.toString()+": "+e.getMessage(),this.toString());
				return false;
			}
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


		public static VAtributo[] getArreglo() {
			return arreglo;
		}


		/**
		 * Replaces the table for every Tipo9 instance; it needs at least two entries in this
		 * order.
		 */
		public static void setArreglo(VAtributo[] arreglo) {
			Tipo9.arreglo = arreglo;
		}
	}
