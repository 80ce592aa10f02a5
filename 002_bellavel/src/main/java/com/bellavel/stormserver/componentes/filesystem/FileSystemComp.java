/*
 * Finds where a stored file lives on disk and opens it for reading. getActiveFileSystem reads the
 * root directory of the active file system, and getFileNameInFileSystem loads a file's control row
 * by its sequence. getFileStream combines the two, building root\year\month\day\sequence.str from
 * the row's date, so a caller queries first and then opens the stream. All queries run on the
 * Connection passed to the constructor.
 */
package com.bellavel.stormserver.componentes.filesystem;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class FileSystemComp {
	private Connection conn;
	
	public FileSystemComp (Connection conn) {
		this.conn = conn;
	}
	
	/**
	 * Returns the first column of the first row with stractivo = 1, or null when no file system is
	 * active; if several rows match, any beyond the first are ignored.
	 */
	public String getActiveFileSystem() throws Exception {
		DBManager manager = new DBManager ();
		manager.setConexion( conn );
		StringBuffer sql = new StringBuffer ();
		sql.append( "SELECT strdir FROM STR_GRL_FILESYSTEM where stractivo = 1" );
		FreeResult res = manager.consultar( sql.toString() );
		ArrayList datos = res.getDatosFila();
		String ret = null;
		for( Iterator iterator = datos.iterator(); iterator.hasNext();) {
			ArrayList actual = (ArrayList)iterator.next();
			ret = (String)actual.get( 0 );
			break;
		}
		return ret;
	}

	/**
	 * Columns are read by position (1 to 4) from SELECT *, so the table's column order must stay
	 * sequence, file-system code, name, date. Returns null when the sequence has no row.
	 */
	public StrFile getFileNameInFileSystem (String secuencia) throws Exception {
		StringBuffer sql = new StringBuffer ();
		sql.append( "SELECT * FROM STR_GRL_FILE WHERE STRSECUENCIA = ?" );
		try (PreparedStatement stmt = conn.prepareStatement( sql.toString() )) {
			stmt.setString( 1, secuencia );
			try (ResultSet rs = stmt.executeQuery()) {
				if( rs.next() ) {
					StrFile file = new StrFile ();
					file.setSecuencia( rs.getString( 1 ) );
					file.setCodFileSys( rs.getString( 2 ) );
					file.setNombre( rs.getString( 3 ) );
					file.setFecha( rs.getString( 4 ) );
					return file;
				}
			}
		}
		return null;
	}
	
	/**
	 * A null file, such as a failed lookup, is turned into an admin exception before any path work
	 * is done.
	 */
	public FileInputStream getFileStream (StrFile file,String fsPath) throws Exception {
		if( file == null ) {
			throw new STORMAdminException( "No se pudo ubicar la secuencia en la tabla de control" );
		}
		String backslash = "\\";
		StringBuffer fullPath = new StringBuffer ();
		fullPath.append( fsPath );
		SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss" );
		Calendar cal = Calendar.getInstance();
		// The stored date must match this pattern or parse throws; only the date part is used to
		// build the path.
		cal.setTime( fmt.parse( file.getFecha() ) );
		int year = cal.get( Calendar.YEAR );
		// Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here.
		int month = cal.get( Calendar.MONTH ) + 1;
		int day = cal.get( Calendar.DAY_OF_MONTH );
		fullPath.append( backslash );
		fullPath.append( year );
		fullPath.append( backslash );
		// Month and day are padded to two digits, so month 3 and day 7 give
		// ...\<year>\03\07\<sequence>.str.
		if( month < 10 ) {
			fullPath.append( "0" + month );
		}
		else {
			fullPath.append( month );	
		}
		fullPath.append( backslash );		
		if( day < 10 ) {
			fullPath.append( "0" + day );
		}
		else {
			fullPath.append( day );
		}
		fullPath.append( backslash );
		fullPath.append( file.getSecuencia() + ".str" );
		System.out.println( "[PATH] " + fullPath.toString() );
		// The path is built with backslashes and then every backslash becomes a forward slash, so
		// the file is looked up with forward separators.
		File fileo = new File (fullPath.toString().replaceAll( "\\\\", "/" ) );
		// A missing file fails with its absolute path as the message rather than an open error.
		if( !fileo.exists() ) {
			throw new FileNotFoundException( fileo.getAbsolutePath().replaceAll( "\\\\", "/" ) );
		}
		FileInputStream fin = new FileInputStream (fileo);
		return fin;
	}	

	public static void main (String args[]) throws Exception {
		
	}
}
