package com.bellavel.stormserver.componentes.reprconf.reg2recibi;

/**
 * Plain holder of string fields with no validation or defaults. Every field stays null until it is
 * set.
 */
public class Reg2Recibi {

    private String nitso;

    private String codinf;

    private String cotiin;

    private String codmon;

    private String patfor;

    /**
     * The date and time fields (fecbal, fecrec, horrec, fecrad) are kept as free text. No format
     * is checked or converted here.
     */
    private String fecbal;

    private String fecrec;

    private String indrec;

    private String horrec;

    private String perrep;

    private String arcenv;

    private String numrad;

    private String fecrad;

    private String nomarc;

    private String codper;

    /**
     * @return Devuelve nitso.
     */
    public String getNitso() {
        return nitso;
    }

    /**
     * @param nitso
     *            El nitso a establecer.
     */
    public void setNitso(String nitso) {
        this.nitso = nitso;
    }

    /**
     * @return Devuelve codinf.
     */
    public String getCodinf() {
        return codinf;
    }

    /**
     * @param codinf
     *            El codinf a establecer.
     */
    public void setCodinf(String codinf) {
        this.codinf = codinf;
    }

    /**
     * @return Devuelve cotiin.
     */
    public String getCotiin() {
        return cotiin;
    }

    /**
     * @param cotiin
     *            El cotiin a establecer.
     */
    public void setCotiin(String cotiin) {
        this.cotiin = cotiin;
    }

    /**
     * @return Devuelve codmon.
     */
    public String getCodmon() {
        return codmon;
    }

    /**
     * @param codmon
     *            El codmon a establecer.
     */
    public void setCodmon(String codmon) {
        this.codmon = codmon;
    }

    /**
     * @return Devuelve patfor.
     */
    public String getPatfor() {
        return patfor;
    }

    /**
     * @param patfor
     *            El patfor a establecer.
     */
    public void setPatfor(String patfor) {
        this.patfor = patfor;
    }

    /**
     * @return Devuelve fecbal.
     */
    public String getFecbal() {
        return fecbal;
    }

    /**
     * @param fecbal
     *            El fecbal a establecer.
     */
    public void setFecbal(String fecbal) {
        this.fecbal = fecbal;
    }

    /**
     * @return Devuelve fecrec.
     */
    public String getFecrec() {
        return fecrec;
    }

    /**
     * @param fecrec
     *            El fecrec a establecer.
     */
    public void setFecrec(String fecrec) {
        this.fecrec = fecrec;
    }

    /**
     * @return Devuelve indrec.
     */
    public String getIndrec() {
        return indrec;
    }

    /**
     * @param indrec
     *            El indrec a establecer.
     */
    public void setIndrec(String indrec) {
        this.indrec = indrec;
    }

    /**
     * @return Devuelve horrec.
     */
    public String getHorrec() {
        return horrec;
    }

    /**
     * @param horrec
     *            El horrec a establecer.
     */
    public void setHorrec(String horrec) {
        this.horrec = horrec;
    }

    /**
     * @return Devuelve perrep.
     */
    public String getPerrep() {
        return perrep;
    }

    /**
     * @param perrep
     *            El perrep a establecer.
     */
    public void setPerrep(String perrep) {
        this.perrep = perrep;
    }

    /**
     * @return Devuelve arcenv.
     */
    public String getArcenv() {
        return arcenv;
    }

    /**
     * @param arcenv
     *            El arcenv a establecer.
     */
    public void setArcenv(String arcenv) {
        this.arcenv = arcenv;
    }

    /**
     * @return Devuelve numrad.
     */
    public String getNumrad() {
        return numrad;
    }

    /**
     * @param numrad
     *            El numrad a establecer.
     */
    public void setNumrad(String numrad) {
        this.numrad = numrad;
    }

    /**
     * @return Devuelve fecrad.
     */
    public String getFecrad() {
        return fecrad;
    }

    /**
     * @param fecrad
     *            El fecrad a establecer.
     */
    public void setFecrad(String fecrad) {
        this.fecrad = fecrad;
    }

    /**
     * @return Devuelve nomarc.
     */
    public String getNomarc() {
        return nomarc;
    }

    /**
     * @param nomarc
     *            El nomarc a establecer.
     */
    public void setNomarc(String nomarc) {
        this.nomarc = nomarc;
    }

    /**
     * @return Devuelve codper.
     */
    public String getCodper() {
        return codper;
    }

    /**
     * @param codper
     *            El codper a establecer.
     */
    public void setCodper(String codper) {
        this.codper = codper;
    }

}
