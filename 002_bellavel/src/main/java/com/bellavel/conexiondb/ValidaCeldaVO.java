package com.bellavel.conexiondb;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

/**
 * Holds one cell's validation and display settings. The setters store values as given, with no
 * checks.
 */
public class ValidaCeldaVO {
	
	private boolean strColObl;
	private String strSigno;
	private boolean editable;
	private int codList;
	/**
	 * descripcion and text start empty rather than null, so reads are null-free until a setter
	 * passes null.
	 */
	private String descripcion = "";
	private String text = "";
	/**
	 * The Date objects are stored without copying, so later changes by the caller show through
	 * here.
	 */
	private Date fecini;
	private Date fecfin;
	private int maxCar=0;
	private int strformat;
	private int strcarper;
	private Color background;
	private Font font;
	private int colspan = 0;
	private Object reference;
	
	
	/**
	 * @return the reference
	 */
	public Object getReference() {
		return reference;
	}
	/**
	 * @param reference the reference to set
	 */
	public void setReference(Object reference) {
		this.reference = reference;
	}
	/**
	 * @return the colspan
	 */
	public int getColspan() {
		return colspan;
	}
	/**
	 * @param colspan the colspan to set
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	/**
	 * @return the background
	 */
	public Color getBackground() {
		return background;
	}
	/**
	 * @param background the background to set
	 */
	public void setBackground(Color background) {
		this.background = background;
	}
	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}
	/**
	 * @param font the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
	}
	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}
	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the codList
	 */
	public int getCodList() {
		return codList;
	}
	/**
	 * @param codList the codList to set
	 */
	public void setCodList(int codList) {
		this.codList = codList;
	}
	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}
	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	/**
	 * @return the strColObl
	 */
	public boolean isStrColObl() {
		return strColObl;
	}
	/**
	 * @param strColObl the strColObl to set
	 */
	public void setStrColObl(boolean strColObl) {
		this.strColObl = strColObl;
	}
	/**
	 * @return the strSigno
	 */
	public String getStrSigno() {
		return strSigno;
	}
	/**
	 * @param strSigno the strSigno to set
	 */
	public void setStrSigno(String strSigno) {
		this.strSigno = strSigno;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Joins only strColObl and strSigno, for example "true_X". A null sign prints as
		// "true_null".
		return this.strColObl+"_"+this.strSigno;
	}
	/**
	 * @return the fecfin
	 */
	public Date getFecfin() {
		return fecfin;
	}
	/**
	 * @param fecfin the fecfin to set
	 */
	public void setFecfin(Date fecfin) {
		this.fecfin = fecfin;
	}
	/**
	 * @return the fecini
	 */
	public Date getFecini() {
		return fecini;
	}
	/**
	 * @param fecini the fecini to set
	 */
	public void setFecini(Date fecini) {
		this.fecini = fecini;
	}
	/**
	 * @return the maxCar
	 */
	public int getMaxCar() {
		return maxCar;
	}
	/**
	 * @param maxCar the maxCar to set
	 */
	public void setMaxCar(int maxCar) {
		this.maxCar = maxCar;
	}
	public int getStrformat() {
		return strformat;
	}
	public void setStrcarper(int strcarper) {
		this.strcarper = strcarper;
	}
	public int getStrcarper() {
		return strcarper;
	}
	/**
	 * The parameter name differs, but the value goes into strformat.
	 */
	public void setStrformat(int idexp) {
		this.strformat = idexp;
	}
	
	
	
	
	
	

}
