/*
 * Models the header record of a fixed-width flat file. The static arreglo table describes its
 * eight fields in order, and both setAttributes and getAttributes address fields by their index in
 * it, so that order matters. setAttributes reads each field by name from SAX attributes and
 * reports a missing one as C2E00017 or a blank mandatory one as C2E00016 through the Contexto. It
 * parses the rest into the fields and returns true if anything was reported, while a parse failure
 * ends the call as C2E00040. getAttributes turns the stored values back into attributes named from
 * the same table.
 */
package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.VAtributo;
import com.bellavel.validacion.ValidacionException;

import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class Tipo1 implements Tipo
{

	private long secuencia;
	private int tip_reg;
	private long cod_entidad;
	private String separacion;
	private int tip_entidad;
	/**
	 * Holds either the raw digits, as in 20010831, or epoch milliseconds when the value arrived as
	 * a date with a time.
	 */
	private long l_fec_reporta;
	private long reg_enviados;
	private int tip_informe;
	/**
	 * Read from its own "periodicidad" attribute and absent from arreglo, so getAttributes does
	 * not export it.
	 */
	private int periodicidad;

	@Override
	public Attributes getAttributes()
	{
		// URI and local name are left empty and the table name becomes the qualified name; a null
		// separacion is exported as the text "null". Entry 7 takes its type from entry 0, which
		// holds the same "CDATA".
		AttributesImpl a = new AttributesImpl();
		a.addAttribute("", "",arreglo[0].getNombre(), arreglo[0].getType(), String.valueOf(getSecuencia()));
		a.addAttribute("", "",arreglo[1].getNombre(), arreglo[1].getType(), String.valueOf(getTip_reg()));
		a.addAttribute("", "",arreglo[2].getNombre(), arreglo[2].getType(), String.valueOf(getCod_entidad()));
		a.addAttribute("", "",arreglo[3].getNombre(), arreglo[3].getType(), String.valueOf(getSeparacion()));
		a.addAttribute("", "",arreglo[4].getNombre(), arreglo[4].getType(), String.valueOf(getTip_entidad()));
		a.addAttribute("", "",arreglo[5].getNombre(), arreglo[5].getType(), String.valueOf(getL_fec_reporta()));
		a.addAttribute("", "",arreglo[6].getNombre(), arreglo[6].getType(), String.valueOf(getReg_enviados()));
		a.addAttribute("", "",arreglo[7].getNombre(), arreglo[0].getType(), String.valueOf(getTip_informe()));

		return a;
	}

		public long getCod_entidad()
		{
			return cod_entidad;
		}


		public void setCod_entidad(long cod_entidad) {
			this.cod_entidad = cod_entidad;
		}


		public long getL_fec_reporta() {
			return l_fec_reporta;
		}


		public void setL_fec_reporta(long l_fec_reporta) {
			this.l_fec_reporta = l_fec_reporta;
		}


		public long getReg_enviados() {
			return reg_enviados;
		}


		public void setReg_enviados(long reg_enviados) {
			this.reg_enviados = reg_enviados;
		}


		public long getSecuencia() {
			return secuencia;
		}


		public void setSecuencia(long secuencia) {
			this.secuencia = secuencia;
		}


		public String getSeparacion() {
			return separacion;
		}


		public void setSeparacion(String separacion) {
			this.separacion = separacion;
		}


		public int getTip_entidad()
		{
			return tip_entidad;
		}


		public void setTip_entidad(int tip_entidad) {
			this.tip_entidad = tip_entidad;
		}


		public int getTip_informe() {
			return tip_informe;
		}


		public void setTip_informe(int tip_informe) {
			this.tip_informe = tip_informe;
		}


		public int getTip_reg() {
			return tip_reg;
		}


		public void setTip_reg(int tip_reg) {
			this.tip_reg = tip_reg;
		}

		/**
		 * The table is static, so replacing it changes validation and export for every Tipo1; both
		 * methods index entries 0 to 7, so a replacement needs at least eight entries.
		 */
		public static VAtributo[] getArreglo() {
			return arreglo;
		}


		public static void setArreglo(VAtributo[] arreglo) {
			Tipo1.arreglo = arreglo;
		}

		/**
		 * Matches the end offset of the last table entry, 37.
		 */
		public static final int longitud=37;



		/**
		 * The offsets chain: each entry's third number equals the next entry's second, running
		 * from 0 up to 37, and equals its own second plus its first (6+0=6, 2+6=8).
		 */
		private static VAtributo[] arreglo=
		{
			new VAtributo(6,0,6,"numerico","secuencia","CDATA",true)
			,new VAtributo(2,6,8,"numerico","tip_reg","CDATA",true)
			,new VAtributo(11,8,19,"alfanumrico","cod_entidad","CDATA",true)
			,new VAtributo(1,19,20,"alfanumerico","separacion","CDATA",true)
			,new VAtributo(1,20,21,"numerico","tip_entidad","CDATA",true)
			,new VAtributo(8,21,29,"numerico","l_fec_reporta","CDATA",true)
			,new VAtributo(6,29,35,"numerico","reg_enviados","CDATA",true)
			,new VAtributo(2,35,37,"numerico","tip_informe","CDATA",true)
		};

		/**
		 * Fields stay at their defaults, 0 and null, until setAttributes or the setters run.
		 */
		public Tipo1(){}

		@Override
		public boolean setAttributes(Attributes attr,Contexto vcontexto,long linea)
		{
			// Checks go on after an error, so every bad field on the line is reported in one call;
			// the flag is only ever set to true.
			boolean iserror=false;
			try
			{

				
				// A missing attribute makes parseInt throw on null, and a non-numeric one fails as
				// well; either way periodicidad keeps its previous value, 0 on a new instance.
				try{
					this.setPeriodicidad(Integer.parseInt(attr.getValue("periodicidad")));
				}catch (Exception e) {
					// la periodicidad es opcional
				}
				



				// Secuencia is parsed without trimming, so " 12" passes the blank check but then
				// throws NumberFormatException, which ends validation as C2E00040.
				if(attr.getValue(arreglo[0].getNombre())!=null)
				{
					if(arreglo[0].isObligatorio()&&
							attr.getValue(arreglo[0].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[0].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}
					else
					setSecuencia(Long.parseLong(attr.getValue(arreglo[0].getNombre())));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[0].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//----------------------------------------------------------------------------

				if(attr.getValue(arreglo[1].getNombre())!=null)
				{
					if(arreglo[1].isObligatorio()&&
							attr.getValue(arreglo[1].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[1].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}else
					setTip_reg(Integer.parseInt(attr.getValue(arreglo[1].getNombre())));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[1].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//-----------------------------------------------------------------------------

				if(attr.getValue(arreglo[2].getNombre())!=null)
				{
					// This is the only field trimmed before parsing, so " 899" is accepted here.
					if(arreglo[2].isObligatorio()&&
							attr.getValue(arreglo[2].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[2].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}
					else
					setCod_entidad(Long.parseLong(attr.getValue(arreglo[2].getNombre()).trim()));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[2].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//-----------------------------------------------------------------------------

				if(attr.getValue(arreglo[3].getNombre())!=null)
				{
					// Stored exactly as given, neither trimmed nor parsed.
					if(arreglo[3].isObligatorio()&&
							attr.getValue(arreglo[3].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[3].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}else
					setSeparacion(attr.getValue(arreglo[3].getNombre()));
				}
				//no validar la obligatoriedad del atributo para el .xml
				else if(!vcontexto.isXmlFile())
				{
					Object obj[]={String.valueOf(linea),arreglo[3].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//-----------------------------------------------------------------------------

				if(attr.getValue(arreglo[4].getNombre())!=null)
				{
					if(arreglo[4].isObligatorio()&&
							attr.getValue(arreglo[4].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[4].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}
					else
					setTip_entidad(Integer.parseInt(attr.getValue(arreglo[4].getNombre())));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[4].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//-----------------------------------------------------------------------------

				if(attr.getValue(arreglo[5].getNombre())!=null)
				{
					if(arreglo[5].isObligatorio()&&
							attr.getValue(arreglo[5].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[5].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}else
					{
						// "20010831" is kept as the number 20010831, while "2001/08/31 10:00:00"
						// becomes epoch milliseconds in the default time zone. A value that fails
						// both parses throws ParseException, which the outer catch reports as
						// C2E00040.
						try
						{
							setL_fec_reporta(Long.parseLong(attr.getValue(arreglo
									[5].getNombre())));
						}
						catch (NumberFormatException exc)
						{
							// si no es numerico se interpreta como fecha con hora
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

							String fecha=attr.getValue(arreglo[5].getNombre());

							setL_fec_reporta(fmt.parse(fecha).getTime());
						}
					}

				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[5].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//---------------------------------------------------------------------------------
				if(attr.getValue(arreglo[6].getNombre())!=null)
				{
					if(arreglo[6].isObligatorio()&&
							attr.getValue(arreglo[6].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[6].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}else
					setReg_enviados(Long.parseLong(attr.getValue(arreglo[6].getNombre())));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[6].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//---------------------------------------------------------------------------------
				if(attr.getValue(arreglo[7].getNombre())!=null)
				{
					if(arreglo[7].isObligatorio()&&
							attr.getValue(arreglo[7].getNombre()).trim().length()==0
					)
					{
						Object obj[]={String.valueOf(linea),arreglo[7].getNombre()};
						vcontexto.agregarError("C2E00016",obj);
						iserror=true;
					}else
					setTip_informe(Integer.parseInt(attr.getValue(arreglo[7].getNombre())));
				}
				else
				{
					Object obj[]={String.valueOf(linea),arreglo[7].getNombre()};
					vcontexto.agregarError("C2E00017",obj);
					iserror=true;
				}
				//---------------------------------------------------------------------------------
				return iserror;
			}
		catch (NumberFormatException nfe) 
		{
			// Records C2E00040 and returns true; fields set before the failure keep
			// their new values.
			nfe.printStackTrace();
			new ValidacionException("+Linea "+linea+": Error pasando el dato a entero "+nfe.toString()+": "+ nfe.getMessage(),this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + nfe });
			return true;
		}
		catch(Exception e)
		{
			// Receives the ParseException from the date branch and any other failure, with the
			// same code and the same result as the number case.
			e.printStackTrace();
			new ValidacionException("+Linea "+linea+": Error validando Atributos Tipo 1 "+e.toString()+": "+ e.getMessage(),this.toString());
			vcontexto.agregarError("C2E00040", new Object[] { "Linea " + linea + ": " + e });
			return true;
		}
	}
		/**
		 * @return the periodicidad
		 */
		public int getPeriodicidad() {
			return periodicidad;
		}
		/**
		 * @param periodicidad the periodicidad to set
		 */
		public void setPeriodicidad(int periodicidad) {
			this.periodicidad = periodicidad;
		}
}
