package com.bellavel.user.util;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.storm.model.DatosDiligenciamiento;
import com.bellavel.user.tablemodel.change.FormularioModel;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Report files built from the cells of the form models: XML + .str, plain CSV, and reopening.
 */
class ManejarArchivosTest {

    @TempDir
    Path base;

    private final ArrayList formatos = new ArrayList();

    private final DatosDiligenciamiento datos = new DatosDiligenciamiento();

    /**
     * Form "010" (block 1, columns 1 and 2) with a number, a text and a cell without sign in row
     * 11; form "200" has no values.
     */
    @BeforeEach
    void formularios() throws Exception {
        VariablesAplicacion.setBase(base.toString());
        FormularioModel.getReg4recibi().clear();

        Matriz definicion = new Matriz();
        definicion.setCell(10, 1, "");
        definicion.setCell(10, 2, "");
        formatos.add(new FormularioModel("010", "Balance", Arrays.asList(1), new MatrizDispersa[] { definicion }));
        formatos.add(new FormularioModel("200", "Estado", Arrays.asList(1), new MatrizDispersa[] { definicion }));

        Matriz valores = new Matriz();
        valores.setCell(10, 1, celda(10, 10, 1, "+", "1500"));
        valores.setCell(10, 2, celda(10, 10, 2, "A", "ABC"));
        valores.setCell(11, 1, celda(10, 11, 1, null, "7"));
        FormularioModel.getReg4recibi().put("010_1", valores);

        datos.setNit("123456789");
        datos.setNomEmpresa("ENTIDAD DE PRUEBA");
        datos.setCodArea(1);
        datos.setCotiin(5);
        datos.setPeriodicidad(3);
        datos.setCodMoneda(1);
        datos.setFecCort(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"));
    }

    private static Tipo4 celda(long formato, long renglon, int columna, String signo, String valor) {
        Tipo4 t = new Tipo4();
        t.setNum_formato(formato);
        t.setNum_ucaptura(1);
        t.setNum_renglon(renglon);
        t.setNum_columna(columna);
        t.setSigno(signo);
        t.setValor_rep(valor);
        return t;
    }

    @Test
    void informeXmlEmpacadoEnStr() throws Exception {
        ManejarArchivos ma = new ManejarArchivos(formatos, datos);
        String nombre = ma.lfx_formato_nombre(false);
        assertEquals("05_123456789_20240131.xml", nombre);
        assertTrue(ma.generaArchivoXML("inf_enviados/"));

        File xml = new File(ManejarArchivos.getOutPath() + "inf_enviados/" + nombre);
        byte[] contenido = Files.readAllBytes(xml.toPath());
        Element raiz = new SAXBuilder().build(xml).getRootElement();
        assertEquals("java", raiz.getName());
        assertEquals("3.7.1", raiz.getAttributeValue("versionApp"));
        List<Element> regs = raiz.getChildren("reg");
        // reg 1, reg 2 of form 010 only, its two signed cells, reg 9
        assertEquals(5, regs.size());
        String[] tipos = { "1", "2", "4", "4", "9" };
        for (int i = 0; i < regs.size(); i++) {
            assertEquals(tipos[i], regs.get(i).getAttributeValue("tip_reg"));
            assertEquals(String.valueOf(i + 1), regs.get(i).getAttributeValue("secuencia"));
        }
        Element reg1 = regs.get(0);
        assertEquals("0000000005", reg1.getAttributeValue("reg_enviados"));
        assertEquals("123456789", reg1.getAttributeValue("cod_entidad"));
        assertEquals("2024/01/31 00:00:00", reg1.getAttributeValue("l_fec_reporta"));
        assertEquals("5", reg1.getAttributeValue("tip_informe"));
        assertEquals("3", reg1.getAttributeValue("periodicidad"));
        assertEquals("10", regs.get(1).getAttributeValue("fto_puc"));
        assertEquals("1", regs.get(1).getAttributeValue("moneda"));
        assertEquals("1500.0", regs.get(2).getAttributeValue("valor_rep"));
        assertEquals("1500", regs.get(2).getAttributeValue("texto_rep"));
        assertEquals("10", regs.get(2).getAttributeValue("num_renglon"));
        assertEquals("0.0", regs.get(3).getAttributeValue("valor_rep"));
        assertEquals("ABC", regs.get(3).getAttributeValue("texto_rep"));

        assertTrue(ma.comprimir("inf_enviados/", nombre));
        File str = new File(ManejarArchivos.getOutPath() + "inf_enviados/05_123456789_20240131.str");
        assertFalse(xml.exists());
        try (ZipFile zip = new ZipFile(str)) {
            // the entry the server opens: inf_enviados/ + the .str name with xml for str
            assertArrayEquals(contenido, zip.getInputStream(zip.getEntry("inf_enviados/05_123456789_20240131.xml")).readAllBytes());
            String info = new String(zip.getInputStream(zip.getEntry("inf_enviados/info.txt")).readAllBytes());
            assertTrue(info.contains("Formularios incluidos\n  010  Balance\n"), info);
            assertTrue(info.contains("Formularios no incluidos\n  200 Estado\n"), info);
        }
    }

    @Test
    void informePlanoCsv() throws Exception {
        ManejarArchivos ma = new ManejarArchivos(formatos, datos);
        assertTrue(ma.generaArchivoSTRPlain(ma.lfx_formato_nombre(false)));

        try (ZipFile zip = new ZipFile(new File(ManejarArchivos.getOutPath() + "inf_enviados/05_123456789_20240131.str"))) {
            assertEquals("BLOQUE;FILA;COL1;COL2\r\n1;10;1500;ABC\r\n1;11;7;\r\n",
                    new String(zip.getInputStream(zip.getEntry("010.csv")).readAllBytes(), StandardCharsets.UTF_8));
            assertNotNull(zip.getEntry("200.csv"));
        }
        assertEquals(Arrays.asList(10), new ArrayList<>(ma.getFtosEnviados().keySet()));
    }

    @Test
    void reabrirInformeGuardado() throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        datos.setFecCort(df.parse("2024-01-31 15:30:00"));
        ManejarArchivos ma = new ManejarArchivos(formatos, datos);
        String nombre = ma.lfx_formato_nombre(false);
        assertEquals("05_123456789_20240131153000.xml", nombre);
        assertTrue(ma.generaArchivoXML("inf_actuales/"));
        FormularioModel.getReg4recibi().clear();

        DatosDiligenciamiento leidos = new DatosDiligenciamiento();
        leidos.setNit("123456789");
        ManejarArchivos reabierto = new ManejarArchivos(formatos, leidos);
        assertTrue(reabierto.cargaXML(ManejarArchivos.getOutPath() + "inf_actuales/", nombre, "123456789"));
        assertEquals(5, leidos.getCotiin());
        assertEquals(3, leidos.getPeriodicidad());
        assertEquals(df.parse("2024-01-31 15:30:00"), leidos.getFecCort());

        assertTrue(reabierto.escribirDatos(null));
        assertEquals(3.7, reabierto.getVersionApl());
        MatrizDispersa m = FormularioModel.getReg4recibi().get("010_1");
        assertEquals("+", ((Tipo4) m.getCell(10, 1)).getSigno());
        assertEquals("1500", ((Tipo4) m.getCell(10, 1)).getValor_rep());
        assertEquals("ABC", ((Tipo4) m.getCell(10, 2)).getValor_rep());
        // the cell without sign was not written, so it does not come back
        assertNull(m.getCell(11, 1));
        assertNull(FormularioModel.getReg4recibi().get("200_1"));
    }
}
