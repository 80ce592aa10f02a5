/*
 * Gets a filing number from the radicación service for the current transmission and saves it
 * against the transaction record. ejecutarComponente builds the transaction key from the Contexto
 * and keeps the context in a field. It then calls radicar with the logger key prefix as the file
 * name, writes the returned number through MidFacadeComponente, and commits. radicar reads the
 * authorization for the report, looks up the entity by NIT, and passes the entity's id and name to
 * radicarEnFOREST along with fixed arguments. Because radicar reads contextoLocal, it only works
 * after ejecutarComponente has set that field.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.radicacion.Radicacion;
import com.bellavel.radicacion.RadicacionService_Impl;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.storm.codigotxs.CodigoTxsFacadeImpl;
import com.bellavel.storm.codigotxs.STORMVentanillaException;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.text.SimpleDateFormat;

/**
 * <b>Title:</b> ComponenteRadicador<br/>
 * <b>Description:</b> Componente del radicador<br/>
 */
public class ComponenteRadicador  implements Componente,Cloneable {
    /**
     * Set at the start of each ejecutarComponente call and read by radicar, which takes no context
     * parameter.
     */
    private Contexto contextoLocal;
    
    /**
     * Ejecuta el componente de forma especifica
     */
    public int ejecutarComponente( Contexto contexto ) throws Exception {
        contextoLocal = contexto;
        MidFacadeComponente fachada = new MidFacadeComponente(contexto);
        CodigoTxsPK pkTxs= new CodigoTxsPK();
        pkTxs.setNit(contexto.getNit());
        pkTxs.setTipoInforme(""+contexto.getCotiIn());
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");

        // For period code 720 the cut date keeps hours, minutes and seconds; any other code keeps
        // only the day. radicar repeats the same rule, so both keys carry the same cut date.
        if (contexto.getCodPer()==720)
            pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
        else pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));

        // Reception date and hour go into separate key fields, so the date here is formatted
        // without time.
        pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
        pkTxs.setHoraRecepcion(contexto.getHoraRec());
        int seq = (int)contexto.getSecuencia();
        pkTxs.setSecuencia(""+seq);
        // calcularTamanioLlave gives the length of the key's prefix, and that prefix is what
        // radicar sends as the file name.
        String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
        // radicar runs before the update. If it throws, no number is written and the commit below
        // is skipped.
        fachada.actualizarNumeroRadicacion(pkTxs, radicar(key));
        // commit acts on the shared connection, so it also commits any other pending work on it.
        contexto.getConnection().commit();
        return 0;
    }

    /**
     * Recibe como parametro un String con el nombre del archivo ejecuta la 
     * radicacion de forma sincrona en el forest.
     * @param nomArc nombre del archivo
     * @return numero de radicacion
     * @throws Exception
     */
    private String radicar(String nomArc)throws Exception{
    	
        // Only nit, report type and cut date are set here, which is all the authorization lookup
        // uses.
        CodigoTxsPK pkTxs= new CodigoTxsPK();
        pkTxs.setNit(contextoLocal.getNit());
        pkTxs.setTipoInforme(""+contextoLocal.getCotiIn());
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (contextoLocal.getCodPer()==720)
           pkTxs.setFechaCorte(formato2.format(contextoLocal.getFecCort()));
        else pkTxs.setFechaCorte(formato.format(contextoLocal.getFecCort()));
        AutorizaFacadeImpl aut = new AutorizaFacadeImpl();
        aut.getManager().setConexion(contextoLocal.getConnection());
        
        Autoriza autoriza = null;
        String radAnterior="";
        try
        {
            // A missing authorization surfaces as STORMVentanillaException, which is only logged,
            // so the filing goes ahead.
            autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(), pkTxs.getFechaCorte(), pkTxs.getNit());
            if(autoriza.getStrobjaut().equals("R"))
            {
                CodigoTxsFacadeImpl ctxs = new CodigoTxsFacadeImpl();
                DBManager man = new DBManager();
                man.setConexion(contextoLocal.getConnection());
                ctxs.setManager(man);
            }
        }
         catch(STORMVentanillaException exc)
         {
             exc.printStackTrace();
             System.out.println("No existe autorizacion de retransmision");
         }
        
        RadicacionService_Impl rImpl = new RadicacionService_Impl();
        Radicacion rad = rImpl.getRadicacion();
        AplicaAuxFacadeImpl fAux = new AplicaAuxFacadeImpl();
        fAux.getManager().setConexion(contextoLocal.getConnection());
        // The entity found by NIT supplies the id and name sent below. cerrarComandos closes the
        // facade's statements right after this single lookup.
        Entidad entidad = fAux.recuperarEntidadIndividual(contextoLocal.getNit());
        fAux.getManager().cerrarComandos();
        System.out.println( "NUMRADA -> " + radAnterior );
        System.out.println( "NOMARC -> " + nomArc );
        System.out.println( "NUMID -> " + entidad.getNumId() );
        System.out.println( "NOMSOC -> " + entidad.getStrNomSoc() );
        // Most arguments are fixed literals. Only radAnterior, still its initial empty string,
        // nomArc, and the entity's id and name vary between calls, and the service's number is
        // returned as is.
        String numRad = rad.radicarEnFOREST("167",
                                            "3018",
                                            "1",
                                            "1",
                                            "Forest",
                                            "31",
                                            "",
                                            "-1",
                                            "-1",
                                            "30",
                                            "1",
                                            "Radicacion desde STORM Server",
                                            "-1",
                                            radAnterior,
                                            "-1",
                                            "-1",
                                            "-1",
                                            new byte[20],
                                            nomArc,
                                            entidad.getNumId(),
                                            entidad.getStrNomSoc(),
                                            "2",
                                            "-1",
                                            "-1",
                                            "-1"
	      );
        return numRad;
    }
    
    /**
     * Retorna el nombre del componente
     * @return Nombre Componente
     */
    public String getNombreComponente() {
        return "Componente de Radicacion";
    }

    /**
     * Descripcion del componente
     * @return Descripcion Componente
     */
    public String getDescripcionComponente() {
        return "Invocador del Radicador";
    }

    /**
     * Metodo que clona el componente
     * @return Componente Clonado
     */

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone keeps the source's contextoLocal until its own
        // ejecutarComponente replaces it.
        return super.clone();
    }
    
}
