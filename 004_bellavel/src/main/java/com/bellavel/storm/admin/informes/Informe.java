package com.bellavel.storm.admin.informes;

import java.io.Serializable;

/**
 * Tipo de informe (STR_GRL_INFORMES). StrRel "1" = relacional; nunca es null.
 */
public class Informe implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCotiin;
    private String strNotiin;
    private String strRel = "0";

    public Informe() {
    }

    public String getStrCotiin() {
        return strCotiin;
    }

    public void setStrCotiin(String strCotiin) {
        this.strCotiin = strCotiin;
    }

    public String getStrNotiin() {
        return strNotiin;
    }

    public void setStrNotiin(String strNotiin) {
        this.strNotiin = strNotiin;
    }

    public String getStrRel() {
        return strRel;
    }

    public void setStrRel(String strRel) {
        this.strRel = strRel;
    }
}
