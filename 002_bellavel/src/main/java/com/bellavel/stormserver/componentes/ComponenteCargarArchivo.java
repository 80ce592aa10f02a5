/*
 * Prepares one submitted file for processing and fills the shared context with the data of its
 * transmission. ejecutarComponente asks a web service for the next pending item: a queue
 * transmission, or an alert subtask when the process type is 3. It loads the item's control record
 * and bytes, from the active file system or from the database record. It then writes the file to
 * the working directory, extracting clear text for signed names, and passes non-Excel files to
 * descomprimirArchivo to take out the inner .xml or .txt. It returns 1 when a process file was
 * set; the other paths record the outcome in the context and return 0. insertarArchivo is a
 * separate helper that inserts a control record with its attached files.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Ctl_Codigo_Txs_VO;
import com.bellavel.gdoc.common.util.Log;
import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.sign.Sign;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.repr.ReprAlertasFacade;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.storm.repr.beans.TareaAlerta;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.filesystem.FileSystemComp;
import com.bellavel.stormserver.componentes.filesystem.StrFile;
import com.bellavel.stormserver.dao.CargaArchivoTxs;
import com.bellavel.stormserver.dao.StrCtlCodigoTxsVO;
import com.bellavel.stormserver.dispatcher.client.CodigoTXS;
import com.bellavel.stormserver.dispatcher.client.STORMWsClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Components are copied through clone, which builds a fresh instance, so no field values pass from
 * one copy to another.
 */
public class ComponenteCargarArchivo implements Componente, Cloneable {

    private Statement stm;
    private ResultSet rs;
    /**
     * 10485760 bytes is 10 × 1024 × 1024, or 10 MiB. descomprimirArchivo uses it both as the size
     * of the copy array and as the BufferedOutputStream buffer.
     */
    private final int BUFFER = 10485760;

