/*
 * Hands out one shared log4j Logger, configured once from /log4j.properties on the classpath when
 * that resource exists. logInfo writes info messages tagged with the line and file of the code
 * that called it. The no-argument getLogger passes the static loggerName to the named variant,
 * which creates and caches the logger on its first call.
 */
package com.bellavel.gdoc.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Logueador de la aplicación
 */
public class Log {
		
		public static Logger getLogger(){
			return getLogger ( loggerName );
		}

		public static Logger getLogger(String loggerName){
						
			// Once a logger is cached, later calls return it whatever name they pass, so the first
			// name used wins.
			if(logger== null ){
				
				logger=Logger. getLogger ( loggerName );
				Properties prop = null;
			
				prop =  new Properties ();
								
				try {
					InputStream s=Log.class.getResourceAsStream("/log4j.properties");
					if(s!=null){
						prop.load(s );
						PropertyConfigurator. configure ( prop ) ;  
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			return logger;
		}

		/**
		 *  Log de Informción
		 * 
		 * @param i
		 *            Mensaje
		 * @param level
		 *            Nivel de log
		 */
		public static void logInfo ( Object i,int level) {    
		        // The first frame outside this class is the caller.
		        StackTraceElement tmp[] = ((  new Throwable())). getStackTrace ();
		        // Frame 0 is this method. For example, logInfo(Object) calling logInfo(Object,int)
		        // leaves Log frames at indices 0 and 1, so n stops at 2, the outside caller.
		        int n = 1;
		        while(n < tmp.length && Log.class.getName().equals(tmp[n].getClassName()))
		            n++;
		        // When every frame belongs to Log, nothing is logged. Otherwise the message is
		        // logged only when level is at least level_info. The default level_info is 0, so
		        // logInfo(i), which passes level 0, always logs.
		        if(n >= tmp.length)
		            return;
		        else if(level>=level_info)getLogger().info(i + " Line: " +tmp[n].getLineNumber()+" - "+tmp[n].getFileName() );
		}
		
		
		public static void logInfo(Object i){
			logInfo(i,0);
		}

		public static int getLevel_info() {
			return level_info;
		}

		public static void setLevel_info(int level_info) {
		}

		public static String getLoggerName() {
			return loggerName;
		}

		public static void setLoggerName(String loggerName) {
		}
		
		/**
		 * This is the threshold compared against each logInfo level.
		 */
		private static int level_info=0;
		
		private static Logger logger;
		
		private static String loggerName="DefaultLogger" ;

}
