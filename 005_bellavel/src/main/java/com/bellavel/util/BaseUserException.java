package com.bellavel.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error of STORM User. The message is the text of key USR&lt;code&gt; in the bundle UserUICliente,
 * with the arguments put in its {0}, {1}... places; without that key it is just USR&lt;code&gt;.
 */
public class BaseUserException extends Exception 
{
    private static final long serialVersionUID = 1L;

    public BaseUserException(int acodigo, Throwable causa, Object... args)
    {
        super(mensaje(acodigo, args), causa);
    }

    private static String mensaje(int acodigo, Object... args)
    {
        String llave = BaseUserConstants.ERRORS_STORM_USR + acodigo;
        try
        {
            return llave + " " + MessageFormat.format(ResourceBundle.getBundle("UserUICliente").getString(llave), args);
        }
        catch (MissingResourceException e)
        {
            return llave;
        }
    }
}
