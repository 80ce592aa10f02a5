/*
 * Runs the closing step of a reception. Unless the process type is 3, it builds a key for the
 * transmission record from the context, deletes the .str, .xml and .txt files named after the
 * logger key, and sets the response code to 5. It then commits the context connection and stores
 * the response file by sequence. That file is either a plain-text header or an XML document from
 * generarRespuestaXML, chosen by the genRespuesta property. Lookups use facades bound to the
 * context connection. Errors are passed to contexto.exception rather than thrown, except errors
 * from loading the properties.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.entidades.Periodicidad;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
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
 * Componente intermedio de finalizacion: actualiza los codigos de respuesta
 * y genera el archivo de respuesta (texto o xml).
 */
public class ComponenteIntermedio implements Componente, Cloneable {
    /**
     * tipo de respuesta, puede ser texto o xml
     */
    private String tipoRespuesta;
    /**
     * constructor
     */
    public ComponenteIntermedio() {
    }
    /**
     * carga las propiedades personalizadas
     */
    private void cargarProps(){
        // Loads the custom_properties bundle with an empty locale; getString throws
        // MissingResourceException if the genRespuesta key is absent.
        java.util.ResourceBundle customProps = java.util.ResourceBundle.getBundle("custom_properties", new Locale(""));
        tipoRespuesta = customProps.getString("genRespuesta");
    }
    /**
     * ejecuta la logica asociada al componente de finalizacion
     * @param contexto Contexto
     * @return codigo de retorno
     * @throws Exception error
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
        // Called outside the try, so a missing bundle or key is thrown to the caller instead of
        // being passed to contexto.exception; tipoRespuesta must be set here before the commit
        // block reads it.
        cargarProps();
        try {
            //para el tipo de proceso 3 no se hace nada en este componente
            if(contexto.getIdTipoProc()==3){
                // Process type 3 returns here, so no files are deleted, no codes are updated and
                // nothing is committed.
                contexto.setTempRespuesta(5);
                return 0;
            }
            System.out.println("INICIANDO FINALIZADOR ...");
            MidFacadeComponente fachada=new MidFacadeComponente(contexto);
            CodigoTxsPK pkTxs=new CodigoTxsPK();
            pkTxs.setNit(contexto.getNit());
            // The report type is the numeric cotiIn turned into text; with the NIT, cutoff date,
            // reception date and hour it forms the key passed to the code updates below.
            pkTxs.setTipoInforme(contexto.getCotiIn()+"");

            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
            // Periodicity code 720 keeps the time of the cutoff (pattern yyyy-MM-dd HH:mm:ss); any
            // other code drops the time and uses yyyy-MM-dd.
            if(contexto.getCodPer() == 720) {
                pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
            } else {	
            	pkTxs.setFechaCorte(formato2.format(contexto.getFecCort())); 

            }
            pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
            pkTxs.setHoraRecepcion(contexto.getHoraRec());
            //eliminamos los archivos str, xml y txt asociados a la clave
            if(contexto.getKey_logger()==null)return 0;
            System.out.println("LOCALIZANDO RESPUESTA ...");

            // Reached only when key_logger is not null, which also means a null key returns 0
            // without any commit. The prefix of key_logger whose length
            // Contexto.calcularTamanioLlave returns is trimmed and used as a base name: a prefix
            // of 'abc ' deletes abc.str, abc.xml and abc.txt when they exist, and a failed delete
            // is ignored.
            String key=contexto.getKey_logger().substring(0,Contexto.calcularTamanioLlave(contexto.getKey_logger()));
            System.out.println("clean XML "+key.trim());
            File str=new File(key.trim()+".str");if(str.exists())str.delete();
            File xml=new File(key.trim()+".xml");if(xml.exists())xml.delete();
            File txt=new File(key.trim()+".txt");if(txt.exists())txt.delete();
            System.out.println("GENERANDO TEXTO DE RESPUESTA ...");

            AplicaAuxFacadeImpl fAux= new AplicaAuxFacadeImpl();
            fAux.getManager().setConexion(contexto.getConnection());
            // Entity and report are read here only to fill the text header.
            Entidad entidad=fAux.recuperarEntidadIndividual(contexto.getNit());

            InformeFacadeImpl fInf=new InformeFacadeImpl();
            fInf.getManager().setConexion(contexto.getConnection());
            Informe informe=fInf.recuperarInforme(Integer.toString(contexto.getCotiIn()));

            StringBuffer headerRes=new StringBuffer();
             // Four or more pattern letters make SimpleDateFormat print full names, so with the
             // Spanish locale the dates show the full weekday and month names in Spanish, followed
             // by day, year and time.
             String pattern = "EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
            Locale locale = new Locale("es");
            SimpleDateFormat fmtRegional = new SimpleDateFormat(pattern,locale);

            headerRes.append("***********************************************************\n");
            headerRes.append("Codigo de entidad: "+contexto.getNit()+"\n");
            headerRes.append("Nombre de entidad: "+entidad.getStrNomSoc()+"\n");
            headerRes.append("Tipo de Informe  : "+informe.getStrCotiin() + " - "+informe.getStrNotiin()+"\n");
            headerRes.append("Fecha de Corte   : "+fmtRegional.format(contexto.getFecCort())+"\n");
            headerRes.append("Fecha de Recepcion   : "+fmtRegional.format(contexto.getFecRec())+"\n");
            headerRes.append("Fecha y hora de inicio : "+contexto.getFechaLlegadaFile() +"\n");
            // The start time is printed as stored in the context, while the processing time uses
            // the default toString of the current Date, so the two lines may differ in layout.
            headerRes.append("Fecha de Proceso : "+new Date()+"\n");
            headerRes.append(" --  Procesado OK  -- \n");
            headerRes.append("===========================================================\n\n");
            System.out.println("ACTUALIZANDO CODIGOS DE RESPUESTA ...");

            // Type 5 processes update the response code by the context sequence alone; all other
            // types update it through the composite key and also set the reception index to 1.
            if(contexto.getIdTipoProc()==5){
                fachada.actualizarCodigoRespuestaPorSecuencia((int)contexto.getSecuencia(),5);
            }else{
                fachada.actualizarCodigoRespuesta(pkTxs,5);
                fachada.actualizarIndiceRecepcion(pkTxs,1);
            }
            // Commands of both lookup facades are closed before the commit.
            fAux.getManager().cerrarComandos();
            fInf.getManager().cerrarComandos();
            try {
                // A commit failure is passed to contexto.exception; the temporary response 5 and
                // the response file are then not set, because they come after the commit in the same try.
                contexto.getConnection().commit();
                //estado temporal de respuesta
                contexto.setTempRespuesta(5);
                //actualiza el archivo de respuesta segun el tipo configurado
                if(tipoRespuesta.equals("xml")){
                    // Only the exact, case-sensitive value xml selects this branch, and any other
                    // genRespuesta value stores the text header. The XML variant gets an empty
                    // response text and status code 5.
                    fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(),
                            generarRespuestaXML(contexto,"",5));
                }else{
                    fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(),headerRes.toString());
                }

                if(contexto.getIdTipoProc()!=3){
                    int secuencia = (int)contexto.getSecuencia();
                }
                return 0;

            } catch (Exception ee) {
                System.out.println("Hubo un error al confirmar ... ");
                contexto.exception(ee);
                return 0;
            }
        } catch (Exception exc) {
            // Exceptions raised before the commit, including those from the code updates, are
            // recorded here, and the commit is never reached in that case.
            contexto.exception(exc);
        }
        // Errors are passed to contexto.exception, and the method returns
        // 0 on every path.
        return 0;
    }
    /**
     * retorna el nombre del componente
     * @return Nombre
     */
    public String getNombreComponente() {
        String retorno="Com ponente Intermedio de Finalizacion";
        return retorno;
    }
    /**
     * retorna la descripcion del componente
     * @return descripcion
     */
    public String getDescripcionComponente() {
        String retorno="Este componente actualizara una serie de datos previo a la ejecucion de alertas";
        return  retorno;
    }
    /**
     * clona el componente
     * @throws CloneNotSupportedException Error
     * @return copia del componente
     */
    public Object clone() throws CloneNotSupportedException{
        // Shallow copy via Object.clone; the only field, tipoRespuesta, is overwritten by
        // cargarProps at the start of each run.
        Object copia=super.clone();
       return copia;
     }

