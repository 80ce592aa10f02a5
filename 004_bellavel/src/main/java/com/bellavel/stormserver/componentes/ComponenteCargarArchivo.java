/*
 * Claims one pending transaction for the context's queue, or for process type 3 an alert subtask,
 * through the web service client, and loads its stored file bytes either from the file system
 * store or from the database row. ejecutarComponente writes those bytes to the working directory,
 * unwrapping signed content first, then calls descomprimirArchivo to extract the matching
 * inf_enviados entry and copies the transaction metadata into the Contexto for later components.
 * The termination flag is raised at the start and cleared only once a transaction row has been
 * loaded. insertarArchivo is a separate path that stores a transaction row with its two files as
 * byte columns.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Ctl_Codigo_Txs_VO;
import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.services.client.CodigoTXS;
import com.bellavel.services.client.STORMWsClient;
import com.bellavel.sign.Sign;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.repr.ReprAlertasFacade;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.storm.repr.beans.TareaAlerta;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.filesystem.FileSystemComp;
import com.bellavel.stormserver.componentes.filesystem.StrFile;
import com.bellavel.stormserver.dao.CargaArchivoTxs;
import com.bellavel.stormserver.dao.StrCtlCodigoTxsVO;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * The stm and rs fields are only closed here, never opened; clone returns a fresh instance, so
 * copies never share them.
 */
public class ComponenteCargarArchivo implements Componente, Cloneable {

    private Statement stm;
    private ResultSet rs;

    /**
     * Used both as the read chunk size and as the BufferedOutputStream buffer size in
     * descomprimirArchivo.
     */
    private final int BUFFER = 10485760; // 10 mb

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        // Stays -1 until a pending item is claimed; any negative value makes the method return 0
        // with nothing to process.
        long strSecuencia = -1;

        if (contexto.getKey_logger() != null) {
            // The logger key is cut to the length given by Contexto.calcularTamanioLlave, and an
            // empty log file for it is created if missing; an IOException here escapes the method
            // because it sits outside the try block.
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
            boolean isSigned = false;
            boolean synchronizedWeb = false;
            // Set before any work, so every early return leaves later components told to stop.
            contexto.setTerminarEjecucion(true);

            AdminServerFacadeImpl srv = new AdminServerFacadeImpl();
            srv.getManager().setConexion(con);

            Cola cola = srv.recuperarCola(Integer.toString(contexto.getColaId()));
            // A queue type of "1" is passed to recuperarPendientes as the unique flag.
            boolean unique = cola.getTipoCola().equals("1");
            STORMWsClient service = new STORMWsClient(contexto.getWsEndpoint());

            CodigoTXS txsWs = null;
            try {
                if (contexto.getIdTipoProc() == 3) { // 3: alertas indicadores
                    String subPrId = service.recuperarPendienteAlertasInd();
                    if (subPrId != null) {
                        ReprAlertasFacade facade = new ReprAlertasFacade(con);
                        SubtareaAlerta subTask = facade.recuperarSubtareaAlertasIndPorId(subPrId);
                        // The subtask is marked in process before its task configuration is read.
                        subTask.setEstado(ReprAlertasFacade.SUBTAREA_EN_PROCESO);
                        facade.actualizarSubtareaAlertasInd(subTask);
                        // recuperar conf tarea
                        TareaAlerta tarea = facade.recuperarTareaAlertasIndPorId(subTask.getReprId());
                        // SUBTAREA CARGADA

                        File f = new File("backupRepr" + File.separator + tarea.getReprId() + File.separator);
                        if (!f.exists()) {
                            f.mkdir();
                        }

                        // Configurar contexto
                        contexto.setXmlConfig(subTask);
                        contexto.setConfTarea(tarea.getConf());
                        // The subtask sequence must be an integer string, because it is parsed
                        // both as double and as long; a parse failure lands in the catch below and
                        // leaves strSecuencia at -1.
                        contexto.setSecuencia(Double.parseDouble(subTask.getSecuencia()));
                        strSecuencia = Long.parseLong(subTask.getSecuencia());
                    }
                } else {
                    // Any process type other than 3 claims from the queue; a null result leaves
                    // strSecuencia at -1.
                    txsWs = service.recuperarPendientes(Integer.toString(contexto.getColaId()), unique);

                    if (txsWs != null) {
                        strSecuencia = Long.parseLong(txsWs.getStrsecuencia());
                        contexto.setSecuencia(strSecuencia);
                    }
                }

            } catch (Exception exception) {
                // String.valueOf turns a null message into "null". A message containing "No se
                // pudo obtener un registro" means nothing was pending and is not printed; every
                // service error falls through to the early return below.
                String mensaje = String.valueOf(exception.getMessage());
                if (!mensaje.contains("No se pudo obtener un registro")) {
                    if (mensaje.contains("ConnectException")) {
                        exception.printStackTrace();
                        System.out.println("No se pudo contactar al servicio, Causa : El servicio Web no esta disponible");
                    } else {
                        System.out.println("No se pudo contactar al servicio, Causa : " + exception.getMessage());
                    }
                }
            }

            if (strSecuencia < 0) {

                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }

                contexto.setTerminarEjecucion(true);
                return 0;
            }

