/*
 * Left-pads strings and parses date strings strictly into java.sql.Date values, both as static
 * helpers; convertStringToSqlDate switches the leniency of the format it is given and sets it back
 * to lenient before returning.
 */
package com.bellavel.storm.common.util;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {
    
    /**
     * Adds character on the left until the length reaches size, e.g. ("7", '0', 3) gives "007"; a
     * string already size long or longer comes back unchanged.
     */
    public static String rellenoToLeft(String in , char character, int size) {
        
        if(in.length()>= size) {
            return in; 
        }
        
        StringBuffer out = new StringBuffer();
        
        int tmpsize = in.length(); 
        
        for(int i=0; i<size -tmpsize ; i++) {
            out.append(character);
        }
        
        out.append(in);
        
        return out.toString(); 
    }
    
	public static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");

	
    /** 
     * Parses the string strictly with the given format; returns null for a null,
     * blank or unparseable string.
     */    
    public static Date convertStringToSqlDate(String dateString, SimpleDateFormat format) 
    {
        java.util.Date theDate = null;
        // Strict parsing rejects a value such as "2021-02-30" instead of rolling it into March.
        format.setLenient(false);

        java.sql.Date timestamp = null;
        if (dateString != null && !dateString.trim().equals(""))
        {
            try
            {
            	theDate = format.parse(dateString);
            } 
            catch (ParseException e)
            {
            }

            if (theDate != null)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(theDate);				
                timestamp = new java.sql.Date(cal.getTime().getTime());
            }
        }
        // Reached even after a failed parse, because the ParseException is caught above.
        format.setLenient(true);

        return timestamp;
    }
}
