/*
 * Transforms the context's process file into an XBRL instance using the str_to_instance.xsl
 * stylesheet. ejecutarComponente looks up the file-system entry for the context's sequence and
 * builds a dated directory path with pathFileSystem. That path is only printed, and the output is
 * written under a name derived from the process file. A sequence with no entry makes
 * pathFileSystem throw before any transform runs.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.xbrl.GeneraXbrl;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.filesystem.FileSystemComp;
import com.bellavel.stormserver.componentes.filesystem.StrFile;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ComponenteGenerarXbrl implements Componente, Cloneable {

    private final int BUFFER = 2048;

    public int ejecutarComponente(Contexto contexto) throws Exception {

        File arcRes = null;
        Connection con = null;
        double newSeq = contexto.getSecuencia();
        // The context holds the sequence as a double; it is truncated to a long for the lookup, so
        // 123.0 becomes "123".
        long strSecuencia = new Double(newSeq).longValue();
        FileSystemComp fc = new FileSystemComp(contexto.getConnection());
        con = contexto.getConnection();
        StrFile file = fc.getFileNameInFileSystem("" + strSecuencia);
        String filesysName = fc.getActiveFileSystem();
        StringBuffer path = pathFileSystem(file, filesysName);

        System.out.println("Path del archivo XBRL <><<>>>>>>" + path);

        //Nombre del archivo de proceso con extension xbrl
        String fileName =  new StringBuilder(contexto.getArchivoProceso().getName().substring(0, contexto.getArchivoProceso().getName().length()-3)).append("xbrl").toString();
        
        System.out.println("xml ini " + contexto.getArchivoProceso() + " path a string  " + path.toString() + " filename " + fileName );

        GeneraXbrl geneXbrl = new GeneraXbrl();
        // The output name has no directory, so the instance is written relative to the working
        // directory.
        geneXbrl.simpleTransform(contexto.getArchivoProceso(), "str_to_instance.xsl",fileName);

        return 1;
    }

    public String getNombreComponente() {
        return "ComponenteGenerarXbrl";
    }

    public String getDescripcionComponente() {
        return "Este componenete genera las instancias necesarias para los reportes xbrl ";
    }

    /**
     * Devuelve el path del archivo.
     *
     * @param file Archivo ubicado en el sistema de archivos.
     * @param fsPath Ruta del sistema de archivos (FileSystem)
     * @return StringBuffer donde se tiene la ruta desde la raíz del
     * directorio hasta el directorio del archivo a consultar.
     */
    public StringBuffer pathFileSystem(StrFile file, String fsPath) throws Exception {
        if (file == null) {
            throw new STORMAdminException("No se pudo ubicar la secuencia en la tabla de control");
        }
        String backslash = "\\";
        StringBuffer fullPath = new StringBuffer();
        fullPath.append(fsPath);

        //Validar la fecha del archivo
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(fmt.parse(file.getFecha()));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        fullPath.append(backslash);
        fullPath.append(year);
        fullPath.append(backslash);
        // Months and days are zero-padded to two digits, so 3 becomes "03".
        if (month < 10) {
            fullPath.append("0" + month);
        } else {
            fullPath.append(month);
        }
        fullPath.append(backslash);
        if (day < 10) {
            fullPath.append("0" + day);
        } else {
            fullPath.append(day);
        }
        fullPath.append(backslash);
        System.out.println("[PATH] " + fullPath.toString());
        // The path is built with backslashes, and all of them, including any in fsPath, are turned
        // into forward slashes. For example, "root\Y\03\07\" becomes "root/Y/03/07/".
        return new StringBuffer(fullPath.toString().replaceAll("\\\\", "/"));
    }

    public Object clone()
            throws CloneNotSupportedException {
        // Returning a new instance gives each copy its own component with the default buffer size.
        return new ComponenteGenerarXbrl();
    }
}
