/*
 * Builds the formula list for the context's cotifo from the files in formulas/<cotifo> whose names
 * end in txt, and stores it with setFormulasCargadas. Each file's content is the formula text. Its
 * name, split on '_', gives the formula code, the variable flag, the format and the block, and a
 * matching .xml file next to it supplies the variable map through CargaVariablesFuncion.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.formulas.xml.CargaVariablesFuncion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class ComponenteCargarFormulasNuevas implements Componente, Cloneable {

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {

        ArrayList formulas = new ArrayList();

        try {
            File dir = new File("formulas/" + contexto.getCotifo());

            // The filter checks only the ending "txt", with no dot required.
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {

                    if (name.endsWith("txt")) {
                        return true;
                    }

                    return false;
                }
            });

            // listFiles returns null when the directory is missing or unreadable; the loop is then
            // skipped and an empty list is stored.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    FileInputStream fis = new FileInputStream(files[i]);

                    byte contenido[] = new byte[5000];

                    // A single read of at most 5000 bytes; read returns -1 on an empty file, which
                    // Math.max turns into an empty string. An IOException here, outside the inner
                    // try, skips storing the list.
                    int leidos = fis.read(contenido);

                    String data = new String(contenido, 0, Math.max(leidos, 0));

                    try {
                        // For example "12_1_F_B.txt" gives code 12, flag true since rc[1] starts
                        // with '1', format "F" and block "B.txt", with the extension still
                        // attached.
                        String rc[] = files[i].getName().split("_");

                        String form = data;

                        FormulaCargada fc = new FormulaCargada();
                        fc.setFormula(form);
                        fc.setStrcodefo(Integer.parseInt(rc[0]));
                        fc.setAplvar(rc[1].charAt(0) == '1');
                        fc.setFormato(rc[2]);
                        fc.setBloque(rc[3]);

                        // The description holds the position in the listing, whose order listFiles
                        // does not fix, plus the file name.
                        fc.setDedefo("Formula : " + i + " -- " + files[i].getName());

                        // Cargar el xml de las variables
                        HashMap map = CargaVariablesFuncion.CargaVariablesXMLFuncion("formulas/" + contexto.getCotifo() + "/" + files[i].getName() + ".xml", contexto);

                        fc.setMapVars(map);

                        formulas.add(fc);

                    } catch (Throwable e) {
                        // A name with too few parts, a non-numeric code or a failing variable load
                        // is reported and that file is skipped; the stream is still closed in
                        // finally.
                        contexto.exception(e);
                    } finally {
                        fis.close();
                    }
                }
            }
            contexto.setFormulasCargadas(formulas);
        } catch (Exception e) {
            // An error outside the per-file block is only printed, and the formula list is then
            // not stored in the context.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getDescripcionComponente() {
        return "Componente que carga formulas nuevas desde archivo";
    }

    @Override
    public String getNombreComponente() {
        return "CargarFormulaNuevaDesdeArchivo";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
