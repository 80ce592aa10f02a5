/*
 * Reads a zip of semicolon-delimited CSV files and turns them into a sequence of SAX "reg" element
 * events for a ComponenteValidarArchivoExt, then prints a summary of what the validator collected.
 * The parser method runs three steps in a fixed order. It opens a root "java" element and a type-1
 * global header, streams every CSV row of each zip entry whose name passes stringIsNumber, and
 * closes with a type-99 footer and endDocument. For each row it emits one type-2 header the first
 * time a format is seen, then one type-4 record per non-empty COL column. The running sequence
 * number, current format and current row live in instance fields shared by these methods.
 */
package com.bellavel.validacion;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.component.base.ContextoFormula;
import com.bellavel.stormserver.componentes.ComponenteValidarArchivoExt;
import com.bellavel.utils.MatrizDispersa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The sequence counter, processed-format list and header cache are never reset by parser, so a
 * second call on the same instance continues numbering and skips type-2 headers for formats
 * already seen.
 */
public class ValidarBig {

  /**
   * Values written into tip_reg: 1 opens the document, 2 precedes each format's cells, 4 carries
   * one cell value, and 99 closes the document.
   */
  private static final String TIPO_REG_CABECERA_GLOBAL = "1";
  private static final String TIPO_REG_CABECERA_FORMATO = "2";
  private static final String TIPO_REG_CELDA_DATO = "4";
  private static final String TIPO_REG_PIE_PAGINA = "99";

  private static final String ATTR_SECUENCIA = "secuencia";
  private static final String ATTR_TIPO_REG = "tip_reg";
  private static final String ATTR_COD_ENTIDAD = "cod_entidad";
  private static final String ATTR_FECHA_REPORTE = "l_fec_reporta";
  private static final String ATTR_TIPO_INFORME = "tip_informe";
  private static final String ATTR_NUM_FORMATO = "num_formato";
  private static final String ATTR_NUM_COLUMNA = "num_columna";
  private static final String ATTR_NUM_UCAPTURA = "num_ucaptura";
  private static final String ATTR_NUM_RENGLON = "num_renglon";
  private static final String ATTR_VALOR_REP = "valor_rep";
  private static final String ATTR_TEXTO_REP = "texto_rep";
  private static final String ATTR_SIGNO = "signo";

  /**
   * A header whose upper-cased name starts with COL is a data column, and the rest of the name
   * becomes num_columna, so "COL30" gives "30".
   */
  private static final String PREFIJO_COLUMNA_DATO = "COL";
  /**
   * BLOQUE and FILA are optional columns; when absent, the block defaults to "1" and the row comes
   * from the per-entry counter.
   */
  private static final String NOMBRE_COLUMNA_BLOQUE = "BLOQUE";
  private static final String NOMBRE_COLUMNA_FILA = "FILA";

  private static final char DELIMITADOR_CSV = ';';

  private final ComponenteValidarArchivoExt validador;
  private int secuenciaRegistro;
  private int filaActual;
  private String formatoActual;
  private final List<String> formatosYaProcesados;
  /**
   * Maps each format to the first record's column-to-value map, which is used afterwards only for
   * its column names.
   */
  private final Map<String, Map<String, String>> cacheDeCabecerasCsv;

  public ValidarBig(ComponenteValidarArchivoExt avalidador) {
    this.validador = avalidador;
    this.formatosYaProcesados = new ArrayList<>();
    this.cacheDeCabecerasCsv = new HashMap<>();
    // The global header is written with a literal sequence of 1, and the first type-2 header takes
    // 3; each later emitted reg takes the next number.
    this.secuenciaRegistro = 3;
  }

  public void parser(String rutaArchivo, Contexto contexto) throws ValidacionException {
    // Set before any event is sent, so the validator records into the caller's context.
    validador.vcontexto = contexto;
    try {
      iniciarProcesoValidacion(contexto);
      procesarArchivoZip(rutaArchivo);
      finalizarProcesoValidacion();
    } catch (IOException | SAXException e) {
      e.printStackTrace();
      throw new ValidacionException(e.getMessage());
    }
  }

