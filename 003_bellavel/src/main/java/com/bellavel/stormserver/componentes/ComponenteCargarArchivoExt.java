/*
 * Takes the next pending transmission for a queue, or an alert reprocessing subtask when the
 * process type is 3, finds its stored file, and writes a copy into the working directory under the
 * bare transmission name, unwrapping signed content. The file is found either through a
 * file-system registry or through a database lookup. ejecutarComponente reads its inputs
 * (connection, queue id, process type, endpoint) from the Contexto and writes the results back to
 * it: sequence, process file, entity data and errors. It returns 1 only after a file was written
 * and the context filled, and 0 otherwise.
 */
package com.bellavel.stormserver.componentes;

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
import com.bellavel.stormserver.dispatcher.client.STORMRestClient;
import com.bellavel.stormserver.dispatcher.client.STORMWsClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * Este componenete esta diseñado para recuperar los archivos comprimidos de la
 * Base de Datos, Sin descomprimirlos
 */
public class ComponenteCargarArchivoExt implements Componente, Cloneable
{

	/**
	 * Closed, when non-null, on the early return for an empty queue and at the end of a successful
	 * run.
	 */
	private Statement stm;
	private ResultSet rs;
	/**
	 * Comma-separated list of signature extensions, reloaded from ConfiguracionServer at the start
	 * of every run.
	 */
	private String extFirma;
	
