/*
 * Plain mutable bean that carries per-cell display and input settings (flags, text, dates, limits,
 * colour, font, span) for a table cell; it performs no validation, so each setter stores its
 * argument unchanged and each getter returns the stored value.
 */
package com.bellavel.conexiondb;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

public class ValidaCeldaVO {
    
    private boolean strColObl;
    private String  strSigno;
    private boolean editable;
    private int     codList;
    /**
     * Text fields start as empty strings rather than null, so getDescripcion and getText return ""
     * until a setter is called.
     */
    private String  descripcion = "";
    private String  text        = "";    
    private Date    fecini;
    private Date    fecfin; 
    /**
     * A limit of 0 is the default; setMaxCar accepts any int, including negatives.
     */
    private int     maxCar      = 0;
    private int     strformat;
    private int     strcarper;
    private Color   background;
    private Font    font;
    /**
     * Span defaults to 0 and, like the other ints, is not range-checked.
     */
    private int     colspan = 0;
    
    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public Color getBackground() {
        return background;
    }
    
    public void setBackground(Color background) {
        this.background = background;
    }
    public Font getFont() {
        return font;
    }
    
    public void setFont(Font font) {
        this.font = font;
    }
    
    public String getDescripcion()
    {
        return descripcion;
    }
    
    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }

    public int getCodList()
    {
        return codList;
    }
    
    public void setCodList(int codList)
    {
        this.codList = codList;
    }

    public boolean isEditable()
    {
        return editable;
    }
    
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isStrColObl()
    {
        return strColObl;
    }
    
    public void setStrColObl(boolean strColObl)
    {
        this.strColObl = strColObl;
    }
    
    public String getStrSigno()
    {
        return strSigno;
    }
    
    public void setStrSigno(String strSigno)
    {
        this.strSigno = strSigno;
    }

    /**
     * Joins only the mandatory flag and the sign with an underscore: true and "+" give "true_+",
     * and an unset sign gives "true_null" or "false_null".
     */
    public String toString()
    {
        return strColObl + "_" + strSigno;
    }

    public Date getFecfin() {
        return fecfin;
    }

    public void setFecfin(Date fecfin) {
        this.fecfin = fecfin;
    }

    public Date getFecini() {
        return fecini;
    }

    public void setFecini(Date fecini) {
        this.fecini = fecini;
    }

    public int getMaxCar() {
        return maxCar;
    }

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
     * The parameter is named stridexp but its value goes into strformat, which getStrformat reads
     * back.
     */
    public void setStrformat(int stridexp) {
        this.strformat = stridexp;
    }
}
