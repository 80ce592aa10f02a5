/*
 * Reads and updates the control rows of received transmissions in str_ctl_codigo_txs, plus the
 * alert log, the authorization table and the property table. Most methods take a fresh statement
 * from the Contexto's connection, bind the key fields of a CodigoTxsPK (nit, report type, cut-off
 * date, reception date) or a sequence number, and close the statement in finally. An SQLException
 * becomes a MidFacadeException with the driver message. Updates that must touch a row throw when
 * zero rows change. getDBPropertyValue uses the connection given to setConnection instead, and one
 * update uses whichever of the two is present.
 */
package com.bellavel.stormserver.componentes.midfacade;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.common.util.Log;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class MidFacadeComponente {
	/**
	 * Source of the connection for nearly every method; it is null when the no-argument
	 * constructor was used.
	 */
	private Contexto serverContext;
	/**
	 * Used only by getDBPropertyValue and as the fallback in
	 * actualizarCodigoRespuestaPorServidorSinProceso.
	 */
	private Connection connection;

	public MidFacadeComponente (Contexto contexto) {
		serverContext = contexto;
	}
	
	/**
	 * Leaves serverContext null, so only getDBPropertyValue and
	 * actualizarCodigoRespuestaPorServidorSinProceso work, and both need setConnection first.
	 */
	public MidFacadeComponente () {
		
	}
	
	public void setConnection (Connection connCustom) {
		connection = connCustom;
	}
	
	/**
	 * Inserts one alert-log row with the transmission key, the current processing hour and the
	 * data text stored as bytes in strarcres.
	 */
	public void insertarLogAlerta (CodigoTxsPK pkTxs, String data) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "INSERT INTO str_tra_log_alerta (strnitso,strcotiin,strfecbal,strfecrec,strhorrec,strhorprc,strarcres) " );
			sqlUpd.append( "VALUES (?,?,?,?,?,?,?)" );
			Calendar cal = Calendar.getInstance();
			// The parts are not zero-padded, so 09:05:03 is stored as 9:5:3.
			String horprc = cal.get( Calendar.HOUR_OF_DAY ) + ":" + cal.get( Calendar.MINUTE ) + ":" + cal.get( Calendar.SECOND );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setString( 1, pkTxs.getNit() );
			stmt.setString( 2, pkTxs.getTipoInforme() );
			stmt.setString( 3, pkTxs.getFechaCorte() );
			stmt.setString( 4, pkTxs.getFechaRecepcion() );
			stmt.setString( 5, pkTxs.getHoraRecepcion() );
			stmt.setString( 6, horprc );
			// String.getBytes() uses the platform default charset.
			stmt.setBytes( 7, data.getBytes() );
			stmt.execute();
			stmt.close();
		}
		catch (SQLException ex) {
			throw new MidFacadeException( "Hubo un error con la base de datos al insertar el log de alertas : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns strhorrec of a matching row in state 3 or 5, or null when there is none; if several
	 * rows match, only the first is read.
	 */
	public String getUltimaHoraRecepcionTxs (CodigoTxsPK pkTxs) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			String fc = pkTxs.getFechaCorte();
			// The cut-off date is cut to its first 10 characters, so a 19-character date-time
			// matches on its date part only. The update methods bind the date unchanged.
			if( fc.length() > 10 ) {
				fc = fc.substring( 0, 10 );
			}
			StringBuilder sqlUpd = new StringBuilder ();
			sqlUpd.append( "SELECT strhorrec FROM str_ctl_codigo_txs WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "strfecrec = ? AND " );
			sqlUpd.append( "( strcodres = 3 OR strcodres = 5 )" );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setString( 1, pkTxs.getNit() );
			stmt.setString( 2, pkTxs.getTipoInforme() );
			stmt.setString( 3, fc );
			stmt.setString( 4, pkTxs.getFechaRecepcion() );
			ResultSet rs = stmt.executeQuery();
			try {
				if( !rs.next() ) {
					return null;
				}
				// getObject is used, so the column's string form is returned whatever its SQL
				// type.
				return rs.getObject( 1 ).toString();
			}
			finally {
				rs.close();
			}
		}
		catch (SQLException ex) {
			throw new MidFacadeException( "Hubo un error con la base de datos al recuperar la hora de recepcion : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (SQLException ex) {
					ex.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * Reads the file line by line and rejoins the lines with \n, so CRLF endings become LF. The
	 * final trim removes leading and trailing blank space, including the last newline. FileReader
	 * decodes with the platform default charset.
	 */
	public static String extraerCadenaArchivo (File file) throws MidFacadeException {	
		FileReader fr = null;
		BufferedReader reader = null;
		
		StringBuffer strArchivo = new StringBuffer ();
		try {
			fr = new FileReader (file);
			reader = new BufferedReader (fr);
			
			String currentLine = null;
			while (( currentLine = reader.readLine())!= null ) {
				strArchivo.append( currentLine );
				strArchivo.append( "\n" );
			}
		}
		catch (Exception exc) {
			// Every failure, including a missing file, is wrapped with only its message.
			throw new MidFacadeException (exc.getMessage());
		}
		finally {
			if ( fr != null ) {
				try { fr.close(); }
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if( reader != null ) {
				try { reader.close(); }
				catch (IOException ex) {
					ex.printStackTrace();
				}				
			}
		}
		return strArchivo.toString().trim();
	}

	/**
	 * Stores the raw bytes of resFile as the response file of the row in state 3 or 5 for this
	 * key.
	 */
	public void actualizarArchivoRespuesta (CodigoTxsPK pkTxs, File resFile) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strarcres = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "strfecrec = ? AND " );
			sqlUpd.append( "( strcodres = 3 OR strcodres = 5 )" );
			// The whole file is read before the statement is prepared, so a missing or unreadable
			// file fails without touching the database.
			byte resBytes[] = FileUtils.readFileToByteArray( resFile );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setBytes( 1, resBytes );
			stmt.setString( 2, pkTxs.getNit() );
			stmt.setString( 3, pkTxs.getTipoInforme() );
			stmt.setString( 4, pkTxs.getFechaCorte() );
			stmt.setString( 5, pkTxs.getFechaRecepcion() );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el archivo de respuesta ningun registro con llave " + pkTxs );
			}
		} 
		catch (SQLException ex) {
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		catch (FileNotFoundException ex) {
			throw new MidFacadeException( "No se pudo cargar el archivo de respuesta : " + ex.getMessage() );
		}
		catch (IOException ex) {
			throw new MidFacadeException( "Error general de I/O : " + ex.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Same update as the File overload, but the bytes come from data in the platform default
	 * charset.
	 */
	public void actualizarArchivoRespuesta (CodigoTxsPK pkTxs, String data) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strarcres = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "strfecrec = ? AND " );
			sqlUpd.append( "( strcodres = 3 OR strcodres = 5 )" );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setBytes( 1, data.getBytes() );
			stmt.setString( 2, pkTxs.getNit() );
			stmt.setString( 3, pkTxs.getTipoInforme() );
			stmt.setString( 4, pkTxs.getFechaCorte() );
			stmt.setString( 5, pkTxs.getFechaRecepcion() );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el archivo de respuesta ningun registro con llave " + pkTxs );
			}
		} 
		catch (SQLException ex) {
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Keyed only by sequence, which is bound as a double, so no response-code state filter
	 * applies.
	 */
	public void actualizarArchivoRespuestaPorSecuencia (double secuencia, String data) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strarcres = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strsecuencia = ?" );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setBytes( 1, data.getBytes() );
			stmt.setDouble( 2, secuencia );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el archivo de respuesta ninguna secuencia " + secuencia );
			}
		} 
		catch (SQLException ex) {
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	/**
	 * Sets the response code for the key, accepting rows in state 3, 4 or 5. The response-file
	 * updates accept only 3 or 5, so a row in state 4 can change its code here but not its file.
	 */
	public void actualizarCodigoRespuesta (CodigoTxsPK pkTxs, int codRes) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strcodres = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "strfecrec = ? AND " );
			sqlUpd.append( "(strcodres = 3 OR strcodres = 4 OR strcodres = 5 )" );
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement( sqlUpd.toString() );
			stmt.setInt( 1, codRes );
			stmt.setString( 2, pkTxs.getNit() );
			stmt.setString( 3, pkTxs.getTipoInforme() );
			stmt.setString( 4, pkTxs.getFechaCorte() );
			stmt.setString( 5, pkTxs.getFechaRecepcion() );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs );
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * Sets the code by sequence alone, whatever the row's current state; throws if no row has that
	 * sequence.
	 */
	public void actualizarCodigoRespuestaPorSecuencia (int secuencia, int codRes) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strcodres = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strsecuencia = ?" );
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement( sqlUpd.toString() );
			stmt.setInt( 1, codRes );
			stmt.setInt( 2, secuencia );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el codigo de respuesta registro con secuencia " + secuencia );
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
		}
	}	
	
	/**
	 * Reads VALOR for NOMBRE = key through the field set by setConnection. A missing row or a null
	 * VALOR both yield defaultValue. SQLException propagates unwrapped.
	 */
	public String getDBPropertyValue (String key, String defaultValue) throws SQLException {
	    String value = null;
	    try (PreparedStatement stmt = connection.prepareStatement("SELECT VALOR FROM STR_GRL_PROPERTIES WHERE NOMBRE=?")) {
	        stmt.setString(1, key);
	        ResultSet rs = stmt.executeQuery();
	        if (rs.next()) value = rs.getString("VALOR");
	        rs.close();
	    }
	    return value==null ? defaultValue : value;
	}
	/**
	 * Returns null when the property is absent.
	 */
	public String getDBPropertyValue (String key) throws SQLException {
		return getDBPropertyValue( key, null );
	}

	/**
	 * Sets codRes on every row in state 3 or 4 whose queue (STRNUCOLA) belongs to the given
	 * server, found through STR_TRA_COLAS. Zero matches are only logged, not an error.
	 */
	public void actualizarCodigoRespuestaPorServidorSinProceso (int servidor, int codRes) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			// codRes is an int, so it is concatenated into the SQL; only the server id is a bind
			// parameter.
			sqlUpd.append( "strcodres = " + codRes + " " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strsecuencia in (select strsecuencia from str_ctl_codigo_txs where STRNUCOLA in (select ID_COLA from STR_TRA_COLAS where ID_SERVIDOR = ?) and strcodres in (3,4))" );
				
			Connection conn = null;	
			// Prefers the Contexto connection and falls back to the one from setConnection, so
			// this works with either constructor.
			if(serverContext != null){
				conn = serverContext.getConnection();
			}else{
				conn = connection;
			}		
			
			stmt = conn.prepareStatement( sqlUpd.toString() );
			stmt.setInt( 1, servidor );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				Log.getLogger().info( "No hay archivos inconsistentes para este servidor (Codigo: "+servidor+")" );
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
		}
	}	
	
	/**
	 * Stores the filing number and the current time as strfecrad. The match also requires the
	 * key's sequence, so the other key fields alone do not select rows.
	 */
	public void actualizarNumeroRadicacion (CodigoTxsPK pkTxs, String numRad) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strnumrad = ?, strfecrad = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "strfecrec = ? AND " );
			sqlUpd.append( "strsecuencia = ?" );
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement( sqlUpd.toString() );
			// The timestamp is taken from the application clock, not the database's.
			long millis = System.currentTimeMillis();
			stmt.setString( 1, numRad );
			stmt.setTimestamp( 2, new Timestamp (millis) );
			stmt.setString( 3, pkTxs.getNit() );
			stmt.setString( 4, pkTxs.getTipoInforme() );
			stmt.setString( 5, pkTxs.getFechaCorte() );
			stmt.setString( 6, pkTxs.getFechaRecepcion() );
			stmt.setString( 7, pkTxs.getSecuencia() );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs );
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * Same update keyed by sequence alone; the int is bound as a string.
	 */
	public void actualizarNumeroRadicacionPorSecuencia (int secuencia, String numRad) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_codigo_txs SET " );
			sqlUpd.append( "strnumrad = ?, strfecrad = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strsecuencia = ?" );
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement( sqlUpd.toString() );
			long millis = System.currentTimeMillis();
			stmt.setString( 1, numRad );
			stmt.setTimestamp( 2, new Timestamp (millis) );
			stmt.setString( 3, Integer.toString( secuencia ) );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el codigo de respuesta registro con secuencia " + secuencia );
			}
		}
		catch (SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} 
		}
	}	
	
	/**
	 * Sets STRPROCSER to recIndex on the authorization row for nit, report type and cut-off date,
	 * only while STRPROCSER and strindrec are both 0. After a call with a nonzero recIndex
	 * succeeds, a repeat call matches no row and throws. A call with 0 leaves the row matchable.
	 */
	public void actualizarIndiceRecepcion (CodigoTxsPK pkTxs, int recIndex) throws MidFacadeException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sqlUpd = new StringBuffer ();
			sqlUpd.append( "UPDATE str_ctl_autoriza SET " );
			sqlUpd.append( "STRPROCSER = ? " );
			sqlUpd.append( "WHERE " );
			sqlUpd.append( "strnitso = ? AND " );
			sqlUpd.append( "strcotiin = ? AND " );
			sqlUpd.append( "strfecbal = ? AND " );
			sqlUpd.append( "STRPROCSER = 0 AND " );
			sqlUpd.append( "strindrec = 0" );
			stmt = serverContext.getConnection().prepareStatement( sqlUpd.toString() );
			stmt.setInt( 1, recIndex );
			stmt.setString( 2, pkTxs.getNit() );
			stmt.setString( 3, pkTxs.getTipoInforme() );
			stmt.setString( 4, pkTxs.getFechaCorte() );
			int modifiedRows = stmt.executeUpdate();
			if( modifiedRows == 0 ) {
				throw new MidFacadeException( "No se pudo actualizar el indice de respuesta registro con llave " + pkTxs );
			}
		} 
		catch (SQLException ex) {
			throw new MidFacadeException( "Error en Base de Datos : " + ex.getMessage() );
		}
		finally {
			if( stmt != null ) {
				try { stmt.close(); }
				catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}		
	}
}
