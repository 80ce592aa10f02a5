package com.bellavel.util;

import org.apache.log4j.Logger;

/**
 * Logger of STORM User (log4j category "STORMUser").
 */
public class BaseUserLogger 
{
    public static final Log mainLogger = new Log(Logger.getLogger("STORMUser"));

    /**
     * The calls the client makes on its logger; warn takes "{}" placeholders, filled in order.
     */
    public static class Log
    {
        private final Logger logger;

        Log(Logger alogger)
        {
            logger = alogger;
        }

        public void debug(String mensaje)
        {
            logger.debug(mensaje);
        }

        public void info(String mensaje)
        {
            logger.info(mensaje);
        }

        public void warn(String mensaje, Object... args)
        {
            if (!logger.isEnabledFor(org.apache.log4j.Level.WARN))
                return;
            StringBuilder sb = new StringBuilder();
            int desde = 0;
            for (Object arg : args)
            {
                int pos = mensaje.indexOf("{}", desde);
                if (pos < 0)
                    break;
                sb.append(mensaje, desde, pos).append(arg);
                desde = pos + 2;
            }
            sb.append(mensaje.substring(desde));
            logger.warn(sb.toString());
        }

        public void error(String mensaje, Throwable t)
        {
            logger.error(mensaje, t);
        }
    }
}