  private void iniciarProcesoValidacion(Contexto contexto) throws SAXException {
    AttributesImpl attrs = new AttributesImpl();
    attrs.addAttribute("", "", "areaRegistrada", "CDATA", String.valueOf(contexto.getArea()));
    validador.startElement("", "", "java", attrs);

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    attrs = new AttributesImpl();
    attrs.addAttribute("", "", ATTR_SECUENCIA, "CDATA", "1");
    attrs.addAttribute("", "", "separacion", "CDATA", "0");
    attrs.addAttribute("", "", "tip_entidad", "CDATA", "2");
    attrs.addAttribute("", "", ATTR_TIPO_INFORME, "CDATA", String.valueOf(contexto.getCotiIn()));
    attrs.addAttribute("", "", ATTR_FECHA_REPORTE, "CDATA", sdf.format(contexto.getFecCort()));
    attrs.addAttribute("", "", "reg_enviados", "CDATA", "2");
    attrs.addAttribute("", "", "periodicidad", "CDATA", "" + contexto.getCodPer());
    attrs.addAttribute("", "", ATTR_TIPO_REG, "CDATA", TIPO_REG_CABECERA_GLOBAL);
    attrs.addAttribute("", "", ATTR_COD_ENTIDAD, "CDATA", contexto.getNit());
    validador.startElement("", "", "reg", attrs);
  }

