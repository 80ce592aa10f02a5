/*
 * Holds one job record bound from JSON by Jackson: each field takes the JSON key of the same name,
 * keys the class does not declare are skipped, and any key missing from the input leaves its field
 * null.
 */
package com.bellavel.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Representa un registro de trabajo mapeado desde JSON.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobView {
    @JsonProperty("strsecuencia")
    private Integer strsecuencia;
    @JsonProperty("strcodres")
    private Integer strcodres;
    @JsonProperty("strnucola")
    private Integer strnucola;
    @JsonProperty("strtipodoc")
    private Integer strtipodoc;
    /**
     * Unlike the other numeric fields this is a Long, so values beyond the Integer range still
     * fit.
     */
    @JsonProperty("strtamanio")
    private Long strtamanio;
    @JsonProperty("strpriori")
    private Integer strpriori;
    @JsonProperty("strnomarc")
    private String strnomarc;

    public Integer getStrsecuencia() { return strsecuencia; }
    public void setStrsecuencia(Integer v) { this.strsecuencia = v; }
    public Integer getStrcodres() { return strcodres; }
    public void setStrcodres(Integer v) { this.strcodres = v; }
    public Integer getStrnucola() { return strnucola; }
    public void setStrnucola(Integer v) { this.strnucola = v; }
    public Integer getStrtipodoc() { return strtipodoc; }
    public void setStrtipodoc(Integer v) { this.strtipodoc = v; }
    public Long getStrtamanio() { return strtamanio; }
    public void setStrtamanio(Long v) { this.strtamanio = v; }
    public Integer getStrpriori() { return strpriori; }
    public void setStrpriori(Integer v) { this.strpriori = v; }
    public String getStrnomarc() { return strnomarc; }
    public void setStrnomarc(String v) { this.strnomarc = v; }

    /**
     * Returns a real null rather than the text "null" when the sequence is absent, so callers can
     * test for it; a sequence of 9822 gives "9822".
     */
    public String secuenciaAsString() {
        return strsecuencia != null ? String.valueOf(strsecuencia) : null;
    }

    @Override
    public String toString() {
        // Only strnomarc is quoted, so a null file name prints as 'null'.
        return "JobView{" +
                "strsecuencia=" + strsecuencia +
                ", strcodres=" + strcodres +
                ", strnucola=" + strnucola +
                ", strtipodoc=" + strtipodoc +
                ", strtamanio=" + strtamanio +
                ", strpriori=" + strpriori +
                ", strnomarc='" + strnomarc + '\'' +
                '}';
    }
}
