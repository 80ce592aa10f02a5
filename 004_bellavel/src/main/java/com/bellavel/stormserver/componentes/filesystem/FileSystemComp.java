/*
 * Finds a stored file on disk from database metadata, using a JDBC connection supplied by the
 * caller. getActiveFileSystem reads the root directory of the active file system.
 * getFileNameInFileSystem loads the file row for a sequence into a StrFile. getFileStream joins
 * the two into a date-based path and opens it. The two lookups must run before getFileStream, as
 * main shows.
 */
package com.bellavel.stormserver.componentes.filesystem;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FileSystemComp {

	/**
	 * Owned by the caller; no method here closes it.
	 */
	private Connection conn;
	
	public FileSystemComp(Connection conn) {
		this.conn = conn;
	}
	
	/** Literal SQL entre comillas simples, con las comillas internas duplicadas. */
	private static String sqlLiteral(String value) {
		// Null becomes the bare keyword NULL; otherwise O'Brien becomes 'O''Brien', keeping the
		// value inside one literal.
		if (value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Returns strdir of the first row with stractivo = 1, or null when none exists; with several
	 * active rows the database's row order decides.
	 */
	public String getActiveFileSystem() throws Exception {
		DBManager manager = new DBManager();
		manager.setConexion(conn);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT strdir FROM STR_GRL_FILESYSTEM where stractivo = 1");
		FreeResult res = manager.consultar(sql.toString());
		ArrayList<ArrayList<String>> rows = res.getDatosFila();
		String ret = null;
		for(ArrayList<String> row : rows) {
			ret = row.get(0);
			return ret;
		}
		return null;
	}
	
	/**
	 * Columns are read by position from SELECT *: 0 secuencia, 1 codFileSys, 2 nombre, 3 fecha.
	 * Only the first matching row is used, and null is returned when nothing matches.
	 */
	public StrFile getFileNameInFileSystem(String secuencia) throws Exception {
		DBManager manager = new DBManager();
		manager.setConexion(conn);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM STR_GRL_FILE WHERE STRSECUENCIA = ");
		sql.append(sqlLiteral(secuencia));
		FreeResult res = manager.consultar(sql.toString());
		ArrayList<ArrayList<String>> rows = res.getDatosFila();
		String ret = null;
		for(ArrayList<String> row : rows) {
			StrFile file = new StrFile();
			file.setSecuencia(row.get(0));
			file.setCodFileSys(row.get(1));
			file.setNombre(row.get(2));
			file.setFecha(row.get(3));
			return file;
		}
		return null;
	}
	
	public FileInputStream getFileStream(StrFile file, String fsPath) throws Exception {
		String backslash = "\\";
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(fsPath);
		// The pattern must match the stored fecha text or parse throws; hh is a 1–12 hour, but
		// only year, month and day are used below.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.setTime(fmt.parse(file.getFecha()));
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get 1–12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		fullPath.append(backslash);
		fullPath.append(year);
		fullPath.append(backslash);
		// Month and day are zero-padded to two digits. Root R, year Y, month 3, day 7 and
		// secuencia 119 give R\Y\03\07\119.str.
		if(month < 10) {
			fullPath.append("0" + month);
		}else {
			fullPath.append(month);
		}
		fullPath.append(backslash);
		if(day < 10) {
			fullPath.append("0" + day);
		}else {
			fullPath.append(day);
		}
		fullPath.append(backslash);
		fullPath.append(file.getSecuencia() + ".str");
		System.out.println("[PATH] " + fullPath.toString());
		// Throws FileNotFoundException if the path does not exist; the caller must close the
		// returned stream.
		FileInputStream fin = new FileInputStream(fullPath.toString());
		return fin;
	}
	
	/**
	 * Runs the lookups in the required order for sequence 119 over a SQL Server JDBC connection,
	 * then closes the stream and the connection.
	 */
	public static void main(String[] args)  throws Exception {
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        Connection conn = DriverManager.getConnection("jdbc:sqlserver://192.168.0.21:1433;databaseName=bstorm2", "<user>", "<password>");
        FileSystemComp fc = new FileSystemComp(conn);
        String path = fc.getActiveFileSystem();
        StrFile file = fc.getFileNameInFileSystem("119");
        FileInputStream fin = fc.getFileStream(file, path);
        fin.close();
        conn.close();
	}
}
