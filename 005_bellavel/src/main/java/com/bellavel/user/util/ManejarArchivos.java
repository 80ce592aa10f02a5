/*
 * Turns the filled-in forms into report files and reads an incoming report's header data back.
 * generaArchivoXML walks every form and block, reads each block's sparse matrix from
 * FormularioModel.getReg4recibi() under the key "code_blockId", and writes record 1, then a type-2
 * record per form that has values, one type-4 record per valued cell, and a closing type-9 record.
 * It then patches the total record count into record 1. generaArchivoSTRPlain instead writes one
 * semicolon-separated CSV entry per form into a zip. comprimir then adds a summary (info.txt) and
 * SHA-1 checksums and packs them. Both generators rebuild ftosEnviados, which generaResumen reads,
 * so a generation must run before the summary.
 */
package com.bellavel.user.util;

import com.bellavel.storm.model.DatosDiligenciamiento;
import com.bellavel.user.tablemodel.change.FormularioModel;
import com.bellavel.util.BaseUserException;
import com.bellavel.util.BaseUserLogger;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.util.VersionUtilities;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.bellavel.storm.common.util.Util;

import pk_parserStorm.TemplateParser;

import pk_registros.str_registro_1;
import pk_registros.str_registro_2;
import pk_registros.str_registro_4;
import pk_registros.str_registro_9;

import pk_str_util.str_stormzip;

public class ManejarArchivos {

	/**
	 * Forms (FormularioModel) in the order they are written and summarized; both generators and
	 * both summaries iterate this list.
	 */
	private ArrayList formatos;

	/**
	 * Source of the NIT, report code, cut date, currency and area used in names and records;
	 * cargaXML writes periodicity, report code and cut date back into it.
	 */
	private DatosDiligenciamiento datosDilig;

	/**
	 * Running sequence number shared by the record builders; after generaArchivoXML it equals the
	 * total number of records written, records 1 and 9 included.
	 */
	private int consecutivo;

	/**
	 * When set, escribirDatos evaluates these objects directly instead of parsing a file.
	 */
	private Vector registros;

	/**
	 * Result of the last generation; set to false at the start and to true only once the output
	 * file is in place.
	 */
	private boolean correcto;

	private double versionApl;

	/**
	 * Set only when the parser reports a file that is not old-format; otherwise it keeps its
	 * previous value, false by default.
	 */
	private boolean versionAntigua;

	/**
	 * Maps each form that produced rows to its "code  name" label (two spaces), in first-seen
	 * order; replaced by each generation, null before any.
	 */
	private LinkedHashMap ftosEnviados;

	/**
	 * Generation time stamp, set only by comprimir; while it is null the summaries omit the date
	 * line.
	 */
	private String fechaSTR;

	private String nombreArch;

	private String nitso;

	/**
	 * Directory of a loaded file (from cargaXML), or a relative path built by escribirDatos when
	 * none was loaded.
	 */
	private String pathArchivo;

	/**
	 * Returns the live map itself, so callers see later generations' contents only if they fetch
	 * it again.
	 */
	public LinkedHashMap getFtosEnviados() {
		return ftosEnviados;
	}

	/**
	 * The counter starts at zero so obtenerRegistro1 gives the header sequence 1 on a fresh
	 * instance.
	 */
	public ManejarArchivos(ArrayList argFormatos, DatosDiligenciamiento argDatoDilig) {
		super();
		this.formatos = argFormatos;
		this.datosDilig = argDatoDilig;
		this.consecutivo = 0;
	}

