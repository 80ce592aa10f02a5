/*
 * Reads and updates transaction control rows through the connection that the Contexto supplies on
 * each call. Several statements key rows by the CodigoTxsPK fields nit, tipoInforme, fechaCorte
 * and fechaRecepcion, matched against strnitso, strcotiin, strfecbal and strfecrec, and accept
 * only rows whose strcodres is 3 or 5. The PorSecuencia variants key on strsecuencia alone. SQL
 * and encoding failures become MidFacadeException carrying the cause's message, and every update
 * that changes no row throws one too. Prepared statements are closed in finally blocks, and close
 * errors are printed rather than thrown.
 */
package com.bellavel.stormserver.componentes.midfacade;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class MidFacadeComponente 
{
	/**
	 * Every method asks this context for its connection at call time instead of keeping one of its
	 * own.
	 */
	private Contexto serverContext;
	
	public MidFacadeComponente(Contexto contexto) 
	{
		this.serverContext = contexto;
	}
	
	/** Literal SQL entre comillas simples, con las comillas internas duplicadas. */
	private static String sqlLiteral(String value)
	{
		// Used only by getUltimaHoraRecepcionTxs, which builds its SELECT as text. A value such as
		// O'Brien becomes 'O''Brien', so the quote stays inside the literal.
		if (value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Appends one alert log row holding the key fields, the processing time and data stored as
	 * UTF-8 bytes. horaRecepcion is taken from the key, but secuencia is not used.
	 */
	public void insertarLogAlerta(CodigoTxsPK pkTxs, String data) throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("INSERT INTO str_tra_log_alerta (strnitso,strcotiin,strfecbal,strfecrec,strhorrec,strhorprc,strarcres) ");
			sqlUpd.append("VALUES (?,?,?,?,?,?,?)");
			Calendar cal = Calendar.getInstance();
			// Fields are joined without padding, so 09:05:07 becomes 9:5:7; HOUR_OF_DAY gives a
			// 0–23 hour.
			String horprc = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setString(1, pkTxs.getNit());
			stmt.setString(2, pkTxs.getTipoInforme());
			stmt.setString(3, pkTxs.getFechaCorte());
			stmt.setString(4, pkTxs.getFechaRecepcion());
			stmt.setString(5, pkTxs.getHoraRecepcion());
			stmt.setString(6, horprc);
			// The charset-name overload of getBytes declares UnsupportedEncodingException, which
			// is why that catch exists.
			stmt.setBytes(7, data.getBytes("UTF-8"));
			stmt.execute();
			stmt.close();
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new MidFacadeException("No soporta esta codificacion : " + ex.getMessage());
		}
		catch(SQLException ex)
		{
			throw new MidFacadeException("Hubo un error con la base de datos al insertar el log de alertas : " + ex.getMessage());
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			}catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
		
	
	/**
	 * Returns strhorrec of the first row in state 3 or 5 for the key, or null when none matches.
	 * The key's horaRecepcion and secuencia play no part.
	 */
	public String getUltimaHoraRecepcionTxs(CodigoTxsPK pkTxs)
		throws MidFacadeException
	{
		DBManager manager = null;
		try 
		{
			manager = new DBManager();
			manager.setConexion(serverContext.getConnection());
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("SELECT strhorrec FROM str_ctl_codigo_txs WHERE ");
			// Every value passes through sqlLiteral because this query is concatenated text, not a
			// prepared statement.
			sqlUpd.append("strnitso = " + sqlLiteral(pkTxs.getNit()) + " AND ");
			sqlUpd.append("strcotiin = " + sqlLiteral(pkTxs.getTipoInforme()) + " AND ");
			sqlUpd.append("strfecbal = " + sqlLiteral(pkTxs.getFechaCorte()) + " AND ");
			sqlUpd.append("strfecrec = " + sqlLiteral(pkTxs.getFechaRecepcion()) + " AND ");
			sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");
			FreeResult result = manager.consultar(sqlUpd.toString());
			ArrayList rows = result.getDatosFila();
			if(rows.size() == 0) {
				return null;
			}
			ArrayList row = (ArrayList)rows.get(0);
			// Only the first row is read; if several rows match, the database's order decides
			// which hour comes back.
			return row.get(0).toString();
		}
		catch(SQLException ex) {
			throw new MidFacadeException("Hubo un error con la base de datos al recuperar la hora de recepcion : " + ex.getMessage());
		}
		finally
		{
			if(manager != null) {
				try {
					manager.getComandos().close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the file with FileReader, which uses the platform default charset, and ends every line
	 * with \n. Then it trims the whole text, so "a\r\nb\r\n" yields "a\nb". Any failure, including
	 * a missing file, becomes a MidFacadeException with only the original message.
	 */
	public static String extraerCadenaArchivo(File inFile) throws MidFacadeException {
		BufferedReader reader = null;
		StringBuffer strArchivo = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(inFile));
			String currentLine = null;
			while( (currentLine = reader.readLine()) != null) {
				strArchivo.append(currentLine);
				strArchivo.append("\n");
			}
		}catch(Exception exc) {
			throw new MidFacadeException(exc.getMessage());
		}finally {
			if(reader != null) {
				try {
					reader.close();
				}catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return strArchivo.toString().trim();
	}
	
	/**
	 * Stores the raw bytes of resFile in strarcres of the row in state 3 or 5 for the key.
	 */
	public void actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile)
		throws MidFacadeException
	{
		FileInputStream resInput = null;
		PreparedStatement stmt = null;
		try
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strarcres = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strfecrec = ? AND ");
			sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");
			resInput = new FileInputStream(resFile);
			// The buffer is sized from the file length; the int cast wraps for files of
			// Integer.MAX_VALUE bytes or more.
			int resSize = (int)resInput.getChannel().size();
			byte[] resBytes = new byte[ resSize ];
			resInput.read(resBytes);
			resInput.close();
			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setBytes(1, resBytes);
			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());
			int modifiedRows = stmt.executeUpdate();
			// MidFacadeException is neither SQLException nor IOException, so this throw passes
			// through the catches below unchanged.
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ningun registro con llave " + pkTxs);
		}
		catch(SQLException ex) {
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		catch(FileNotFoundException ex) {
			throw new MidFacadeException("No se pudo cargar el archivo de respuesta : " + ex.getMessage());
		}
		catch(IOException ex) {
			throw new MidFacadeException("Error general de I/O : " + ex.getMessage());
		}
		finally {
			try {
				if(resInput != null) {
					resInput.close();
				}
				if(stmt != null) {
					stmt.close();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Same row selection as the File overload, but the stored bytes are the UTF-8 encoding of
	 * data.
	 */
	public void actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data)
	throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strarcres = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strfecrec = ? AND ");
			sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");
			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setBytes(1, data.getBytes("UTF-8"));
			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ningun registro con llave " + pkTxs);
		}
		catch(SQLException ex) {
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		catch(IOException ex) {
			throw new MidFacadeException("Error general de I/O : " + ex.getMessage());
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Matches strsecuencia bound as a double and ignores strcodres, so a row in any state can
	 * receive the response.
	 */
	public void actualizarArchivoRespuestaPorSecuencia(double secuencia, String data)
	throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strarcres = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strsecuencia = ?");
			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setBytes(1, data.getBytes("UTF-8"));
			stmt.setDouble(2, secuencia);
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ninguna secuencia " + secuencia);
		}
		catch(SQLException ex) {
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		catch(IOException ex) {
			throw new MidFacadeException("Error general de I/O : " + ex.getMessage());
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Moving a row to a code other than 3 or 5 takes it out of reach of this method and the other
	 * state-filtered ones. After that, getUltimaHoraRecepcionTxs returns null for the key and the
	 * keyed actualizarArchivoRespuesta overloads throw.
	 */
	public void actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes)
		throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try 
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strcodres = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strfecrec = ? AND ");
			sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement(sqlUpd.toString());
			stmt.setInt(1, codRes);
			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs);
		}
		catch(SQLException ex) {
			// The stack trace is printed here before the cause is reduced to its message in the
			// new exception.
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		finally {
			try {
				stmt.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Selects by integer strsecuencia with no state filter, so the code can be set whatever the
	 * row's current state.
	 */
	public void actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes)
	throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try 
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strcodres = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strsecuencia = ?");
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement(sqlUpd.toString());
			stmt.setInt(1, codRes);
			stmt.setInt(2, secuencia);
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el codigo de respuesta registro con secuencia " + secuencia);
		}
		catch(SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		finally {
			try {
				stmt.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the filing number and filing time on the row matching the four key fields plus
	 * secuencia, bound as a string. No state filter applies.
	 */
	public void actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad)
	throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try 
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
			sqlUpd.append("strnumrad = ?, strfecrad = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strfecrec = ? AND ");
			sqlUpd.append("strsecuencia = ?");
			Connection conn = serverContext.getConnection();
			stmt = conn.prepareStatement(sqlUpd.toString());
			// The filing time comes from the JVM clock, not the database clock.
			long millis = System.currentTimeMillis();
			stmt.setString(1, numRad);
			stmt.setTimestamp(2,new Timestamp(millis) );
			stmt.setString(3, pkTxs.getNit());
			stmt.setString(4, pkTxs.getTipoInforme());
			stmt.setString(5, pkTxs.getFechaCorte());
			stmt.setString(6, pkTxs.getFechaRecepcion());
			stmt.setString(7, pkTxs.getSecuencia());
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs);
		}
		catch(SQLException ex) {
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		finally {
			try {
				stmt.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Only rows whose strindrec is still 0 match, so the index is set once; a second call for the
	 * same key finds no row and throws. fechaRecepcion is not part of this key.
	 */
	public void actualizarIndiceRecepcion(CodigoTxsPK pkTxs, int recIndex)
	throws MidFacadeException
	{
		PreparedStatement stmt = null;
		try
		{
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_autoriza SET ");
			sqlUpd.append("strindrec = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strindrec = 0");
			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setInt(1, recIndex);
			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			int modifiedRows = stmt.executeUpdate();
			if(modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el indice de respuesta registro con llave " + pkTxs);
		}
		catch(SQLException ex) {
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			}catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
