package com.bellavel.storm.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log
{
	private static String lock= "lock";

	private static int level_info=0;

	/**
	 * @return the level_info
	 */
	public static int getLevel_info()
	{
		return level_info;
	}

	/**
	 * Has no effect; the level stays fixed.
	 * @param level_info ignored
	 */
	public static void setLevel_info(int level_info)
	{
	}

	public static Logger getLogger()
	{
		return getLogger(loggerName);
	}

	private static Logger logger;

	/**
	 * Synchronized so only one thread creates and configures the logger. Later calls return the
	 * first logger whatever name is passed.
	 */
	public synchronized static Logger getLogger(String loggerName)
	{

		if (logger == null)
		{
			logger = Logger.getLogger(loggerName);

	         if (logger == null)
	         {
	            System.err
	                  .println("Logger is null.");
	         }
	         else
	            System.out.println("Creado logger : " + loggerName);


			Properties prop = null;
			prop = new Properties();
			try
			{
				// log4j.properties is read from the classpath root; if no such resource exists,
				// log4j configuration is left as it was.
				InputStream stream = Log.class.getResourceAsStream("/log4j.properties");
				if (stream != null) {
					prop.load(stream);
					PropertyConfigurator.configure(prop);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return logger;
	}

	private static String loggerName= "DefaultLogger";

	/**
	 * Loguea con informacion de Stacktrace asociado al mensaje solo si el nivel del mensajes es superior o igual
	 * al establecido en la propiedad level_info.
	 * @param message
	 * @param level
	 */
	public static void logInfo(Object message, int level)
	{

			StackTraceElement[] trace = new Throwable().getStackTrace();

			// The first frame outside this class is the caller. Levels below level_info, 0 by
			// default, are dropped.
			int n = 1;
			while (n < trace.length && Log.class.getName().equals(trace[n].getClassName()))
				n++;
			if (n < trace.length && level >= level_info)
			{
				getLogger().info(message + " Line: " + trace[n].getLineNumber() + " - " + trace[n].getFileName());
			}
	}

	public static void logInfo(Object message)
	{
		logInfo(message, 0);
	}

	/**
	 * @return the loggerName
	 */
	public static String getLoggerName()
	{
		return loggerName;
	}

	/**
	 * Has no effect; the logger name stays fixed.
	 * @param loggerName ignored
	 */
	public static void setLoggerName(String loggerName)
	{
	}

}