	/**
	 * Writes to a temporary file in the target's directory, patches the count, then renames it
	 * over the target. Any Throwable, including the coded BaseUserExceptions, is logged and turned
	 * into a false return.
	 */
	@SuppressWarnings("unchecked")
	public boolean generaArchivoXML(String argPath) {

		this.ftosEnviados = new LinkedHashMap();
		LinkedHashMap ftosCargados = new LinkedHashMap();

		OutputStreamWriter ro = null;
		// Character threshold for flushing the in-memory record buffer to the writer.
		long maxBlock = 10000;

		FileOutputStream outf = null;
		try {

			// The temporary file is created beside the final file so the closing rename stays in
			// one directory.
			File tmpFile = File.createTempFile("str", "xml", new File(getOutPath() + argPath + lfx_formato_nombre(false)).getParentFile());
			outf = new FileOutputStream(tmpFile);
			ro = new OutputStreamWriter(outf, "UTF-8");

			// One element is reused for every type-4 record; getRegistro_dom resets all of its
			// attributes each time, so no value leaks from the previous cell.
			Element xmlreg4 = new Element("reg");
			xmlreg4.setAttribute("tip_reg", "4");

			XMLOutputter outputter = new XMLOutputter();

			StringBuilder sb = new StringBuilder("");

			this.correcto = false;

			str_registro_2 old_reg_2 = null;

			String nombreArchivo = lfx_formato_nombre(false);

			String pathArchivo = getOutPath() + argPath + nombreArchivo;

			str_registro_1 reg_1 = this.obtenerRegistro1();

			str_registro_9 reg_9 = new str_registro_9();

			// Resets the counter after the header so the first type-2 record gets sequence 2.
			this.consecutivo = 1;
			reg_9.tip_reg = 9;
			reg_1.reg_enviados = this.consecutivo;

			// The root tag carries the version attributes; record 1 is serialized with the literal
			// ten-zero reg_enviados placeholder that is searched for next.
			String str_reg1 = "<java " + this.obtenerVersion() + ">" + this.getRegistro_dom(reg_1, outputter);

			ro.write(str_reg1);

			// Posicion del contador de registros, que se reescribe al terminar
			int indexWriteTotal = str_reg1.indexOf("0000000000");
			// Without the placeholder the count cannot be patched, so generation aborts with code
			// 18.
			if (indexWriteTotal < 0) {
				throw new BaseUserException(18, null);
			}

			for (int indFto = 0; indFto < this.formatos.size(); indFto++) {
				FormularioModel ftoActual = (FormularioModel) this.formatos.get(indFto);
				// Label cached per form code; it is later copied into ftosEnviados only for forms
				// that yield records.
				ftosCargados.put(ftoActual.getCodformulario(),ftoActual.getCodformulario() + "  "
						+ ftoActual.getNombre());
				// The form code must parse as an int, or the whole generation fails.
				str_registro_2 reg_2 = this.obtenerReg2(Integer.parseInt(ftoActual.codformulario));

				int partial_reg4 = 0;
				// The type-2 record is held pending and emitted only just before the form's first
				// type-4 record, so forms without values get no type-2 record at all.
				old_reg_2 = reg_2;
					for (int indBloque = 0; indBloque < ftoActual.getListas_bloques().size(); indBloque++) {
						String llaveFtoBlq = ftoActual.getCodformulario() + "_" + ftoActual.getBloqueId(indBloque);
						// A block with no matrix under its key is skipped, because filas stays
						// null.
						MatrizDispersa matrizActual = (MatrizDispersa) FormularioModel.getReg4recibi().get(llaveFtoBlq);
						@SuppressWarnings("squid:S3776")
						ArrayList filas = matrizActual == null ? null : matrizActual.getOrderRowsKeys();
						for (int indFila = 0; filas != null && indFila < filas.size(); indFila++) {
							int codFila = (Integer) filas.get(indFila);
							ArrayList columnas = matrizActual.getOrderColumnsKeys(codFila);
							for (int indColum = 0; indColum < columnas.size(); indColum++) {
								int codCol = (Integer) columnas.get(indColum);
								str_registro_4 reg_4 = this.obtenerReg4(matrizActual, codFila, codCol);
								// Cells that are missing, or that lack a sign or value, give null
								// and produce no record.
								if (reg_4 != null) {
									if (old_reg_2 != null) {
										// Sequences are consecutive across the whole file: a
										// single form with two values gives header 1, type-2 2,
										// type-4 3 and 4, and closing 5.
										old_reg_2.secuencia = ++this.consecutivo;
										String str_reg2 = this.getRegistro_dom(old_reg_2, outputter);
										sb.append(str_reg2);
										old_reg_2 = null;
									}
									reg_4.setSecuencia(++this.consecutivo);
									String str_reg4 = this.getRegistro_dom(reg_4, xmlreg4, outputter);
									sb.append(str_reg4);
									partial_reg4++;
									// Only the first record of each form number adds an entry,
									// keeping first-seen order.
									if (!ftosEnviados.containsKey(reg_4.getFto_numero())) {
										// The key is the form number from register 4; the name is
										// looked up by the form's own code, so "010" finds it too.
										ftosEnviados.put(reg_4.getFto_numero(), ftosCargados.get(ftoActual.getCodformulario()));
									}
									// Bounds memory by writing the buffer out once it passes 10000
									// characters.
									if (sb.length() > maxBlock) {
										ro.write(sb.toString());
										sb.setLength(0);
										sb.append("");
									}
								}

							}
						}
						partial_reg4 = 0;
					}

			}
			// The closing record takes the last sequence, so consecutivo now equals the record
			// count; the example above yields five.
			reg_9.secuencia = ++this.consecutivo;
			String str_reg9 = this.getRegistro_dom(reg_9, outputter);
			// Remaining buffered records must precede the closing record.
			if (sb.length() > 0) {
				ro.write(sb.toString());
			}
			ro.write(str_reg9);

			ro.write("</java>");
			// The writer is closed before reopening the file so that all text is on disk when the
			// count is overwritten.
			ro.close();
			outf.close();
			RandomAccessFile ro2 = new RandomAccessFile(tmpFile, "rws");

			// Padded to ten digits, the placeholder's width, so overwriting shifts no other
			// content: five records become 0000000005.
			String cantidad_registros = Util.rellenoToLeft(String.valueOf(this.consecutivo), '0', 10);

			// Seeks to the placeholder offset found in the header string; the header is the first
			// text written, so that position is measured from the file start.
			ro2.seek(indexWriteTotal);
			ro2.write(cantidad_registros.getBytes());

			ro2.close();
			
			

			// An existing target is deleted first because File.renameTo may fail when the
			// destination exists on some platforms; a failed delete is only logged.
			File tmp = new File(pathArchivo);
			if(tmp.exists()){
				if(!tmp.delete()){
					BaseUserLogger.mainLogger.info("No se pudo borrar : "+tmp);
				}
			}
			// If the rename fails, generation reports code 19 for the target file and returns
			// false.
			boolean rn = tmpFile.renameTo(tmp);
			if (!rn) {
				this.correcto = false;
				throw new BaseUserException(19, null, tmp);
			}

			this.correcto = true;

			return this.correcto;

		} catch (Throwable err) {
			BaseUserLogger.mainLogger.error("", err);
			return false;
		} finally {
			// Closing again after the explicit close has no effect, so this only matters when an
			// exception skipped the normal close.
			if (ro != null) {
				try {
					ro.close();
				} catch (IOException e) {
					BaseUserLogger.mainLogger.error("", e);
				}
			}
		}
	}

