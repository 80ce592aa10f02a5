package com.bellavel.user.util;

import com.bellavel.storm.model.DatosDiligenciamiento;
import com.bellavel.user.tablemodel.change.FormularioModel;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Example of the report-file builder: entity 123456789 reports report 5 with cut-off 2024-01-31;
 * form 100 (one block, row 10, columns 1 and 2) gets two cells, and the .str is written to
 * &lt;base&gt;/StormUser/inf_enviados/05_123456789_20240131.str. The base folder is the first
 * argument, else VariablesAplicacion's default.
 */
public class EjemploInforme {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            VariablesAplicacion.setBase(args[0]);
        }

        DatosDiligenciamiento datos = new DatosDiligenciamiento();
        datos.setNit("123456789");
        datos.setNomEmpresa("ENTIDAD DE PRUEBA");
        datos.setCodArea(1);
        datos.setCotiin(5);
        datos.setNominf("Informe de prueba");
        datos.setPeriodicidad(1);
        datos.setCodMoneda(1);
        datos.setFecCort(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"));

        // Layout of form 100: block 1 has row 10 with columns 1 and 2
        Matriz definicion = new Matriz();
        definicion.setCell(10, 1, "");
        definicion.setCell(10, 2, "");
        FormularioModel fto = new FormularioModel("100", "Balance", Arrays.asList(1), new MatrizDispersa[] { definicion });

        // Values entered in block 1 of form 100
        Matriz valores = new Matriz();
        valores.setCell(10, 1, celda(100, 1, 10, 1, "+", "1500"));
        valores.setCell(10, 2, celda(100, 1, 10, 2, "A", "ABC"));
        FormularioModel.getReg4recibi().put("100_1", valores);

        ArrayList formatos = new ArrayList();
        formatos.add(fto);
        ManejarArchivos manejador = new ManejarArchivos(formatos, datos);
        String nombre = manejador.lfx_formato_nombre(false);
        if (!manejador.generaArchivoXML("inf_enviados/") || !manejador.comprimir("inf_enviados/", nombre)) {
            System.err.println("No se pudo generar el informe");
            System.exit(1);
        }
        System.out.println(ManejarArchivos.getOutPath() + "inf_enviados/" + nombre.replace(".xml", ".str"));
    }

    private static Tipo4 celda(long formato, int bloque, long renglon, int columna, String signo, String valor) {
        Tipo4 t = new Tipo4();
        t.setTip_reg(4);
        t.setNum_formato(formato);
        t.setNum_ucaptura(bloque);
        t.setNum_renglon(renglon);
        t.setNum_columna(columna);
        t.setSigno(signo);
        t.setValor_rep(valor);
        return t;
    }

}