            // str.location equal to "fs" selects the file system store; any other value reads the
            // file bytes from the database row. A missing key throws, which the outer catch turns
            // into error C1E00003.
            ResourceBundle bundle = ResourceBundle.getBundle("custom_properties", new Locale(""));
            String strLoc = bundle.getString("str.location");

            // Recuperar el archivo relacionado por medio del sistema de archivos
            if (strLoc != null && strLoc.equals("fs")) {
                if (contexto.getIdTipoProc() != 3) {
                    // In file system mode only type 3 looks up by sequence alone; the row comes
                    // without file bytes, which are then filled from the store file found by the
                    // sequence number as text.
                    txs = CargaArchivoTxs.getCodTxsSinArcEnv(con, contexto.getColaId(), strSecuencia);
                } else {
                    txs = CargaArchivoTxs.getCodTxsPorSecuenciaSinArcEnv(con, strSecuencia);
                }

                FileSystemComp fc = new FileSystemComp(contexto.getConnection());
                String path = fc.getActiveFileSystem();
                StrFile file = fc.getFileNameInFileSystem("" + strSecuencia);
                System.out.println(file);
                FileInputStream fin = fc.getFileStream(file, path);
                try {
                    byte[] arcEnv = IOUtils.toByteArray(fin);
                    txs.setStrarcenv(arcEnv);
                } finally {
                    fin.close();
                }
            } else {
                // In database mode both types 3 and 5 look up by sequence alone; the rest also
                // filter by queue.
                if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                    txs = CargaArchivoTxs.getCodTxs(con, contexto.getColaId(), strSecuencia);
                } else // 3: alertas indicadores
                {
                    txs = CargaArchivoTxs.getCodTxsPorSecuencia(con, strSecuencia);
                }
            }

            // Throwing sends control to the outer catch, which records C1E00003 but still reaches
            // descomprimirArchivo and returns 1.
            if (txs.getStrarcenv() == null) {
                throw new Exception("No encontro archivo a procesar despues de la actualizaci\u00f3n");
            }

            // Escribir el archivo recibido, extrayendo el contenido si viene firmado (p7z)
            String nombre = txs.getStrnomarc();
            // Only the trailing extension is replaced. For example, "a.firm"
            // becomes "a.p7z".
            if (nombre.endsWith(".firm")) {
                nombre = nombre.substring(0, nombre.length() - "firm".length()) + "p7z";
            }
            // replaceAll takes a regular expression, so the dot matches any character; for example
            // "x.str.firm" becomes "x.str.p7z" above and then "x.str" here, while "x.p7z" keeps
            // its name but is still treated as signed.
            if (nombre.endsWith(".p7z")) {
                isSigned = true;

                nombre = nombre.replaceAll("str.p7z", "str");

            }

            try {
                // getName drops any directory part of the stored name, so the file is written in
                // the working directory under its bare name.
                arcRes = new File(new File(nombre).getName());
                FileOutputStream fos = new FileOutputStream(arcRes.getName());

                try {
                    if (isSigned) {
                        ByteArrayInputStream bIs = new ByteArrayInputStream(txs.getStrarcenv());
                        // Signed content is passed through Sign.getClearText so that only the
                        // extracted clear content reaches disk; unsigned bytes are written as
                        // stored.
                        Sign.getClearText(bIs, fos);
                    } else {
                        fos.write(txs.getStrarcenv(), 0, txs.getStrarcenv().length);
                    }
                } finally {
                    fos.close();
                }
            } catch (Exception ioe) {
                System.err.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                // The failure is recorded against the bare file name and the status is updated as
                // on success for types other than 3 and 5, then the method returns 0.
                contexto.agregarError("C1E00002", new String[]{arcRes.getName()});

                if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                    CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
                }
                contexto.setTerminarEjecucion(true);
                return 0;
            }

            if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
                CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
            }

        } catch (Exception sqle) {
            // This catch does not return: execution continues to descomprimirArchivo, which
            // returns "error" when arcRes is still null.
            contexto.setTerminarEjecucion(true);
            contexto.agregarError("C1E00003");
            contexto.exception(sqle);
            sqle.printStackTrace();
        }
        String nombreArchivo = descomprimirArchivo(arcRes, contexto, txs);

        // On failure the context receives a File named "error", the sentinel returned by
        // descomprimirArchivo.
        contexto.setArchivoProceso(new File(nombreArchivo));

        if (txs != null) { // SI SE RECUPERO UN ARCHIVO TXS
            InformeFacadeImpl inf = new InformeFacadeImpl();
            inf.getManager().setConexion(con);
            Informe informe = inf.recuperarInforme("" + txs.getStrcotiin());
            // A report whose strRel is "1" switches the context to relational processing.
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
            // Clearing the flag here is what lets the following components run for this
            // transaction.
            contexto.setTerminarEjecucion(false);

            // Recupera la entidad que envio el archivo
            AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
            aux.getManager().setConexion(con);

            Entidad ent = aux.recuperarEntidadIndividual(txs.getStrnitso());
            // The sending entity's area code must parse as an integer, or a NumberFormatException
            // leaves the method.
            contexto.setArea(Integer.parseInt(ent.getStrCodAre()));

            // The file bytes are dropped once written, so the row object no longer holds them.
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

        // Reached after a loaded transaction and also after a failure caught by the outer catch;
        // only the early returns give 0.
        return 1;
    }

    @Override
    public String getNombreComponente() {
        return "Cargar Archivo";
    }

    @Override
    public String getDescripcionComponente() {
        return "Este componenete esta dise\u00ef\u00bf\u00bdado para recuperar los archivos comprimidos de la Base de Datos, y descomprimirlos con un nombre espec\u00ef\u00bf\u00bdfico";
    }

    /**
     * Opens the received file as a zip and looks for inf_enviados/<base>.xml, then
     * inf_enviados/<base>.txt, where base is the file name without its last extension; for example
     * "x.str" gives base "x" and entry "inf_enviados/x.xml". The entry is written to the working
     * directory as base plus the chosen extension, and that name is returned; "error" is returned
     * on any failure.
     */
    public String descomprimirArchivo(File recibido, Contexto cont, StrCtlCodigoTxsVO txs) {
        String file = "";
        ZipFile filezip = null;
        // Decompress
        try {
            BufferedOutputStream dest = null;

            System.out.println("ZIP " + recibido.getAbsolutePath());
            filezip = new ZipFile(recibido);

            file = recibido.getName();
            // A name with no dot gives lastIndexOf -1, so substring throws and the catch returns
            // "error".
            file = file.substring(0, file.lastIndexOf('.'));

            ZipEntry entry = filezip.getEntry("inf_enviados/" + file + ".xml");
            if (entry == null) {
                entry = filezip.getEntry("inf_enviados/" + file + ".txt");
                // The suffix is appended before the null check, so the C1E00007 error always
                // reports the .txt name.
                file += ".txt";
            } else {
                file += ".xml";
            }

            if (entry == null) {
                cont.agregarError("C1E00007", new String[]{file});
                return "error";
            }

            InputStream entrada = filezip.getInputStream(entry);

            int count;

            if (entrada != null) {
                // Always true, so the entry always goes through the in-memory text replacement
                // below.
                boolean modificarXml = true;

                if (modificarXml) {
                    // The whole entry is read into memory and decoded as UTF-8 so that quoted
                    // codes can be replaced before writing.
                    byte[] strBytes = IOUtils.toByteArray(entrada);
                    String strXml = new String(strBytes, "UTF-8");

                    // Only exact quoted matches are replaced, each occurrence by its fixed quoted
                    // value.
                    strXml = strXml.replace("\"CB-0103\"", "\"300\"");
                    strXml = strXml.replace("\"CB-0101\"", "\"100\"");
                    strXml = strXml.replace("\"CB-0126\"", "\"14036\"");
                    strXml = strXml.replace("\"CB-0127\"", "\"14136\"");

                    ByteArrayInputStream bis = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
                    byte data[] = new byte[BUFFER];

                    System.err.println("File name : " + file);
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, BUFFER);

                    // The rewritten bytes are copied out in chunks of up to BUFFER bytes.
                    while ((count = bis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                } else {
                    byte data[] = new byte[BUFFER];

                    System.err.println("File name : " + file);
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = entrada.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                }

                dest.flush();
                dest.close();

                entrada.close();
            }
            filezip.close();
            // The received file is deleted only after a successful extraction; on any error it
            // stays on disk.
            recibido.delete();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            cont.agregarError("C1E00004", new String[]{file});
            return "error";
        } finally {
            // Closes the zip on the error paths; on success it was already closed above.
            if (filezip != null) {
                try {
                    filezip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts one STR_CTL_CODIGO_TXS row from the value object, with the result file in column 12
     * and the sent file in column 14 read whole into byte arrays, and commits when a row was
     * written.
     */
    public void insertarArchivo(Str_Ctl_Codigo_Txs_VO codigo, Contexto contexto) {
        PreparedStatement stm = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO STR_CTL_CODIGO_TXS ");
            sql.append("(STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRCT, STRCODRES, STRNUMREG, STRPERREP, ");
            sql.append("STRNUMRAD, STRFECRAD, STRNOMARC, STRARCRES, STRNUCOLA, STRARCENV, STR_PRIORI, STRCODPER) ");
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
            // Bound to null first, so a missing or unreadable result file still leaves the insert
            // with a null column.
            stm.setBytes(12, null);

            try {
                File archivo = codigo.getStrArcRes();
                if (archivo != null) {
                    FileInputStream lector = new FileInputStream(archivo);
                    // The length is cast to int, so the file size must fit in an int for the array
                    // allocation.
                    int largo = (int) archivo.length();
                    byte[] contenido = new byte[largo];
                    lector.read(contenido);
                    stm.setBytes(12, contenido);
                    System.out.println("TODO BIEN CON EL PRIMER ARCHIVO");
                    lector.close();
                }
            } catch (IOException ioe) {
                System.out.println("NO SE PUDO INSERTAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                // An IOException only records C1E00005 with the column name; the insert still
                // runs.
                contexto.agregarError("C1E00005", new String[]{codigo.getStrArcRes().getName(), "STRARCRES"});
            }
            stm.setInt(13, codigo.getStrNucOla());
            stm.setBytes(14, null);

            try {
                File archivo = codigo.getStrArcEnv();
                if (archivo != null) {
                    FileInputStream lector = new FileInputStream(archivo);
                    int largo = (int) archivo.length();
                    byte[] contenido = new byte[largo];
                    lector.read(contenido);
                    stm.setBytes(14, contenido);
                    System.out.println("TODO BIEN CON EL SEGUNDO ARCHIVO");
                    lector.close();
                }
            } catch (IOException ioe) {
                System.out.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                // Same handling as the result file, naming the STRARCENV column.
                contexto.agregarError("C1E00005", new String[]{codigo.getStrArcEnv().getName(), "STRARCENV"});
            }
            stm.setInt(15, codigo.getStrPriori());
            stm.setInt(16, codigo.getStrCodPer());

            int cuantos = stm.executeUpdate();
            if (cuantos > 0) {
                System.out.println("INSERCI\u00ef\u00bf\u00bdN REALIZADA CON EXITO");
                // Commits on the connection taken from the context, so any other pending work on
                // that connection is committed too.
                con.commit();
            } else {
                System.out.println("NO SE PUDIERON INSERTAR LOS DATOS");
            }
        } catch (Exception e) {
            contexto.exception(e);
            // Any SQL failure is reported to the context as C1E00006 instead of being thrown.
            contexto.agregarError("C1E00006");

        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a new, empty component rather than a field copy.
        return new ComponenteCargarArchivo();
    }
}
