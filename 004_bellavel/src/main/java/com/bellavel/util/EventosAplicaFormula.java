/*
 * SAX callback that builds a shared list of formula codes. An element counts when its cotifo, nit,
 * periodo and cotiin match the constructor's values and its date range covers the cutoff. Its
 * codefo is then added or removed depending on the add flag, which XmlEventosEtiquetas switches to
 * false between its two files.
 */
package com.bellavel.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

public class EventosAplicaFormula implements EventoEtiqueta {

	
	private ArrayList resultado;
	private String entidad;
	private int periodicidad;
	private int cotiin;
	private int cotifo;
	private Date fecCort;
	private boolean add; 
	
	
	public EventosAplicaFormula(ArrayList aresultado,String aentidad ,int aperiodicidad,int acotiin,int acotifo, String aarea, Date afecCort, boolean aadd) {
		super();
		resultado = aresultado;
		entidad = aentidad;
		periodicidad = aperiodicidad;
		cotiin = acotiin;
		cotifo = acotifo;
		this.fecCort = afecCort;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(fecCort.getTime());
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		// Rebuilding from year, month and day drops the time of day. The field then holds midnight
		// of the cutoff in the default time zone, like the dates parsed from fecini and fecfin.
		cal.clear();
		cal.set(year,month,day);
		fecCort = cal.getTime();
		add = aadd;
	}
	public void etiquetaManager(Attributes attributes) {
		String Eentidad = attributes.getValue("nit");
		String Eperiodicidad = attributes.getValue("periodo");
		String Ecotiin = attributes.getValue("cotiin");
		String Ecotifo = attributes.getValue("cotifo");
		String EfecIni = attributes.getValue("fecini");
		String EfecFin =attributes.getValue("fecfin");
		String Ecodefo = attributes.getValue("codefo");
		
		
		if(!Ecotifo.equals(cotifo+"")) {
			return;
		}
		// A nit of 999999999 matches any entity. A missing nit, periodo, cotiin or cotifo
		// attribute throws NullPointerException here, outside the try.
		if(!Eentidad.equals(entidad) && !Eentidad.equals("999999999")) {
			return;
		}

		// periodicidad 0 matches only periodo="0"; it does not act as a wildcard.
		if(Eperiodicidad.equals(periodicidad+"")) {
			
		}
		else {
			return;
		}

		if(Ecotiin.equals(cotiin+"")) {
		}
		else {
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date fi = df.parse(EfecIni);
			Date ff = null;
			if(EfecFin != null && EfecFin.length() > 0 ) {
				ff = df.parse(EfecFin);
			}
			
			
			this.agragarOQuitar(Ecodefo, Ecotifo, fi,ff);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * With cutoff 2020-03-31, fecini 2020-01-01 and fecfin 2020-03-31 is applied, while fecfin
	 * 2020-03-30 is skipped. Adding allows duplicates, and remove drops only the first equal code.
	 */
	protected void agragarOQuitar(String codefo, String cotifo, Date fecIni, Date fecFin) {
		if(fecIni.getTime() <= this.fecCort.getTime()) {
			if(fecFin != null && fecFin.getTime() < this.fecCort.getTime()) {
				return;
			}
			if(this.add) {
				this.resultado.add(codefo);
			}
			else {
				this.resultado.remove(codefo);
			}
		}
		
	}
	public boolean isAdd() {
		return add;
	}
	public void setAdd(boolean add) {
		this.add = add;
	}

}
