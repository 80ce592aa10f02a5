package com.bellavel.storm.model;

import com.bellavel.conexiondb.StrArea;
import com.bellavel.user.ConfiguracionInicial;
import com.bellavel.user.util.ResourceLoader;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import belbebex.entidad;

/**
 * Basic data of the client, loaded once: the areas (resource /user_files/areas.txt, lines
 * &lt;code&gt;=&lt;name&gt;) and the entities registered on this computer
 * (&lt;ruta&gt;/StormUser/strEntidades/str_entidad.xml, kept sorted by code).
 */
public class DatosBasicosCargados {

    private static DatosBasicosCargados instancia;

    private ArrayList<StrArea> areas = new ArrayList<StrArea>();

    private Vector entidades = new Vector();

    private DatosBasicosCargados() throws IOException {
        InputStream in = ResourceLoader.getResourceAsStream("/user_files/areas.txt");
        if (in != null) {
            Properties p = new Properties();
            try {
                p.load(in);
            } finally {
                in.close();
            }
            Map<Integer, String> ordenadas = new TreeMap<Integer, String>();
            for (String codigo : p.stringPropertyNames()) {
                ordenadas.put(Integer.valueOf(codigo.trim()), p.getProperty(codigo).trim());
            }
            for (Map.Entry<Integer, String> a : ordenadas.entrySet()) {
                StrArea area = new StrArea();
                area.setStrcodare(a.getKey());
                area.setStrnomare(a.getValue());
                areas.add(area);
            }
        }

        File f = new File(ConfiguracionInicial.getRuta() + "/StormUser/strEntidades/str_entidad.xml");
        if (f.exists()) {
            try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)))) {
                Object leido = d.readObject();
                while (leido instanceof entidad) {
                    entidades.addElement(leido);
                    leido = d.readObject();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // the file ends without "FINAL"
            }
        }
    }

    /**
     * @throws RuntimeException
     *             when the basic data cannot be read
     */
    public static synchronized DatosBasicosCargados getInstance() {
        if (instancia == null) {
            try {
                instancia = new DatosBasicosCargados();
            } catch (IOException e) {
                throw new RuntimeException("No se pudieron cargar los datos basicos: " + e.getMessage(), e);
            }
        }
        return instancia;
    }

    public ArrayList<StrArea> getAreas() {
        return areas;
    }

    /**
     * The entities (belbebex.entidad) registered on this computer, sorted by code; changes made to
     * it are saved by whoever makes them.
     */
    public Vector getEntidades() {
        return entidades;
    }

}
