package com.bellavel.stormserver.componentes;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The offline formula loaders and ComponenteLoadReportesFromExcel, each on its own sample files,
 * followed by ComponenteValidaFormulasCargadas as a chain runs them (report 5 of entity 123456789,
 * area 1, format 100 block 1, cell row 10 column 1 = -5). ComponenteValidarFCP with formats 12 and 123.
 */
class CargaFormulasOfflineTest {

    /** Files the loaders read from the working directory; removed after each test. */
    private static final Path FORMULAS = Paths.get("formulas");
    private static final Path EXCEL = Paths.get("01_000000203_20070531.xls");

    @BeforeAll
    static void configurar() {
        ConfiguracionServer.setTotalFilas(999999);
    }

    @AfterEach
    void limpiar() throws Exception {
        if (Files.exists(FORMULAS)) {
            try (Stream<Path> s = Files.walk(FORMULAS)) {
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.deleteIfExists(EXCEL);
    }

    /** Contexto that keeps the codes of the errors added. */
    static class ContextoPrueba extends Contexto {
        final List<String> codigos = new ArrayList<String>();

        @Override
        public void agregarError(String codigoError, Object[] parametros, String extra) {
            codigos.add(codigoError);
            super.agregarError(codigoError, parametros, extra);
        }
    }

    private static Tipo4 celda(String valor) {
        Tipo4 t = new Tipo4();
        t.setValor_rep(valor);
        t.setSigno("+");
        return t;
    }

    private static ContextoPrueba contexto(int cotifo) {
        ContextoPrueba c = new ContextoPrueba();
        c.setNit("123456789");
        c.setCotiIn(5);
        c.setCodPer(1);
        c.setArea(1);
        c.setFecCort(Timestamp.valueOf("2024-01-31 00:00:00"));
        c.setCotifo(cotifo);
        // As ComponenteCargaInfoBasica leaves them: format 100 and its cell definitions
        HashMap reg2Enviar = new HashMap();
        Str_Grl_Formatos_VO formato = new Str_Grl_Formatos_VO();
        formato.setStrCodFor(100);
        reg2Enviar.put("100", formato);
        c.setReg2Enviar(reg2Enviar);
        Matriz definiciones = new Matriz();
        for (int columna : new int[] { 1, 5 }) {
            ValidaCeldaVO v = new ValidaCeldaVO();
            v.setStrSigno("+");
            definiciones.setCell(10, columna, v);
        }
        HashMap aplicaFormatos = new HashMap();
        aplicaFormatos.put("100_1", definiciones);
        c.setAplicaFormatos(aplicaFormatos);
        Matriz datos = new Matriz();
        datos.setCell(10, 1, celda("-5"));
        HashMap reg4 = new HashMap();
        reg4.put("100_1", datos);
        c.setReg4Recibi(reg4);
        return c;
    }

    private static void copiarFormulas() throws Exception {
        Path origen = Paths.get("src/test/resources/offline/formulas");
        try (Stream<Path> s = Files.walk(origen)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path destino = FORMULAS.resolve(origen.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(destino);
                } else {
                    Files.copy(p, destino);
                }
            }
        }
    }

    private static void cadena(Contexto c, Componente... componentes) throws Exception {
        for (Componente componente : componentes) {
            componente.ejecutarComponente(c);
        }
    }

    /** formulas/data.txt: only the active line (seventh field "0") of the context's formula type runs. */
    @Test
    void formulasDeDataTxt() throws Exception {
        copiarFormulas();
        ContextoPrueba c = contexto(2);
        cadena(c, new ComponenteCargarFormulaDesdeArchivo(), new ComponenteValidaFormulasCargadas());
        assertEquals(1, c.getFormulasCargadas().size());
        assertEquals(Arrays.asList("C6E00010"), c.codigos);
        assertEquals(5, c.getCotifo());
    }

    /** formulas/2/<codefo>_<aplvar>_<fmt>_<blk>_*.txt with its variables in the same name + .xml. */
    @Test
    void formulasNuevas() throws Exception {
        copiarFormulas();
        ContextoPrueba c = contexto(2);
        cadena(c, new ComponenteCargarFormulasNuevas(), new ComponenteValidaFormulasCargadas());
        assertEquals(1, c.getFormulasCargadas().size());
        assertEquals(Arrays.asList("C6E00010"), c.codigos);
    }

    /** user_files/1/asociaFormula.xml minus desasociaFormula.xml names the formula XMLs of the classpath. */
    @Test
    void formulasNuevasDeXml() throws Exception {
        ContextoPrueba c = contexto(3);
        cadena(c, new ComponenteCargarFormulasNuevasDeXML(getClass().getClassLoader()), new ComponenteValidaFormulasCargadas());
        assertEquals(1, c.getFormulasCargadas().size());
        assertTrue(c.codigos.isEmpty(), c.codigos.toString());
        Tipo4 doble = (Tipo4) ((Matriz) c.getReg4Recibi().get("100_1")).getCell(10, 5);
        assertEquals(-10.0, Double.parseDouble(doble.getValor_rep()));
    }

    /** ./01_000000203_20070531.xls as the report, then the formulas of formulas/2. */
    @Test
    void reporteDesdeExcel() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        Sheet hoja = wb.createSheet("100");
        hoja.createRow(0).createCell(2).setCellValue("5");
        hoja.createRow(1).createCell(2).setCellValue(100);
        hoja.createRow(3).createCell(2).setCellValue("123456789");
        hoja.createRow(6).createCell(0).setCellValue("[1]");
        Row columnas = hoja.createRow(7);
        columnas.createCell(2).setCellValue(1);
        columnas.createCell(3).setCellValue(2);
        Row fila = hoja.createRow(9);
        fila.createCell(0).setCellValue(10);
        fila.createCell(2).setCellValue(-5);
        fila.createCell(3).setCellValue("CAJA");
        try (FileOutputStream salida = new FileOutputStream(EXCEL.toFile())) {
            wb.write(salida);
        }
        copiarFormulas();
        ContextoPrueba c = new ContextoPrueba();
        c.setCotifo(2);
        c.setReg2Enviar(new HashMap());
        cadena(c, new ComponenteLoadReportesFromExcel(), new ComponenteCargarFormulasNuevas(), new ComponenteValidaFormulasCargadas());
        assertEquals("123456789", c.getNit());
        assertEquals(5, c.getCotiIn());
        assertEquals(Arrays.asList("1"), c.getBloquesFormato().get("100"));
        assertEquals("CAJA", ((Tipo4) ((Matriz) c.getReg4Recibi().get("100_1")).getCell(10, 2)).getValor_rep());
        assertEquals(Arrays.asList("C6E00010"), c.codigos);
    }