	/**
	 * Writes the generaResumen text to info.txt in the output directory using the platform default
	 * charset; I/O errors are logged, not thrown.
	 */
	public void generaArcFormatos(String argPath) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(getOutPath() + argPath + "/info.txt"));
			String listaFormatos = this.generaResumen();
			fos.write(listaFormatos.getBytes());
		} catch (FileNotFoundException e) {
			BaseUserLogger.mainLogger.error("", e);
		} catch (IOException e) {
			BaseUserLogger.mainLogger.error("", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				BaseUserLogger.mainLogger.error("", e);
			}
		}
	}

	/**
	 * Needs a prior generation, since it iterates ftosEnviados. It lists included forms, then
	 * every form in formatos whose code is absent from them.
	 */
	public String generaResumen() {

		StringBuffer sb = new StringBuffer();
		sb.append("C\u00f3digo y Nombre de la Entidad: " + this.datosDilig.getNit() + " "
				+ this.datosDilig.getNomEmpresa());
		sb.append("\nC\u00f3digo y Nombre de " + VersionUtilities.getAliasInforme() + ":   " + this.datosDilig.getCotiin() + " "
				+ this.datosDilig.getNominf());

		if (this.fechaSTR != null) {
			sb.append("\nFecha y Hora de generaci\u00f3n archivo STR: " + this.fechaSTR);
		}
		sb.append("\n\n");
		Iterator iter = this.ftosEnviados.values().iterator();
		// With nothing sent, only the "no forms" message is appended, with no lists and no
		// confirmation prompt.
		if (this.ftosEnviados.values().size() <= 0) {
			sb.append("El " + VersionUtilities.getAliasInforme() + " generado no contiene formularios diligenciados.");
		} else {
			String nomFto;
			sb.append("Formularios incluidos\n");

			ArrayList<String> formulariosInc = new ArrayList<String>();
			while (iter.hasNext()) {
				nomFto = (String) iter.next();
				// The label is "code  name", so the text before the first space is the form code,
				// later compared with getCodformulario.
				formulariosInc.add(nomFto.split(" ")[0]);
				sb.append("  " + nomFto + "\n");
			}

			// The heading appears only when some forms are missing: with three forms and two sent,
			// the heading is followed by one line.
			if (formulariosInc.size() != formatos.size()) {
				sb.append("\nFormularios no incluidos\n");
			}
			
			for (int i = 0; i < this.formatos.size(); i++) {
				FormularioModel f = (FormularioModel) this.formatos.get(i);
				if(formulariosInc.indexOf(f.getCodformulario())<0) {
				    sb.append("  "+f.getCodformulario() + " " + f.getNombre() + "\n");
				}
			}
			sb.append("\nSi esta seguro que desea generar el archivo STR con estas caracter\u00edsticas pulse el bot\u00f3n Aceptar\n"
					+"En caso contrario pulse el bot\u00f3n Cancelar y diligencie la informaci\u00f3n faltante.");
		}

		return sb.toString();
	}

	/**
	 * lfx_formato_nombre
	 * 
	 * Se encarga de generar el nombre del archivo segun los parametros
	 * 
	 * @param arg_excel
	 *            boolean
	 * 
	 * @return String
	 */
	public String lfx_formato_nombre(boolean arg_excel) {
		// Pattern is report code (2 digits) _ NIT (9 digits) _ yyyyMMdd, plus HHmmss when the cut
		// time is not midnight, then the extension. For example, report 5 and NIT 123 give the
		// prefix 05_000000123_.
		String ls_nombre = "";
		String ls_tip_inf;
		String ls_ano, ls_mes, ls_dia;

		ls_tip_inf = formato_numero(2, datosDilig.getCotiin());
		ls_nombre = ls_nombre + ls_tip_inf + "_";
		// The NIT must be numeric, or parseLong throws.
		ls_nombre = ls_nombre + formato_numero(9, Long.parseLong(datosDilig.getNit())) + "_";
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Fields are read in the JVM default time zone.
		cal.setTimeInMillis(datosDilig.getFecCort().getTime());
		ls_ano = "" + cal.get(Calendar.YEAR);
		ls_nombre = ls_nombre + ls_ano;
		ls_mes = "" + formato_numero(2, (cal.get(Calendar.MONTH) + 1));
		ls_nombre = ls_nombre + ls_mes;
		ls_dia = formato_numero(2, cal.get(Calendar.DATE));
		ls_nombre = ls_nombre + ls_dia;
		// The time is appended only when hour, minute or second is non-zero; cargaXML detects this
		// from the length of the third name segment.
		if (cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0 || cal.get(Calendar.SECOND) != 0) {
			ls_nombre = ls_nombre + formato_numero(2, cal.get(Calendar.HOUR_OF_DAY));
			ls_nombre = ls_nombre + formato_numero(2, cal.get(Calendar.MINUTE));
			ls_nombre = ls_nombre + formato_numero(2, cal.get(Calendar.SECOND));
		}

		if (arg_excel) {
			ls_nombre = ls_nombre + ".xlsx";
		} else {
			ls_nombre = ls_nombre + ".xml";
		}
		return ls_nombre;
	}

	// -----------------------------------------------------------------------------
	/**
	 * formato_numero: Toma un numero y lo entrega con formato "0000" segun la
	 * longitud pasada
	 * 
	 * @param arg_longitud
	 *            Entrega el numero de cifras en el numero formateado
	 * @param arg_numero
	 *            Numero que se va a formatear
	 * @return ls_numero Numero formateado
	 */

	public String formato_numero(int arg_longitud, long arg_numero) {
		// Left-pads with zeros up to arg_longitud and never truncates: (2, 5) gives "05" and (2,
		// 123) stays "123". A minus sign counts toward the length, and the zeros go in front of
		// it.
		String ls_numero;
		int dif_num_car;

		ls_numero = String.valueOf(arg_numero);
		dif_num_car = arg_longitud - ls_numero.length();
		for (int i = 0; i < dif_num_car; i++)
			ls_numero = "0" + ls_numero;

		return ls_numero;
	}

	/**
	 * Builds the header record from datosDilig and consumes the next sequence number; callers
	 * reset consecutivo afterwards.
	 */
	private str_registro_1 obtenerRegistro1() {

		str_registro_1 lrReg_1 = new str_registro_1();
		lrReg_1.secuencia = ++this.consecutivo;
		lrReg_1.tip_reg = 1;
		lrReg_1.periodicidad = this.datosDilig.getPeriodicidad();
		lrReg_1.tip_entidad = 50;
		lrReg_1.cod_entidad = Long.parseLong(this.datosDilig.getNit());
		lrReg_1.setFec_reporta(this.datosDilig.getFecCort());
		lrReg_1.l_fec_reporta = this.datosDilig.getFecCort().getTime();
		lrReg_1.clave_bd = null;
		lrReg_1.tip_informe = this.datosDilig.getCotiin();

		return lrReg_1;
	}

	/**
	 * Returns null when the cell is empty or has no sign or value. Otherwise the raw value goes
	 * into texto_rep, and valor_rep is numeric only for signs starting with '+', '-' or 'T'. Sign
	 * "+" with "12.5" gives 12.5, and "abc" gives 0.0. A blank sign makes charAt(0) throw.
	 */
	public str_registro_4 obtenerReg4(MatrizDispersa argMatrizActual, int fila, int columna) {
		str_registro_4 reg_4 = null;
		Tipo4 tp4 = (Tipo4) argMatrizActual.getCell(fila, columna);
		if (tp4 != null) {

			if (tp4.getSigno() == null || tp4.getValor_rep() == null) {
				reg_4 = null;
			} else {
				reg_4 = new str_registro_4();
				// Both the form number and num_formato come from the cell's getNum_formato.
				reg_4.setFto_numero(tp4.getNum_formato());
				reg_4.setNum_columna(tp4.getNum_columna());
				reg_4.setNum_formato(tp4.getNum_formato());
				reg_4.setNum_renglon(tp4.getNum_renglon());
				reg_4.setNum_ucaptura(tp4.getNum_ucaptura());
				reg_4.setSigno(tp4.getSigno());
				reg_4.setTexto_rep(tp4.getValor_rep());

				switch (tp4.getSigno().trim().charAt(0)) {
				case '+':
				case '-':
				case 'T':
					try {
						reg_4.setValor_rep(Double.parseDouble(tp4.getValor_rep()));
					} catch (NumberFormatException e) {
						reg_4.setValor_rep(0.0);
					}
					break;
				default:
					reg_4.setValor_rep(0.0);
					break;
				}
				reg_4.setTip_reg(4);

			}
		}

		return reg_4;
	}

	/**
	 * Type-2 fields are fixed except form code and currency; the caller assigns the sequence when
	 * it emits the record.
	 */
	private str_registro_2 obtenerReg2(int argFto) {

		str_registro_2 reg2 = new str_registro_2();
		reg2.apunta_fin = 0;
		reg2.apunta_ini = 0;
		reg2.ciiu = "00000";
		reg2.fto_puc = argFto;
		reg2.moneda = this.datosDilig.getCodMoneda();
		reg2.tip_informacion = 1;
		reg2.tip_patrimo = 0;
		reg2.tip_reg = 2;

		return reg2;
	}

	/**
	 * Derives report code, cut date and periodicity from the file name and contents, for a name
	 * shaped like 05_000000123_yyyyMMdd[HHmmss].xml. The name needs at least three
	 * underscore-separated parts.
	 */
	public boolean cargaXML(String argPathArchivo, String argNombreArc, String argNitso) throws Exception {

		this.pathArchivo = argPathArchivo;
		this.nombreArch = argNombreArc;
		this.nitso = argNitso;

		String[] temp = this.nombreArch.split("_");

		int index = this.nombreArch.indexOf("_");
		// The report code is the integer before the first underscore.
		int informe = Integer.parseInt(this.nombreArch.substring(0, index));

		index = this.nombreArch.lastIndexOf("_") + 1;
		String fecha = this.nombreArch.substring(index, index + 4) + "-" + this.nombreArch.substring(index + 4, index + 6) + "-"
				+ this.nombreArch.substring(index + 6, index + 8);
		// A date-only segment with ".xml" is exactly 12 characters (8 + 4), so anything longer
		// means a six-digit time follows.
		if (temp[2].length() > 12) {
			fecha = fecha + " " + this.nombreArch.substring(index + 8, index + 10) + ":" + this.nombreArch.substring(index + 10, index + 12)
					+ ":" + this.nombreArch.substring(index + 12, index + 14);
		} else {
			fecha = fecha + " 00:00:00";
		}

		// Path and name are joined directly, so pathArchivo must end with a separator. This call
		// also sets versionApl and versionAntigua.
		this.datosDilig.setPeriodicidad(obtenerPeriodicidadDeXml(new File(this.pathArchivo + this.nombreArch)));
		this.datosDilig.setCotiin(informe);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Parsed in the default time zone, the same one lfx_formato_nombre uses to build the name.
		this.datosDilig.setFecCort(df.parse(fecha));

		return true;

	}

	/**
	 * Pre-parses the file for its periodicity and application version. It marks the data as old
	 * only when the file is not old-format but its version is below
	 * VersionUtilities.getMinVersion().
	 */
	private int obtenerPeriodicidadDeXml(File file) throws Exception {

		BuscarPeriodicidadParser bp = new BuscarPeriodicidadParser(file);
		bp.preParseo();

		this.setVersionApl(bp.getVersionApp());

		if (!bp.isOldVersion()) {
			if (this.getVersionApl() < VersionUtilities.getMinVersion() ) {
				versionAntigua = true;
			} else {
				versionAntigua = false;
			}
		}

		return bp.getPeriodicidad();
	}

	/**
	 * Without a prior cargaXML, it defaults to the generated name under inf_enviados/. It always
	 * returns true; parser failures propagate as exceptions.
	 */
	public boolean escribirDatos(FramedeEspera frameEspera) throws Exception {

		TemplateParser tmpl_parse = new TemplateParser();
		boolean es_correcto = true;

		if (this.pathArchivo == null) {
			String nombreArchivo = lfx_formato_nombre(false);
			String argPath = "inf_enviados/";
			this.pathArchivo = argPath + nombreArchivo;

		}

		if (this.nombreArch == null) {
			this.nombreArch = lfx_formato_nombre(false);
		}

		if (this.registros != null) {
			tmpl_parse.setFormatos(formatos);
			tmpl_parse.setVersionAntigua(this.versionAntigua);
			for (Object reg : this.registros) {
				tmpl_parse.valorarObj(reg);
			}
		} else {
			// A path already ending in "xml" is used as is; otherwise the file name is appended.
			tmpl_parse.getObjetos(this.pathArchivo + (this.pathArchivo.endsWith("xml") ? "" : this.nombreArch), formatos, this.versionAntigua, frameEspera);
		}
		// Records the version the parser found, overriding the one set while loading.
		this.setVersionApl(tmpl_parse.getVersionApl());
		return true;
	}

	/**
	 * The order matters: the time stamp, then info.txt, then checksums of the report and info.txt,
	 * then packing into name.str, then deleting the four sources. nombre_archivo must contain a
	 * dot.
	 */
	public boolean comprimir(String arg_directorio, String nombre_archivo) {

		boolean es_correcto = true;
		// This is set before info.txt is written so the summary includes the generation time.
		this.fechaSTR = this.getFechHoraActual("yyyy-MM-dd HH:mm");
		this.generaArcFormatos(arg_directorio);
		String nom_arc = nombre_archivo.substring(0, nombre_archivo.indexOf(".")) + ".str";
		// Each checksum file holds the SHA-1 digest bytes, not hex text.
		this.generaArcHash(getOutPath() + arg_directorio + nombre_archivo, getOutPath() + arg_directorio + "/checksum");
		this.generaArcHash(getOutPath() + arg_directorio + "/info.txt", getOutPath() + arg_directorio + "/checksuminfo");

		str_stormzip.comprimir_arc(arg_directorio + nombre_archivo, getOutPath() + arg_directorio + nombre_archivo, getOutPath() + arg_directorio
				+ nom_arc, true, getOutPath() + arg_directorio);

		// Deletion failures are only logged; the method still returns true.
		File arc_borrar = new File(getOutPath() + arg_directorio + nombre_archivo);
			if(!arc_borrar.delete()){
				BaseUserLogger.mainLogger.info( " no se pudo borrar : "+arc_borrar.getAbsolutePath());
			};
		arc_borrar = new File(getOutPath() + arg_directorio + "/checksum");
			if(!arc_borrar.delete()){
				BaseUserLogger.mainLogger.info( " no se pudo borrar : "+arc_borrar.getAbsolutePath());
			};
		arc_borrar = new File(getOutPath() + arg_directorio + "/info.txt");
			if(!arc_borrar.delete()){
				BaseUserLogger.mainLogger.info( " no se pudo borrar : "+arc_borrar.getAbsolutePath());
			};
		arc_borrar = new File(getOutPath() + arg_directorio + "/checksuminfo");
			if(!arc_borrar.delete()){
				BaseUserLogger.mainLogger.info( " no se pudo borrar : "+arc_borrar.getAbsolutePath());
			};

		return es_correcto;
	}

	public Vector getRegistros() {
		return registros;
	}

	public void setRegistros(Vector registros) {
		this.registros = registros;
	}


	public ArrayList getFormatos() {
		return formatos;
	}

	public void setFormatos(ArrayList formatos) {
		this.formatos = formatos;
	}

	/**
	 * Returns base + "/StormUser/" with a trailing slash so callers can append relative paths.
	 * Every call also creates the three working folders if they are missing.
	 */
	public static String getOutPath() {
		String ruta = VariablesAplicacion.getBase();
		ruta += "/StormUser/";
		new File(ruta + "inf_actuales").mkdirs();
		new File(ruta + "inf_enviados").mkdirs();
		new File(ruta + "inf_excel").mkdirs();
		return ruta;
	}

	public boolean isCorrecto() {
		return correcto;
	}

	public void setCorrecto(boolean correcto) {
		this.correcto = correcto;
	}

	/**
	 * Overwrites every attribute of the shared element, then serializes it.
	 */
	private String getRegistro_dom(str_registro_4 registro, Element element, XMLOutputter outputter) {

		element.setAttribute("secuencia", String.valueOf(registro.getSecuencia()));
		element.setAttribute("num_formato", String.valueOf(registro.getNum_formato()));
		element.setAttribute("num_columna", String.valueOf(registro.getNum_columna()));
		element.setAttribute("num_ucaptura", String.valueOf(registro.getNum_ucaptura()));
		element.setAttribute("num_renglon", String.valueOf(registro.getNum_renglon()));
		element.setAttribute("signo", String.valueOf(registro.getSigno()));
		element.setAttribute("valor_rep", String.valueOf(registro.getValor_rep()));
		element.setAttribute("texto_rep", String.valueOf(registro.getTexto_rep()));

		return outputter.outputString(element);
	}

	/**
	 * Chooses attributes by runtime type. An unknown object is logged and yields a bare reg
	 * element. For record 1, reg_enviados is always the ten-zero placeholder, whatever the field
	 * holds.
	 */
	private String getRegistro_dom(Object arg_obj, XMLOutputter outputter) {

		Element element = new Element("reg");

		if (arg_obj instanceof str_registro_2) {
			str_registro_2 registro = (str_registro_2) arg_obj;
			element.setAttribute("secuencia", String.valueOf(registro.getSecuencia()));
			element.setAttribute("tip_reg", String.valueOf(registro.getTip_reg()));
			element.setAttribute("moneda", String.valueOf(registro.getMoneda()));
			element.setAttribute("fto_puc", String.valueOf(registro.getFto_puc()));
			element.setAttribute("tip_informacion", String.valueOf(registro.getTip_informacion()));
		} else if (arg_obj instanceof str_registro_1) {
			str_registro_1 registro = (str_registro_1) arg_obj;

			element.setAttribute("secuencia", String.valueOf(registro.getSecuencia()));
			element.setAttribute("tip_reg", String.valueOf(registro.getTip_reg()));
			element.setAttribute("cod_entidad", String.valueOf(registro.getCod_entidad()));
			element.setAttribute("l_fec_reporta", dateToStr(registro.getFec_reporta()));
			element.setAttribute("reg_enviados", "0000000000");// cantidad_registros
			element.setAttribute("tip_entidad", String.valueOf(registro.getTip_entidad()));
			element.setAttribute("tip_informe", String.valueOf(registro.getTip_informe()));
			element.setAttribute("periodicidad", String.valueOf(registro.getPeriodicidad()));
		} else if (arg_obj instanceof str_registro_9) {
			str_registro_9 registro = (str_registro_9) arg_obj;
			element.setAttribute("secuencia", "" + registro.getSecuencia());
			element.setAttribute("tip_reg", "" + registro.getTip_reg());
		} else {
			BaseUserLogger.mainLogger.info("Error tipo no conocido ... ");
		}

		return outputter.outputString(element);
	}

	public String elementToString(Element element) {

		XMLOutputter out = new XMLOutputter();
		String cadena = out.outputString(element);

		return cadena;
	}

	/**
	 * Builds the root tag's attribute text from version.properties, basicos.txt and the area's
	 * properties file, using defaults for missing keys. On any exception it returns the attributes
	 * gathered so far; if version.properties is absent, that is an empty string.
	 */
	@SuppressWarnings("unchecked")
	private String obtenerVersion() {

		StringBuffer sb = new StringBuffer();
		try {
			InputStream in = this.getClass().getClassLoader().getResourceAsStream("version.properties");
			Properties prop = new Properties();
			prop.load(in);

			String versionApp = prop.getProperty("version", "2.1.0");
			sb.append("versionApp=\"").append(versionApp).append("\" ");

			String versionTimeApp = prop.getProperty("Date", "2007-11-26") + " " + prop.getProperty("Time", "10:00:00");

			sb.append("versionTimeApp=\"").append(versionTimeApp).append("\" ");
			in.close();
			in = ResourceLoader.getResourceAsStream("/user_files/basicos.txt");
			prop.clear();
			if (in != null) {
				prop.load(in);
			}

			String basicosVersion = prop.getProperty("Date", "2007-12-01") + " " + prop.getProperty("Time", "00:00:00");
			sb.append("basicosVersion=\"").append(basicosVersion).append("\" ");

			prop.clear();
			if (in != null) {
				in.close();
			}

			in = this.getClass().getClassLoader().getResourceAsStream("user_files/" + this.datosDilig.getCodArea() + ".txt");

			if (in != null) {
				prop.load(in);
			}
			String timeAreaJar = prop.getProperty("Date", "2007-12-01") + " " + prop.getProperty("Time", "00:00:00");

			sb.append("areaVersion=\"").append(timeAreaJar).append("\" ");
			sb.append("areaRegistrada=\"").append(this.datosDilig.getCodArea()).append("\" ");

			if (in != null) {
				in.close();
			}

		} catch (Exception e) {
			return sb.toString();
		}

		return sb.toString();
	}

	// -----------------------------------------------------------------------------
	/**
	 * dateToStr
	 * 
	 * Convierte una fecha en String con formato yyyy/MM/dd HH:mm:ss
	 * 
	 * @param date
	 *            Date
	 * @return String
	 */
	public static String dateToStr(Date date) {
		// Uses the default time zone and zero-pads each field; a null date throws.
		String ls_nombre;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(date.getTime());
		ls_nombre = "";
		ls_nombre = cal.get(Calendar.YEAR) + "/" + Util.rellenoToLeft("" + (cal.get(Calendar.MONTH) + 1), '0', 2) + "/" + Util.rellenoToLeft("" + cal.get(Calendar.DAY_OF_MONTH), '0', 2);
		ls_nombre = ls_nombre + " " + Util.rellenoToLeft("" + cal.get(Calendar.HOUR_OF_DAY), '0', 2);
		ls_nombre = ls_nombre + ":" + Util.rellenoToLeft("" + cal.get(Calendar.MINUTE), '0', 2);
		ls_nombre = ls_nombre + ":" + Util.rellenoToLeft("" + cal.get(Calendar.SECOND), '0', 2);
		return ls_nombre;
	}

	/**
	 * Returns true after writing the digest; I/O failures are logged and give false.
	 */
	private boolean generaArcHash(String nombre_archivo, String arcDestino) {

		try {
			FileInputStream ie = new FileInputStream(nombre_archivo);

			String checksum = new String(DigestUtils.sha1(ie));
			ie.close();

			FileOutputStream fos = new FileOutputStream(new File(arcDestino));

			fos.write(checksum.getBytes());
			fos.close();

			return true;
		} catch (FileNotFoundException e) {
			BaseUserLogger.mainLogger.error("", e);
		} catch (IOException e) {
			BaseUserLogger.mainLogger.error("", e);
		}

		return false;
	}

	/**
	 * The switch on the constant 1 always picks 10, so the result is argNumRen / 10 + adicionCero:
	 * (0, 1234) gives 123.
	 */
	private long getNuevoNumRen(int adicionCero, long argNumRen) {
		int divisor = 1;

		switch (1) {
		case 1:
			divisor = 10;
			break;
		default:
			break;
		}

		long elRen = (argNumRen / divisor) + adicionCero;
		return elRen;
	}

	/**
	 * Formats the current local time with the given pattern.
	 */
	private String getFechHoraActual(String elPatron) {

		SimpleDateFormat sf = new SimpleDateFormat(elPatron);
		return sf.format(new Date());
	}

	public double getVersionApl() {
		return versionApl;
	}

	public void setVersionApl(double versionApl) {
		this.versionApl = versionApl;
	}

	/**
	 * Writes a zip at inf_enviados/<path with every "xml" replaced by "str">, with one CSV entry
	 * named code.csv per form. Every form gets an entry, and a form without rows gets only the
	 * header line. It returns false on any error.
	 */
	public boolean generaArchivoSTRPlain(String argPath) {
	    argPath = argPath.replace("xml", "str");
	    
	    File outFile = new File(ManejarArchivos.getOutPath(), "inf_enviados/" + argPath);
	    this.ftosEnviados = new LinkedHashMap();
	    LinkedHashMap ftosCargados = new LinkedHashMap();
	    
	    boolean wroteAnyRow = false;
	    
	    try (FileOutputStream fos = new FileOutputStream(outFile);
	         ZipOutputStream zos = new ZipOutputStream(fos)) {
	        
	        this.correcto = false;
	        this.consecutivo = 1;
	        
	        for (int indFto = 0; indFto < this.formatos.size(); indFto++) {
	            FormularioModel ftoActual = (FormularioModel) this.formatos.get(indFto);
	            
	            // Columns come from the first row of the form's first definition, so every CSV row
	            // has the same width whatever the data holds.
	            Integer firstRow = (Integer) ftoActual.getDefinicion()[0].getRowsKeys().next();
	            ArrayList<Integer> columns = ftoActual.getDefinicion()[0].getOrderColumnsKeys(firstRow);
	            
	            List<String> cabecerasFijas = new ArrayList<>();
	            cabecerasFijas.add("BLOQUE");
	            cabecerasFijas.add("FILA");
	            for(int column:columns) {
	                cabecerasFijas.add("COL" + column);
	            }
	            
	            ZipEntry zipEntry = new ZipEntry(ftoActual.getCodformulario() + ".csv");
	            zos.putNextEntry(zipEntry);
	            
	            // The writer is never closed, because closing it would close the zip; it is only
	            // flushed before each entry ends.
	            Writer writer = new OutputStreamWriter(zos, StandardCharsets.UTF_8);
	            
	            // El CSVPrinter escribe directamente en la entrada actual del zip
	            CSVPrinter csvPrinter = new CSVPrinter(writer,CSVFormat.Builder.create().setHeader(cabecerasFijas.toArray(new String[0])).setDelimiter(';').get());
	            
	            // Reset per form so that only forms with at least one printed row reach
	            // ftosEnviados.
	            wroteAnyRow = false; 
	            
	            ftosCargados.put(ftoActual.getCodformulario(), ftoActual.getCodformulario() + "  " + ftoActual.getNombre());
	            
	            this.obtenerReg2(Integer.parseInt(ftoActual.codformulario));
	            
	            for (int indBloque = 0; indBloque < ftoActual.getListas_bloques().size(); indBloque++) {
	                String llaveFtoBlq = ftoActual.getCodformulario() + "_" + ftoActual.getBloqueId(indBloque);
	                MatrizDispersa matrizActual = (MatrizDispersa) FormularioModel.getReg4recibi().get(llaveFtoBlq);
	                
	                ArrayList<Integer> filas = matrizActual == null ? null : matrizActual.getOrderRowsKeys();
	                
	                for (int indFila = 0; filas != null && indFila < filas.size(); indFila++) {
	                    int codFila = filas.get(indFila);
	                    
	                    // Skips only a first row that has no columns in the data matrix.
	                    if (indFila == 0 && matrizActual.getOrderColumnsKeys(codFila).size() == 0) {
	                        continue;
	                    }
	                    
	                    List<Object> data = new ArrayList<>();
	                    data.add(ftoActual.getBloqueId(indBloque));
	                    data.add(codFila);
	                    
	                    for (Integer integer : columns) {
	                        int codCol = integer;
	                        Tipo4 reg_4 =  (Tipo4) matrizActual.getCell(codFila, codCol);
	                        // Se agrega el valor de la celda, o null si no existe
	                        if(reg_4 != null) {
	                            data.add(reg_4.getValor_rep());
	                        } else {
	                            // A null cell prints as an empty field, keeping the columns
	                            // aligned with the header.
	                            data.add(null);
	                        }
	                        
	                    }
	                    
	                    System.out.println(data);
	                    csvPrinter.printRecord(data);
	                    
	                    wroteAnyRow = true;
	                    writer.flush();
	                }
	            }
	            
	            if (wroteAnyRow) {
	                // Keys here are integer form codes, while the summary reads only the values.
	                if (!this.ftosEnviados.containsKey(Integer.parseInt(ftoActual.getCodformulario()))) {
	                    this.ftosEnviados.put(Integer.parseInt(ftoActual.getCodformulario()), 
	                                         ftoActual.getCodformulario() + "  " + ftoActual.getNombre());
	                }
	            }
	            
	            // closeEntry cierra la entrada del zip de este formulario antes de pasar al siguiente
	            writer.flush();
	            zos.closeEntry();
	            
	        }
	        
	        // Set only after every form's entry is closed; try-with-resources then finishes the
	        // zip.
	        this.correcto = true;        
	        return this.correcto;
	        
	    } catch (Throwable err) {
	        BaseUserLogger.mainLogger.error("", err);
	        return false;
	    }
	}

	/**
	 * Judges a form included when any of its blocks has a loaded matrix with rows, so it does not
	 * depend on ftosEnviados and works before any generation. It uses the fixed word "Informe"
	 * instead of the configurable alias.
	 */
	public String generarResumenIndependiente() {
	    StringBuilder sb = new StringBuilder();

	    // 1. Cabecera con los datos de la entidad y del informe
	    sb.append("C\u00f3digo y Nombre de la Entidad: ").append(this.datosDilig.getNit()).append(" ")
	      .append(this.datosDilig.getNomEmpresa());
	    sb.append("\nC\u00f3digo y Nombre del Informe: ").append(this.datosDilig.getCotiin()).append(" ")
	      .append(this.datosDilig.getNominf());

	    if (this.fechaSTR != null) {
	        sb.append("\nFecha y Hora de generaci\u00f3n archivo STR: ").append(this.fechaSTR);
	    }

	    sb.append("\n\n");

	    // Estructuras para categorizar el resumen
	    List<String> formulariosIncluidos = new ArrayList<>();
	    List<String> formulariosNoIncluidos = new ArrayList<>();

	    // 2. Iteramos sobre la lista de formatos
	    for (Object obj : this.formatos) {
	        FormularioModel ftoDefinido = (FormularioModel) obj;
	        boolean tieneDatos = false;

	        // 3. Recorremos los bloques para detectar si hay información cargada
	        for (int i = 0; i < ftoDefinido.getListas_bloques().size(); i++) {
	            int bloqueId = ftoDefinido.getBloqueId(i);
	            String llaveFtoBlq = ftoDefinido.getCodformulario() + "_" + bloqueId;
	            
	            // Consultamos la matriz dispersa de registros tipo 4 cargada en memoria
	            MatrizDispersa matrizActual = 
	                    (MatrizDispersa) FormularioModel.getReg4recibi().get(llaveFtoBlq);

	            // Si la matriz existe y tiene al menos una fila, el formulario se incluye
	            if (matrizActual != null && matrizActual.getCountRows() > 0) {
	                tieneDatos = true;
	                break; // Detenemos la búsqueda adicional para este formulario
	            }
	        }

	        // 4. Clasificamos el formulario según haya o no datos cargados
	        String nombreCompleto = ftoDefinido.getCodformulario() + " " + ftoDefinido.getNombre();
	        if (tieneDatos) {
	            formulariosIncluidos.add("  " + nombreCompleto);
	        } else {
	            formulariosNoIncluidos.add("  " + nombreCompleto);
	        }
	    }

	    // 5. Construimos la salida de texto de los resultados
	    if (formulariosIncluidos.isEmpty()) {
	        sb.append("El informe generado no contiene formularios diligenciados.");
	    } else {
	        sb.append("Formularios incluidos\n");
	        for (String incluido : formulariosIncluidos) {
	            sb.append(incluido).append("\n");
	        }

	        if (!formulariosNoIncluidos.isEmpty()) {
	            sb.append("\nFormularios no incluidos\n");
	            for (String noIncluido : formulariosNoIncluidos) {
	                sb.append(noIncluido).append("\n");
	            }
	        }
	    }

	    // Instructivo final para el usuario
	    sb.append("\nSi esta seguro que desea generar el archivo STR con estas caracter\u00edsticas pulse el bot\u00f3n Aceptar\n")
	      .append("En caso contrario pulse el bot\u00f3n Cancelar y diligencie la informaci\u00f3n faltante.");

	    return sb.toString();
	}
}
