package pk_str_util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.bellavel.util.BaseUserLogger;

/**
 * Packs a report into its .str file (a zip).
 */
public class str_stormzip {

	/** Files added beside the report when comprimir_arc is asked for them. */
	private static final String[] ADJUNTOS = { "info.txt", "checksum", "checksuminfo" };

	/**
	 * Writes zipFile with srcFile under the entry name nombreEntrada (e.g.
	 * "inf_enviados/01_000000001_20240131.xml"). With conAdjuntos, info.txt, checksum and
	 * checksuminfo found in dirAdjuntos go into the same folder of the zip. Returns false when the
	 * zip could not be written.
	 */
	public static boolean comprimir_arc(String nombreEntrada, String srcFile, String zipFile, boolean conAdjuntos, String dirAdjuntos) {
		String carpeta = nombreEntrada.substring(0, nombreEntrada.lastIndexOf('/') + 1);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			agregar(zos, nombreEntrada, new File(srcFile));
			if (conAdjuntos) {
				for (String adjunto : ADJUNTOS) {
					File f = new File(dirAdjuntos, adjunto);
					if (f.exists()) {
						agregar(zos, carpeta + adjunto, f);
					}
				}
			}
			return true;
		} catch (IOException e) {
			BaseUserLogger.mainLogger.error("", e);
			return false;
		}
	}

	private static void agregar(ZipOutputStream zos, String nombreEntrada, File f) throws IOException {
		zos.putNextEntry(new ZipEntry(nombreEntrada));
		try (InputStream ie = new FileInputStream(f)) {
			ie.transferTo(zos);
		}
		zos.closeEntry();
	}

}