    /** A mandatory format 12 not sent is reported even when format 123 is sent (components-load H6). */
    @Test
    void formatoObligatorioFaltante() throws Exception {
        ContextoPrueba c = contexto(0);
        HashMap reg2Enviar = new HashMap();
        for (int codigo : new int[] { 12, 123 }) {
            Str_Grl_Formatos_VO f = new Str_Grl_Formatos_VO();
            f.setStrCodFor(codigo);
            f.setStrObliga(1);
            reg2Enviar.put("" + codigo, f);
        }
        c.setReg2Enviar(reg2Enviar);
        Tipo2 t2 = new Tipo2();
        t2.setMoneda(1);
        HashMap reg2Recibi = new HashMap();
        reg2Recibi.put("123", t2);
        c.setReg2Recibi(reg2Recibi);
        c.setStrcodmon(new ArrayList(Arrays.asList("1")));
        ValidaCeldaVO v = new ValidaCeldaVO();
        v.setStrSigno("+");
        Matriz aplica = new Matriz();
        aplica.setCell(10, 1, v);
        HashMap aplicaFormatos = new HashMap();
        aplicaFormatos.put("12_1", aplica);
        c.setAplicaFormatos(aplicaFormatos);
        new ComponenteValidarFCP().ejecutarComponente(c);
        assertTrue(c.codigos.contains("C4E00014"), c.codigos.toString());
    }
}
