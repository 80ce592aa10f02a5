/*
 * SAX callback that builds a shared list of form codes (codfor). Elements without fecini are
 * skipped. An element counts when its nit, periodo, cotiin and moneda match and its date range
 * covers the cutoff. Its code is then added once or removed, as the add flag says;
 * XmlEventosEtiquetasFormularios switches that flag to false between its two files.
 */
package com.bellavel.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

public class EventosAplicaFormularios implements EventoEtiqueta {

	
	private ArrayList resultado;
	private String entidad;
	private int periodicidad;
	private int cotiin;
	private String moneda;
	private Date fecCort;
	private boolean add; 
	
	
	public EventosAplicaFormularios(ArrayList aresultado,String aentidad ,int aperiodicidad,int acotiin, String aarea, Date afecCort,String amoneda, boolean aadd) {
		super();
		resultado = aresultado;
		entidad = aentidad;
		periodicidad = aperiodicidad;
		moneda = amoneda;
		cotiin = acotiin;
		this.fecCort = afecCort;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(fecCort.getTime());
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		cal.clear();
		cal.set(year,month,day);
		// The field ends as midnight of the cutoff in the default time zone, so a fecfin equal to
		// the cutoff day still counts as active.
		fecCort = cal.getTime();
		add = aadd;
	}
	public void etiquetaManager(Attributes attributes) {
		String Eentidad = attributes.getValue("nit");
		String Eperiodicidad = attributes.getValue("periodo");
		String Ecotiin = attributes.getValue("cotiin");
		String EfecIni = attributes.getValue("fecini");
		String EfecFin =attributes.getValue("fecfin");
		String Ecodfor = attributes.getValue("codfor");
		String Emoneda = attributes.getValue("moneda");
		
		
		
		// Skipping here keeps df.parse from receiving null. A missing nit, periodo, cotiin or
		// moneda attribute instead throws NullPointerException outside the try.
		if(EfecIni == null) {
			return;
		}
		
		if(!Eentidad.equals(entidad) && !Eentidad.equals("999999999")) {
			return;
		}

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
		
		// A null moneda argument never matches, since equals(null) returns false.
		if(Emoneda.equals(moneda)) {
			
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
			
			
			this.agragarOQuitar(Ecodfor, fi,ff);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected void agragarOQuitar(String codfor, Date fecIni, Date fecFin) {
		if(fecIni.getTime() <= this.fecCort.getTime()) {
			if(fecFin != null && fecFin.getTime() < this.fecCort.getTime()) {
				return;
			}
			if(this.add) {
				
				// Each code is kept at most once, so a single matching desasocia element removes
				// it completely.
				if(this.resultado.indexOf(codfor)<0)
				this.resultado.add(codfor);
			}
			else {
				this.resultado.remove(codfor);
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