    public int ejecutarComponente(Contexto contexto) throws Exception {
        // -1 means nothing was obtained. It stays negative when the service returns no item, or
        // when the call or parsing throws, and the check below then returns 0.
        long strSecuencia = -1;
        if (contexto.getKey_logger() != null) {
            // The logger key is cut to the length from Contexto.calcularTamanioLlave, and an empty
            // log file is created for it. This runs outside the try, so an IOException here, for
            // example a missing log/respuestas directory, leaves the method.
            String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
            File f = new File("log/respuestas/" + key + ".log");
            if (!f.exists()) {
                f.createNewFile();
            }
        }

        contexto.setFechaLlegadaFile(new Date());
        Connection con = null;
        con = contexto.getConnection();
        File arcRes = null;
        StrCtlCodigoTxsVO txs = null;
        try {
            boolean synchronizedWeb = false;
            // The flag starts as true, so every early return stops the pipeline. Only the success
            // path and the FileNotFoundException branch set it back to false.
            contexto.setTerminarEjecucion(true);
            com.bellavel.serverconf.AdminServerFacadeImpl srv = new AdminServerFacadeImpl();
            srv.getManager().setConexion(con);
            com.bellavel.serverconf.entidades.Cola cola = srv.recuperarCola(Integer.toString(contexto.getColaId()));

            // A queue type of "1" sets the unique flag that is passed to recuperarPendientes.
            boolean unique = (cola.getTipoCola().equals("1")) ? true : false;
            STORMWsClient service = new STORMWsClient(contexto.getWsEndpoint());
            CodigoTXS txsWs = null;
            try {
                // Process type 3 takes a pending alert subtask, not a queue transmission. The
                // subtask is marked in process and saved before its parent task is loaded, and its
                // sequence becomes the one processed.
                if (contexto.getIdTipoProc() == 3) {
                    String subPrId = service.recuperarPendienteAlertasInd();
                    if (subPrId != null) {

                        ReprAlertasFacade facade = new ReprAlertasFacade(con);
                        SubtareaAlerta subTask = facade.recuperarSubtareaAlertasIndPorId(subPrId);
                        subTask.setEstado(ReprAlertasFacade.SUBTAREA_EN_PROCESO);
                        facade.actualizarSubtareaAlertasInd(subTask);
                        TareaAlerta tarea = facade.recuperarTareaAlertasIndPorId(subTask.getReprId());

                        // mkdir creates only the last directory level, so backupRepr must already
                        // exist for the task folder to be made.
                        File f = new File("backupRepr" + File.separator + tarea.getReprId() + File.separator);
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        contexto.setXmlConfig(subTask);
                        contexto.setConfTarea(tarea.getConf());
                        contexto.setSecuencia(Double.parseDouble(subTask.getSecuencia()));
                        // The same sequence string is parsed as a double for the context and as a
                        // long here. A value that is not an integer makes Long.parseLong throw,
                        // which leaves strSecuencia at -1.
                        strSecuencia = Long.parseLong(subTask.getSecuencia());
                    }
                } else {
                    txsWs = service.recuperarPendientes(Integer.toString(contexto.getColaId()), unique);
                    if (txsWs != null) {
                        strSecuencia = Long.parseLong(txsWs.getStrsecuencia());
                        contexto.setSecuencia(strSecuencia);
                    }
                }
            } catch (Exception exception) {
                // String.valueOf turns a null message into "null", so the contains checks cannot
                // throw. A "No se pudo obtener un registro" message is ignored without printing.
                // Every exception is swallowed here, and only strSecuencia decides what happens
                // next.
                String mensaje = String.valueOf(exception.getMessage());
                if (!mensaje.contains("No se pudo obtener un registro")) {
                    if (mensaje.contains("ConnectException")) {
                        exception.printStackTrace();
                        System.out.println("No se pudo contactar al servicio, Causa : El servicio Web no esta disponible");
                    } else {
                        exception.printStackTrace();
                        System.out.println("No se pudo contactar al servicio, Causa : " + exception.getMessage());
                    }
                }
            }

            // With nothing pending, the ResultSet and Statement fields are closed and 0 is
            // returned with the pipeline stopped.
            if (strSecuencia < 0) {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
                contexto.setTerminarEjecucion(true);
                return 0;
            } else {

                // In file-system mode, the record is read without its file content and the bytes
                // come from disk. Otherwise the record carries the bytes. Type 3 looks up by
                // sequence only, and in database mode so does type 5; other types look up by queue
                // and sequence.
                if (ConfiguracionServer.isSavefileSystem()) {
                    if (contexto.getIdTipoProc() != 3) {
                        txs = CargaArchivoTxs.getCodTxsSinArcEnv(con, contexto.getColaId(), strSecuencia);
                    } else {
                        txs = CargaArchivoTxs.getCodTxsPorSecuenciaSinArcEnv(con, strSecuencia);
                    }

                    FileSystemComp fc = new FileSystemComp(contexto.getConnection());
                    String path = fc.getActiveFileSystem();
                    // When the sequence has no file-system entry, an entry is built from the
                    // reception date at midnight. The date comes from the web-service item if
                    // there is one, otherwise from the record formatted as yyyy-MM-dd, so
                    // "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00:00".
                    StrFile file = fc.getFileNameInFileSystem("" + strSecuencia);
                    System.out.println(file);
                    if (file == null) {
                        String fecRec = txsWs != null ? txsWs.getStrfecrec() : new SimpleDateFormat("yyyy-MM-dd").format(txs.getStrfecrec());
                        System.out.println("Recepcion -> " + fecRec);
                        file = new StrFile();
                        file.setFecha(fecRec + " 00:00:00");
                        file.setSecuencia("" + strSecuencia);
                        System.out.println("Calculado -> " + file);
                    }

                    FileInputStream fin = fc.getFileStream(file, path);
                    try {
                        // The whole file is read into memory and stored on the record, which is
                        // where the database path also leaves it. The stream is closed even when
                        // the read fails.
                        byte[] arcEnv = IOUtils.toByteArray(fin);
                        txs.setStrarcenv(arcEnv);
                    } finally {
                        fin.close();
                    }
                } else {
                    if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                        txs = CargaArchivoTxs.getCodTxs(con, contexto.getColaId(), strSecuencia);
                    } else {
                        txs = CargaArchivoTxs.getCodTxsPorSecuencia(con, strSecuencia);
                    }
                }

                // Missing bytes go to the generic outer handler, which records C1E00003.
                if (txs.getStrarcenv() == null) {
                    throw new Exception("No encontro archivo a procesar despues de la actualización");
                }

                boolean isSigned = false;
                String nombre = txs.getStrnomarc();
                // Only the extension changes. For example, "a.firm" becomes "a.p7z".
                if (nombre.endsWith(".firm")) {
                    nombre = nombre.substring(0, nombre.length() - 5) + ".p7z";
                }
                // A name ending in .p7z, after the .firm rename, is marked as signed and loses
                // that suffix. For example, "a.zip.p7z" becomes "a.zip" with isSigned true.
                if (nombre.endsWith(".p7z")) {
                    isSigned = true;
                    nombre = nombre.substring(0, nombre.length() - 4);
                }

                try {
                    // getName drops any directory part of the stored name, so the file is always
                    // written into the working directory under its bare name.
                    arcRes = new File(new File(nombre).getName());
                    FileOutputStream fos = new FileOutputStream(arcRes.getName());
                    try {
                        if (isSigned) {
                            ByteArrayInputStream bIs = new ByteArrayInputStream(txs.getStrarcenv());
                            // For signed content, Sign.getClearText writes the extracted payload
                            // to fos; unsigned bytes are written as they are.
                            Sign.getClearText(bIs, fos);
                        } else {
                            fos.write(txs.getStrarcenv(), 0, txs.getStrarcenv().length);
                        }
                    } finally {
                        fos.close();
                    }
                } catch (Exception ioe) {
                    // A failure while writing records C1E00002 with the file name, if the File was
                    // created. The status is still updated for types other than 3 and 5, and the
                    // pipeline stops with 0.
                    System.err.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                    ioe.printStackTrace();
                    if (arcRes != null) {
                        contexto.agregarError("C1E00002", new String[]{arcRes.getName()});
                    }

                    if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                        CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
                    }
                    contexto.setTerminarEjecucion(true);

                    return 0;

                }
                // On a successful write, the record status is updated, except for process types 3
                // and 5, which have no queue record here.
                if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                    CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
                }
            }
        } catch (Exception e) {
            // The failure may come before the record is loaded. An empty record then stands in, so
            // the getters below do not throw NullPointerException.
            if (txs == null) {
                txs = new StrCtlCodigoTxsVO();
            }
            // FileNotFoundException is the one failure that lets the pipeline continue. It fills
            // the context from the record, sets the area from the entity, creates a log file keyed
            // to error C1E00010 and records that error, but still returns 0.
            if (e instanceof java.io.FileNotFoundException) {
                Log.getLogger().error(e);
                contexto.setTerminarEjecucion(false);

                contexto.setNit(txs.getStrnitso());
                contexto.setCotiIn(txs.getStrcotiin());
                contexto.setFecCort(txs.getStrfecbal());
                contexto.setSecuencia(strSecuencia);
                System.out.println("[PERIOD TXS START] : " + txs.getStrcodper());
                contexto.setCodPer(txs.getStrcodper());
                contexto.setFecRec(txs.getStrfecrec());

                AplicaAuxFacadeImpl auxError = new AplicaAuxFacadeImpl();
                auxError.getManager().setConexion(con);
                Entidad entError = auxError.recuperarEntidadIndividual(txs.getStrnitso());
                contexto.setArea(Integer.parseInt(entError.getStrCodAre()));
                String kl = contexto.getKey_logger(0, "C1E00010", e.getMessage());
                String key = kl.substring(0, Contexto.calcularTamanioLlave(kl));
                File f = new File("log/respuestas/" + key + ".log");
                if (!f.exists()) {
                    f.createNewFile();
                }
                contexto.setSecuencia(strSecuencia);
                contexto.agregarError("C1E00010", new Object[]{e.getMessage()});
                return 0;
            }
            // Admin-layer failures record C1E00002 with the message and stop the pipeline.
            if (e instanceof STORMAdminException) {
                Log.getLogger().error(e);
                contexto.setTerminarEjecucion(true);
                contexto.agregarError("C1E00002", new Object[]{e.getMessage()});
                return 0;
            }
            // Every other failure records C1E00003, stores the exception in the context and stops
            // the pipeline.
            contexto.setTerminarEjecucion(true);
            contexto.agregarError("C1E00003");
            contexto.exception(e);
            e.printStackTrace();
            return 0;
        }

        File archivoProceso;
        // Names ending in xlsx or xls, in any letter case, are used as written. Anything else is
        // treated as a zip. If extraction fails, the returned name is "error", so the process file
        // becomes File("error") and the cause is left in the context.
        if (arcRes.getName().toLowerCase().endsWith("xlsx") || arcRes.getName().toLowerCase().endsWith("xls")) {
            archivoProceso = arcRes;
        } else {
            String nombreArchivo = descomprimirArchivo(arcRes, contexto, txs);
            archivoProceso = new File(nombreArchivo);
        }
        contexto.setArchivoProceso(archivoProceso);
        if (txs != null) {

            //Se recupera el informe para validar si es informe relacional
            com.bellavel.storm.admin.informes.InformeFacadeImpl inf = new InformeFacadeImpl();
            inf.getManager().setConexion(con);
            // The report is looked up by the record's report code. A relational flag of "1" marks
            // the context as relational; any other value leaves the flag unchanged.
            com.bellavel.storm.admin.informes.Informe informe = inf.recuperarInforme("" + txs.getStrcotiin());

            if (informe.getStrRel().equals("1")) {
                contexto.setEsRelacional(true);
            }

            contexto.setNit(txs.getStrnitso());
            contexto.setCotiIn(txs.getStrcotiin());
            contexto.setFecCort(txs.getStrfecbal());
            contexto.setSecuencia(strSecuencia);
            System.out.println("[PERIOD TXS] : " + txs.getStrcodper());
            contexto.setCodPer(txs.getStrcodper());
            contexto.setFecRec(txs.getStrfecrec());
            // Setting this to false is what lets the next components run on the prepared file.
            contexto.setTerminarEjecucion(false);

            AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
            aux.getManager().setConexion(con);
            Entidad ent = aux.recuperarEntidadIndividual(txs.getStrnitso());
            // The area code is parsed as an int. A non-numeric value throws NumberFormatException,
            // and because this is outside any try, it propagates to the caller.
            contexto.setArea(Integer.parseInt(ent.getStrCodAre()));

            // Dropping the byte array reference lets the large payload be collected before later
            // components run.
            txs.setStrarcenv(null);
            txs = null;
        }
        try {
            // A failure while closing is only recorded and printed; the method still returns 1.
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
        return "Cargar Archivo";
    }

    public String getDescripcionComponente() {
        return "Este componenete esta diseñado para recuperar los archivos comprimidos de la Base de Datos, y descomprimirlos con un nombre específico";
    }

    /**
     * Permite descomprimir un archivo en .zip que envía la entidad
     *
     * @param recibido Archivo .zip recibido
     * @param cont Contexto donde se registran los errores
     * @param txs VO con los datos de la TXS del archivo enviado
     * @return El nombre del archivo descomprimido, o "error" si no se pudo descomprimir
     */
    public String descomprimirArchivo(File recibido, Contexto cont, StrCtlCodigoTxsVO txs) {
        // Until the zip is opened this is empty, so an error raised that early reports an empty
        // file name.
        String file = "";
        BufferedOutputStream dest = null;
        java.util.zip.ZipFile filezip = null;
        InputStream entrada = null;
        try {
            System.out.println("ZIP " + recibido.getAbsolutePath());
            filezip = new java.util.zip.ZipFile(
                    recibido);
            file = recibido.getName();
            // Only the last extension is removed, so "abc.zip" gives "abc". A name with no dot
            // makes lastIndexOf return -1, substring throws, and the catch records C1E00004.
            file = file.substring(0, file.lastIndexOf('.'));
            // The entry inf_enviados/<base>.xml is tried first, then inf_enviados/<base>.txt. The
            // output name takes the matching extension. If neither exists, C1E00007 is recorded
            // with "<base>.txt" and "error" is returned.
            java.util.zip.ZipEntry entry = filezip.getEntry("inf_enviados/"
                    + file + ".xml");
            if (entry == null) {
                entry = filezip.getEntry("inf_enviados/" + file + ".txt");
                file = file + ".txt";
            } else {
                file = file + ".xml";
            }
            if (entry == null) {
                cont.agregarError("C1E00007", new String[]{file});
                return "error";
            }
            entrada = filezip.getInputStream(entry);
            if (entrada != null) {
                // ajustar is always true, so the branch below depends only on the report code
                // being 54.
                boolean ajustar = true;
                /* Ajuste código de componentes */
                if (ajustar && txs.getStrcotiin() == 54) {
                    //Reemplaza los codigos CB-01xx por sus valores numericos
                    byte[] strBytes = org.apache.commons.io.IOUtils.toByteArray(entrada);
                    // The entry is decoded as UTF-8 and re-encoded after the replacements. Each
                    // search string includes the double quotes, so only exact quoted values match:
                    // "CB-0103" in quotes becomes "300" in quotes, while CB-0103 without quotes is
                    // left alone.
                    String strXml = new String(strBytes, "UTF-8");
                    strXml = strXml.replace("\"CB-0103\"", "\"300\"");
                    strXml = strXml.replace("\"CB-0101\"", "\"100\"");
                    strXml = strXml.replace("\"CB-0126\"", "\"14036\"");
                    strXml = strXml.replace("\"CB-0127\"", "\"14136\"");
                    ByteArrayInputStream bis = new ByteArrayInputStream(strXml.getBytes("UTF-8"));

                    // The adjusted content is copied from memory in chunks of up to BUFFER bytes.
                    // The output is written to the working directory under the entry's base name
                    // plus its extension.
                    byte[] data = new byte[BUFFER];
                    System.err.println("File name : " + file);
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    while ((count = bis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                } else {
                    byte[] data = new byte[BUFFER];
                    System.err.println("File name : " + file);
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    // The entry is streamed directly to the output without being held whole in
                    // memory.
                    while ((count = entrada.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                }
                // The output is flushed and closed before the zip is closed and the received
                // archive is deleted. On success, only the extracted file remains. If an exception
                // occurs, the archive is not deleted.
                dest.flush();
                dest.close();
                entrada.close();
            }
            filezip.close();
            recibido.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during opening, reading or writing records C1E00004 with whatever name
            // had been worked out so far, and returns "error".
            cont.agregarError("C1E00004", new String[]{file});
            return "error";
        } finally {
            // The finally block closes the streams and the zip again. A second close does nothing,
            // and failures are ignored so that the real outcome is kept.
            IOUtils.closeQuietly(dest);
            IOUtils.closeQuietly(entrada);
            if (filezip != null) {
                try {
                    filezip.close();
                } catch (IOException ioe) {
                }
            }
        }
        return file;
    }

    /**
     * Inserta un archivo recibido
     *
     * @param codigo VO con los datos de la TXS del archivo enviado
     * @param contexto Contexto con la conexión y donde se registran los errores
     */
    public void insertarArchivo(Str_Ctl_Codigo_Txs_VO codigo, Contexto contexto) {
        PreparedStatement stm = null;
        try {
            // Builds a 16-parameter insert. The order of the bound parameters must match the
            // column list below.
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
            // The result file is read whole into parameter 12, or bound as null when absent. An
            // IOException only records C1E00005 naming the STRARCRES column, which leaves
            // parameter 12 unset.
            try {
                File archivo = codigo.getStrArcRes();
                if (archivo != null) {
                    byte[] contenido = org.apache.commons.io.FileUtils.readFileToByteArray(archivo);
                    stm.setBytes(12, contenido);
                    System.out.println("TODO BIEN CON EL PRIMER ARCHIVO");
                } else {
                    stm.setBytes(12, null);
                }
            } catch (IOException ioe) {
                System.out.println("NO SE PUDO INSERTAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                contexto.agregarError("C1E00005", new String[]{codigo.getStrArcRes().getName(), "STRARCRES"});
            }
            stm.setInt(13, codigo.getStrNucOla());
            try {
                // The same handling applies to the sent file in parameter 14; errors are reported
                // with the column name STRARCENV.
                File archivo = codigo.getStrArcEnv();
                if (archivo != null) {
                    byte[] contenido = org.apache.commons.io.FileUtils.readFileToByteArray(archivo);
                    stm.setBytes(14, contenido);
                    System.out.println("TODO BIEN CON EL SEGUNDO ARCHIVO");
                } else {
                    stm.setBytes(14, null);
                }
            } catch (IOException ioe) {
                System.out.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                contexto.agregarError("C1E00005", new String[]{codigo.getStrArcEnv().getName(), "STRARCENV"});
            }
            stm.setInt(15, codigo.getStrPriori());
            stm.setInt(16, codigo.getStrCodPer());
            // commit is called only when the update reports at least one row. When no row is
            // reported, nothing is committed and only a message is printed.
            int cuantos = stm.executeUpdate();
            stm.close();
            if (cuantos > 0) {
                System.out.println("INSERCI\ufffdN REALIZADA CON EXITO");
                con.commit();
            } else {
                System.out.println("NO SE PUDIERON INSERTAR LOS DATOS");
            }
        } catch (Exception e) {
            // Any other failure stores the exception and records C1E00006. Nothing is rolled back
            // in this method.
            contexto.exception(e);
            contexto.agregarError("C1E00006");
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    public Object clone()
            throws CloneNotSupportedException {
        // A new instance is returned instead of super.clone, so the ResultSet and Statement fields
        // of the source are not shared.
        return new ComponenteCargarArchivo();
    }
}
