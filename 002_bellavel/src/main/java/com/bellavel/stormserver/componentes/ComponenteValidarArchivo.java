/*
 * Validates an uploaded report file (XML, plain text or Excel) made of typed records and, when
 * loading is on, collects the type 2 and type 4 records for a later load step. ejecutarComponente
 * picks a reader by file extension; the XML path feeds SAX events into startElement, and the
 * plain-text reader receives this handler too. startElement checks attributes, the running
 * sequence number and the allowed order of record types, while validarAtributos builds typed
 * records and fills the maps. endDocument checks the closing record and the declared count. Every
 * error goes to the shared Contexto, which must be set before any parse call.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidacionException;
import com.bellavel.validacion.ValidarAExcel;
import com.bellavel.validacion.ValidarAplano;
import com.bellavel.validacion.tipos.Tipo;
import com.bellavel.validacion.tipos.Tipo1;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;
import com.bellavel.validacion.tipos.TipoFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ComponenteValidarArchivo extends DefaultHandler implements ContentHandler, Componente, Cloneable {

	/**
	 * Context that receives every error and message; ejecutarComponente assigns it, and every
	 * handler method dereferences it.
	 */
	public Contexto vcontexto = null;
	private SAXParser saxParser = null;
	private SAXParserFactory factory = null;

	/**
	 * The tip_reg values of the accepted records in read order, as strings; startElement reads the
	 * current and previous entries, and endDocument reads the last one.
	 */
	private Vector objeto = null;

	/**
	 * Counts the accepted registro/reg elements that carry tip_reg. It must equal each element's
	 * "secuencia" attribute, and at the end it must equal the count declared by the type 1 record.
	 */
	private long secuencia = 0;

	/**
	 * index always equals the number of entries in objeto before the next add, so elementAt(index)
	 * right after addElement is the current record; indexant is the previous one, or -1 before any
	 * record.
	 */
	private int index = 0;
	private int indexant = -1;

	/**
	 * One-based element counter used as the reported position; startElement raises it after every
	 * element it returns from normally, so endDocument lowers it once to point back at the last
	 * element.
	 */
	public long linea = 1;
	/**
	 * Local error tally, kept apart from the context's own error count.
	 */
	public int num_errors = 0;

	/**
	 * When true, type 2 and type 4 records are kept in the maps below; ejecutarComponente always
	 * turns it on.
	 */
	private boolean cargar_obj = false;

	/**
	 * Declared record total taken from the type 1 record's reg_enviados; stays 0 if no type 1
	 * record is read.
	 */
	private long num_regs;
	/**
	 * hashmap2 maps a format number (as a string) to its Tipo2; hashmap4 maps "format_captureUnit"
	 * to the sparse matrix of that block's Tipo4 cells.
	 */
	private HashMap hashmap2, hashmap4;
	/**
	 * Maps a format number to the list of capture-unit numbers (as strings) seen for it, without
	 * duplicates.
	 */
	private HashMap bloquesFormato;

	/**
	 * Optional XSD path that parse(String, int) validates against before an XML parse.
	 */
	private String esquema = null;

	public ComponenteValidarArchivo() {
		super();
		objeto = new Vector();
		hashmap2 = new HashMap();
		hashmap4 = new HashMap();
		bloquesFormato = new HashMap();
	}

	/**
	 * Same as the default constructor, but also sets whether type 2 and 4 records are kept.
	 */
	public ComponenteValidarArchivo(boolean cargar) {
		super();
		objeto = new Vector();
		cargar_obj = cargar;
		hashmap2 = new HashMap();
		hashmap4 = new HashMap();
		bloquesFormato = new HashMap();
	}

	// para leer plano o xml
	public void parse(String file, int tipo_documento) {

		// Type 0 hands the file to the plain-text reader with this handler, and type 1 parses XML;
		// any other type value does nothing.
		try {
			switch (tipo_documento) {
			case 0:
				ValidarAplano VAP = new ValidarAplano(this);
				VAP.parser(file, vcontexto);
				break;
			case 1:
				// The schema result is not checked here; a failure only raises num_errors, and the
				// SAX parse still runs.
				if (esquema != null)
					ValidarSchema(esquema, file);
				// Disabling external entities and external DTD loading means the parse reads only
				// the given file.
				factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				saxParser = factory.newSAXParser();
				saxParser.parse(new File(file), this);
				break;
			}
		} catch (SAXException saxE) {

			// "C2E00045" is the message startElement throws for a first record without
			// periodicidad; only that code is recorded, and the parse stops at that point.
			if (saxE.getMessage().equals("C2E00045")) {
				vcontexto.agregarError("C2E00045");
			} else {
				vcontexto.exception(saxE);
				vcontexto.agregarError("C2E00037");
			}
		} catch (java.io.IOException IOE) {
			vcontexto.agregarError("C2E00038");
			vcontexto.exception(IOE);
		} catch (ParserConfigurationException pce) {
			vcontexto.exception(pce);
			vcontexto.agregarError("C2E00039");
		} catch (Exception e) {
			vcontexto.exception(e);
			vcontexto.agregarError("C2E00040", new Object[] { "" + e });
		}
	}

	/** METODO PARA VALIDAR ARCHIVOS XML, TXT o XLS */
	public void parse(File file, int tipo_documento) {
		// Unlike the String overload, this one adds Excel (type 2) and never runs schema
		// validation; the Excel reader receives the context rather than this handler.
		try {
			switch (tipo_documento) {
			case 0:
				ValidarAplano VAP = new ValidarAplano(this);
				VAP.parser(file, vcontexto);
				break;
			case 1:
				factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				saxParser = factory.newSAXParser();
				saxParser.parse(file, this);
				break;
			case 2: // EXCEL
				ValidarAExcel VAE = new ValidarAExcel();
				VAE.parser(file, vcontexto);
				break;
			}
		} catch (SAXException saxE) {

			// The same C2E00045 special case as the String overload, but other SAX failures print
			// the stack trace instead of passing the exception to the context.
			if (saxE.getMessage().equals("C2E00045")) {
				vcontexto.agregarError("C2E00045");
			} else {
				saxE.printStackTrace();
				vcontexto.agregarError("C2E00037");
			}

		} catch (java.io.IOException IOE) {
			vcontexto.agregarError("C2E00038");
			vcontexto.exception(IOE);
		} catch (ParserConfigurationException pce) {
			vcontexto.agregarError("C2E00039");
			vcontexto.exception(pce);
		} catch (Exception e) {
			vcontexto.agregarError("C2E00040", new Object[] { "" + e });
			vcontexto.exception(e);
		}
	}

	/**
	 * Always validates against the given schema first; like the other overload, it ignores the
	 * result and then parses the XML.
	 */
	public void parse(String file, String schema) {
		try {
			// validar esquema
			ValidarSchema(schema, file);

			factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(new File(file), this);
		} catch (SAXException saxE) {
			new ValidacionException(saxE.getMessage(), toString());
			vcontexto.exception(saxE);
			vcontexto.agregarError("C2E00037");
		} catch (java.io.IOException IOE) {
			new ValidacionException(IOE.getMessage(), toString());
			vcontexto.agregarError("C2E00038");
			vcontexto.exception(IOE);
		} catch (ParserConfigurationException pce) {
			new ValidacionException(pce.getMessage(), toString());
			vcontexto.exception(pce);
			vcontexto.agregarError("C2E00039");
		}
	}

	/**
	 * Returns true only when the document validates against the XSD; the XML argument is used as
	 * an InputSource system identifier. On a SAX or I/O failure nothing is thrown, num_errors
	 * rises by one and the result is false.
	 */
	public boolean ValidarSchema(String xsd, String xml) {
		try {
			File file = new File(xsd);
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = factory.newSchema(file);
			Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.validate(new SAXSource(new InputSource(xml)));
			return true;
		} catch (SAXException saxe) {
			num_errors++;
			new ValidacionException(saxe.getMessage(), toString());
		} catch (IOException ioe) {
			num_errors++;
			new ValidacionException(ioe.getMessage(), toString());
		}
		return false;
	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Lowering linea undoes the increment after the last element, so positions in these errors
	 * name that element.
	 */
	public void endDocument() throws SAXException {
		linea--;
		// Validar que el último reportado sea un tipo 9
		if (!objeto.isEmpty() && !objeto.lastElement().equals("9") && !objeto.lastElement().equals("99")) {
			num_errors++;
			Object obj[] = new Object[1];
			obj[0] = String.valueOf(linea);
			vcontexto.agregarError("C2E00014", obj);
		}

		// La secuencia debe coincidir con el valor de reg_enviados
		if (num_regs != secuencia) {
			num_errors++;
			Object obj[] = new Object[1];
			obj[0] = String.valueOf(linea);
			vcontexto.agregarError("C2E00015", obj);
		}

		if (num_errors > 0) {

		}
	}

	/*
	 * este metodo es llamado por cada etiqueta (TAG), parametros
	 * uri="namespace" localName="nombre local" qName="nombre del tag" attr="atributos"
	 */
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		String eanterior = null;

		// validar tag 1 antes de inicializar linea en 1
		if (qName.equalsIgnoreCase("registro") && attr.getValue("secuencia").equals("1")
				&& attr.getValue("periodicidad") == null) {
			num_errors++;
			Object obj[] = new Object[1];
			obj[0] = String.valueOf(linea);
			throw new SAXException("C2E00045");
		}

		try {
			// The branches are tried in order and only the first match runs: a wrong root, no
			// attributes, no tip_reg, a record element, or anything else (C2E00004).
			if (linea == 1 && !qName.equalsIgnoreCase("java")) { // La primera etiqueta debe ser java
				num_errors++;
				Object obj[] = new Object[1];
				obj[0] = String.valueOf(linea);
				vcontexto.agregarError("C2E00001", obj);
				throw new Exception();
			} else if ((attr == null || attr.getLength() == 0) && linea > 1) { // El tag debe tener atributos
				num_errors++;
				Object obj[] = new Object[1];
				obj[0] = String.valueOf(linea);
				vcontexto.agregarError("C2E00002", obj);
			} else if (attr != null && attr.getValue("tip_reg") == null && linea > 1) { // El tag debe tener
																						// tip_reg

				num_errors++;
				Object obj[] = new Object[1];
				obj[0] = String.valueOf(linea);
				vcontexto.agregarError("C2E00003", obj);

			} else if (qName.equalsIgnoreCase("registro") || qName.equalsIgnoreCase("reg") || linea <= 1) {

				// The tip_reg is appended and counted even when validarAtributos records errors or
				// returns false, because its result is ignored.
				if ((qName.equalsIgnoreCase("registro") || qName.equalsIgnoreCase("reg"))
						&& attr.getValue("tip_reg") != null) {// El tag valido si empieza con
																// registro o reg y tiene tip_reg definido
					// A non-numeric tip_reg makes parseInt throw. The catch below records C2E00040,
					// skipping the sequence and order checks for this element.
					validarAtributos(Integer.parseInt(attr.getValue("tip_reg")), attr);
					objeto.addElement(attr.getValue("tip_reg"));

					secuencia++;

					String eactual = (String) objeto.elementAt(index);
					if (indexant != -1) {
						eanterior = (String) objeto.elementAt(indexant);
					}

					indexant = index;
					index++;
					// Evalua el valor de la secuencia con el contador de registros
					if (!String.valueOf(secuencia).equals(attr.getValue("secuencia"))) {
						num_errors++;
						Object obj[] = new Object[2];
						obj[0] = String.valueOf(linea);
						obj[1] = String.valueOf(secuencia);
						vcontexto.agregarError("C2E00005", obj);
					}

					// Evalua el primer registro, tip1 -> tip1,tip2 o tip1,tip9

					if (secuencia == 1 && !eactual.equals("1")) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00006", obj);
					}

					// Evalua que no haya registros despues de un tip9

					if (eanterior != null && ((eanterior.equals("9") || eanterior.equals("99")))) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00007", obj);
					}
					// Evalua que un tipo 3 venga despues de un tip2

					if (eanterior != null && !eanterior.equals("2") && eactual.equals("3")) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00007", obj);
					}
					// Evalua que un tipo 4 venga despues de un tipo 2 o de un tipo 4

					if (eanterior != null && !eanterior.equals("2") && !eanterior.equals("4") && eactual.equals("4")) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00009", obj);
					}

					// Multiples Fto PUC, tip2, tipo2 --> tip2
					if (eanterior != null && eanterior.equals("2") && eactual.equals("2")) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00010", obj);
					}

					if (eanterior != null && !eanterior.equals("1") && !eanterior.equals("3") && !eanterior.equals("4")
							&& eactual.equals("2")) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00011", obj);
					}

					// tip1->tip9, tip1-->tip99
					if (eanterior != null && eanterior.equals("1") && (eactual.equals("9") || eactual.equals("99"))) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00012", obj);
					}

					if (eanterior != null && eanterior.equals("2") && (eactual.equals("9") || eactual.equals("99"))) {
						num_errors++;
						Object obj[] = new Object[1];
						obj[0] = String.valueOf(linea);
						vcontexto.agregarError("C2E00013", obj);
					}

				} else if ((!qName.equalsIgnoreCase("registro") && !qName.equalsIgnoreCase("reg")) && index > 0)
					vcontexto.agregarError("C2E00004", new Object[] { new Long(linea) });
				else if (attr.getValue("tip_reg") == null && index > 0)
					vcontexto.agregarError("C2E00003", new Object[] { new Long(linea) });

			} else {
				num_errors++;
				Object obj[] = new Object[1];
				obj[0] = String.valueOf(linea);
				vcontexto.agregarError("C2E00004", obj);
			}
		} catch (Exception e) {
			new ValidacionException("Error startElement: " + e.toString() + "-" + e.getMessage());
			// The root (linea 1) ends here on purpose: after C2E00001, or as the "java" element
			// without attributes that ValidarAplano sends.
			if (linea > 1) {
				vcontexto.exception(e);
				vcontexto.agregarError("C2E00040", new Object[] { "" + e });
			}
		}
		linea++;
	}

	public void endElement(String name) throws SAXException {

	}

	public void characters(char[] buf, int offset, int len) throws SAXException {
	}

	/**
	 * Returns the millis of 00:00:00.000 on the same calendar day in the default time zone, for
	 * example 15:42 on a day becoming midnight of that day.
	 */
	private long ajustarFecha(long millis) {
		Calendar fecReporta = Calendar.getInstance();
		fecReporta.setTimeInMillis(millis);
		Calendar nFecReporta = Calendar.getInstance();
		nFecReporta.clear();
		nFecReporta.set(fecReporta.get(Calendar.YEAR), fecReporta.get(Calendar.MONTH),
				fecReporta.get(Calendar.DAY_OF_MONTH));
		return nFecReporta.getTimeInMillis();
	}

	/**
	 * Builds the typed record for tip_reg and returns its setAttributes result. Types 9 and 99
	 * both use the type 9 class. Any other value, including 3, records C2E00003 and returns false.
	 */
	public boolean validarAtributos(int tipo, Attributes attr) throws Exception {
		Tipo T;
		boolean result = false;
		switch (tipo) {

		case 1:
			T = TipoFactory.newInstance(1);
			result = T.setAttributes(attr, vcontexto, this.linea);
			// Stores the declared record total that endDocument compares against secuencia.
			num_regs = ((Tipo1) T).getReg_enviados();
			vcontexto.setNum_regs(num_regs);

			// NIT del Tipo1 y NIT de los datos de cargue deben coincidir
			Tipo1 t1 = (Tipo1) T;
			// The context NIT is parsed as a long; if it is not numeric, the NumberFormatException
			// leaves this method and startElement reports it as C2E00040.
			if (t1.getCod_entidad() != Long.parseLong(vcontexto.getNit())) {
				vcontexto.agregarError("C2E00041",
						new Object[] { new Long(t1.getCod_entidad()), vcontexto.getNit() });
			}

			// Fecha del Tipo1 y Fecha de los datos de cargue deben coincidir

			java.text.SimpleDateFormat fmt2 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Formatear las fechas como String
			String repFc = fmt2.format(new java.sql.Date(t1.getL_fec_reporta()));
			// Both dates are compared as "yyyy-MM-dd HH:mm:ss" text, so they must match to the
			// second, but millisecond differences are ignored.
			String ctxFc = fmt2.format(vcontexto.getFecCort());

			if (!repFc.equals(ctxFc)) {
				vcontexto.agregarError("C2E00042",
						new Object[] { new java.sql.Date(t1.getL_fec_reporta()), vcontexto.getFecCort() });
			}

			if (t1.getTip_informe() != vcontexto.getCotiIn()) {
				vcontexto.agregarError("C2E00043",
						new Object[] { new Long(t1.getTip_informe()), new Integer(vcontexto.getCotiIn()) });
			}
			System.out.println("[--PERIOD] : " + t1.getPeriodicidad());
			// ver si concuerda con la de autoriza
			java.text.SimpleDateFormat formato = new java.text.SimpleDateFormat("yyyy-MM-dd");

			CodigoTxsPK pkTxs = new CodigoTxsPK();
			pkTxs.setNit(vcontexto.getNit());
			pkTxs.setTipoInforme(vcontexto.getCotiIn() + "");
			// The lookup key uses the context values, not the record's, with the cut date
			// formatted as yyyy-MM-dd.
			pkTxs.setFechaCorte(formato.format(vcontexto.getFecCort()));

			AutorizaFacadeImpl aut = new AutorizaFacadeImpl();
			aut.getManager().setConexion(vcontexto.getConnection());

			// Any failure in the lookup or comparison is only printed, which also skips setCodPer,
			// so a missing authorization does not add an error here.
			try {
				System.out.println("---------------");
				Autoriza autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(), pkTxs.getFechaCorte(),
						pkTxs.getNit());
				System.out.println("AUTORIZA : " + autoriza.getStrfecbal() + "," + autoriza.getStrcodper() + ","
						+ autoriza.getStrnitso() + "," + autoriza.getStrcotiin());
				System.out.println("---------------");
				if (!autoriza.getStrcodper().equals("" + t1.getPeriodicidad())) {
					vcontexto.agregarError("C2E00046");
				}
				vcontexto.setCodPer(t1.getPeriodicidad());
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 2:
			T = TipoFactory.newInstance(2);
			result = T.setAttributes(attr, vcontexto, this.linea);
			if (this.cargar_obj) {
				// A repeated format number reports C2E00034 but still replaces the earlier Tipo2
				// and resets its capture-unit list to empty.
				String key = String.valueOf(((Tipo2) T).getFto_puc());
				if (hashmap2.containsKey(key))
					vcontexto.agregarError("C2E00034", new Object[] { new Long(this.linea) });

				Tipo2 t2b = (Tipo2) T;
				if (t2b.getTip_informacion() != 1)
					vcontexto.agregarError("C2E00035", new Object[] { new Long(this.linea) });

				bloquesFormato.put(key, new ArrayList());
				hashmap2.put(key, ((Tipo2) T));
				// Remembered so that the following type 4 records can be checked against this
				// format.
				tip2Current = (Tipo2) T;
			}
			break;
		case 4:
			T = TipoFactory.newInstance(4);
			result = T.setAttributes(attr, vcontexto, this.linea);
			if (this.cargar_obj) {

				Tipo4 tmp = (Tipo4) T;

				// A type 4 record whose format differs from the last type 2, or that has no type 2
				// before it, reports C2E00032 but is still stored.
				if (tip2Current == null || ((tip2Current.getFto_puc() != tmp.getNum_formato())))
					vcontexto.agregarError("C2E00032", new Object[] { new Long(this.linea) });

				// Example: format 110, capture unit 3 gives key "110_3", and "3" is added once to
				// the list for "110" if a type 2 for 110 created that list.
				String key = tmp.getNum_formato() + "_" + tmp.getNum_ucaptura();
				ArrayList l = (ArrayList) bloquesFormato.get("" + tmp.getNum_formato());
				if (l != null)
					if (!l.contains("" + tmp.getNum_ucaptura()))
						l.add("" + tmp.getNum_ucaptura());

				// A new block is created as a Matriz and used through the MatrizDispersa type; a
				// failing addCell, such as an out-of-range or repeated cell, reports C2E00036 with
				// the cell coordinates.
				Object o = (MatrizDispersa) hashmap4.get(key);
				if (o == null) {
					o = new Matriz();
					hashmap4.put(key, o);
				}

				try {
					((MatrizDispersa) o).addCell((int) tmp.getNum_renglon(), tmp.getNum_columna(), tmp);

				} catch (Exception e) {
					vcontexto.exception(e);
					vcontexto.agregarError("C2E00036", new Object[] { new Long(this.linea),
							new Long(tmp.getNum_renglon()), new Long(tmp.getNum_columna()), new Long(tmp.getNum_formato()),
							new Long(tmp.getNum_ucaptura()) });
				}
			}
			break;
		case 9:
		case 99:
			T = TipoFactory.newInstance(9);
			return T.setAttributes(attr, vcontexto, this.linea);

		default:
			vcontexto.agregarError("C2E00003", new Object[] { new Long(this.linea) });
			return false;
		}
		return result;

	}

	public boolean isCargar_obj() {
		return cargar_obj;
	}

	public void setCargar_obj(boolean cargar_obj) {
		this.cargar_obj = cargar_obj;
	}

	public HashMap getHashmap2() {
		return hashmap2;
	}

	public void setHashmap2(HashMap hashmap2) {
		this.hashmap2 = hashmap2;
	}

	public HashMap getHashmap4() {
		return hashmap4;
	}

	public void setHashmap4(HashMap hashmap4) {
		this.hashmap4 = hashmap4;
	}

	public String getEsquema() {
		return esquema;
	}

	public void setEsquema(String esquema) {
		this.esquema = esquema;
	}

	/**
	 * Returns 1 whenever processing finishes, even if validation errors were recorded; it returns
	 * -1 only if an exception reaches the catch.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {
		vcontexto = contexto;
		int mIndex = -1;
		setCargar_obj(true);
		try {
			File archivo = contexto.getArchivoProceso();
			contexto.agregarMensaje("C2I0001", new Object[] { archivo.getName() });
			if (archivo.exists() && archivo.isFile()) {
				// el tipo de archivo se decide por la extension
				String[] ext = archivo.toString().split("\\.");
				if ((ext.length > 1) && (ext[ext.length - 1].equalsIgnoreCase("xml"))) {
					vcontexto.setXmlFile(true);
					this.parse(archivo, 1);
				} else if (ext.length > 1
						&& (ext[ext.length - 1].equalsIgnoreCase("xls") || ext[ext.length - 1].equalsIgnoreCase("xlsx"))) {
					vcontexto.setXmlFile(false);
					this.parse(archivo, 2); // leer Excel
					// The Excel reader fills the context directly, so its maps are copied back
					// here before the no-error check below writes them to the context again.
					setHashmap4(vcontexto.getReg4Recibi());
					setHashmap2(contexto.getReg2Recibi());
					this.bloquesFormato = contexto.getBloquesFormato();
				} else {
					vcontexto.setXmlFile(false);
					this.parse(archivo, 0);
				}
			} else {
				contexto.agregarError("C2E00033");
			}

			// si no existe ningun error en la validacion del archivo ponemos el hashmap a
			// cargar en el contexto
			if (contexto.getErrors() == 0) {
				contexto.setReg4Recibi(getHashmap4());
				contexto.setReg2Recibi(getHashmap2());
				contexto.setBloquesFormato(bloquesFormato);
			}
			mIndex = 1;
		} catch (Exception e) {
			contexto.exception(e);
			contexto.agregarError("CEE00001", new Object[] { "" + e });
			e.printStackTrace();
			mIndex = -1;
		}
		return mIndex;
	}

	public String getDescripcionComponente() {
		return "Este componente toma un archivo plano o xml, valida su sintaxis\n"
				+ "y verifica que esten los campos obligatorios necesarios ";
	}

	public String getNombreComponente() {
		return "Componente 2: ValidarArchivos";
	}

	/**
	 * Returns a fresh instance rather than a copy: no context, empty maps, cargar_obj false.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new ComponenteValidarArchivo();
	}
	
	/**
	 * Ultimo registro tipo 2 leido
	 */
	private Tipo2 tip2Current = null;
}
