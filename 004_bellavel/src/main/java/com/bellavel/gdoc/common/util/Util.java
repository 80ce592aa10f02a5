package com.bellavel.gdoc.common.util;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class Util {
    
    /**
     * Pads on the left up to size characters, e.g. ("42", '0', 5) gives "00042". Input already
     * that long or longer comes back unchanged, never cut.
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
        // Strict parsing rejects out-of-range fields such as month 13.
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
                // Keeps the parsed instant, midnight when the pattern has no time fields.
                timestamp = new java.sql.Date(cal.getTime().getTime());
            }
        }
        // Leaves the format lenient after every call, whatever its setting was before.
        format.setLenient(true);

        return timestamp;
    }

    /**
     * Parses the XML file at path with JDOM; returns null when the file cannot be read or parsed.
     */
    public static Document getDocumentFromFile(String path) {
        try {
            return new SAXBuilder().build(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the XML of the stream with JDOM; returns null for a null stream or unparseable content.
     * The stream is left open.
     */
    public static Document streamToDocument(InputStream in) {
        try {
            return new SAXBuilder().build(in);
        } catch (Exception e) {
            return null;
        }
    }
}
