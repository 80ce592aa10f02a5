/*
 * Gets the next sequence number, loads the matching transaction record, and writes the archive
 * stored in that record to the working directory. It then extracts the sent .xml or .txt file from
 * the archive and copies the record's NIT, report type, cut-off date, period and reception date
 * into the context. ejecutarComponente runs this sequence, with descomprimirArchivo doing the
 * extraction. insertarArchivo is a separate path that writes a row into STR_CTL_CODIGO_TXS, with
 * two optional files stored as bytes.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Ctl_Codigo_Txs_VO;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.stormserver.RunServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.dao.CargaArchivoTxs;
import com.bellavel.stormserver.dao.StrCtlCodigoTxsVO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class ComponenteCargarSecuencia implements Componente, Cloneable {

	private Statement stm;
    private ResultSet rs;
    /**
     * Chunk size in bytes used when copying the zip entry to disk.
     */
    private final int BUFFER = 2048;

    /**
     * Each call consumes one line from the server's shared sequence reader. End of input gives -1,
     * and a non-numeric line throws NumberFormatException.
     */
    private long proximaSecuencia() throws IOException {
		BufferedReader reader = RunServer.getReaderSeq();
		String currSeq = reader.readLine();
		if (currSeq == null) { return -1l; }
		return Long.parseLong(currSeq);
	}
    
	/**
	 * Returns 0 when it stops early (another queue, no sequence left, or no record) and 1 after
	 * reaching extraction.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {
		contexto.setFechaLlegadaFile(new Date());
		Connection con = null;

		con = contexto.getConnection();
		File arcRes = null;
		StrCtlCodigoTxsVO txs = null;
		try {
			boolean synchronizedWeb=false;			

			// Stays true unless a record is found further down, so that later components stop
			// after any early return or failure.
			contexto.setTerminarEjecucion(true);
			boolean sistemaAutomatico;
			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			// The queue type is the last column of the first row. An unknown queue id makes
			// rows.get(0) throw, and the outer catch handles it.
			FreeResult result = manager.consultar("SELECT strtipcol FROM str_tra_colas WHERE id_cola = "+contexto.getColaId());
			ArrayList rows = result.getDatosFila();
			ArrayList row = (ArrayList)rows.get(0);
			ListIterator searchRow = row.listIterator();
			String tipCol = "0";
			while (searchRow.hasNext()) {
				tipCol = searchRow.next().toString();
			}
			
			if (tipCol.equals("1")) {
				sistemaAutomatico=true;
			} else {
				sistemaAutomatico=false;
			}
			manager.getComandos().close();
			
			// Only queue 37 goes on to read sequences; every other queue ends here with 0.
			if(contexto.getColaId()!=37) {
				contexto.setTerminarEjecucion(true);
				return 0;
			}
			
			long strSecuencia = proximaSecuencia();
			contexto.setSecuencia(strSecuencia);
			System.out.println("Secuencia Actual : " + strSecuencia);
			// A negative value means the sequence reader is exhausted.
			if (strSecuencia < 0l) {
				if (rs != null) {
				  rs.close();
				}
				if (stm != null) {
				  stm.close();
				}
				contexto.setTerminarEjecucion(true);
				return 0;
			}

			contexto.info("[SECUENCIA] "+strSecuencia);

			// Null when no transaction exists for this sequence.
			txs = CargaArchivoTxs.getCodTxsPorSecuencia(con, strSecuencia);
			if (txs == null) {
				contexto.info("  NO EXISTE LA SECUENCIA");
				contexto.setTerminarEjecucion(true);
				return 0;
			}
			if (txs.getStrarcenv() != null) {
				String nombre = txs.getStrnomarc();			
				try {
					// Only the last path component of the stored name is kept, so "dir/abc.zip" is
					// written as abc.zip in the working directory.
					arcRes = new File(new File(nombre).getName());
					FileOutputStream fos = new FileOutputStream(arcRes.getName());
					fos.write(txs.getStrarcenv(), 0, txs.getStrarcenv().length);
					fos.close();
				} catch (Exception ioe) {
					System.err.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
					// The error is recorded only if the File object had already been built.
					if (arcRes != null) {contexto.agregarError("C1E00002", new String[] { arcRes.getName() });}
				}
			} else {
				contexto.info("   NO POSEE UN ARCHIVO ENVIADO");
				// When there is no file name, the error carries the sequence number instead.
				contexto.agregarError("C1E00002", new String[] { contexto.getSecuencia() + "" });
			}
		} catch (Exception sqle) {
			contexto.setTerminarEjecucion(true);
			contexto.agregarError("C1E00003");
			contexto.exception(sqle);
			sqle.printStackTrace();
		}
		// Runs even after the failures above. With no archive written, extraction returns "error",
		// and that becomes the process file name.
		String nombreArchivo=descomprimirArchivo(arcRes, contexto);
		contexto.setArchivoProceso(new File(nombreArchivo));
		// Context fields are filled only when a record exists, and the blob reference is dropped
		// afterwards.
		if (txs != null) {
			contexto.setNit(txs.getStrnitso());
			contexto.setCotiIn(txs.getStrcotiin());
			contexto.setFecCort(txs.getStrfecbal());
			contexto.setCodPer(txs.getStrcodper());
			contexto.setFecRec(txs.getStrfecrec());
			contexto.setTerminarEjecucion(false);

			txs.setStrarcenv(null);
			txs = null;
		}
		try {
			if (rs != null) {
				rs.close();
			}
			if (stm != null) {
				stm.close();
			}
		} catch (Exception e) {
			contexto.exception(e);
			System.out.println("No se pueden cerrar los objetos de la base de datos");
		}
		return 1;
	}

	public String getNombreComponente() {
		return "Cargar Archivo para Actualizar";		
	}

	public String getDescripcionComponente() {
		return "Este componenete esta dise?ado para recuperar los archivos comprimidos de la Base de Datos, y descomprimirlos con un nombre espec?fico";
	}

	/**
	 * Example: from "abc.zip" it looks for inf_enviados/abc.xml, then inf_enviados/abc.txt, and
	 * writes the entry found to the working directory as abc.xml or abc.txt. It then deletes the
	 * archive and returns that name. It returns "error" after C1E00007 when neither entry exists,
	 * or after C1E00004 on any other failure, including a name without a dot.
	 */
	public String descomprimirArchivo(File recibido, Contexto cont) {
	    String file ="";
	    ZipFile filezip = null;
	    try {
	        BufferedOutputStream dest = null;
	        filezip = new ZipFile(recibido);
	        file = recibido.getName();
	        file = file.substring(0, file.lastIndexOf('.'));
	        ZipEntry entry = filezip.getEntry("inf_enviados/"+file+".xml");
	        if (entry == null) {
				entry = filezip.getEntry("inf_enviados/" + file + ".txt");
				// The name gets .txt even when that entry is also missing, so the C1E00007 error
				// reports the .txt name.
				file=file+".txt";
			} else {
				file=file+".xml";
			}
			if (entry == null) {
				filezip.close();
				cont.agregarError("C1E00007", new String[] { file });
				return "error";
			}
			InputStream ie = filezip.getInputStream(entry);
			if (ie != null) {
				int count;
				byte data[] = new byte[BUFFER];
				System.err.println("File name : " + file);
				FileOutputStream fos = new FileOutputStream(file);
				dest = new BufferedOutputStream(fos, BUFFER);
				while ((count = ie.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				ie.close();
			}
			filezip.close();
			// The received archive is deleted only after a successful extraction.
			recibido.delete();
	        return file;
	    } catch (Exception e) {
	        if (filezip != null) {
	            try { filezip.close(); } catch (IOException ex) { }
	        }
	        cont.agregarError("C1E00004", new String[]{file});
	        return "error";
	    }
	}

	/**
	 * Fills 16 placeholders in column order. Columns 12 (STRARCRES) and 14 (STRARCENV) take file
	 * bytes when a file is given. An unreadable file records C1E00005 with its name and column,
	 * and the insert continues with null there. Any other exception records C1E00006.
	 */
	public void insertarArchivo(Str_Ctl_Codigo_Txs_VO codigo, Contexto contexto) {
		PreparedStatement stm = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO STR_CTL_CODIGO_TXS ");
			sql.append("(STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRCT, STRCODRES, STRNUMREG, STRPERREP, ");
			sql.append("STRNUMRAD, STRFECRAD, STRNOMARC, STRARCRES, STRNUCOLA, STRARCENV, STRPRIORI, STRCODPER) ");
			sql.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			Connection con = contexto.getConnection();
			stm = con.prepareStatement(sql.toString());
			stm.setString(1, codigo.getStrNitSo());
			stm.setInt(2, codigo.getStrCotIIn());
			stm.setDate(3, codigo.getStrFecBal());
			stm.setTimestamp(4, codigo.getStrFecRec());
			stm.setString(5, codigo.getStrCt());
			stm.setInt(6, codigo.getStrCodRes());
			stm.setLong(7, codigo.getStrNumreg());
			stm.setDate(8, codigo.getStrPerRep());
			stm.setString(9, codigo.getStrNumRad());
			stm.setTimestamp(10, codigo.getStrFecRad());
			stm.setString(11, codigo.getStrNomArc());
			// Set to null first, so a read failure below leaves the column null instead of unset.
			stm.setBytes(12, null);
			try {
				File archivo = codigo.getStrArcRes();
				if (archivo != null) {
					byte[] contenido = FileUtils.readFileToByteArray(archivo);
					stm.setBytes(12, contenido);
					System.out.println("TODO BIEN CON EL PRIMER ARCHIVO");
				}
			} catch (IOException ioe) {
				System.out.println("NO SE PUDO INSERTAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
				contexto.agregarError("C1E00005", new String[] { codigo.getStrArcRes().getName(), "STRARCRES" });
			}
			stm.setInt(13, codigo.getStrNucOla());
			stm.setBytes(14, null);
			try {
				File archivo = codigo.getStrArcEnv();
				if (archivo != null) {
					byte[] contenido = FileUtils.readFileToByteArray(archivo);
					stm.setBytes(14, contenido);
					System.out.println("TODO BIEN CON EL SEGUNDO ARCHIVO");
				}
			} catch (IOException ioe) {
				System.out.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
				contexto.agregarError("C1E00005", new String[] { codigo.getStrArcEnv().getName(), "STRARCENV" });
			}
			stm.setInt(15, codigo.getStrPriori());
			stm.setInt(16, codigo.getStrCodPer());
			int cuantos = stm.executeUpdate();
			if (cuantos > 0) {
				System.out.println("INSERCI?N REALIZADA CON EXITO");
				// Commits on the context's connection only when at least one row was inserted.
				con.commit();
			} else {
				System.out.println("NO SE PUDIERON INSERTAR LOS DATOS");
			}
		} catch (Exception e) {
			contexto.exception(e);
			contexto.agregarError("C1E00006");
		} finally {
			if (stm != null) {
				try {
					stm.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds a new instance rather than copying fields, so a clone does not share stm or rs.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new ComponenteCargarSecuencia();
	}
}
