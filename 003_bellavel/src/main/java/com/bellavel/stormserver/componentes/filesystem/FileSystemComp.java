/*
 * Finds stored .str files on disk using database control tables, over the connection given at
 * construction. getActiveFileSystem supplies the base directory and getFileNameInFileSystem turns
 * a sequence into a StrFile record. getFileStream or getFileStr then joins the two into
 * base/year/month/day/sequence.str from the record's date. Each query builds a new DBManager on
 * the shared connection and reads only the first row, and empty results come back as null.
 */
package com.bellavel.stormserver.componentes.filesystem;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FileSystemComp {
	private Connection conn;
	
	public FileSystemComp(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Returns strdir of the first active row, or null when none is active. The query has no ORDER
	 * BY, so when several rows are active the database decides which one comes first.
	 */
	public String getActiveFileSystem() throws Exception {
		DBManager manager = new DBManager();
		manager.setConexion(conn);		
		StringBuffer sql = new StringBuffer();
        sql.append("SELECT strdir FROM STR_GRL_FILESYSTEM where stractivo = 1");        
        FreeResult res = manager.consultar(sql.toString());
        ArrayList<ArrayList<String>> rows = (ArrayList<ArrayList<String>>) res.getDatosFila();
        ArrayList<String> row = null;
        String ret = null;
        for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			row = (ArrayList<String>) iterator.next();
			ret = row.get(0);
			return ret;
		}        
        return null;
	}
	
	public StrFile getFileNameInFileSystem(String secuencia) throws Exception{
		// The sequence is concatenated into the SQL, so only numeric values are accepted
		if (secuencia == null || !secuencia.trim().matches("-?\\d+")) {
			return null;
		}
		DBManager manager = new DBManager();
		manager.setConexion(conn);		
		StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM STR_GRL_FILE WHERE STRSECUENCIA = ");
        sql.append(secuencia);
       
        FreeResult res = manager.consultar(sql.toString());
        ArrayList<ArrayList<String>> rows = (ArrayList<ArrayList<String>>) res.getDatosFila();
        ArrayList<String> row = null;
        String ret = null;
        for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			row = (ArrayList<String>) iterator.next();

			StrFile file = new StrFile();
			// Columns are read by position from SELECT *, so this mapping depends on sequence,
			// file system code, name and date being the table's first four columns.
			file.setSecuencia(row.get(0));
			file.setCodFileSys(row.get(1));
			file.setNombre(row.get(2));
			file.setFecha(row.get(3));

			return file;
		}        
		return null;
	}

	public FileInputStream getFileStream(StrFile file, String fsPath) throws Exception{
		
		if(file == null){
			throw new STORMAdminException("No se pudo ubicar la secuencia en la tabla de control");
		}
		String backslash = "\\";
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(fsPath);
		
		// Only the year, month and day of the parsed value are used; text that does not fit this
		// pattern makes parse throw ParseException.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		//yyyy/mm/dd
		Calendar cal = Calendar.getInstance();
		cal.setTime(fmt.parse(file.getFecha()));
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March reads 2 and becomes 3; the branches below pad
		// it to "03", and a day of 5 to "05".
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		fullPath.append(backslash);		
		fullPath.append(year);		
		fullPath.append(backslash);	
		if(month < 10)
			fullPath.append("0"+month);
		else
			fullPath.append(month);
		fullPath.append(backslash);
		if(day <10)
			fullPath.append("0"+day);
		else
			fullPath.append(day);
		fullPath.append(backslash);
		fullPath.append(file.getSecuencia()+".str");
		
		System.out.println("[PATH] "+fullPath.toString());
		// The path is built with backslashes, then every backslash, including any inside fsPath,
		// becomes a forward slash: fsPath\year\03\05\42.str opens as fsPath/year/03/05/42.str.
		File fileo = new File(fullPath.toString().replaceAll("\\\\", "/"));
		if(!fileo.exists())
			throw new java.io.FileNotFoundException(fileo.getAbsolutePath().replaceAll("\\\\", "/"));
		// The caller owns the returned stream and must close it.
		FileInputStream fin = new FileInputStream(fileo);
		return fin;
	}
	
	public File getFileStr(StrFile file, String fsPath) throws Exception{
		
		if(file == null){
			throw new STORMAdminException("No se pudo ubicar la secuencia en la tabla de control");
		}
		
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(fsPath);
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		//yyyy/mm/dd
		SimpleDateFormat fmtDest = new SimpleDateFormat("yyyy"+File.separatorChar+"MM"+File.separatorChar+"dd");

		fullPath.append(File.separatorChar);
		fullPath.append(fmtDest.format(fmt.parse(file.getFecha())));
		fullPath.append(File.separatorChar);
		fullPath.append(file.getSecuencia()+".str");
		
		System.out.println("[PATH] "+fullPath.toString());
		File fileo = new File(fullPath.toString());
		if(!fileo.exists())
			throw new java.io.FileNotFoundException(fileo.getAbsolutePath().replaceAll("\\\\", "/"));

		return fileo;
	}

}
