/*
 * Routes each log4j message to a file named after the message's leading key, placing the files
 * under the application base directory in "StormUser/". The key length comes from
 * Contexto.calcularTamanioLlave, and the logged text keeps only what follows the key.
 * Configuration only fixes the directory and normalizes nulls. Each append reopens FileAppender on
 * the file computed for that message and writes with subAppend. Messages with nothing after the
 * key, keys without an underscore and keys starting with "00" are not written.
 */
package com.bellavel.validacion.util;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.util.VariablesAplicacion;

import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class UserContextFileAppender extends FileAppender {

	private String prename;
	private String m_prefix = "info";

	private String m_suffix = ".log";

	private File m_path = null;

	
	/**
	 * Establecer la url del archivo
	 */
	public void setFile(String filePattern) {
		String ruta = "";
		try{
			// If the base directory cannot be read, any Throwable is swallowed and ruta stays ""
			// or "<base>/", so the directory is resolved relative to that.
			ruta = VariablesAplicacion.getBase() + "/";
			ruta = ruta + "StormUser/";
		}catch(Throwable t){

		}
		// Dots become path separators, so "logs.user" under base B becomes
		// "B/StormUser/logs/user".
		setFilePattern(ruta + filePattern.replaceAll("\\.", "/"));
	}

	/**
	 * Establecer el patron para la url; lo crea si no existe
	 * @param filePattern
	 */
	public void setFilePattern(String filePattern) {
		File f = new File(filePattern);
		if (!f.exists()) {
			f.mkdirs();
		}
		m_prefix = filePattern;
	}

	/**
	 * Does not call super, so no file is opened until an event arrives and fixes the file name.
	 */
	@Override
	public void activateOptions() {
		if (m_prefix == null)
			m_prefix = "";

		if (m_suffix == null)
			m_suffix = "";

		if (prename == null) {
			prename = "";
		}
	}

	public void append(LoggingEvent event) {
		String mensaje = event.getRenderedMessage();
		if (mensaje == null)
			return;

		// For a key size of 5, "AB_CDhello" gives key "AB_CD" and text "hello".
		int keyLastIndex = Contexto.calcularTamanioLlave(mensaje) - 1;
		if (mensaje.length() <= keyLastIndex)
			return;        

		String ln = mensaje.substring(0, keyLastIndex + 1);

		if (ln.indexOf('_') < 0)
			return;

	
		try{	 
			Category category=Category.getInstance(event.getLoggerName());
			// Rebuilds the event without the key but keeps the timestamp, level and throwable; on
			// failure, the original event with the key is written.
			LoggingEvent event2=new LoggingEvent(category.getName(),category,event.timeStamp,event.getLevel(),mensaje.substring(keyLastIndex+1),
					event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable());
			event=event2;
		}catch(Exception e){
			e.printStackTrace();
		}
		if (this.layout == null) {

			errorHandler.error("No layout set for the appender named ["
					+ this.name + "].");
			return;
		}
		if (ln == null || ln.equals(""))
			ln = "System";

		// Gives the file m_prefix/prename+key+m_suffix, for example
		// ".../StormUser/logs/user/AB_CD.log".
		File newFile = new File(m_path, m_prefix + "/" + prename + ln + m_suffix);
		fileName = newFile.getAbsolutePath();

		// Reopens the writer on every event, so successive messages can go to different files.
		super.activateOptions();
		if (this.qw == null) {

			errorHandler.error("No output stream or file set for the appender named ["
					+ this.name + "].");
			return;
		}

		// Keys starting with "00" have their file opened above but receive no output.
		if (ln.startsWith("00"))
			return;
		subAppend(event);
	}

	public String getPrename() {
		return prename;
	}

	public void setPrename(String prename) {
		this.prename = prename;
	}

}