  private void procesarArchivoZip(String rutaArchivo) throws IOException {
    System.out.println("Procesando archivo: " + rutaArchivo);
    CSVFormat formatoCsv = crearFormatoCsv();
    // Used only for its stringIsNumber check on entry names.
    ContextoFormula contextoFormula = new ContextoFormula(null);

    Consumer<CSVRecord> procesadorDeFilas = this::mapearRegistroAEvento;

    try (ZipFile zipFile = new ZipFile(new File(rutaArchivo))) {
      final Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        // Keeps the text before the first dot, so "10020.csv" and "10020.v2.csv" both give
        // "10020".
        String nombreArchivoSinExtension = entry.getName().split("\\.")[0];

        if (contextoFormula.stringIsNumber(nombreArchivoSinExtension)) {
          // The Consumer receives only the record, so the format and row counter reach
          // mapearRegistroAEvento through these fields.
          formatoActual = nombreArchivoSinExtension;
          filaActual = 1;

          try (InputStream zipStream = zipFile.getInputStream(entry);
              BufferedReader reader =
                  new BufferedReader(new InputStreamReader(zipStream, StandardCharsets.UTF_8));
              CSVParser csvParser = new CSVParser(reader, formatoCsv)) {
            // A sequential stream keeps rows in file order, which the row counter and sequence
            // numbers depend on.
            Stream<CSVRecord> csvRecordStream = StreamSupport.stream(csvParser.spliterator(), false);
            csvRecordStream.forEach(procesadorDeFilas);
          }
        }
      }
    }
  }

  private void mapearRegistroAEvento(CSVRecord csvRecord) {
    try {
      // Because the CSV format takes its header from the first line, the first data record of a
      // format supplies the column names reused for its later rows.
      Map<String, String> cabecera =
          cacheDeCabecerasCsv.computeIfAbsent(formatoActual, k -> csvRecord.toMap());

      // Runs before the cell records so the type-2 header comes first in the event stream and
      // takes the lower sequence number.
      procesarCabeceraFormatoSiEsNueva();

      String bloque =
          cabecera.containsKey(NOMBRE_COLUMNA_BLOQUE)
              ? csvRecord.get(NOMBRE_COLUMNA_BLOQUE)
              : "1";
      String fila =
          cabecera.containsKey(NOMBRE_COLUMNA_FILA)
              ? csvRecord.get(NOMBRE_COLUMNA_FILA)
              : String.valueOf(filaActual);
      // Counts every row, even when a FILA column supplies the row value.
      filaActual++;

      for (Map.Entry<String, String> entry : cabecera.entrySet()) {
        // Upper-casing makes "col7" count as a data column too.
        if (entry.getKey().toUpperCase().startsWith(PREFIJO_COLUMNA_DATO)) {
          String valorReportado = csvRecord.get(entry.getKey());
          // Empty cells (trimming is on) produce no record and consume no sequence number.
          if (valorReportado != null && !valorReportado.isEmpty()) {
            String numColumna = entry.getKey().substring(PREFIJO_COLUMNA_DATO.length());
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", ATTR_TIPO_REG, "CDATA", TIPO_REG_CELDA_DATO);
            attrs.addAttribute("", "", ATTR_SECUENCIA, "CDATA", String.valueOf(secuenciaRegistro));
            attrs.addAttribute("", "", ATTR_NUM_FORMATO, "CDATA", formatoActual);
            attrs.addAttribute("", "", ATTR_NUM_COLUMNA, "CDATA", numColumna);
            attrs.addAttribute("", "", ATTR_NUM_UCAPTURA, "CDATA", bloque);
            attrs.addAttribute("", "", ATTR_NUM_RENGLON, "CDATA", fila);
            // The sign is always "?", and both valor_rep and texto_rep carry the same raw text.
            attrs.addAttribute("", "", ATTR_SIGNO, "CDATA", "?");
            attrs.addAttribute("", "", ATTR_VALOR_REP, "CDATA", valorReportado);
            attrs.addAttribute("", "", ATTR_TEXTO_REP, "CDATA", valorReportado);
            validador.startElement("", "", "reg", attrs);
            secuenciaRegistro++;
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(
          "Error irrecuperable en el formato ["
              + formatoActual
              + "], fila aprox. ["
              + filaActual
              + "]",
          e);
    }
  }

  private void procesarCabeceraFormatoSiEsNueva() throws SAXException {
    if (!formatosYaProcesados.contains(formatoActual)) {
      AttributesImpl attrs = new AttributesImpl();
      attrs.addAttribute("", "", ATTR_SECUENCIA, "CDATA", String.valueOf(secuenciaRegistro));
      attrs.addAttribute("", "", ATTR_TIPO_REG, "CDATA", TIPO_REG_CABECERA_FORMATO);
      attrs.addAttribute("", "", "moneda", "CDATA", "1");
      attrs.addAttribute("", "", "fto_puc", "CDATA", formatoActual);
      attrs.addAttribute("", "", "tip_informacion", "CDATA", "1");
      attrs.addAttribute("", "", "cod_ciiu", "CDATA", "0");
      validador.startElement("", "", "reg", attrs);
      formatosYaProcesados.add(formatoActual);
      secuenciaRegistro++;
    }
  }

  /**
   * The footer takes the next unused sequence number, one past the last emitted record.
   */
  private void finalizarProcesoValidacion() throws SAXException {
    AttributesImpl attrs = new AttributesImpl();
    attrs.addAttribute("", "", ATTR_SECUENCIA, "CDATA", String.valueOf(secuenciaRegistro));
    attrs.addAttribute("", "", ATTR_TIPO_REG, "CDATA", TIPO_REG_PIE_PAGINA);
    validador.startElement("", "", "reg", attrs);
    validador.endDocument();

    System.out.println("TTTTTTTTTEEERRRRRMINOOOOOOOOOOO");
    mostrarResultados();
  }

  /**
   * Lists each format's row count from the validator's result map, then samples one fixed key and
   * cell; main calls it again, so the summary prints twice there.
   */
  private void mostrarResultados() {
    System.out.println("--- Resultados de la Validación ---");
    Map<String, MatrizDispersa> resultados = validador.getHashmap4();
    for (Map.Entry<String, MatrizDispersa> entry : resultados.entrySet()) {
      MatrizDispersa md = entry.getValue();
      System.out.println(
          "Formato: " + entry.getKey() + " -- Filas Totales en Matriz: " + md.getCountRows());
    }

    MatrizDispersa md = resultados.get("10020_1");
    if (md != null) {
      System.out.println(
          "Leyendo celda de ejemplo 10020_1 [Fila: 1000000, Col: 30]: " + md.getCell(1000000, 30));
    }
  }

  private CSVFormat crearFormatoCsv() {
    // An empty header array with skip-header makes the first line supply the column names; header
    // case is ignored and unnamed columns are allowed.
    return CSVFormat.Builder.create()
        .setHeader(new String[] {})
        .setSkipHeaderRecord(true)
        .setIgnoreHeaderCase(true)
        .setAllowMissingColumnNames(true)
        .setTrim(true)
        .setIgnoreEmptyLines(true)
        .setDelimiter(DELIMITADOR_CSV)
        .build();
  }

  public static void main(String[] args) throws ValidacionException {
    // Runs a fixed file from the working directory with the current time as the cut-off date.
    Contexto contexto = new Contexto();
    contexto.setFecCort(new Timestamp(System.currentTimeMillis()));
    contexto.setNit("100000121");
    ValidarBig vb = new ValidarBig(new ComponenteValidarArchivoExt(true));
    vb.parser("2103000000920230418.big", contexto);
    vb.mostrarResultados();
    System.out.println("Errores encontrados durante el proceso: " + contexto.getErrors());
  }
}
