package com.bellavel.stormserver.componentes;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.codigotxs.CodigoTxs;
import com.bellavel.storm.codigotxs.CodigoTxsFacadeImpl;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.reprconf.reg2recibi.Reg2RecibiComp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.URIUtil;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import radicacion.modelo.RadicacionDocumento;

/**
 * <b>Title:</b> ComponenteRadicaGDOCS<br/>
 * <b>Description:</b> Componente para Radicación en GDOCS.<br/>
 */
public class ComponenteRadicaGDOCS implements Componente, Cloneable {

    /**
     * rad holds the numRad attribute of the last parsed reply and msjerror its msjerror attribute.
     * analizarRespuesta overwrites both on every reply, with null when an attribute is absent, and
     * radicar reads them right after, so they only mean something within one call.
     */
    private String rad = null;
    private String msjerror = null;
    
    /**
     * Uploads the stored transaction file as a multipart POST, with the report data appended to
     * url as query parameters, and on HTTP 200 updates the filing record for codigo. Exceptions
     * inside the upload are printed and rethrown, and the connection is released in every
     * case.
     */
    public void radicar(Contexto ctx, String url, long nitso, int cotiin, long perrep, int codigo, int timeout, int codPro, String codArea) throws Exception {
        
    	SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatoRecibido = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        
        // Both facades are given the context's own connection instead of opening their own.
        InformeFacadeImpl inf = new InformeFacadeImpl();
        inf.getManager().setConexion(ctx.getConnection());
        Informe informe = inf.recuperarInforme("" + cotiin);
        
        CodigoTxsFacadeImpl txsFacade = new CodigoTxsFacadeImpl();
        txsFacade.getManager().setConexion(ctx.getConnection());
    
        // perrep is epoch milliseconds, so new Date(perrep) gives back the cut date with its time.
        // Together with nit, report type and reception date, it selects the transaction whose
        // stored bytes and file name are uploaded below.
        String fecbal = formato.format(new Date(perrep));
        String fecrec = formato.format(ctx.getFecRec());
        CodigoTxs txs = txsFacade.recuperarCodigoTxsEnProceso("" + nitso, "" + cotiin, fecbal,fecrec);
        HttpClient client = new HttpClient();
        // fecha is appended as its toString text and is not URI-encoded, so a space in it is only
        // escaped by the replaceAll below.
        String fecha = ctx.getFecCort().toString();
        PostMethod filePost = null;
        File targetFile = null;
        try { 
            // Estableciendo timeout  
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
            // Especificando URL...
            url += "&nit=" + nitso + "&codPro=" + codPro + "&tipInf=" + cotiin + "&numDoc=" + codigo + "&fecha=" + fecha + "&nomInf=" + URIUtil.encodeWithinQuery(informe.getStrNotiin())+ "&codArea="+URIUtil.encodeWithinQuery(codArea);
            // nomInf and codArea are escaped above; in the rest only spaces are escaped, for example
            // "Balance General" becomes "Balance%20General". Other characters there are sent as they are.
            url = url.replaceAll(" ", "%20");
            filePost = new PostMethod(url);
            // With Expect: 100-continue turned off, the client sends the body at once instead of
            // first waiting for the server to accept the headers.
            filePost.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
            // The stored file name becomes the temp file's suffix, so the multipart part is named
            // like storm-<digits><name> and keeps the original extension.
            targetFile = File.createTempFile("storm-", txs.getStrnomarc());
            FileOutputStream fo = new FileOutputStream(targetFile);
            fo.write(txs.getStrarcenv());  
            fo.close();
            Part[] parts = {new FilePart("documento",targetFile)};
            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
            // A non-200 status is only logged: no record is updated and radicar returns normally,
            // so ejecutarComponente still returns 0.
            int status = client.executeMethod(filePost);
            if (status == HttpStatus.SC_OK)
            {
                String response = filePost.getResponseBodyAsString();
                System.out.println("Response :\n" + response);
                analizarRespuesta(toDocument(response));
                // With no msjerror, the filing timestamp is the current time; otherwise it is the
                // fixed value below. In both cases rad, which may be null, is saved for codigo.
                long fecrad = 1;
                if(msjerror == null)
                {
                    fecrad = System.currentTimeMillis();
                }
                else
                {
                   fecrad =  Long.parseLong("263883600000");
                }
                //actualizando radicado
                new Reg2RecibiComp(ctx).actualizarRadicacionReg2Recibi("" + codigo, rad, new java.sql.Timestamp(fecrad).toString());
            }
            else
            {System.out.println("Carga fallida, respuesta=" +
                    HttpStatus.getStatusText(status));}
        }
        catch (Exception ex) {ex.printStackTrace(); throw ex;} 
        finally {
            // The connection goes back to the client's manager and the temp file is removed
            // whether the upload succeeded or threw.
            if(filePost!=null){filePost.releaseConnection();}
            //eliminando el archivo temporal   
            if(targetFile!=null){targetFile.delete();}
        }
    }