	/**
	 * The terminate flag is set true first, and only the success path and the
	 * FileNotFoundException branch set it back to false.
	 */
	@Override
    public int ejecutarComponente(Contexto contexto) throws Exception {

		// Stays -1 when nothing is pending; any negative value here leads to the early return 0
		// below.
		long strSecuencia = -1;
		extFirma=ConfiguracionServer.getExtFirma();
        if (contexto.getKey_logger() != null) {
            // The key is cut to the length given by Contexto.calcularTamanioLlave, and an empty
            // response log is created for it only if none exists yet.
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
            // Set before any work, so every return before the final block leaves the run marked to
            // stop.
            contexto.setTerminarEjecucion(true);

			AdminServerFacadeImpl srv = new AdminServerFacadeImpl();
			srv.getManager().setConexion(con);

            STORMWsClient service = new STORMWsClient(contexto.getWsEndpoint());
            STORMRestClient servicioRest = new STORMRestClient(contexto.getWsEndpoint());
            CodigoTXS txsWs = null;

			Cola cola = srv.recuperarCola(Integer.toString(contexto.getColaId()));

			cola.getTipoCola().equals("1");

			try {
                //Recuperar las alertas
				if(contexto.getIdTipoProc()==3){

                    String subPrId = service.recuperarPendienteAlertasInd();

					if (subPrId != null) {
                        ReprAlertasFacade facade = new ReprAlertasFacade(con);
                        SubtareaAlerta subTask = facade.recuperarSubtareaAlertasIndPorId(subPrId);
						subTask.setEstado(ReprAlertasFacade.SUBTAREA_EN_PROCESO);
						facade.actualizarSubtareaAlertasInd(subTask);
                        TareaAlerta tarea = facade.recuperarTareaAlertasIndPorId(subTask.getReprId());
                        File f = new File("backupRepr" + File.separator + tarea.getReprId() + File.separator);
						if(!f.exists()) {
                            f.mkdir();	
                        }
						contexto.setXmlConfig(subTask);
						contexto.setConfTarea(tarea.getConf());
						// A non-numeric sequence throws here and lands in the catch below, so
						// strSecuencia is still -1 and the run ends early.
						contexto.setSecuencia(Double.parseDouble(subTask.getSecuencia()));
						strSecuencia = Long.parseLong(subTask.getSecuencia());
					}
				} else {
					// For every other type the REST client returns the queue's next pending
					// transmission, or null when there is none.
					txsWs = servicioRest.recuperarPendientes(contexto.getColaId(), con);

					if (txsWs != null) {
						strSecuencia = Long.parseLong(txsWs.getStrsecuencia());
						contexto.setSecuencia(strSecuencia);
					} else {
						// Si no encuentra archivo se debe terminar la ejecucion.
						strSecuencia = -1;
						contexto.setSecuencia(strSecuencia);
					}
				}
			} catch (Exception exception) {
				contexto.setTerminarEjecucion(true);

				// A message containing "No se pudo obtener un registro" means an empty queue and
				// is not printed. String.valueOf turns a null message into "null", so the contains
				// checks cannot throw.
				if (!String.valueOf(exception.getMessage()).contains("No se pudo obtener un registro")) {
					if (String.valueOf(exception.getMessage()).contains("ConnectException")) {
						exception.printStackTrace();
						System.out.println(
								"No se pudo contactar al servicio, Causa : El servicio Web no esta disponible");
					} else {
						exception.printStackTrace();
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
            // Se verifica si el archivo debe tener extencion de firma o no
			String[] exts = extFirma.replace(" ", "").split(",");
			boolean validador = false;
			// In file-system mode the record is loaded without its archive content, and the path
			// comes from FileSystemComp's registry entry for the sequence.
			if(ConfiguracionServer.isSavefileSystem()) {
				if(contexto.getIdTipoProc()!=3){	txs= CargaArchivoTxs.getCodTxsSinArcEnv(con, contexto.getColaId(), strSecuencia);
				}
				else {txs= CargaArchivoTxs.getCodTxsPorSecuenciaSinArcEnv(con, strSecuencia);}
				FileSystemComp fc= new FileSystemComp(contexto.getConnection());
				String path = fc.getActiveFileSystem();
				StrFile file= fc.getFileNameInFileSystem(""+strSecuencia);
				System.out.println(file);
				if(file == null) {
					// With no registry entry, a StrFile is built from the reception date at
					// midnight plus the sequence. The REST record's date is used when there is
					// one; otherwise the loaded record's date is formatted as yyyy-MM-dd.
					String fecRec = txsWs != null ? txsWs.getStrfecrec() : new SimpleDateFormat("yyyy-MM-dd").format(txs.getStrfecrec());
					System.out.println("Recepcion -> "+fecRec);
					file = new StrFile();
					file.setFecha(fecRec +" 00:00:00");
					file.setSecuencia(""+strSecuencia);
					System.out.println("Calculado -> "+file);
				}
				File fin= fc.getFileStr(file, path);
				txs.setStrFilePath(fin.getAbsolutePath());
			}else {
				// In database mode, types 3 and 5 are looked up by sequence only, and all other
				// types by queue and sequence.
				if(contexto.getIdTipoProc()!=3 && contexto.getIdTipoProc()!=5) {txs   = CargaArchivoTxs.getCodTxs(con, contexto.getColaId(), strSecuencia);}
				else {txs= CargaArchivoTxs.getCodTxsPorSecuencia(con, strSecuencia);}
			}
			
            // The exception raised here is handled by the generic branch of the outer catch, which
            // registers C1E00003.
            if (txs.getStrFilePath() == null) {
                throw new Exception("No encontro archivo a procesar despues de la actualización");
            }
            //Se verifca el nombre del archivo
			boolean isSigned=false;
			String nombre= txs.getStrnomarc(); 
			String extension= FilenameUtils.getExtension(nombre);
			// FilenameUtils returns the text after the last dot, or "" when there is none, and
			// each configured extension is compared with it case-sensitively.
			for(String ext:exts) {
				if(ext.equals(extension)) {
					validador=true;
				}
			}
			// Si tiene Extencion de Firmado se elimina
			if(validador) {
				isSigned=true;
				// The name is cut at its first dot, so "a.b.sig" becomes "a", not "a.b".
				String[] nomSinExt = nombre.split("\\.");
				nombre=nomSinExt[0];
			}
			
			// getName drops any directories, so the output is written to the working directory
			// under the bare name.
			arcRes = new File(new File(nombre).getName());
			
			try (FileOutputStream fos = new FileOutputStream(arcRes.getName())) {

				// Signed content is streamed through Sign.getClearText into the output; anything
				// else is copied byte for byte.
				if (isSigned) {//Descifrar
					try (FileInputStream in = new FileInputStream(txs.getStrFilePath())){
						Sign.getClearText(in, fos);
                    }
				} else {//Copiar
					try (FileInputStream in = new FileInputStream(txs.getStrFilePath())){
		                 in.transferTo(fos);
                    }
                }
			} catch (Exception ioe) {
                System.err.println("NO SE PUDO RECUPERAR UN ARCHIVO RECIBIDO " + ioe.getMessage());
                ioe.printStackTrace();
                if (txs.getStrFilePath() != null) {
                    contexto.agregarError("C1E00002", new String[]{arcRes.getName()});
                }

				// The status update is skipped for types 3 and 5, both here and after a successful
				// copy.
				if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
					CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
                }
                contexto.setTerminarEjecucion(true);
                return 0;
            }
			if (contexto.getIdTipoProc() != 3 && contexto.getIdTipoProc() != 5) {
				CargaArchivoTxs.updateStatus(con, txs, contexto.getColaId());
            }
		} catch (Exception e) {
                // txs is still null if the failure came before it was loaded, and the empty value
                // object keeps the getters below callable.
                if (txs == null) {
                	txs = new StrCtlCodigoTxsVO();
                }
                // A missing file does not stop the run. The context is filled from txs, the entity
                // is looked up, and error C1E00010 is both registered and used to key the response
                // log file.
                if (e instanceof FileNotFoundException) {
                    Log.getLogger().error(e);
                    contexto.setTerminarEjecucion(false);
                    contexto.setNit(txs.getStrnitso());
                    contexto.setCotiIn(txs.getStrcotiin());
                    contexto.setFecCort(txs.getStrfecbal());
                    contexto.setSecuencia(strSecuencia);
                    System.out.println("[PERIOD TXS START] : " + txs.getStrcodper());
                    contexto.setCodPer(txs.getStrcodper());
                    contexto.setFecRec(txs.getStrfecrec());
                    AplicaAuxFacadeImpl aux2 = new AplicaAuxFacadeImpl();
                    aux2.getManager().setConexion(con);
                    Entidad ent2 = aux2.recuperarEntidadIndividual(txs.getStrnitso());
                    contexto.setRazonSocial(ent2.getStrNomSoc());
                    contexto.setArea(Integer.parseInt(ent2.getStrCodAre()));
                    String kl = contexto.getKey_logger(0, "C1E00010", e.getMessage());
                    String key = kl.substring(0, Contexto.calcularTamanioLlave(kl));
                    File f = new File("log/respuestas/" + key + ".log");
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    contexto.setSecuencia(strSecuencia);
                    contexto.agregarError("C1E00010", new Object[]{e.getMessage()});
                    return 0;
                } else if (e instanceof STORMAdminException) {
                    Log.getLogger().error(e);
                    contexto.setTerminarEjecucion(true);
                    contexto.agregarError("C1E00002", new Object[]{e.getMessage()});
                    return 0;
                } else {
                    contexto.setTerminarEjecucion(true);
                    contexto.agregarError("C1E00003");
                    contexto.exception(e);
                    e.printStackTrace();
                    return 0;
                }
            }
		File archivoProceso;
        if (arcRes.getName().toLowerCase().endsWith("xlsx") || arcRes.getName().toLowerCase().endsWith("xls")) {
            archivoProceso = arcRes;
        } else {
            archivoProceso = arcRes;
        }
        // The restored copy in the working directory becomes the file the following components
        // process.
        contexto.setArchivoProceso(archivoProceso);
        if (txs != null) {
            InformeFacadeImpl inf = new InformeFacadeImpl();
            inf.getManager().setConexion(con);
            // The report is found by txs's cotiin, and the relational flag is only ever set to
            // true here, never cleared.
            Informe informe = inf.recuperarInforme("" + txs.getStrcotiin());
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
            contexto.setTerminarEjecucion(false);
            AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
            aux.getManager().setConexion(con);
            // Both entity lookups use the same NIT, because the context's NIT was set from txs
            // just above.
            Entidad entidad = aux.recuperarEntidadIndividual(contexto.getNit());
            contexto.setRazonSocial(entidad.getStrNomSoc());
            Entidad ent = aux.recuperarEntidadIndividual(txs.getStrnitso());
            contexto.setArea(Integer.parseInt(ent.getStrCodAre()));
            // The archive reference is cleared and txs dropped once the context holds everything
            // it needs.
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

    @Override
    public String getNombreComponente() {
        return "Cargar Archivo Ext";
    }

    @Override
    public String getDescripcionComponente() {
        return "Este componenete esta diseñado para recuperar los archivos comprimidos de la "
                + "Base de Datos, Sin descomprimirlos";
    }

    /**
     * Returns a fresh instance instead of copying this one, so no field values carry over.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
        return new ComponenteCargarArchivoExt();
    }

}
