/*
 * Describes a format: codes, name, counts, flags and its StrBloque blocks. setStrBloques stores
 * the block list and also indexes it into a map keyed by each block's code as text. isStrTipFor
 * scans the list for a block code, while getStrBloque looks it up in the map, so both depend on
 * setStrBloques having been called.
 */
package com.bellavel.conexiondb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Str_Grl_Formatos_VO {

    private int strCodFor;
    private String strNomFor;
    private int strNumCa;
    private int strNumCol;
    private boolean strTipFor;
    private String strArtPrt;
    private int strTipo;
    private int numUca;
    /**
     * Starts at 1 unless setStrObliga changes it.
     */
    private int strObliga=1;
	
    private ArrayList<StrBloque> listBloques;
    public int getStrObliga() {
		return strObliga;
	}
	
	public void setStrObliga(int strObliga) {
		this.strObliga = strObliga;
	}
	
	public ArrayList<StrBloque> getListBloques() {
		return listBloques;
	}
	
	/**
	 * Keyed by block code as text, e.g. code 5 under "5". setStrBloques adds to it and never
	 * clears it, so entries from an earlier list remain unless a later block has the same code.
	 */
	private Map<String, StrBloque>  mapBloques = new HashMap<String, StrBloque>();

	private String diligenciable;
	
	/**
     * @return <b>int</b> Variable strCodFor
     */
    public int getStrCodFor() {
        return strCodFor;
    }

    /**
     * @param strCodArea Parametro para el campo strCodFor
     */
    public void setStrCodFor(int strCodArea) {
        this.strCodFor = strCodArea;
    }

    /**
     * @return <b>int</b> Variable strNumCol
     */
    public int getStrNumCol() {
        return strNumCol;
    }

    /**
     * @param strCodInf Parametro para el campo strNumCol
     */
    public void setStrNumCol(int strCodInf) {
        this.strNumCol = strCodInf;
    }

    /**
     * @return <b>int</b> Variable strTipo
     */
    public int getStrTipo() {
        return strTipo;
    }

    /**
     * @param strCotiIn Parametro para el campo strTipo
     */
    public void setStrTipo(int strCotiIn) {
        this.strTipo = strCotiIn;
    }
    /**
     * @return <b>int</b> Variable strNumCa
     */
    public int getStrNumCa() {
        return strNumCa;
    }

    /**
     * @param strNitSo Parametro para el campo strNumCa
     */
    public void setStrNumCa(int strNitSo) {
        this.strNumCa = strNitSo;
    }

    /**
     * @return <b>String</b> Variable strNomFor
     */
    public String getStrNomFor() {
        return strNomFor;
    }

    /**
     * @param strNomFor Parametro para el campo strNomFor
     */
    public void setStrNomFor(String strNomFor) {
        this.strNomFor = strNomFor;
    }

    /**
     * Returns the flag of the first listed block whose code equals the argument. It returns false
     * when no block matches or no list has been set, and does not read the strTipFor field.
     */
    public boolean isStrTipFor(int bloque) {
    	
    	for (int i=0;listBloques!=null && listBloques.size()>i;i++) {
    		
    		StrBloque bl = listBloques.get(i);
    		if (bl.getStrcounca() == bloque) {
    			return bl.isStrtipunca();    		
    		}
    	}
    	
        return false;
    }

    public void setStrTipFor(boolean strTipFor) {
        this.strTipFor = strTipFor;
    }

    public String getStrArtPrt() {
        return strArtPrt;
    }

    public void setStrArtPrt(String strArtPrt) {
        this.strArtPrt = strArtPrt;
    }
    
    public void setNumUca(int i) {
        this.numUca = i;
    }

    public int getNumUca() {
        return numUca;
    }
	
	public void setStrBloques(ArrayList<StrBloque> bloques) {
		
		this.listBloques = bloques;
		
		// The list must be non-null. With duplicate codes the map keeps the last block, while
		// isStrTipFor still finds the first one in the list.
		for (int i=0;i<bloques.size();i++ ) {
			mapBloques.put(bloques.get(i).getStrcounca()+"", bloques.get(i));
		}
	}


	public String getDiligenciable() {
		return diligenciable;
	}


	public void setDiligenciable(String diligenciable) {
		this.diligenciable = diligenciable;
	}
	
	private boolean jerarquico;

	public boolean isJerarquico() {
		return jerarquico;
	}

	public void setJerarquico(boolean jerarquico) {
		this.jerarquico = jerarquico;
	}
	
	public StrBloque getStrBloque(String bloque){
		// The argument must be the code's text form, e.g. "5"; unknown codes yield null.
		return mapBloques.get(bloque);
	}
    
}
