/*
 * Marks a received report as processed. ejecutarComponente builds a transaction key from the
 * Contexto, deletes the temporary .str, .xml and .txt files and the response log named after the
 * logger key, and builds a plain-text header. It then sets response code 5, commits the Contexto
 * connection and stores either that header or XML from generarRespuestaXML. generarRespuestaXML
 * gathers entity, report, periodicity, forms and the legal representative (through
 * recuperarNombreReprLegal) into a JDOM tree and serializes it with serializeToXML. Facade lookups
 * in the class are pointed at the connection held by the Contexto.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.entidades.Periodicidad;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.server.operacion.TipoCola;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.io.File;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Ejecuta tareas intermedias del proceso previas a la finalizacion.
 */
public class  ComponenteIntermedio implements Componente, Cloneable {
    /**
     * Every path shown returns 0. Failures are passed to contexto.exception rather than thrown, so
     * callers learn of errors only through the Contexto.
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
    	// Declared outside the try so the outer catch can close their commands. Each stays null
    	// until it is created.
    	AplicaAuxFacadeImpl fAux=null;
    	InformeFacadeImpl fInf=null;
    	try
    	{
    		
    		// Process type 3 stops here with response 5 and skips the cleanup, code updates and
    		// commit below.
    		if (contexto.getIdTipoProc()==3){// Si es el caso de capture total reporta como procesado y mantiene el logger
            	contexto.setTempRespuesta(5);
                return 0;    		
            }

            
        	System.out.println("INICIANDO FINALIZADOR ...");
        	MidFacadeComponente fachada=new MidFacadeComponente(contexto);
			
        	// Key for the transaction rows updated below: entity nit, report code as text, cut-off
        	// date, and reception date and time.
        	CodigoTxsPK pkTxs=new CodigoTxsPK();
        	pkTxs.setNit(contexto.getNit());
        	pkTxs.setTipoInforme(contexto.getCotiIn()+"");
            
            SimpleDateFormat formato=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formato2=new SimpleDateFormat("yyyy-MM-dd");

            
            // Periodicity 720 keeps the time of day in the cut-off key (yyyy-MM-dd HH:mm:ss).
            // Every other periodicity uses yyyy-MM-dd only.
            if(contexto.getCodPer()==720 ) {
            	pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
            }
            else {
            	pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
            }
        	
        	
        	
        	pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
            pkTxs.setHoraRecepcion(contexto.getHoraRec());
            
            // With no logger key there are no files to clean or codes to update, so it returns
            // early without setting a response code.
            if (contexto.getKey_logger()==null){
            	return 0;
            }
            
        	System.out.println("LOCALIZANDO RESPUESTA ...");
            
            // Trims the logger key to the length given by Contexto.calcularTamanioLlave. That
            // prefix names the temporary files and the response log.
            String key=contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
            File f;
            System.out.println("clean XML " + key.trim());
            // Leftover files sharing the base name are deleted. Delete results are ignored here,
            // so a file that stays does not stop the run.
            File str=new File(key.trim()+".str");
            if(str.exists())
            	str.delete();
            f=new File(key.trim()+".xml");
            if(f.exists())
            	f.delete();
            f=new File(key.trim()+".txt");
            if(f.exists())
            	f.delete();
            
            // Unlike the temporary files, the log path uses the key without trim(). The log is
            // created if missing, so the facade call always receives an existing file.
            File res = new File("log/respuestas/"+key+".log");
            System.out.println(res.exists());
            if(res.exists() == false){
            	res.createNewFile();
            }
            
            // The log is handed to the facade and deleted right after, so its contents are used
            // only by this call.
            fachada.actualizarArchivoRespuesta(pkTxs,res);
            
                System.out.println("00_000000000_0000-00-00 "+ contexto.getKey_logger()+" removido");
            
                // A failed delete is reported to the Contexto but does not interrupt the run.
                if(res.delete() == false){
                	contexto.exception(new Exception("No se pudo borrar el archivo de respuesta "+res.getName()));
                } 
        	
        	
        	
            System.out.println("GENERANDO TEXTO DE RESPUESTA ...");
        	// Genero el encabezado del texto de respuesta
        	// - Código de Entidad
        	// - Nombre de Entidad
        	// - Informe
        	// - Fecha de corte
        	// - Fecha de proceso
        	// Traer Entidad      	
        	fAux=new AplicaAuxFacadeImpl();
        	// Both facades are pointed at the Contexto connection before their lookups.
        	fAux.getManager().setConexion(contexto.getConnection());
        	
        	// Neither lookup result is checked for null. A null makes the header build throw,
        	// which jumps to the outer catch before any response code is updated.
        	Entidad entidad=fAux.recuperarEntidadIndividual(contexto.getNit());
        	fInf=new InformeFacadeImpl();
        	fInf.getManager().setConexion(contexto.getConnection());
        	Informe informe=fInf.recuperarInforme(Integer.toString(contexto.getCotiIn()));
        	
        	StringBuffer headerRes=new StringBuffer();
        	// Spanish-locale pattern with full weekday and month names, used for the cut-off and
        	// reception dates in the header.
        	String pattern="EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
        	Locale locale=new Locale("es");
        	SimpleDateFormat fmtRegional=new SimpleDateFormat(pattern,locale);
        	
        	
    		headerRes.append("***********************************************************\n");
    		headerRes.append("Codigo de entidad: "+contexto.getNit()+"\n");
    		headerRes.append("Nombre de entidad: "+entidad.getStrNomSoc()+"\n");
            headerRes.append("Tipo de Informe  : "+informe.getStrCotiin()+" - "+informe.getStrNotiin()+"\n");
            headerRes.append("Fecha de Corte   : "+fmtRegional.format(contexto.getFecCort())+"\n");
            headerRes.append("Fecha de Recepcion   : "+fmtRegional.format(contexto.getFecRec())+"\n");
            // The start time is appended with its own toString, not through fmtRegional. The
            // process date likewise uses Date.toString.
            headerRes.append("Fecha y hora de inicio : "+contexto.getFechaLlegadaFile()+"\n");
            headerRes.append("Fecha de Proceso : "+new java.util.Date()+"\n");
            headerRes.append(" --  Procesado OK  -- \n");
            headerRes.append("===========================================================\n\n");
            
        	System.out.println("ACTUALIZANDO CODIGOS DE RESPUESTA ...");
         	// Actualizar Código de respuesta
        	if(contexto.getIdTipoProc() == 5){
        		// Process type 5 updates the response code by sequence only.
        		fachada.actualizarCodigoRespuestaPorSecuencia((int)contexto.getSecuencia(),5);
        	}
        	else{
        		// Every other type updates the code by transaction key and also sets the reception
        		// index to 1.
        		fachada.actualizarCodigoRespuesta(pkTxs,5);
        		//Actualizar Indice de recepcion
        		fachada.actualizarIndiceRecepcion(pkTxs,1);
        	}
        	   	
        	//desconectar
        	fAux.getManager().cerrarComandos();
        	fInf.getManager().cerrarComandos();
	        
	        	// Errors here are printed and passed to contexto.exception; the component still
	        	// returns 0.
	        	try
	        	{
	        		// Obtiene el tipo de cola
	        		
					AdminServerFacadeImpl fSrv=new AdminServerFacadeImpl();
					// Queue record for the Contexto queue id. TipoCola.obtenerCola turns it into a
					// type string, where "1" selects XML output below.
					fSrv.getManager().setConexion(contexto.getConnection());
					Cola cola=fSrv.recuperarCola(""+contexto.getColaId()); 
					
					TipoCola cl = new TipoCola();
					
					String tipoCola = cl.obtenerCola(cola, contexto);
					
					// Commits the code updates before the response text is stored. If the queue
					// lookup throws, this commit is skipped, and so is response 5.
					contexto.getConnection().commit();
					contexto.setTempRespuesta(5);
					
					// The server-wide XML setting takes precedence over the queue type. Both XML
					// paths call generarRespuestaXML with an empty message and code 5.
					if(ConfiguracionServer.isGeneraXMLResponse()){ // Consulta en propiedades si debe generar respuesta en XML.
						fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(),this.generarRespuestaXML(contexto, "",5));
						System.out.println("secuencia " +contexto.getSecuencia());
					}else{					
						if(tipoCola.equals("1")){// Si es 1 convierto a XML, de lo contrario envio encabezado general
							fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(),this.generarRespuestaXML(contexto, "",5));
						}else{
							// Other queue types store the plain-text header built above.
							fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(),headerRes.toString());
						}
					}
			      
		        	// Asigno el texto de respuesta al contexto
		        	contexto.setArchivoRespuesta(headerRes.toString());
		        	
		        	if (contexto.getIdTipoProc()!=3)
		        	{
						int secuencia=(int)contexto.getSecuencia();
						System.out.println( "secuencia "+contexto.getSecuencia());
		        	}
	        		
	        	}
	        	
	        	catch(Exception err)
	        	{
	        		System.out.println("Hubo un error al confirmar ... ");
	        		contexto.exception(err);
	        	}
        
            return 0;
    	}
    	catch(Exception exc)
    	{
    		// Reports the failure, then closes whichever facade was created. A failure while
    		// closing is reported as well and does not replace the first.
    		contexto.exception(exc);
    		try {
    			if(fAux!=null) fAux.getManager().cerrarComandos();
    			if(fInf!=null) fInf.getManager().cerrarComandos();
    		} catch(Exception e) {
    			contexto.exception(e);
    		}
    	}
        return 0;
    }
    public String getNombreComponente() {
        return "Com ponente Intermedio de Finalizacion";
    }
    public String getDescripcionComponente() {
        return "Este componente actualizara una serie de datos " +
            "previo a la ejecucion de alertas";
    }
    /**
     * Shallow copy via Object.clone. The class declares no fields, so copies share no state.
     */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
         
