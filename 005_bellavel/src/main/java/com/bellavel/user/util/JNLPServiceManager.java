package com.bellavel.user.util;

import com.bellavel.util.BaseUserLogger;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.util.VersionUtilities;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches the user files (the area jars) from the user-files site. It did so through Java Web
 * Start, which the JDK no longer has; now the file is read from VersionUtilities.getUrlUserFiles()
 * + the relative path into &lt;base&gt;/StormUser/&lt;relative path&gt;, and a copy already there is
 * used as it is.
 */
public class JNLPServiceManager {

    public JNLPServiceManager() {
    }

    /**
     * @param relPath
     *            path under the user-files site, e.g. "userFiles/7.jar"
     * @return true when the local copy is there afterwards
     */
    public boolean getFile(String relPath) {
        File local = new File(VariablesAplicacion.getBase() + "/StormUser/" + relPath);
        if (local.exists()) {
            return true;
        }
        String url = VersionUtilities.getUrlUserFiles();
        if (url == null) {
            BaseUserLogger.mainLogger.warn("Sin sitio de archivos de usuario para " + relPath);
            return false;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url + relPath).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BaseUserLogger.mainLogger.warn("No se pudo obtener {}: status {}", url + relPath, con.getResponseCode());
                return false;
            }
            local.getParentFile().mkdirs();
            File tmp = new File(local.getPath() + ".part");
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(tmp.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            BaseUserLogger.mainLogger.warn("No se pudo obtener {}: {}", url + relPath, e);
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

}
