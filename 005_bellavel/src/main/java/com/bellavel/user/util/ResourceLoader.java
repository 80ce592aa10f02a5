package com.bellavel.user.util;

import com.bellavel.util.BaseUserLogger;
import com.bellavel.util.VariablesAplicacion;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the client's resources: first in the user files of the current area (the jar
 * &lt;base&gt;/StormUser/userFiles/&lt;area&gt;.jar that JNLPServiceManager fetched), then on the
 * classpath.
 */
public class ResourceLoader {

    private static int currentArea = -1;

    private static Map<Integer, ClassLoader> areas = new HashMap<Integer, ClassLoader>();

    /**
     * @param absPath
     *            path from the root, e.g. "/user_files/basicos.txt"
     * @return the resource, or null when it is nowhere
     */
    public static InputStream getResourceAsStream(String absPath) {
        ClassLoader cl = areas.get(currentArea);
        if (cl != null) {
            InputStream in = cl.getResourceAsStream(absPath.startsWith("/") ? absPath.substring(1) : absPath);
            if (in != null) {
                return in;
            }
        }
        return ResourceLoader.class.getResourceAsStream(absPath);
    }

    public static void setCurrentArea(int area) {
        currentArea = area;
    }

    /**
     * Builds the loader of the area's user files; without the jar the area has none and only the
     * classpath is searched.
     */
    public static void buildAreas(int area) {
        File jar = new File(VariablesAplicacion.getBase() + "/StormUser/userFiles/" + area + ".jar");
        if (!jar.exists()) {
            BaseUserLogger.mainLogger.info("No hay archivos de usuario para el area " + area);
            areas.remove(area);
            return;
        }
        try {
            areas.put(area, new URLClassLoader(new URL[] { jar.toURI().toURL() }, null));
        } catch (MalformedURLException e) {
            BaseUserLogger.mainLogger.error("", e);
        }
    }

}
