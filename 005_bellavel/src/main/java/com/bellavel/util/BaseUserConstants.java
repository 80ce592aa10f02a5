/*
 * Holds error-code prefixes and a row limit read once from VersionUtilities configuration.
 */
package com.bellavel.util;

/**
 * STORM User Local properties and constants
 *  
 */
public class BaseUserConstants 
{
    public static final String ERRORS_STORM_USR = "USR";
    public static final String ERRORS_APP_STORM = "STR";
    
    /**
     * Parsed once at class load, so later setRs or setStormAdminFilaTotal calls don't change it; a
     * non-numeric value makes class initialization fail.
     */
    public static final int FILA99999999 = Integer.parseInt(VersionUtilities.getFilaTotal());
    
}
