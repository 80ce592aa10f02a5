/*
 * Sends each log message to a file named by a key at its start: append cuts the key off, points
 * the appender at prefix/prename+key.log, reopens that file and writes only the rest.
 * setFile(String) builds the directory prefix once from the configured pattern, and the
 * four-argument setFile screens names as files open.
 */
package com.bellavel.validacion.util;

import com.bellavel.stormserver.component.base.Contexto;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class ContextFileAppender extends FileAppender
{

	/** Rename each new log file per this Prename */
	private String prename = "";
	private String m_prefix = "";
	private String m_suffix = ".log";
	private File m_path = null; 

	public ContextFileAppender()
	{
		System.out.println("Se creo ContextFileAppender de STORMSERVER para archivos de respuesta");
	}

	@Override
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		String fileName2 = FilenameUtils.getName(fileName);
		if (fileName2.length() > 20 && !fileName2.endsWith("log"))
		{
			System.out.println(this.getClass().getName() + ": Ignorando asignacion : " + fileName);
			return;
		}
		super.setFile(fileName, append, bufferedIO, bufferSize);
	}

	public void setFile(String filePattern) {
		// The first call turns a pattern "a.b" into the prefix "a/b" and opens "a/b/empty.log";
		// later calls, including those from append, set the file directly.
		if (m_prefix == null || m_prefix.length() == 0)
		{
			m_prefix = filePattern.replaceAll("\\.", "/");
			super.setFile(m_prefix + "/" + "empty.log");
			return;
		}
		super.setFile(filePattern);
	}

	public void append(LoggingEvent event) {
		
		if (event.getLoggerName().contains("kafka"))
		{
			System.out.println("Kafka no se usa en este appender");
			return;
		}
		
		String ln = null;
		String mensaje = event.getRenderedMessage();
		
		if(mensaje == null) { 
			
			return;

		} 

		// With a key size of 5, "AB_12rest" gives the key "AB_12" for the file name and the logged
		// text "rest"; a key without '_' drops the event.
		int keyLastIndex = Contexto.calcularTamanioLlave(mensaje) - 1;
		
		if (mensaje.length() > keyLastIndex - 1)
		{
			if (mensaje.length() > keyLastIndex - 1)
			{
				if (keyLastIndex >= mensaje.length()) return;
				ln = mensaje.substring(0, keyLastIndex + 1);
				
				if (ln.indexOf('_') >= 0)
				{
					try
					{
					Category category = Category.getInstance(event.getLoggerName());
					
					LoggingEvent  event2 = new LoggingEvent(category.getName(), category, new Date().getTime(), 
							event.getLevel(), mensaje.substring(keyLastIndex + 1), null);
					
					event = event2;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
					return;
			}
			else
				return;
		}
		else
			return;
		
		if(layout == null) {
			errorHandler.error("No layout set for the appender named [" + name+ "].");
			return;
		}
		
		if (ln == null || ln.equals(""))
		{
			System.out.println("Tipo System ...");
			ln = "System";
		}
		File newFile = new File(m_path, m_prefix + "/" + prename + ln + m_suffix);
		setFile(newFile.getAbsolutePath());
		// The file is reopened for every event, because activateOptions opens the name just set.
		super.activateOptions();
		
		if(qw == null) {
			errorHandler.error("No output stream or file set for the appender named [" + name + "].");
			return;
		}
		
		// Keys starting with "00" still select and open a file but write nothing to it.
		if (!ln.startsWith("00"))
			subAppend(event);

	}

	public String getPrename() {
		return prename;
	}

	public void setPrename(String prename) {
		this.prename = prename;
	}

}
