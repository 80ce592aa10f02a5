package com.bellavel.storm.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log {

	/**
	 * Retorna una instancia unica del logger.
	 */
	public static Logger getLogger() {
		return getLogger(loggerName);
	}

	/**
 	 * Retorna una instancia unica del logger.
 	 */
	public static synchronized Logger getLogger(String loggerName) {
		if (logger == null) {
                        logger = Logger.getLogger(loggerName);
                        if (logger == null) {
                                System.err.println("Logger is null.");
                        } else {
                                System.out.println("Creado logger : " +  loggerName);
                        }

                	Properties prop = null;
                	prop = new Properties();
                	try {
                        	InputStream s = Log.class.getResourceAsStream("/log4j.properties");
                        	if (s != null) {
                                	try {
                                        	prop.load(s);
                                        	PropertyConfigurator.configure(prop);
                                	} finally {
                                        	s.close();
                                	}
                        	}

                	} catch (IOException e) {
                        	e.printStackTrace();
                	}
		}
		return logger;

	}

	/**
	 * Registra en el log el objeto junto con la linea y el archivo de origen
	 * @param i Objecto que se está registrando
	 * @param level Nivel de log para esta información
	 */
	public static void logInfo(Object i,int level) {
		StackTraceElement[] tmp = new Throwable().getStackTrace();
		// The first frame outside this class is the caller.
		int n = 1;
		while (n < tmp.length && Log.class.getName().equals(tmp[n].getClassName()))
			n++;
		if ((n < tmp.length) && (level >= level_info) ){
			getLogger().info(i + " Line: " + tmp[n].getLineNumber() + " - " + tmp[n].getFileName());
		}
	}

        /**
         * Registra en el log el objeto con nivel 0
         * @param i Objecto que se está registrando
         */
        public static void logInfo(Object i) {
                logInfo(i,0);
        }

        public static int getLevel_info() {
                return level_info;
        }

        public static void setLevel_info(int level_info) {
                Log.level_info = level_info;
        }

	public static String getLoggerName() {
		return loggerName;
	}

	public static void setLoggerName(String loggerName) {
		Log.loggerName = loggerName;
	}


	/**
	 * Objeto que maneja el lock.
	 */
	private static String lock = "lock";

	/**
 	* Nivel de información que se muestra en el log
 	*/
	private static int level_info = 0;

	/** Variable que contiene una referencia a un log4j Logger. */
	private static Logger logger;

	/**
	 * Nombre del logger.
	 */
	private static String loggerName = "DefaultLogger";

}