         private String getCodigoProceso(String period) throws SQLException
         {
         String sql="SELECT strcodpro FROM str_gdocs_pro WHERE strcodper = ";
         
         sql+=period;
         
         DBManager manager=new DBManager(); 
         FreeResult result=manager.consultar(sql);         
         if(result.getDatosFila().size()==0)
        	 // No existe
        	 return null;
         ArrayList row=(ArrayList)result.getDatosFila().get(0);
         return null;
         
         }
         
         // Genera el mensaje de respuesta en XML
         public String generarRespuestaXML(Contexto ctx, String msg, int codRes) throws Exception {
             
             // Opens three facades on the Contexto connection and closes their commands only after
             // the whole tree is built.
             SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
             AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
             
             
             aux.getManager().setConexion(ctx.getConnection());
             
             //Creacion de elementos XML RESPUESTA
             Element root = new Element("respuesta");
             // The order of children under respuesta is set by the addContent calls near the end,
             // not by creation order.
             Element fecBal = new Element("fechaCorte");  //AAAA-MM-DD
             
             fecBal.setText(fmtDate.format(ctx.getFecCort()));
             
             Element fecRec = new Element("fechaRecepcion");
             fecRec.setText(fmtDate.format(ctx.getFecRec()));

           
             Element horRec = new Element("horaRecepcion");
             horRec.setText(ctx.getHoraRec());
             
             
             String pattern="EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
             Locale locale=new Locale("es");
             SimpleDateFormat fmtRegional=new SimpleDateFormat(pattern,locale);
             
             Element fecIni=new Element("fechaInicioProceso");
             // Unlike the text header, the start time here goes through fmtRegional, so its value
             // must be one DateFormat.format accepts.
             fecIni.setText(fmtRegional.format(ctx.getFechaLlegadaFile()));
             
             Element fecFin = new Element("fechaFinProceso");
             fecFin.setText(fmtRegional.format(new java.util.Date()));
             
             
             Element infoGen = new Element("infoGeneral");      //Inicia Nodo Infogeneral          
             
             Element razonSocial = new Element("razonSocial");
             razonSocial.setText(ctx.getRazonSocial());
             
             Element codEnt = new Element("codigoEntidad");
             // codigoEntidad carries the Contexto nit, while NIT carries the entity's own
             // identification number, looked up by that nit.
             codEnt.setText(ctx.getNit());
             
             Element nit = new Element("NIT");
             Entidad ent=aux.recuperarEntidadIndividual(ctx.getNit());
             nit.setText(ent.getNumId());
             
             Element nomRepLegal = new Element("nomRepLegal");
             // Falls back to " -- " when no current representative exists or the query fails.
             nomRepLegal.setText(this.recuperarNombreReprLegal(ctx));
             
             infoGen.addContent(razonSocial);
             infoGen.addContent(codEnt);
             infoGen.addContent(nit);
             infoGen.addContent(nomRepLegal);
             Informe iObj;
             Element informe = new Element("informe");   
             InformeFacadeImpl fInf= new InformeFacadeImpl();
             fInf.getManager().setConexion(ctx.getConnection());
             iObj= fInf.recuperarInforme(ctx.getCotiIn()+"");
             informe.setText(iObj.getStrNotiin());
             
             Periodicidad pObj;
             Element period= new Element("periodicidad");
             pObj= aux.recuperarPeriodicidad(""+ctx.getCodPer());
             period.setText(pObj.getStrDesPer());
             
             ArrayList<Formulario> fmts;
             Formulario fmt;
             FormularioFacadeImpl ff=new FormularioFacadeImpl();
             ff.getManager().setConexion(ctx.getConnection());
             // Forms received and active for this report, cut-off date and entity. Each one adds a
             // formulario element holding its name, so an empty list leaves formularios empty.
             fmts= ff.recuperarFormulariosRecibidosActivosPorInforme(ctx.getCotiIn()+"",fmtDate.format(ctx.getFecCort()),ctx.getNit());
             Element formularios = new Element("formularios");
             
             for(Formulario auxF : fmts){
            	 fmt=auxF;
            	 Element formulario = new Element("formulario");
            	 formulario.setText(fmt.getStrNomFor());
             formularios.addContent(formulario);
             }
             
             Element estadoEnvio = new Element("estadoEnvio");
             estadoEnvio.setAttribute("codEstado",codRes + "");
             
             Element res = new Element("textoRespuesta");
             // msg goes inside CDATA, so markup characters in it are not escaped. The calls in
             // this class pass an empty string.
             CDATA data = new CDATA(msg);
             res.addContent(data);
             
             root.addContent(fecBal);
             root.addContent(fecRec);
             root.addContent(horRec);
             root.addContent(fecIni);
             root.addContent(fecFin);
             root.addContent(infoGen);
             root.addContent(informe);
             root.addContent(period);
             root.addContent(formularios);
             root.addContent(estadoEnvio);
             root.addContent(res);
             
             aux.getManager().cerrarComandos();
             fInf.getManager().cerrarComandos();
             ff.getManager().cerrarComandos();
             
             return this.serializeToXML(root);
         }
         
