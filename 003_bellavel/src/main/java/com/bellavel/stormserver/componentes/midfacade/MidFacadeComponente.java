package com.bellavel.stormserver.componentes.midfacade;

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
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Runs the SQL for str_ctl_codigo_txs and the related tables. A method gets its connection in one
 * of two ways. Most methods use serverContext. getDBPropertyValue and the two single-row readers
 * use the field set by setConnection. actualizarCodigoRespuestaPorServidorSinProceso accepts
 * either.
 */
public class MidFacadeComponente {

	private Contexto serverContext;
	private final static Logger LOGGER = Logger.getLogger(MidFacadeComponente.class.getName());
	private Connection connection;

	public MidFacadeComponente(Contexto contexto) {
		this.serverContext = contexto;
	}
	
	/**
	 * Leaves serverContext null. After this constructor, only the methods that use the connection
	 * from setConnection can run, and setConnection must be called first.
	 */
	public MidFacadeComponente() {

	}
	
	public void setConnection(Connection connCustom) {
		this.connection = connCustom;
	}


	/**
	 * Inserta una fila en la tabla STR_TRA_LOG_ALERTA, esta utiliza la hora del
	 * sistema como hora de procesamiento
	 * 
	 * @param data
	 *            String que contiene el log completo
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos
	 */
	public void insertarLogAlerta(CodigoTxsPK pkTxs, String data) throws MidFacadeException {
		// Never commits. The inserted row becomes permanent only through auto-commit or through a
		// later commit on the same connection, for example one made by an actualizar method.
		PreparedStatement stmt = null;

		try {
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("INSERT INTO str_tra_log_alerta (strnitso,strcotiin,");
			sqlUpd.append("strfecbal,strfecrec,strhorrec,strhorprc,");
			sqlUpd.append("strarcres) ");
			sqlUpd.append("VALUES (?,?,?,?,?,?,?)");

			Calendar cal = Calendar.getInstance();

			// The fields are not zero-padded, so 09:05:07 is stored as "9:5:7". The time comes
			// from the JVM clock in its default time zone, not from the database.
			String horprc = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":"
					+ cal.get(Calendar.SECOND);

			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());

			// strnitso,strcotiin
			stmt.setString(1, pkTxs.getNit());
			stmt.setString(2, pkTxs.getTipoInforme());

			// strfecbal,strfecrec,strhorrec,strhorprc,strarcres
			stmt.setString(3, pkTxs.getFechaCorte());
			stmt.setString(4, pkTxs.getFechaRecepcion());
			stmt.setString(5, pkTxs.getHoraRecepcion());
			stmt.setString(6, horprc);
			// getBytes() uses the platform default charset, so the stored bytes depend on the
			// JVM's encoding settings.
			stmt.setBytes(7, data.getBytes());

			stmt.execute();

			// Closing here and again in finally does no harm, because JDBC makes close() on an
			// already closed statement a no-op. The close in finally covers the failure path.
			stmt.close();
		} catch (SQLException ex) {
			throw new MidFacadeException("Hubo un error con la base de datos al insertar el log de alertas : "
					+ ex.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Obtiene la última hora de recepcion para una llave valida de la tabla
	 * STR_CTL_CODIGO_TXS
	 * 
	 * @param pkTxs
	 *            Llave primaria de la tabla STR_CTL_CODIGO_TXS
	 * @return Hora de recepcion en formato String
	 * @throws MidFacadeException
	 *             Si hay un error en la Base de Datos
	 */
	public String getUltimaHoraRecepcionTxs(CodigoTxsPK pkTxs) throws MidFacadeException {
		PreparedStatement stmt = null;

		try {
			String fc = pkTxs.getFechaCorte();

			// Only this method cuts the fecha de corte to its first 10 characters before matching
			// strfecbal; a 19-character value keeps its leading 10. The update methods bind
			// getFechaCorte() unchanged, so a key that matches here may match nothing there.
			if (fc.length() > 10)
				fc = fc.substring(0, 10);

			StringBuilder sqlUpd = new StringBuilder();
			sqlUpd.append("SELECT strhorrec FROM str_ctl_codigo_txs WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			sqlUpd.append("strfecrec = ? AND ");
			sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");

			stmt = serverContext.getConnection().prepareStatement(sqlUpd.toString());
			stmt.setString(1, pkTxs.getNit());
			stmt.setString(2, pkTxs.getTipoInforme());
			stmt.setString(3, fc);
			stmt.setString(4, pkTxs.getFechaRecepcion());

			// This ResultSet is closed when the statement is closed in finally, as JDBC specifies.
			ResultSet rs = stmt.executeQuery();

			// No matching row gives null. With several matching rows, the query has no ORDER BY,
			// so which hora comes back is up to the database.
			if (!rs.next())
				return null;

			return rs.getString(1);
		} catch (SQLException ex) {
			throw new MidFacadeException("Hubo un error con la base de datos al recuperar la hora de recepcion : "
					+ ex.getMessage());
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Extrae una cadena de caracteres a partir de un archivo de texto, este
	 * metodo no agrega ningun caracter extra aparte del salto de linea al final
	 * de cada linea
	 * 
	 * @param file
	 *            Archivo del cual se desea extraer la cadena
	 * @return Cadena de caracteres con los datos del archivo, esta no se
	 *         encuentra en un formato de codificacion particular
	 * @throws MidFacadeException
	 *             Si hay algun error en la lectura del archivo
	 */
	public static String extraerCadenaArchivo(File file) throws MidFacadeException {
		FileReader fr = null;
		BufferedReader reader = null;
		StringBuffer strArchivo = new StringBuffer();

		try {
			// FileReader decodes the file with the platform default charset.
			fr = new FileReader(file);
			reader = new BufferedReader(fr);

			String currentLine = null;

			// readLine() strips each terminator, whether \n, \r\n or \r, and the loop appends \n,
			// so all line endings come out as \n.
			while ((currentLine = reader.readLine()) != null) {
				strArchivo.append(currentLine);
				strArchivo.append("\n");
			}

		} catch (Exception exc) {
			// Any failure, including a null file, is rethrown as MidFacadeException carrying only
			// the original message.
			throw new MidFacadeException(exc.getMessage());
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// trim() removes the final \n and also any leading or trailing whitespace of the whole
		// content. An empty or blank file yields "".
		return strArchivo.toString().trim();

	}

	/**
	 * Actualiza el archivo de repuesta de la informacion que fue recibida, solo
	 * realiza esta funcion para los registros que tienen codigo de respuesta 3
	 * o 5, es para un caso general 3 = Aceptado , 5 = Aceptado Condicionado
	 * 
	 * @param pkTxs
	 *            Llave primaria del registro a actualizar
	 * @param resFile
	 *            Archivo de respuesta
	 * @throws MidFacadeException
	 *             Si hay alguna alteracion de datos o error de base de datos
	 */
	public void actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile) throws MidFacadeException {

		// Only rows with response code 3 or 5 are eligible. If no row matches, the method throws
		// after the commit.
		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strarcres = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strnitso = ? AND ");
		sqlUpd.append("strcotiin = ? AND ");
		sqlUpd.append("strfecbal = ? AND ");
		sqlUpd.append("strfecrec = ? AND ");
		sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			// Loads the whole file into memory before binding it.
			byte[] resBytes = FileUtils.readFileToByteArray(resFile);

			stmt.setBytes(1, resBytes);

			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());

			int modifiedRows = stmt.executeUpdate();
			// Connection.commit() ends the whole transaction on the connection. It also makes
			// permanent any earlier uncommitted work on that connection, such as the statements of
			// insertarLogAlerta or actualizarIndiceRecepcion, which never commit. It runs before
			// the row-count check, so a zero-row result still commits and then throws.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ningun registro con llave "
						+ pkTxs);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				// These update methods expect auto-commit to be off. With auto-commit on, JDBC
				// makes commit() throw after the update has already taken effect. Control then
				// lands here, this guard skips the rollback, and the caller receives
				// MidFacadeException while the change stands.
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, File resFile), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} catch (FileNotFoundException ex) {
			// This catch must stay ahead of the IOException catch, because FileNotFoundException
			// is a subclass and the code would not compile otherwise.
			throw new MidFacadeException("No se pudo cargar el archivo de respuesta : " + ex.getMessage());

		} catch (IOException ex) {
			throw new MidFacadeException("Error general de I/O : " + ex.getMessage());
		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Actualiza el archivo de repuesta de la informacion que fue recibida, solo
	 * realiza esta funcion para los registros que tienen codigo de respuesta 3
	 * o 5, es para un caso general 3 = Aceptado , 5 = Aceptado Condicionado
	 * 
	 * @param pkTxs
	 *            Llave primaria del registro a actualizar
	 * @param data
	 *            Contenido del archivo de respuesta
	 * @throws MidFacadeException
	 *             Si hay alguna alteracion de datos o error de base de datos
	 */
	public void actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strarcres = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strnitso = ? AND ");
		sqlUpd.append("strcotiin = ? AND ");
		sqlUpd.append("strfecbal = ? AND ");
		sqlUpd.append("strfecrec = ? AND ");
		sqlUpd.append("( strcodres = 3 OR strcodres = 5 )");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			// getBytes() uses the platform default charset.
			stmt.setBytes(1, data.getBytes());

			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());

			int modifiedRows = stmt.executeUpdate();
			// Same rule as the File variant: commits everything pending on the connection, before
			// the zero-row check.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ningun registro con llave "
						+ pkTxs);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuesta(CodigoTxsPK pkTxs, String data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Actualiza el archivo de repuesta de la informacion que fue recibida, la 
	 * actualizacion la hace por secuencia
	 * 
	 * @param secuencia
	 *            Secuencia que identifica al registro
	 * @param data
	 *            Contenido del archivo de respuesta
	 * @throws MidFacadeException
	 *             Si hay alguna alteracion de datos o error de base de datos
	 */ 
 	public void actualizarArchivoRespuestaPorSecuencia(double secuencia, String data) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strarcres = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strsecuencia = ?");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			stmt.setBytes(1, data.getBytes());

			// The sequence is bound as a double here. actualizarCodigoRespuestaPorSecuencia binds
			// it as an int and actualizarNumeroRadicacionPorSecuencia as a string.
			stmt.setDouble(2, secuencia);

			int modifiedRows = stmt.executeUpdate();
			// Commits through serverContext.getConnection() rather than the statement's own
			// connection. The update is therefore committed only if the context returns the same
			// connection on every call.
			this.serverContext.getConnection().commit(); // Forzar commit explícito
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ninguna secuencia "
						+ secuencia);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPorSecuencia(double secuencia, String data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Actualiza el archivo de repuesta en formato pdf en base de datos, la 
	 * actualizacion la hace por secuencia
	 * 
	 * @param secuencia
	 *            Secuencia que identifica al registro
	 * @param data
	 *            Contenido del archivo pdf de respuesta
	 * @throws MidFacadeException
	 *             Si hay alguna alteracion de datos o error de base de datos
	 */
	public void actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strarcres = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strsecuencia = ?");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			stmt.setBytes(1, data);

			stmt.setDouble(2, secuencia);

			int modifiedRows = stmt.executeUpdate();
			// Same commit rule as actualizarArchivoRespuestaPorSecuencia: the commit goes through
			// whatever connection the context returns now.
			this.serverContext.getConnection().commit(); // Forzar commit explícito
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el archivo de respuesta ninguna secuencia "
						+ secuencia);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarArchivoRespuestaPDFPorSecuencia(double secuencia, byte[] data), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Actualiza el codigo de respuesta de un registro de la tabla
	 * STR_CTL_CODIGO_TXS que tenga como codigo de respuesta 3 , 4 o 5
	 * 
	 * @param pkTxs
	 *            Llave primaria del registro a actualizar
	 * @param codRes
	 *            Nuevo codigo de respuesta
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos o existe una
	 *             inconsistencia entre los datos
	 */
	public void actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strcodres = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strnitso = ? AND ");
		sqlUpd.append("strcotiin = ? AND ");
		sqlUpd.append("strfecbal = ? AND ");
		sqlUpd.append("strfecrec = ? AND ");
		// Only codes 3, 4 or 5 are accepted. After codRes has set a code outside that set, a
		// repeated call for the same key matches nothing and throws.
		sqlUpd.append("(strcodres = 3 OR strcodres = 4 OR strcodres = 5 )");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			stmt.setInt(1, codRes);

			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());
			stmt.setString(5, pkTxs.getFechaRecepcion());

