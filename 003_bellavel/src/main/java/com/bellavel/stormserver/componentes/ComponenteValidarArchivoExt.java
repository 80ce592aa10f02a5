/*
 * Validates an uploaded report file and, when loading is on, gathers its type-2 and type-4 records
 * for later steps. ejecutarComponente chooses the route: a .str zip holding an inf_enviados xml
 * entry is SAX-parsed with this class as handler, a .str zip without that entry goes to
 * ValidarBig, xls/xlsx goes to ValidarAExcel, and anything else is an error. During SAX parsing,
 * startElement checks each record's position, tip_reg and sequence, and validarAtributos builds a
 * Tipo per record, checks header fields against the Contexto and an authorization lookup, and
 * fills hashmap2, hashmap4 and bloquesFormato. Problems are recorded on the Contexto as codes, and
 * the collected maps are handed back only when it reports zero errors. Parse state is kept in
 * fields, so one instance serves one document.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.util.VersionValidationHandler;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidacionException;
import com.bellavel.validacion.ValidarAExcel;
import com.bellavel.validacion.ValidarAplano;
import com.bellavel.validacion.ValidarBig;
import com.bellavel.validacion.tipos.Tipo;
import com.bellavel.validacion.tipos.Tipo1;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;
import com.bellavel.validacion.tipos.TipoFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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

public class ComponenteValidarArchivoExt extends DefaultHandler implements ContentHandler, Componente,Cloneable  {
	
    /**
     * Receives every error and message; ejecutarComponente sets it before parsing, and the parse
     * methods use it in their catch blocks, so it must be set before any parse call.
     */
    public Contexto vcontexto;
	private SAXParser saxParser = null;
	private SAXParserFactory factory = null;	
	/**
	 * tip_reg values of the accepted records, in document order; index and indexant point into it
	 * to compare each record with the one before.
	 */
	private Vector objeto = null;
	/**
	 * Running count of accepted records, compared with each record's secuencia attribute and, at
	 * the end, with num_regs.
	 */
	private long secuencia = 0;
	private int index = 0;
	/**
	 * Stays -1 until the first record is accepted, which tells startElement there is no previous
	 * record yet.
	 */
	private int indexant = -1;
	/**
	 * One-based count of elements seen; startElement raises it after each element, so it is 1
	 * while the root element is handled and is used as the line number in error messages.
	 */
	public long linea = 1;
	/**
	 * Local tally, separate from the Contexto's own error count.
	 */
	public int  num_errors=0;
	/**
	 * When true, type-2 and type-4 records are kept in the maps below; ejecutarComponente turns it
	 * on.
	 */
	private boolean cargar_obj = false;
	
	/**
	 * Record count declared by the type-1 header (reg_enviados).
	 */
	private long num_regs;
	
	/**
	 * Type-2 records keyed by their fto_puc as a string.
	 */
	private HashMap hashmap2;
	/**
	 * One matrix of type-4 cells per key "format_ucaptura", for example "12_3".
	 */
	private HashMap hashmap4;
	/**
	 * For each fto_puc string, the list of ucaptura values seen for that format.
	 */
	private HashMap bloquesFormato;
	/**
	 * Optional XSD path; when set, parse(String, int) validates against it before the SAX pass.
	 */
	private String esquema = null;
	/**
	 * The most recent type-2 record; each following type-4 record must belong to its format.
	 */
	private Tipo2 tip2Current = null;
	
	/**
	 * Version read by the last version check, reported in C2E00049.
	 */
	private String versionAppObtenida = "";
	
	
	public ComponenteValidarArchivoExt(){
		super();
		objeto = new Vector();		
		hashmap2 = new HashMap();
		hashmap4 = new HashMap();
		bloquesFormato = new HashMap();
	}
	
	public ComponenteValidarArchivoExt(boolean cargar){
		super();
		objeto = new Vector();
		cargar_obj = cargar;		
		hashmap2 = new HashMap();
		hashmap4 = new HashMap();
		bloquesFormato = new HashMap();
	}
	
	// Creates a SAX parser factory that does not resolve external entities or DTDs
	private static SAXParserFactory crearFactorySegura() {
		SAXParserFactory fabrica = SAXParserFactory.newInstance();
		try {
			fabrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrica.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			// the parser does not support these features; keep its defaults
		}
		return fabrica;
	}
	
	/**
	 * Type 0 sends the path to ValidarAplano, type 1 parses XML with this object as handler, and
	 * any other value does nothing. Failures are not thrown; they become error codes on vcontexto.
	 */
	public void parse(String file, int tipo_documento){
		
		try {
			switch(tipo_documento){
				case 0:
					ValidarAplano VAP = new ValidarAplano();
					VAP.parser(file,vcontexto);
					break;
				case 1:
					if(esquema != null) {
						// The SAX pass below runs whatever the schema result is; schema failures
						// are already recorded by ValidarSchema.
						this.ValidarSchema(esquema, file);
					}
					factory = crearFactorySegura();
					saxParser = factory.newSAXParser();			
					saxParser.parse(new File(file),this);
					break;
			}			
		}
		catch(SAXException saxE) {
			// C2E00045 comes from startElement when the first record lacks periodicidad; it is
			// reported by its code alone, while other SAX failures become C2E00037.
			if (saxE.getMessage().equals("C2E00045")){
				vcontexto.agregarError("C2E00045");
			}else{
				vcontexto.exception(saxE);
				vcontexto.agregarError("C2E00037");
			}
		}
		catch(IOException IOE){
			vcontexto.agregarError("C2E00038");			
			vcontexto.exception(IOE);
		}
		catch(ParserConfigurationException pce) {
			vcontexto.exception(pce);
			vcontexto.agregarError("C2E00039");				
		}
		catch(Exception e){
			vcontexto.exception(e);
			Object[] obj = new Object[1];
			obj[0] = ""+e;
			vcontexto.agregarError("C2E00040",obj);
		}
	}
	
	/**
	 * Type 0 hands the file to ValidarBig with this component, type 1 checks the app version and
	 * SAX-parses the XML, and type 2 hands it to ValidarAExcel.
	 */
	public void parse(File file, int tipo_documento){
		
		try {
			
			switch(tipo_documento) {
			case 0:
				ValidarBig VAP = new ValidarBig(this);
				VAP.parser(file.getAbsolutePath(),vcontexto);
				break;
			case 1:
				
				// The exception message carries the code so the general catch below can report it
				// with the found and expected versions.
				if (!validarVersionApp(file)) {
					throw new Exception("C2E00049");
				}
				
				factory = crearFactorySegura();
				saxParser = factory.newSAXParser();
				if(file.getName().endsWith("str")){
					// .str files are zip archives holding the report under inf_enviados/
					String name = file.getName();
					// Removes the three letters "str" but keeps the dot, so "rep.str" becomes
					// "rep." and the entry looked up is "inf_enviados/rep.xml".
					name = name.substring(0,name.length() - 3);
					try (ZipFile zp = new ZipFile(file)){
						vcontexto.agregarMensaje("ZIP - Directo "); 
						ZipEntry entry = zp.getEntry("inf_enviados/" + name + "xml");
						try(InputStream ie = zp.getInputStream(entry)){
							saxParser.parse(ie,this);
						}
					}			
				}else{
					try(InputStream ie = new FileInputStream(file)){					
						saxParser.parse(ie, this);
					}				
				}
				break;
			case 2:
				ValidarAExcel VAE = new ValidarAExcel();
				VAE.parser(file,vcontexto);
				break;
			}			
		}
		catch(SAXException saxE) {
			if (saxE.getMessage().equals("C2E00045")){
				vcontexto.agregarError("C2E00045");
			}else{
				saxE.printStackTrace();
				vcontexto.agregarError("C2E00037");
			}
		}
		catch(IOException IOE){
			vcontexto.agregarError("C2E00038");			
			vcontexto.exception(IOE);			
		}
		catch(ParserConfigurationException pce) {
			vcontexto.agregarError("C2E00039");			
			vcontexto.exception(pce);
		}
		catch(Exception e){
		  	e.printStackTrace();
		  	// Every other exception is reported as C2E00040 with its text.
		  	if (e.getMessage().equalsIgnoreCase("C2E00049")) {		  		
		  		vcontexto.agregarError("C2E00049",new Object[]{versionAppObtenida, ConfiguracionServer.getValidarVersion()});
		  	}else {
			    Object[] obj = new Object[1];
			    obj[0] = e+"";
			    vcontexto.agregarError("C2E00040",obj);
			}				
		}		
	}
	
	/**
	 * Always validates against the given schema first and then parses; exceptions other than the
	 * three caught here reach the caller.
	 */
	public void parse(String file, String schema){
		
		try {
				this.ValidarSchema(schema, file);
				factory = crearFactorySegura();
				saxParser = factory.newSAXParser();			
				saxParser.parse(new File(file),this);
		}
		catch(SAXException saxE) {
			new ValidacionException(saxE.getMessage(),this.toString());
			vcontexto.exception(saxE);
			vcontexto.agregarError("C2E00037");
		}
		catch(IOException IOE){
			new ValidacionException(IOE.getMessage(),this.toString());
			vcontexto.agregarError("C2E00038");
			vcontexto.exception(IOE);
		}
		catch(ParserConfigurationException pce) {
			new ValidacionException(pce.getMessage(),this.toString());
			vcontexto.exception(pce);
			vcontexto.agregarError("C2E00039");
		}
	}	
	
	/**
	 * Returns true when the XML at the given path conforms to the XSD. A SAX failure raises
	 * num_errors and records C2E00037; an I/O failure only raises num_errors and returns false.
	 */
	public boolean ValidarSchema(String xsd, String xml) {
		try {
			File file = new File(xsd);
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema 	= factory.newSchema(file);
			Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// InputSource takes the string as a system identifier, so xml is read as a path or
			// URI, not as XML text.
			validator.validate(new SAXSource(new InputSource(xml)));
			return true;
		} catch(org.xml.sax.SAXException saxe){
			num_errors++;
			new ValidacionException(saxe.getMessage(),this.toString());
			vcontexto.exception(saxe);
			vcontexto.agregarError("C2E00037");
			return false;
		} catch(java.io.IOException ioe){
			num_errors++;
			new ValidacionException(ioe.getMessage(),this.toString());
			return false;
		}
		
		
	}	

	public void startDocument() throws SAXException {
	}
	

	/**
	 * Runs after the last element, checks that the document closed with a 9 or 99 record, and
	 * compares the record count.
	 */
	public void endDocument() throws SAXException {

		// linea was raised once past the last element, so this brings it back to that element's
		// number.
		this.linea--;
		// the last record must be a closing record (9 or 99)
		if(!objeto.isEmpty() &&
				   !objeto.lastElement().equals("9") &&
				   !objeto.lastElement().equals("99")){
			num_errors++;
			Object[] obj = new Object[1];
			obj[0] = String.valueOf(this.linea);	    
			vcontexto.agregarError("C2E00014",obj);
		}	
		
		// A mismatch between the declared and counted records only raises num_errors; no code is
		// sent to vcontexto here.
		if(num_regs != this.secuencia) {
			num_errors++;
			Object[] obj = new Object[1];
			obj[0] = String.valueOf(this.linea);
		}
		if(num_errors >0) {
		}
	}

	
	/**
	 * Called for each element. The root must be named java; every later element must be a registro
	 * or reg element carrying attributes and a tip_reg. Record order is then checked against the
	 * previous accepted record, for example 1,2,4,9 passes while 1,9 gives C2E00012.
	 */
	public void startElement(String uri, String localName,String qName, Attributes attr) throws SAXException {
				
		String eanterior=null;
		
		// Throwing aborts the whole parse, and parse turns it into C2E00045; linea is not raised
		// for this element.
		if(qName.equalsIgnoreCase("registro") && "1".equals(attr.getValue("secuencia")) && attr.getValue("periodicidad") == null){
			num_errors++;
			Object[] obj = new Object[1];
			obj[0] = String.valueOf(this.linea);
			throw new SAXException("C2E00045");
		}
	
		try{
			// The bare exception jumps to the catch below, whose condition keeps C2E00040 from
			// being added on top of C2E00001.
			if(this.linea == 1 && !qName.equalsIgnoreCase("java")){
				num_errors++;
				Object[] obj = new Object[1];
				obj[0] = String.valueOf(this.linea);
				vcontexto.agregarError("C2E00001",obj);
				throw new Exception();
			}

			// Only the first failing check of these nested branches is reported: no attributes
			// (C2E00002), no tip_reg (C2E00003), wrong element name (C2E00004).
			if((attr==null || attr.getLength() == 0) && this.linea > 1){
				num_errors++;
				Object[] obj = new Object[1];
				obj[0] = String.valueOf(this.linea);
				vcontexto.agregarError("C2E00002",obj);
			}else{
				if(attr!=null && attr.getValue("tip_reg")==null && this.linea > 1){
					num_errors++;
					Object[] obj = new Object[1];
					obj[0] = String.valueOf(this.linea);
					vcontexto.agregarError("C2E00003",obj);
				}else{
					if(this.linea > 1 && !qName.equalsIgnoreCase("registro") && !qName.equalsIgnoreCase("reg")){
						num_errors++;
						Object[] obj = new Object[1];
						obj[0] = String.valueOf(this.linea);
						vcontexto.agregarError("C2E00004",obj);
					}else{
						if((qName.equalsIgnoreCase("registro") || qName.equalsIgnoreCase("reg")) && attr.getValue("tip_reg")!=null){
							
							// A non-numeric tip_reg throws here and lands in the catch below. It
							// is not added to objeto, and secuencia is not incremented for it.
							this.validarAtributos(Integer.parseInt(attr.getValue("tip_reg")),attr);
							
							objeto.addElement(attr.getValue("tip_reg"));
							
							this.secuencia++;
							
							// eactual is the value just added, and eanterior below is the record
							// accepted before it.
							String eactual = (String)objeto.elementAt(index);
							
							if(indexant!=-1){
								eanterior = (String)objeto.elementAt(indexant);
							}
							
							indexant = index;
							index++;
							
							// For the third accepted record secuencia must be "3"; a mismatch only
							// raises num_errors.
							if(!String.valueOf(this.secuencia).equals(attr.getValue("secuencia"))){
								num_errors++;
								Object[] obj = new Object[2];
								obj[0] = String.valueOf(this.linea);
								obj[1] = String.valueOf(this.secuencia);
							}
							// The first record must be a type-1 header.
							if(this.secuencia == 1 && !eactual.equals("1") ){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00006",obj);
							}				
							// Nothing may follow a closing 9 or 99 record.
							if(eanterior!=null && ((eanterior.equals("9")) || (eanterior.equals("99")))){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00007",obj);
							}				
							// A type-3 record may only follow a type 2.
							if(eanterior !=null && !eanterior.equals("2") && eactual.equals("3")){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00007",obj);
							}
							// A type-4 record may only follow a type 2 or another type 4.
							if(eanterior !=null && !eanterior.equals("2") && !eanterior.equals("4") && eactual.equals("4")){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00009",obj);
							}
							if(eanterior !=null && eanterior.equals("2") && eactual.equals("2")){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00010",obj);
							}
							// A type-2 record may only follow a type 1, 3 or 4; two type 2s in a
							// row are reported by the check above.
							if(eanterior !=null && !eanterior.equals("1") && !eanterior.equals("3") && !eanterior.equals("4") && eactual.equals("2")){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00011",obj);
							}
							// A closing record may not come straight after the header, nor
							// straight after a type 2 (next check).
							if(eanterior !=null && eanterior.equals("1") && (eactual.equals("9") || eactual.equals("99"))){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00012",obj);
							}
							if(eanterior !=null && eanterior.equals("2") && (eactual.equals("9") || eactual.equals("99"))){
								num_errors++;
								Object[] obj = new Object[1];
								obj[0] = String.valueOf(this.linea);
								vcontexto.agregarError("C2E00013",obj);
							}

						}else{
							// At the root element index is still 0, so neither branch adds an
							// error there.
							if (!qName.equalsIgnoreCase("registro") && !qName.equalsIgnoreCase("reg") && this.index>0) {
								vcontexto.agregarError("C2E00004", new Object[]{new Long(this.linea)});
							} else
								if (attr.getValue("tip_reg") == null && this.index>0) {
									vcontexto.agregarError("C2E00003", new Object[]{new Long(this.linea)});
								}
						}
					}
				}
			}			
		}
		catch(Exception e){
			 e.printStackTrace();
			 new ValidacionException("Error startElement: "+e.toString()+"-"+e.getMessage());
			 if(!(this.linea == 1 && !qName.equalsIgnoreCase("java"))){
				 num_errors++;
				 vcontexto.agregarError("C2E00040", new Object[]{""+e});
			 }
		}
		
		// Outside the try, so linea advances even when the element failed.
		this.linea++;
	}

	
	public void endElement( String name )throws SAXException {		

	}

	
	public void characters(char[] buf, int offset, int len)throws SAXException {
	}
	
	
	// Truncates the given instant to the start of its day
	private long ajustarFecha(long millis) {
		Calendar fecReporta = Calendar.getInstance();
		Calendar nFecReporta = Calendar.getInstance();
		
		fecReporta.setTimeInMillis(millis);
		
		// clear() drops the time fields, so setting only year, month and day gives midnight;
		// 2020-05-10 14:30 becomes 2020-05-10 00:00:00.000 in the default time zone.
		nFecReporta.clear();
		
		nFecReporta.set(fecReporta.get(Calendar.YEAR), fecReporta.get(Calendar.MONTH), fecReporta.get(Calendar.DATE));
		
		
		return nFecReporta.getTimeInMillis();
	}
	
	
	/**
	 * Builds the Tipo for the record type and applies its attribute checks; the returned boolean
	 * is what setAttributes reports. Types 1, 2 and 4 also do cross-checks or store data, 9 and 99
	 * only set attributes.
	 */
	public boolean validarAtributos(int tipo,final Attributes attr) throws Exception{
		
		Tipo T;
		boolean result = false; 

		switch (tipo) {
		case 1:
			T = TipoFactory.newInstance(1);
			result = T.setAttributes(attr, vcontexto,this.linea);
			num_regs = ((Tipo1)T).getReg_enviados();
			vcontexto.setNum_regs(num_regs);
			Tipo1 t1 = (Tipo1) T;
			// Long.parseLong throws if the Contexto's NIT is not numeric, which startElement turns
			// into C2E00040.
			if (t1.getCod_entidad() != Long.parseLong(vcontexto.getNit()))
				vcontexto.agregarError("C2E00041", new Object[]{new Long(t1.getCod_entidad()), vcontexto.getNit()});
			
						
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
						
			String repFc = fmt.format(new Date(t1.getL_fec_reporta()));
			String ctxFc = fmt.format(vcontexto.getFecCort());
										
			// Both dates are formatted to the second, so the header date must match the cut-off
			// date to the second.
			if (!repFc.equals(ctxFc))
				vcontexto.agregarError("C2E00042", new Object[]{new Date(t1.getL_fec_reporta()), vcontexto.getFecCort()});
			if (t1.getTip_informe() != vcontexto.getCotiIn())
				vcontexto.agregarError("C2E00043", new Object[]{new Long(t1.getTip_informe()), new Integer(vcontexto.getCotiIn())});
				
			System.out.println("[--PERIOD] : " + t1.getPeriodicidad());
			
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			// The lookup key is built from the Contexto's values, not from the header.
			CodigoTxsPK pkTxs = new CodigoTxsPK();
			pkTxs.setNit(vcontexto.getNit());
			pkTxs.setTipoInforme(""+vcontexto.getCotiIn());
			pkTxs.setFechaCorte(""+formato.format(vcontexto.getFecCort()));
			
			AutorizaFacadeImpl aut = new AutorizaFacadeImpl();
			aut.getManager().setConexion(vcontexto.getConnection());
			
			// Any exception from the lookup or comparison is only printed; in that case setCodPer
			// is not reached.
			try {
				System.out.println("---------------");
				Autoriza autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(), pkTxs.getFechaCorte(), pkTxs.getNit());
				System.out.println("AUTORIZA : " + autoriza.getStrfecbal() + "," + autoriza.getStrcodper() + ","+ autoriza.getStrnitso() + "," + autoriza.getStrcotiin());
				System.out.println("---------------");
				
				if (!autoriza.getStrcodper().equals(""+t1.getPeriodicidad())) 
					vcontexto.agregarError("C2E00046");
				
				vcontexto.setCodPer(t1.getPeriodicidad());
				
			}catch(Exception exc) {
				exc.printStackTrace();
			}
			
			
			
			return result;
			
		case 2:
			T = TipoFactory.newInstance(2);			
			result = T.setAttributes(attr, vcontexto,this.linea);
			if (this.cargar_obj) {
				String key = String.valueOf(((Tipo2) T).getFto_puc());
				// A repeated fto_puc is reported, and the put calls below then replace the earlier
				// record and its block list.
				if (this.hashmap2.containsKey(key)) 
					vcontexto.agregarError("C2E00034", new Object[]{new Long(this.linea)});
				
				Tipo2 t2 = (Tipo2)T;
				// Type-2 records must have tip_informacion 1.
				if(t2.getTip_informacion() != 1)
					vcontexto.agregarError("C2E00035", new Object[]{new Long(this.linea)});
				
				bloquesFormato.put(key, new ArrayList());
				
				this.hashmap2.put(key, (Tipo2) T);
				
				this.tip2Current = (Tipo2) T;
			}
			return result;
		case 4:
			T = TipoFactory.newInstance(4);
			result = T.setAttributes(attr, vcontexto,this.linea);			
			if (this.cargar_obj) {
				Tipo4 tmp = (Tipo4)T;
				
				// The cell must belong to the format of the latest type-2 record; with no type-2
				// record yet it is always reported.
				if(this.tip2Current == null || this.tip2Current.getFto_puc() != tmp.getNum_formato()) 
					vcontexto.agregarError("C2E00032", new Object[]{new Long(this.linea)});
									
				String key = tmp.getNum_formato() + "_" + tmp.getNum_ucaptura();
				
				// l is null when no type-2 record for that format was loaded, and then the
				// ucaptura is not listed.
				ArrayList l = (ArrayList)bloquesFormato.get(""+tmp.getNum_formato());
				
				if(l != null && !l.contains("" + tmp.getNum_ucaptura())) 
					l.add(""+tmp.getNum_ucaptura());
				
				Object o = (MatrizDispersa)this.hashmap4.get(key);
				// The first cell for a format and ucaptura pair creates its matrix.
				if(o == null) {
					o = new Matriz();
					this.hashmap4.put(key, o);
				}
				
				// A cell the matrix rejects is reported with its row, column, format and ucaptura.
				try {
					((MatrizDispersa)o).addCell((int)tmp.getNum_renglon(),(int) tmp.getNum_columna(),tmp);
				}catch(Exception e) {
					vcontexto.exception(e);
					vcontexto.agregarError("C2E00036", new Object[]{new Long(this.linea), new Long(tmp.getNum_renglon()), new Long(tmp.getNum_columna()), new Long(tmp.getNum_formato()), new Long(tmp.getNum_ucaptura())});
				}
				
			}
			
			return result;
		case 9:
		// 9 and 99 share the type-9 record class.
		case 99:
			T = TipoFactory.newInstance(9);
			return (boolean) T.setAttributes(attr, vcontexto,this.linea);
		// Any other value, including 3, records C2E00003 and returns false.
		default:
			
			vcontexto.agregarError("C2E00003", new Object[]{new Long(this.linea)});
			return false;
		}		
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
	 * Returns 1 once the file was routed, even when errors were recorded, and -1 only when an
	 * exception escapes; callers must read the Contexto's error count.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {
		String ext = "";
		this.vcontexto = contexto;
		
		setCargar_obj(true);
		
		try {
			File archivo = (File)contexto.getArchivoProceso();
			contexto.agregarMensaje("C2I0001", new Object[]{(archivo==null)? " (archivo no leido de cola) ":archivo.getName()});
			
			boolean isXML = false;			
			boolean isPlain = false;
			
			// With no file ext stays empty, so the flow ends at C2E00033.
			if(archivo!=null && archivo.exists() && archivo.isFile()) {
				// ext is the text after the last dot of the file name, e.g.
				// "/in/rep.str" gives "str". A name with no dot gives the whole name.
				ext = archivo.getName().substring(archivo.getName().lastIndexOf('.') + 1);
				
				// Only .str archives are checked for the XML entry; other names leave isXML and
				// isPlain false.
				if(ext.equals("str")){				
					String name = archivo.getName();
					name = name.substring(0,name.length() - 3);
					// a .str archive without the xml entry holds a plain text report
					try (ZipFile zp = new ZipFile(archivo)){		
						vcontexto.agregarMensaje("ZIP - Directo ");
						ZipEntry entry = zp.getEntry("inf_enviados/" + name + "xml");
						isXML = (entry !=null)?true:false;
						isPlain = !isXML;			
					}
				}							
			}
						
			if (isXML) {
				vcontexto.setXmlFile(true);
				parse(archivo,1);							
			}
			else{
				if (isPlain) {
					vcontexto.setXmlFile(false);
					parse(archivo,0);
				} else {
					// ValidarAExcel fills the Contexto's maps; they are pulled in here so the step
					// below writes the same maps back.
					if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
						vcontexto.setXmlFile(false);
						parse(archivo,2);
						setHashmap4(vcontexto.getReg4Recibi());
						setHashmap2(contexto.getReg2Recibi());
						this.bloquesFormato = contexto.getBloquesFormato();
					} else 
						contexto.agregarError("C2E00033");
				}
			}
			
			// The collected records are published only when the Contexto holds no errors.
			if(contexto.getErrors()==0){			
				contexto.setReg4Recibi(getHashmap4());
				contexto.setReg2Recibi(getHashmap2());				
				contexto.setBloquesFormato(this.bloquesFormato);
							
			}

			return 1;
		}catch(Exception e){				
			contexto.exception(e);
			contexto.agregarError("CEE00001",new Object[]{""+e});
			e.printStackTrace();
			return -1;						 
		}							
	}


	public String getDescripcionComponente() {
		return "Este componente toma un archivo plano o xml sin comprimir, valida su sintaxis\n"+
		 "y verifica que esten los campos obligatorios necesarios ";
	}


	public String getNombreComponente() {
		return "Componente 2: ValidarArchivos Ext";
	}
	
	/**
	 * Returns a fresh instance with empty state, loading off, no schema and no Contexto, rather
	 * than a copy of this one.
	 */
	public Object clone() throws CloneNotSupportedException{
		return new ComponenteValidarArchivoExt();
	}
	

	// Checks the application version declared in the report; no configured version means no check
	private boolean validarVersionApp(File file) throws Exception {
	    String expectedVersion = ConfiguracionServer.getValidarVersion();
	    // A null, empty or blank setting skips the check.
	    if (expectedVersion == null || expectedVersion.isEmpty() || expectedVersion.isBlank()) return true;
	    
	    try {
	        VersionValidationHandler handler;
	        
	        // Names ending in xml are read directly; any other name is opened as a zip with the
	        // entry under inf_enviados.
	        if (file.getName().endsWith("xml")) {
	            try (FileInputStream ie = new FileInputStream(file)) {
	                handler = extractVersionFromXMLStream(ie, expectedVersion);
	            }
	        } else {
	            String name = file.getName();
	            name = name.substring(0, name.length() - 3);
	            try (ZipFile zp = new ZipFile(file)) {
	                vcontexto.agregarMensaje("ZIP - Directo ");
	                ZipEntry entry = zp.getEntry("inf_enviados/" + name + "xml");
	                try (InputStream ie = zp.getInputStream(entry)) {
	                    handler = extractVersionFromXMLStream(ie, expectedVersion);
	                }
	            }
	        }
	        return handler.isVersionValida();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}		

	/**
	 * Runs a separate SAX pass with VersionValidationHandler and stores the version it found for
	 * the error message.
	 */
	private VersionValidationHandler extractVersionFromXMLStream(InputStream inputStreamXml, String expectedVersion) throws ParserConfigurationException, SAXException, IOException {
	    SAXParserFactory factoryValidacionVersion = crearFactorySegura();
	    SAXParser saxParserValidacionVersion = factoryValidacionVersion.newSAXParser();
	    VersionValidationHandler handler = new VersionValidationHandler(expectedVersion);
	    saxParserValidacionVersion.parse(inputStreamXml, handler);
	    this.versionAppObtenida = handler.getVersionApp();
	    
	    return handler;
	}

	
}
