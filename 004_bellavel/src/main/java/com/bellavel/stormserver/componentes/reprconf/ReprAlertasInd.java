package com.bellavel.stormserver.componentes.reprconf;

/**
 * Holds one str_ctl_repr row as four strings. ReprAlertasIndComp inserts them by position in the
 * order strconsec, strfecrec, strconf, strestado, so the table's column order has to match.
 */
public class ReprAlertasInd {

    private String strconsec;

    /**
     * Can stay null on objects read back, because strfecrec is only set when that column is not
     * null.
     */
    private String strfecrec;

    private String strconf;

    private String strestado;

    public ReprAlertasInd() {

    }

    /**
     * @return Devuelve strconsec.
     */
    public String getStrconsec() {
        return strconsec;
    }

    /**
     * @param strconsec
     *            El strconsec a establecer.
     */
    public void setStrconsec(String strconsec) {
        this.strconsec = strconsec;
    }

    /**
     * @return Devuelve strfecrec.
     */
    public String getStrfecrec() {
        return strfecrec;
    }

    /**
     * @param strfecrec
     *            El strfecrec a establecer.
     */
    public void setStrfecrec(String strfecrec) {
        this.strfecrec = strfecrec;
    }

    /**
     * @return Devuelve strconf.
     */
    public String getStrconf() {
        return strconf;
    }

    /**
     * @param strconf
     *            El strconf a establecer.
     */
    public void setStrconf(String strconf) {
        this.strconf = strconf;
    }

    /**
     * @return Devuelve strestado.
     */
    public String getStrestado() {
        return strestado;
    }

    /**
     * @param strestado
     *            El strestado a establecer.
     */
    public void setStrestado(String strestado) {
        this.strestado = strestado;
    }

}