			int modifiedRows = stmt.executeUpdate();
			// Commits everything pending on the connection, before the zero-row check.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
					+ "se realizo el commit"); 
			
			if (modifiedRows == 0)
				throw new MidFacadeException(
						"No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuesta(CodigoTxsPK pkTxs, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Actualiza el codigo de respuesta de un o unos registros de la tabla
	 * STR_CTL_CODIGO_TXS que tengan como codigo de respuesta 3 o 4. 
	 * Esta actualiza por el codigo de servidor
	 *
	 * @param servidor
	 *            Codigo Servidor ( La columna se llama ID_SERVIDOR )
	 * @param codRes
	 *            Nuevo codigo de respuesta
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos o existe una
	 *             inconsistencia entre los datos
	 */
	public void actualizarCodigoRespuestaPorServidorSinProceso(int servidor , int codRes) throws MidFacadeException {
		
		 StringBuffer sqlUpd = new StringBuffer();
		 sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		 // codRes is an int joined into the SQL text, so it appears as a decimal literal: codRes 7
		 // gives "strcodres = 7 ". Only servidor is a bound parameter.
		 sqlUpd.append("strcodres = "+codRes+" ");
		 sqlUpd.append( "WHERE ");
		 sqlUpd.append("strsecuencia in ");
		 // Targets every row whose code is still 3 or 4 and whose queue belongs to this server.
		 // Rows with code 5 or any other code are left unchanged.
		 sqlUpd.append("(select strsecuencia from str_ctl_codigo_txs where STRNUCOLA in "); 
		 sqlUpd.append("(select ID_COLA from STR_TRA_COLAS where ID_SERVIDOR = ?) ");
		 sqlUpd.append("and strcodres in (3,4))");

		// Uses serverContext's connection when there is one and otherwise falls back to the one
		// given to setConnection, so it works after either constructor. With neither set,
		// prepareStatement throws a NullPointerException, which the catch does not wrap.
		Connection conn = null;
		if (this.serverContext != null) {
			conn = this.serverContext.getConnection();
		} else {
			conn = this.connection; 
		}
		PreparedStatement stmt = null;
		
		try {
		
			stmt = conn.prepareStatement(sqlUpd.toString());
			stmt.setInt(1, servidor);
			int modifiedRows = stmt.executeUpdate();
			// Here, unlike the other update methods, the commit is conditional, so this method
			// also runs on an auto-commit connection. Zero updated rows is only logged, not
			// treated as an error.
			if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
				stmt.getConnection().commit(); //Directamente commit al statement
				LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
						+ "se realizo el commit");
				System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
						+ "se realizo el commit");
			} 
			
			if (modifiedRows == 0)
				Log.getLogger().info(
						"No hay archivos inconsistentes para este servidor (Codigo: "+servidor+")");
		
		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorServidorSinProceso(int servidor, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	/**
	 * Actualiza el codigo de respuesta de un registro de la tabla
	 * STR_CTL_CODIGO_TXS. 
	 * Esta actualiza por secuencia
	 * 
	 * @param secuencia
	 *            Secuencia que identifica al registro
	 * @param codRes
	 *            Nuevo codigo de respuesta
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos o existe una
	 *             inconsistencia entre los datos
	 */
	public void actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strcodres = ? ");
		sqlUpd.append("WHERE ");
		// There is no filter on the current code: the row with this sequence is updated whatever
		// its state.
		sqlUpd.append("strsecuencia = ?");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			stmt.setInt(1, codRes);
			stmt.setInt(2, secuencia);

			int modifiedRows = stmt.executeUpdate();
			// Commits everything pending on the connection, before the zero-row check.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException(
						"No se pudo actualizar el codigo de respuesta registro con secuencia " + secuencia);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarCodigoRespuestaPorSecuencia(int secuencia, int codRes), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
     * Retorna el valor de `VALOR` de la tabla `STR_GRL_PROPERTIES` por `NOMBRE`,
     * o el valor por defecto si no existe.
     */
    public  String getDBPropertyValue(String key, String defaultValue) throws SQLException {
    	
        String value = null;

    	// Uses only the connection from setConnection, never serverContext, so setConnection must
    	// have been called first. SQLException is passed to the caller unwrapped.
    	try (PreparedStatement stmt = this.connection.prepareStatement("SELECT VALOR FROM STR_GRL_PROPERTIES WHERE NOMBRE=?")) {
            stmt.setString(1, key);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    value = rs.getString("VALOR");
                }
            }
        }
        
    	// A missing row and a NULL VALOR both yield defaultValue. If several rows share the same
    	// NOMBRE, the first row returned wins.
    	return value == null ? defaultValue : value;
    }

    public  String getDBPropertyValue(String key) throws SQLException {
        // Returns null when the property is missing or its value is NULL.
        return getDBPropertyValue(key, null);
    }
	
	/**
	 * Actualiza el numero de radicacion para un registro de la tabla
	 * STR_CTL_CODIGO_TXS, tambien actualiza la fecha de radicacion
	 * 
	 * @param pkTxs
	 *            Llave primaria del registro a actualizar
	 * @param numRad
	 *            Numero de radicacion asignado
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos o existe una
	 *             inconsistencia entre los datos
	 */
	public void actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strnumrad = ?, strfecrad = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strnitso = ? AND ");
		sqlUpd.append("strcotiin = ? AND ");
		sqlUpd.append("strfecbal = ? AND ");
		sqlUpd.append("strfecrec = ? AND ");
		// The sequence is matched too, so the key fields and pkTxs.getSecuencia() must describe
		// the same row, or nothing is updated and the method throws.
		sqlUpd.append("strsecuencia = ?");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			// The fecha de radicacion comes from the JVM clock, not from the database clock.
			long millis = System.currentTimeMillis();

			stmt.setString(1, numRad);
			stmt.setTimestamp(2, new Timestamp(millis));

			stmt.setString(3, pkTxs.getNit());
			stmt.setString(4, pkTxs.getTipoInforme());
			stmt.setString(5, pkTxs.getFechaCorte());
			stmt.setString(6, pkTxs.getFechaRecepcion());
			stmt.setString(7, pkTxs.getSecuencia());

			int modifiedRows = stmt.executeUpdate();
			// Commits everything pending on the connection, before the zero-row check.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException(
						"No se pudo actualizar el codigo de respuesta registro con llave " + pkTxs);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacion(CodigoTxsPK pkTxs, String numRad), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Actualiza el numero de radicacion para un registro de la tabla
	 * STR_CTL_CODIGO_TXS, tambien actualiza la fecha de radicacion, utiliza el número de secuencia
	 * 
	 * @param secuencia
	 *            Secuencia que identifica al registro
	 * @param numRad
	 *            Numero de radicacion asignado
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos o existe una
	 *             inconsistencia entre los datos
	 */
	public void actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad) throws MidFacadeException {

		StringBuffer sqlUpd = new StringBuffer();
		sqlUpd.append("UPDATE str_ctl_codigo_txs SET ");
		sqlUpd.append("strnumrad = ?, strfecrad = ? ");
		sqlUpd.append("WHERE ");
		sqlUpd.append("strsecuencia = ?");

		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = this.serverContext.getConnection();

			stmt = conn.prepareStatement(sqlUpd.toString());

			long millis = System.currentTimeMillis();

			stmt.setString(1, numRad);
			stmt.setTimestamp(2, new Timestamp(millis));
			
			// The int sequence is bound as text, so 42 is sent as "42".
			stmt.setString(3, Integer.toString(secuencia));

			int modifiedRows = stmt.executeUpdate();
			// Commits everything pending on the connection, before the zero-row check.
			stmt.getConnection().commit(); //Directamente commit al statement
			LOGGER.log(Level.INFO, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
					+ "se realizo el commit");
			System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
					+ "se realizo el commit");
			
			if (modifiedRows == 0)
				throw new MidFacadeException(
						"No se pudo actualizar el codigo de respuesta registro con secuencia " + secuencia);

		} catch (SQLException ex) {
			// Rollback automático si ocurre error
			try {
				if (stmt != null && stmt.getConnection() != null && !stmt.getConnection().getAutoCommit()) {
					stmt.getConnection().rollback();
					LOGGER.log(Level.WARNING, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
					System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
							+ "Rollback realizado debido a SQLException: " + ex.getMessage());
				}
			} catch (SQLException rollbackEx) {
				LOGGER.log(Level.SEVERE, "Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
				System.out.println("Clase MidFacadeComponente, metodo actualizarNumeroRadicacionPorSecuencia(int secuencia, String numRad), "
						+ "Error al intentar hacer rollback: " + rollbackEx.getMessage());
			}
			ex.printStackTrace();
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			try {

				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Actualiza el indice de recepcion de un registro de la tabla
	 * STR_CTL_AUTORIZA
	 * 
	 * @param pkTxs
	 *            Llave primaria del registro de la tabla
	 *            STR_CTL_CODIGO_TXS
	 * @param recIndex
	 *            Indice de recepcion
	 * @throws MidFacadeException
	 *             Si hay un error con la base de datos
	 */
	public void actualizarIndiceRecepcion(CodigoTxsPK pkTxs, int recIndex) throws MidFacadeException {

		// Never commits, like insertarLogAlerta, so the change depends on auto-commit or on a
		// later commit on the same connection.
		PreparedStatement stmt = null;

		try {

			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("UPDATE str_ctl_autoriza SET ");
			sqlUpd.append("STRPROCSER = ? ");
			sqlUpd.append("WHERE ");
			sqlUpd.append("strnitso = ? AND ");
			sqlUpd.append("strcotiin = ? AND ");
			sqlUpd.append("strfecbal = ? AND ");
			// Only rows with STRPROCSER and strindrec both 0 match. Once a nonzero recIndex has
			// been written, a second call for the same key finds no row and throws. Fecha de
			// recepcion is not part of the filter, so every matching row for this nit, tipo and
			// fecha de corte is updated.
			sqlUpd.append("STRPROCSER = 0 AND ");
			sqlUpd.append("strindrec = 0");

			stmt = this.serverContext.getConnection().prepareStatement(sqlUpd.toString());

			stmt.setInt(1, recIndex);
			stmt.setString(2, pkTxs.getNit());
			stmt.setString(3, pkTxs.getTipoInforme());
			stmt.setString(4, pkTxs.getFechaCorte());

			int modifiedRows = stmt.executeUpdate();

			if (modifiedRows == 0)
				throw new MidFacadeException("No se pudo actualizar el indice de respuesta registro con llave "
						+ pkTxs);

		} catch (SQLException ex) {
			throw new MidFacadeException("Error en Base de Datos : " + ex.getMessage());

		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}	
	
	
	/**
	 * Retorna UNA SOLA fila desde STR_GRL_SERVIDORES con las columnas solicitadas.
	 */
	public Map<String, Object> getConfiguracionesServidor(Integer idServidor) throws SQLException {
	    final String sql =
	        "SELECT sgs.ID_SERVIDOR, sgs.STRMIN_XML, sgs.STRMAX_XML, " +
	        "sgs.STRMIN_CSV, sgs.STRMAX_CSV " +
	        "FROM STR_GRL_SERVIDORES sgs WHERE sgs.ID_SERVIDOR = ?";

	    // Uses only the connection from setConnection.
	    try (PreparedStatement ps = connection.prepareStatement(sql)) {
	        // idServidor is unboxed here, so a null argument throws NullPointerException before
	        // any query runs.
	        ps.setInt(1, idServidor);
	        try (ResultSet rs = ps.executeQuery()) {
	            // Exactly one row is required: no row, or a second row found at the check below,
	            // throws SQLException.
	            if (!rs.next()) throw new SQLException("No hay filas para ID_SERVIDOR=" + idServidor);

	            // ID_SERVIDOR is selected but never copied into the map. The map holds only the
	            // four limits, in insertion order, each as a Long or as null.
	            Map<String, Object> row = new LinkedHashMap<>();
	            // usaremos getLong + wasNull -> guardo null cuando sea NULL en BD
	            putLongOrNull(row, "STRMIN_XML", rs, "STRMIN_XML");
	            putLongOrNull(row, "STRMAX_XML", rs, "STRMAX_XML");
	            putLongOrNull(row, "STRMIN_CSV", rs, "STRMIN_CSV");
	            putLongOrNull(row, "STRMAX_CSV", rs, "STRMAX_CSV");

	            if (rs.next()) throw new SQLException("Más de una fila para ID_SERVIDOR=" + idServidor);
	            return row;
	        }
	    }
	}

	private static void putLongOrNull(Map<String, Object> row, String key, ResultSet rs, String col) throws SQLException {
	    // getLong returns 0 for SQL NULL, so only wasNull, checked immediately after, can tell a
	    // stored 0 from NULL. Any read between the two calls would change what wasNull reports.
	    long v = rs.getLong(col);
	    if (rs.wasNull()) row.put(key, null);
	    else row.put(key, v);
	}
	
	/**
	 * Retorna UNA SOLA fila desde STR_CTL_CODIGO_TXS con las columnas solicitadas.
	 */
	public Map<String, Object> getCodigoTxsPorSecuencia(String secuencia) throws SQLException {
	    final String sql =
	        "SELECT scct.STRSECUENCIA, scct.STRCOTIIN, scct.STRFECBAL, " +
	        "       scct.STRFECREC, scct.STRHORREC, scct.STRNITSO " +
	        "FROM STR_CTL_CODIGO_TXS scct " +
	        "WHERE scct.STRSECUENCIA = ?";

	    // Uses only the connection from setConnection and, like getConfiguracionesServidor,
	    // requires exactly one row.
	    try (PreparedStatement ps = connection.prepareStatement(sql)) {
	        ps.setString(1, secuencia);
	        try (ResultSet rs = ps.executeQuery()) {
	            if (!rs.next()) throw new SQLException("No hay filas para STRSECUENCIA=" + secuencia);

	            Map<String, Object> row = new LinkedHashMap<>();
	            // Every value is kept as the string the driver returns, and is null when the
	            // column is NULL.
	            row.put("STRSECUENCIA", rs.getString("STRSECUENCIA"));
	            row.put("STRNITSO",     rs.getString("STRNITSO"));
	            row.put("STRCOTIIN",    rs.getString("STRCOTIIN"));
	            row.put("STRFECBAL",    rs.getString("STRFECBAL"));
	            row.put("STRFECREC",    rs.getString("STRFECREC"));
	            row.put("STRHORREC",    rs.getString("STRHORREC"));

	            if (rs.next()) throw new SQLException("Se esperaba 1 fila para STRSECUENCIA=" + secuencia + " pero hay más de una.");
	            return row;
	        }
	    }
	}
	
}