    /**
     * Returns strcodpro from the first matching row for the period code, or null when no row
     * matches.
     */
    private String getCodigoProceso(Contexto ctx, int period) throws SQLException {
        DBManager manager = new DBManager();
        manager.setConexion(ctx.getConnection());
        String sql = "SELECT strcodpro FROM str_gdocs_pro WHERE strcodper = "+ period;
        FreeResult result = manager.consultar(sql);
        if( result.getDatosFila().size() == 0 ) {
            return null;
        }
        ArrayList row = (ArrayList)result.getDatosFila().get(0);
        String codProc = row.get(0).toString();
        return codProc;
    }

    public int ejecutarComponente(Contexto contexto) throws Exception {
        try
        {
            RadicacionDocumento radDoc = new RadicacionDocumento();
            String url = ConfiguracionServer.getUrlGdocs();
            String nit = contexto.getNit();
            int cotiin = contexto.getCotiIn();
            long perrep = contexto.getFecCort().getTime();
            // secuencia is narrowed to int; the same number is sent as numDoc and used as the
            // record key when the filing is saved.
            int codigo = (int) contexto.getSecuencia();
            // Connection timeout in milliseconds, so 5000 is five seconds.
            int timeout = 5000;
            // When getCodigoProceso returns null, parseInt throws NumberFormatException, which the
            // catch below wraps, so a period with no row fails the component.
            int codpro = Integer.parseInt( getCodigoProceso(contexto, contexto.getCodPer()) );
            String codArea = ""+contexto.getArea();
            radicar(contexto, url, Long.parseLong(nit), cotiin, perrep, codigo, timeout, codpro, codArea);
            return 0;
        }
        catch( Exception exception ) {
            exception.printStackTrace();
            // The original exception is kept as the cause; radicar has already printed it once
            // before this second print.
            throw new Exception( exception );
        }
    }

    public Document toDocument(String xml) throws Exception {
        // analizando el xml y creando el documento
        InputStream input = new ByteArrayInputStream(xml.getBytes());
        SAXBuilder builder = new SAXBuilder();
        // sin resolver entidades externas
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document dom = builder.build(input);
        return dom;
    }
    
    /**
     * Reads msj, numRad and msjerror from the root element. radicar ignores the returned summary
     * string; what it relies on is the two fields set here.
     */
    private String analizarRespuesta(Document documento)
    {
        Element respuesta = documento.getRootElement();
        String msj = respuesta.getAttributeValue("msj");
        this.rad = respuesta.getAttributeValue("numRad");
        this.msjerror = respuesta.getAttributeValue("msjerror");
        return "RESPUESTA: mensaje: " +msj + 
                " numero de radicacion: " + rad + 
                " error: " + msjerror;        
    }

    public String getNombreComponente() {
        return "Componente de Radicacion para GDOCS";
    }


    public String getDescripcionComponente() {
        return "Radica un archivo en GDOCS";
    }

    /**
     * super.clone copies field values, so a clone starts with the rad and msjerror of its source
     * until its own next reply overwrites them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