         /**
          * Serializa el elemento a texto XML
          */
         public String serializeToXML(Element objeto) throws Exception{
             
             // Pretty-printed output in PRESERVE text mode, so element text such as the CDATA
             // message keeps its whitespace. The result is returned as a String from a
             // StringWriter.
             XMLOutputter output = new XMLOutputter();
             Format formato = Format.getPrettyFormat();
             formato.setEncoding("UTF-8");
             formato.setTextMode(Format.TextMode.PRESERVE);
             output.setFormat(formato);
             StringWriter writer = new StringWriter();
             
             output.output(objeto, writer);
             
             return writer.toString();
         }
         
     
     /**
      * Recupera el nombre del representante legal vigente a la fecha de corte
      */
     public String recuperarNombreReprLegal(Contexto contexto) throws Exception {
         
     	// Finds a third party of the entity with strestrep 'T' whose start date is on or before
     	// the cut-off and whose end date is null or on or after it. The cut-off is formatted as
     	// yyyy-MM-dd and bound to both date parameters as text.
     	try {
     	StringBuffer sql=new StringBuffer();
     	
        SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
        String fmtStr=fmt.format(contexto.getFecCort());
         
     	sql.append("SELECT strnom1,strnom2,strapellido1,strapellido2 FROM str_grl_datos_tercero WHERE ");
     	sql.append("strnitso = ? AND ");
     	sql.append("strestrep = 'T' AND ");
        sql.append("strfecpos <= ? and (strfecret is null OR strfecret >= ?)");
     	System.out.println("[QUERY REP LEGAL] "+sql.toString());
     	try (PreparedStatement ps = contexto.getConnection().prepareStatement(sql.toString())) {
     		ps.setString(1, contexto.getNit());
     		ps.setString(2, fmtStr);
     		ps.setString(3, fmtStr);
     		try (ResultSet rs = ps.executeQuery()) {
     			// Only the first matching row is used. With no row, the placeholder " -- " is
     			// returned.
     			if(!rs.next()) return " -- ";
     			String nom1="";
     			// Null name parts become empty, but the separating spaces stay. For example, parts
     			// A, null, B and C give "A  B C".
     			if(rs.getString(1)!=null) nom1=rs.getString(1); 
     			String nom2="";
     			if(rs.getString(2)!=null) nom2=rs.getString(2); 
     			String apellido1="";
     			if(rs.getString(3)!=null) apellido1=rs.getString(3); 
     			String apellido2="";
     			if(rs.getString(4)!=null) apellido2=rs.getString(4); 
     			
     			return nom1 + " " + nom2 + " " + apellido1 + " " + apellido2;
     		}
     	}
     	
     	}catch(Exception exc){
     		// Any failure, including SQL errors, is printed and ends in the same placeholder
     		// instead of propagating.
     		exc.printStackTrace();
     	}
     	
     	return " -- ";
     }
        
}