    /**
     * Consulta el codigo de proceso para una periodicidad
     * @param strcodper codigo de periodicidad
     * @return siempre null
     * @throws SQLException Exception
     */
    private String getCodigoProceso(String strcodper) throws SQLException {
        DBManager manager = new DBManager();
        String sql="SELECT strcodpro "+
        "FROM str_gdocs_pro "+
        "WHERE strcodper = "+strcodper;
        FreeResult rs=manager.consultar(sql);
        if(rs.getDatosFila().size()==0)return null;
        ArrayList fila = (ArrayList)rs.getDatosFila().get(0);
        return null;
    }
    /**
     * genera la respuesta formato XML
     * @param ctx Contexto
     * @param txt texto de respuesta
     * @param codRes codigo de estado
     * @return contenido del archivo
     * @throws Exception error
     */
     public String generarRespuestaXML(Contexto ctx,String txt,int codRes)throws Exception{
        // Builds a respuesta document from the context and three facades bound to the context
        // connection; txt becomes CDATA and codRes becomes the codEstado attribute. Dates use
        // yyyy-MM-dd, so here the cutoff never carries a time, even for periodicity 720.
        SimpleDateFormat fmtDate=new SimpleDateFormat("yyyy-MM-dd");
        AplicaAuxFacadeImpl aux=new AplicaAuxFacadeImpl();
        aux.getManager().setConexion(ctx.getConnection());
        /* <fechaCorte> */
        Element root=new Element("respuesta");
        Element fecBal=new Element("fechaCorte");
        fecBal.setText(fmtDate.format(ctx.getFecCort()));
        /* <fechaRecepcion> */
        Element fecRec=new Element("fechaRecepcion");
        fecRec.setText(fmtDate.format(ctx.getFecRec()));
        /* <horaRecepcion> */
        Element horRec=new Element("horaRecepcion");
        horRec.setText(ctx.getHoraRec());
        /* <infoGeneral> con razonSocial, codigoEntidad, NIT y nomRepLegal */
        Element infoGen=new Element("infoGeneral");
        Element razonSocial=new Element("razonSocial");
        razonSocial.setText(ctx.getRazonSocial());
        Element codEnt=new Element("codigoEntidad");
        codEnt.setText(ctx.getNit());
        Element nit=new Element("NIT");
        // codigoEntidad holds the context NIT, while NIT holds the entity's identification number
        // looked up by that code.
        Entidad ent=aux.recuperarEntidadIndividual(ctx.getNit());
        nit.setText(ent.getNumId());
        Element nomRepLegal=new Element("nomRepLegal");
        // Becomes ' -- ' when no legal representative matches or the lookup fails.
        nomRepLegal.setText(recuperarNombreReprLegal(ctx));
        infoGen.addContent(razonSocial);
        infoGen.addContent(codEnt);
        infoGen.addContent(nit);
        infoGen.addContent(nomRepLegal);
        /* <informe> */
        Element informe=new Element("informe");
        InformeFacadeImpl i=new InformeFacadeImpl();
        i.getManager().setConexion(ctx.getConnection());
        Informe iObj=i.recuperarInforme(""+ctx.getCotiIn());
        informe.setText(iObj.getStrNotiin());
        /* <periodicidad> */
        Element period=new Element("periodicidad");
        // The periodicity is looked up by its numeric code as text and written as its description.
        Periodicidad pObj=aux.recuperarPeriodicidad(""+ctx.getCodPer());
        period.setText(pObj.getStrDesPer());
        /* <formularios> con un <formulario> por cada formulario recibido */
        Element formularios=new Element("formularios");
        FormularioFacadeImpl ff=new FormularioFacadeImpl();
        ff.getManager().setConexion(ctx.getConnection());
        // Lists only the forms the facade returns as received and active for this report, cutoff
        // date and NIT, one formulario element each with the form name; an empty list leaves
        // formularios empty.
        ArrayList<Formulario> fmts=ff.recuperarFormulariosRecibidosActivosPorInforme(""+ctx.getCotiIn(),
                fmtDate.format(ctx.getFecCort()),ctx.getNit());
        Formulario fmt;
        for (int j = 0; j < fmts.size(); j++) {
            fmt=fmts.get(j);
            Element formulario=new Element("formulario");
            formulario.setText(fmt.getStrNomFor());
            formularios.addContent(formulario);
        }
        Element estadoEnvio=new Element("estadoEnvio");
        // The status code goes in an attribute, so estadoEnvio has no text.
        estadoEnvio.setAttribute("codEstado",""+codRes);
        Element res=new Element("textoRespuesta");
        // CDATA keeps markup characters in the response text from being escaped.
        CDATA data=new CDATA(txt);
        res.addContent(data);

        // Children are appended in this fixed order, which sets the element order of the output.
        root.addContent(fecBal);
        root.addContent(fecRec);
        root.addContent(horRec);
        root.addContent(infoGen);
        root.addContent(informe);
        root.addContent(period);
        root.addContent(formularios);
        root.addContent(estadoEnvio);
        root.addContent(res);
        // Commands of the three facades are closed only after every lookup is done.
        aux.getManager().cerrarComandos();
        i.getManager().cerrarComandos();
        ff.getManager().cerrarComandos();
        return serializeToXML(root);
    }
    /**
     * serializa un objeto XML a StarndardXML
     * @param objeto Xml
     * @return objeto serializado
     * @throws Exception error
     */
    public String serializeToXML(Element objeto)throws Exception{
        // Pretty format indents elements, while TextMode.PRESERVE keeps element text, including
        // the CDATA, as given. Because the output goes to a StringWriter, UTF-8 only names the
        // encoding in the XML declaration, and the returned value is a Java string.
        XMLOutputter output=new XMLOutputter();
        Format formato=Format.getPrettyFormat();
        formato.setEncoding("UTF-8");
        formato.setTextMode(org.jdom.output.Format.TextMode.PRESERVE);
        output.setFormat(formato);
        StringWriter writer=new StringWriter();
        output.output(objeto,writer);
        return writer.toString();
    }
    /**
     * Recupera el nombre del representante legal para dicha entidad
     * @param contexto Contexto
     * @exception Exception.
     * @return strNomRepLegal.
     */
    public String recuperarNombreReprLegal(Contexto contexto)throws Exception{
        try {
            StringBuffer sql=new StringBuffer();
            SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
            String fmtStr=fmt.format(contexto.getFecCort());
            // Selects the third-party row for this NIT flagged strestrep 'T' whose validity covers
            // the cutoff: started on or before it, and with no end date or an end on or after it.
            // The cutoff is bound as a yyyy-MM-dd string for both bounds.
            sql.append("SELECT strnom1,strnom2,strapellido1,strapellido2 FROM str_grl_datos_tercero WHERE ");
            sql.append("strnitso = ? AND ");
            sql.append("strestrep = 'T' AND ");
            sql.append("strfecpos <= ? and (strfecret is null OR strfecret >= ?)");
            System.out.println("[QUERY REP LEGAL] "+sql.toString());
            PreparedStatement ps=contexto.getConnection().prepareStatement(sql.toString());
            try {
                ps.setString(1, contexto.getNit());
                ps.setString(2, fmtStr);
                ps.setString(3, fmtStr);
                ResultSet rs=ps.executeQuery();
                try {
                    // Only the first matching row is used; with no row the placeholder ' -- ' is
                    // returned.
                    if(!rs.next())return " -- ";
                    String nom1="";
                    if(rs.getString(1)!=null)nom1=rs.getString(1);
                    String nom2="";
                    if(rs.getString(2)!=null)nom2=rs.getString(2);
                    String apellido1="";
                    if(rs.getString(3)!=null)apellido1=rs.getString(3);
                    String apellido2="";
                    if(rs.getString(4)!=null)apellido2=rs.getString(4);
                    // Null parts become empty strings but the separating spaces stay, so first
                    // name A, last name B and two nulls give 'A  B '.
                    return nom1+" "+nom2+" "+apellido1+" "+apellido2;
                } finally {
                    // The nested finally blocks close the result set before the statement, also on
                    // the early return.
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            // Any failure, including preparing the statement, is printed and answered with the
            // same placeholder as a missing row, so callers see no difference.
            return " -- ";
        }
    }
}
