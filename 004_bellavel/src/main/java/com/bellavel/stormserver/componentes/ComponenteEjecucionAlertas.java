/*
 * Loads alert and indicator formulas from the database and runs them once for each transmission
 * record that matches a task's filter. ejecutarComponente reads the task's XML configuration and
 * gets distinct transmission records from recuperarCodigoTxsFiltrado. For formula type 4 and then
 * type 1, and for each record, cargarFormulas calls recuperarFormulasPorAplicaCorte, turns each
 * XML definition into a FormulaCargada and stores the list in the Contexto. Each stored formula is
 * then compiled with STORMLang against a solver repository and executed. The Contexto is the
 * shared state: cotifo, cut date, nit, area, loaded formulas and the error count are set on it for
 * each record and read while reporting errors.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.admin.aplica.AplicaFormulaFacadeImpl;
import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.utils.FacadeUtils;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.storm.codigotxs.CodigoTxs;
import com.bellavel.storm.codigotxs.STORMVentanillaException;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.formulas.FC_Default;
import com.bellavel.validacion.formulas.VRBDManager;

import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Cloneable so that clone can hand back Object's field-by-field copy of the component.
 */
public class ComponenteEjecucionAlertas extends ComponenteValidaFormulasCargadas
        implements Componente, Cloneable
{
    /**
     * Returns the formulas linked as applying (strtipapl 0) to the information type, formula type,
     * period and nit list, or to the catch-all nit 999999999, that are valid on fechaCorte with
     * state '1', in phase then order sequence. Formulas linked as excluded (strtipapl 1) are then
     * taken out of that list. lsCodefo "*" means every formula code. Otherwise it is a comma list
     * of codes. Returns null after printing the stack trace on SQLException, and cargarFormulas
     * treats null as a load failure.
     */
    public ArrayList recuperarFormulasPorAplicaCorte(Contexto ctx, String idTipoInf ,String idTipoFormula,String idPeriod,String fechaCorte, String nit, String lsCodefo) throws STORMAdminException
    {
        try
        {
            // The DBManager only borrows the context's connection and does not open its own.
            DBManager manager = new DBManager( null );
            manager.setConexion( ctx.getConnection() );

            // En str_rel_formula se tiene la aplicacion de una formula para el caso de la relacion se aplica y no se excluye
            StringBuffer sql = new StringBuffer();
            // Holds bind values only for the ? marks added by marcas. For example lsCodefo "12,
            // 15" adds "?,?" and the values "12","15", so marks and values stay the same count and
            // in the same order.
            ArrayList parametros = new ArrayList();
            sql.append("select fm.* from str_rel_formula apl, str_grl_formulas fm where ");
            sql.append("apl.strcotifo = fm.strcotifo AND ");
            sql.append("apl.strcodefo = fm.strcodefo AND ");
            sql.append("apl.strcotiin = "+idTipoInf+" AND ");
            sql.append("apl.strcotifo = "+idTipoFormula+" AND ");
            if(!lsCodefo.equals("*"))
            {
                sql.append("apl.strcodefo IN ("+marcas(lsCodefo, parametros)+") AND ");
            }
            sql.append("apl.strcodper = "+idPeriod+" AND ");
            // nit sits inside IN, so a comma-separated list of nits matches any of them. Rows for
            // 999999999 apply to every entity.
            sql.append("( apl.strnitso IN ("+nit+") OR apl.strnitso = 999999999 ) AND ");
            // A null strfecfin makes the link open-ended, so only the start date limits it.
            sql.append("'"+fechaCorte+"' >= strfecini AND ( strfecfin IS NULL OR '"+fechaCorte+"' <= strfecfin ) ");
            // The phase and order sort decides the order in which the formulas are later executed.
            sql.append("AND fm.strestfor = '1' AND apl.strtipapl = 0 order by apl.strcodfase, apl.strorden");

            System.out.println("QUERY ALERTAS : "+sql);
            FreeResult result = manager.consultar( sql.toString(), parametros );
            ArrayList rows =result.getDatosFila();

            ListIterator i = rows.listIterator();

            ArrayList formulasAplica = new ArrayList();

            while ( i.hasNext() )
            {
                ArrayList row = ( ArrayList ) i.next();
                Formula formula = new Formula();
                // Columns are read by position 0 to 12 of fm.*, so this mapping depends on the
                // column order of str_grl_formulas. Only columns 2, 5, 10 and 11 are checked for
                // null before toString.
                formula.setStrCoTiFo( row.get( 0 ).toString() );
                formula.setStrCoDeFo( row.get( 1 ).toString() );
                if ( row.get( 2 ) != null )
                {
                    formula.setStrTipInd( row.get( 2 ).toString() );
                }
                formula.setStrDeDeFo( row.get( 3 ).toString() );
                formula.setStrDefFor( row.get( 4 ).toString() );
                if ( row.get( 5 ) != null )
                {
                    formula.setStrExpInd( row.get( 5 ).toString() );
                }
                formula.setStrEstFor( row.get( 6 ).toString() );
                formula.setStrExDeFo( row.get( 7 ).toString() );
                formula.setStrAplSrv( row.get( 8 ).toString() );
                formula.setStrAplVar( row.get( 9 ).toString() );
                if ( row.get( 10 ) != null )
                {
                    formula.setStrCodFor( row.get( 10 ).toString() );
                }
                if ( row.get( 11 ) != null )
                {
                    formula.setStrCoUnCa( row.get( 11 ).toString() );
                }

                formula.setStrAplBl( row.get( 12 ).toString() );
                formulasAplica.add( formula );
            }

            // Obtiene las exclusiones
            sql = new StringBuffer();
            sql.append("select fm.* from str_rel_formula apl, str_grl_formulas fm where ");
            sql.append("apl.strcotifo = fm.strcotifo AND ");
            sql.append("apl.strcodefo = fm.strcodefo AND ");
            sql.append("apl.strcotiin = "+idTipoInf+" AND ");
            sql.append("apl.strcotifo = "+idTipoFormula+" AND ");
            sql.append("apl.strcodper = "+idPeriod+" AND ");
            sql.append("( apl.strnitso IN ("+nit+") OR apl.strnitso = 999999999 ) AND ");
            sql.append("'"+fechaCorte+"' >= strfecini AND ( strfecfin IS NULL OR '"+fechaCorte+"' <= strfecfin ) ");
            sql.append("AND fm.strestfor = '1' AND apl.strtipapl = 1 order by apl.strcodfase, apl.strorden");

            // This query has no ? marks, so it is sent without a parameter list.
            result = manager.consultar( sql.toString() );
            rows =result.getDatosFila();

            i = rows.listIterator();

            ArrayList formulasExc = new ArrayList();

            while ( i.hasNext() )
            {
                ArrayList row = ( ArrayList ) i.next();
                Formula formula = new Formula();
                formula.setStrCoTiFo( row.get( 0 ).toString() );
                formula.setStrCoDeFo( row.get( 1 ).toString() );
                if ( row.get( 2 ) != null )
                {
                    formula.setStrTipInd( row.get( 2 ).toString() );
                }
                formula.setStrDeDeFo( row.get( 3 ).toString() );
                formula.setStrDefFor( row.get( 4 ).toString() );
                if ( row.get( 5 ) != null )
                {
                    formula.setStrExpInd( row.get( 5 ).toString() );
                }
                formula.setStrEstFor( row.get( 6 ).toString() );
                formula.setStrExDeFo( row.get( 7 ).toString() );
                formula.setStrAplSrv( row.get( 8 ).toString() );
                formula.setStrAplVar( row.get( 9 ).toString() );
                if ( row.get( 10 ) != null )
                {
                    formula.setStrCodFor( row.get( 10 ).toString() );
                }
                if ( row.get( 11 ) != null )
                {
                    formula.setStrCoUnCa( row.get( 11 ).toString() );
                }
                formula.setStrAplBl( row.get( 12 ).toString() );
                formulasExc.add( formula );
            }

            // Se remueven de la lista inicial las formulas que estan las excluidas
            formulasAplica.removeAll( formulasExc );

            return formulasAplica;
        }
        catch ( SQLException exc )
        {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * <p>Recupera los c&oacute;digos de transmisi&oacute;n acorde al filtro </p>
     * @param nitso Nit de la entidad para filtro
     * @param cotiin Tipo de informacion para filtro
     * @param fecbal Fecha de corte para filtro
     * @return Lista de c&oacute;digos de transmisi&oacute;n
     * @throws STORMVentanillaException En cualquier caso de BD o datos.
     */
    public ArrayList recuperarCodigoTxsFiltrado(Contexto ctx, String nitso, String cotiin, String fecbal) throws STORMVentanillaException
    {
        // "*" in nitso or cotiin turns that filter off. Any failure, including a null argument,
        // comes back as STORMVentanillaException with the cause's message.
        try
        {            
            StringBuffer sql = new StringBuffer();
            ArrayList parametros = new ArrayList();
            sql.append( "SELECT distinct strnitso,strcotiin,strfecbal,strcodper FROM str_ctl_codigo_txs WHERE " );
            // Each optional clause ends in "AND ", and the fixed date clause always follows it.
            // When both filters are "*", the WHERE starts directly with the date condition.
            if(!nitso.equals("*"))
            {
                sql.append( "strnitso IN ("+marcas(nitso, parametros)+" ) AND " );
            }            
            if(!cotiin.equals("*"))
            {
                sql.append( "strcotiin IN ("+marcas(cotiin, parametros)+" ) AND " );
            }
            // fecbal is added after any nit and cotiin values, matching the position of its ? in
            // the text.
            sql.append( "strfecbal = ? AND " );
            parametros.add( fecbal );
            // Only records whose result code is 1, 5, 6 or 7 are returned.
            sql.append( "strcodres IN (1,5,6,7)" );

            ArrayList codigosTxs = new ArrayList();

            DBManager manager = new DBManager( null ) ;            
            manager.setConexion( ctx.getConnection() );
            FreeResult result = manager.consultar( sql.toString(), parametros );
            ArrayList rows = result.getDatosFila();
            ListIterator iter = rows.listIterator();

            while( iter.hasNext() )
            {
                ArrayList singleRow = ( ArrayList ) iter.next();
                CodigoTxs codigoTxs = new CodigoTxs();
                // Null columns leave the matching CodigoTxs field unset rather than failing.
                if(singleRow.get( 0 )!=null)
                {
                    codigoTxs.setStrnitso( singleRow.get( 0 ).toString() );
                }
                if(singleRow.get( 1 )!=null)
                {
                    codigoTxs.setStrcotiin( singleRow.get( 1 ).toString() );
                }
                if(singleRow.get( 2 )!=null)
                {
                    codigoTxs.setStrfecbal( singleRow.get( 2 ).toString() );
                }
                if(singleRow.get( 3 )!=null)
                {
                    codigoTxs.setStrcodper( singleRow.get( 3 ).toString() );
                }
                codigosTxs.add( codigoTxs );
            }            
            return codigosTxs;
        }
        catch ( Exception sqle )
        {
            throw new STORMVentanillaException( "Error general de Base de Datos : " + sqle.getMessage() );
        }
    }

    /**
     * Un ? por cada valor de la lista separada por comas; los valores van a parametros en orden.
     */
    private static String marcas(String lista, ArrayList parametros)
    {
        // Builds one ? per comma-separated item and adds each trimmed item to parametros. For
        // example "900, 800" gives "?,?" and adds "900" and "800". An empty string still gives one
        // "?" bound to "".
        StringBuffer marcas = new StringBuffer();
        for (String valor : lista.split(","))
        {
            parametros.add(valor.trim());
            marcas.append(marcas.length() == 0 ? "?" : ",?");
        }
        return marcas.toString();
    }

    private void cargarFormulas(final Contexto contexto,
                                final CodigoTxs pk,
                                String lsCodefo,
                                String cotifo) throws Exception
    {
        // Recupera las formulas que aplican al codigoTxs y las carga en el contexto
        AplicaFormulaFacadeImpl formulaF = new AplicaFormulaFacadeImpl();
        // The facade gets the context's connection so that its commands can be closed after
        // loading.
        formulaF.getManager().setConexion( contexto.getConnection() );       
        ArrayList listFormulas = null;       

        // The context's list is emptied first, so a failed load leaves no formulas instead of
        // those from the previous transmission.
        contexto.setFormulasCargadas(new ArrayList());
        // Filters use the transmission's information type, period, cut date and nit, with cotifo
        // as the formula type.
        listFormulas = recuperarFormulasPorAplicaCorte(contexto,pk.getStrcotiin(),cotifo,pk.getStrcodper(),pk.getStrfecbal(),pk.getStrnitso(),lsCodefo);

        FormulaCargada fc = null;
        try
        {
            // A null result is turned into SQLException so it reaches the CG000002 handler below.
            if (listFormulas == null)
            {
                throw new SQLException("Error recuperando formulas");
            }
            ArrayList resp = new ArrayList();
            int i = 0;
            for(int j = 0 ; j < listFormulas.size() ; j++)
            {
                // Each formula is handled in its own try, so one bad definition reports C6E00008
                // and the rest still load.
                try
                {
                    Formula formula = ( Formula ) listFormulas.get( j );
                    i++;
                    String form = formula.getStrDefFor().trim();
                    fc = new FormulaCargada();
                    fc.setStrcodefo(Integer.parseInt( formula.getStrCoDeFo() ) );
                    XMLFormula xmlToFormula = new XMLFormula();

                    fc.setBloque(formula.getStrCoUnCa());
                    fc.setFormato(formula.getStrCodFor());
                    // Only the exact value "S" enables aplvar. The same rule applies to
                    // aplicaATodos.
                    fc.setAplvar(formula.getStrAplVar().equals("S"));
                    fc.setDedefo(formula.getStrDeDeFo());
                    // The type comes from the context, so the caller must call setCotifo before
                    // loading.
                    fc.setStrcotifo(contexto.getCotifo());

                    // The stored definition is XML. Its root element becomes a FormulaDef that
                    // supplies the formula text and its variable map.
                    FormulaDef fd  = xmlToFormula.crearFormulaXML( FacadeUtils.xmlStringToDOM( form ).getRootElement() );
                    fc.setFormula(fd.getStrFormula());
                    fc.setMapVars(fd.getMapVariables());                    
                    fc.setAplicaATodos("S".equals(formula.getStrAplBl()));
                    resp.add(fc);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    contexto.exception( e );
                    if (fc != null)
                    {
                        contexto.agregarError("C6E00008",
                                new Object[] {fc.getDedefo(),
                                "0",
                                "0",
                                "0",
                                "0",
                                "" + fc.getStrcodefo(),""+contexto.getCotifo()});
                    }
                }
            }
            // Runs only when the loop finishes, so the early SQLException path skips closing the
            // commands.
            formulaF.getManager().cerrarComandos();
            // Only formulas that were built without error are stored for execution.
            contexto.setFormulasCargadas(resp);
            System.out.println("Formulas :  "+resp);
        }
        catch(SQLException sqle)
        {
            contexto.exception( sqle );
            contexto.agregarError("CG000002");
            sqle.printStackTrace();
        }
        catch(NullPointerException npe)
        {
            contexto.exception( npe );
        }
        catch(Exception e)
        {
            contexto.exception( e );
        }

    }

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception
    {
        // Transmission cut dates must be in yyyy-MM-dd form, and a parse failure leaves this
        // method with ParseException.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");        
        
        // The task configuration is XML. getChildText gives null for a missing child element.
        Document domConf = FacadeUtils.xmlStringToDOM(contexto.getConfTarea());
        Element root = domConf.getRootElement();

        String fArea        = root.getChildText("area");
        String fCotiin      = root.getChildText("cotiin");
        String fFecbal      = root.getChildText("fecbal");
        String fNit         = root.getChildText("nit");
        root.getChildText("period");                
        String fAlert       = root.getChildText("alertasAProcesar");
        String fInd         = root.getChildText("indAProcesar");        

        // nit and cotiin may be "*" or comma lists, as recuperarCodigoTxsFiltrado accepts.
        ArrayList<CodigoTxs> lsTxs = recuperarCodigoTxsFiltrado(contexto,fNit,fCotiin,fFecbal);
        System.out.println("Envios Encontrados : "+lsTxs.size());
        
        // Type 4 uses the alertasAProcesar list and type 1 uses indAProcesar. Every transmission
        // is processed for type 4 before any for type 1.
        int[] cotifos = new int[]{4,1};
        String[] fLoad = new String[]{fAlert,fInd};
        //Por cada tipo de formula y cada codigoTxs
        tipos:
        for(int indice = 0; indice < cotifos.length; indice++)
        {
            for(CodigoTxs txs : lsTxs)
            {
                System.out.println("Envio : "+txs.getStrnitso()+" | "+txs.getStrfecbal()+" | "+txs.getStrcotiin());
               //Cargo las formulas de alertas ()y las inicializo)
                contexto.setCotifo(cotifos[indice]);
                cargarFormulas(contexto,txs,fLoad[indice],""+cotifos[indice]);
                contexto.getFormulasCargadas();

                // Information type, cut date, nit and area are set on the context for each
                // transmission before any formula runs against it.
                contexto.setCotiIn(Integer.parseInt(txs.getStrcotiin()));
                Timestamp fcorte = new Timestamp( formato.parse( txs.getStrfecbal() ).getTime() );
                contexto.setFecCort( fcorte );
                contexto.setNit(txs.getStrnitso());
                contexto.setArea( Integer.parseInt( fArea ) );
                
                ArrayList formulas = contexto.getFormulasCargadas();

                contexto.debug("CIE00001",new Object[] {"Formulas cargadas :"+formulas.size()+" tipo : " + contexto.getCotifo()});

                // A new repository is built for each transmission, so solvers created with this
                // context are not reused across records.
                SolucionadorRepository repositorio = new SolucionadorRepository();
                Solucionador manager = null;
                String[] funciones = new String[] {"VR","BS","BRU","BRUCLM","BRUCLMVR",
                        "BRV","BRVCLM","BRVCLMVR","BTU","BTUCLM","BTUCLMVR","BTV",
                        "BTVCLM","BTVCLMVR","BAU","BAUCLM","BAUCLMVR","BAV","BAVCLM",
                        "BAVCLMVR","VRBD"};
                // Registers an FC_Default solver for each function name listed, one new instance
                // per name.
                for(int i = 0; i < funciones.length;i++)
                {
                    manager = new FC_Default(contexto);
                    repositorio.registrarSolucionador(funciones[i],manager);
                }
                NodoSolverRepositorio ns = new NodoSolverRepositorio();
                registrarNodosSolucionadores(ns,contexto);
                registrarSolucionadoresFormulas(repositorio,contexto);

                // Registered after the defaults and the formula solvers, so VRBDManager is the
                // last solver given for "VR".
                repositorio.registrarSolucionador("VR", new VRBDManager(contexto));                

                for(int i = 0 ; i < formulas.size(); i++)
                {
                    FormulaCargada fc = ( FormulaCargada ) formulas.get(i);
                    try
                    {
                        // The shared "#left" list is cleared before each formula so that entries
                        // from the previous formula are not carried over.
                        ArrayList leftVar = (ArrayList) repositorio.getWarehouse().get( "#left" );
                        if(leftVar!=null)
                        {
                            leftVar.clear();
                        }
                        // The repositories must be registered before cargarUbicacionIzq and
                        // UnidadCompilacion, which compile the formula text.
                        STORMLang parser = new STORMLang( new StringReader( fc.getFormula() ) );
                        parser.registrarRepositorio( repositorio );
                        parser.registrarRepositorioNodos( ns );
                        parser.cargarUbicacionIzq();                                               
                        fc.setParser(parser);
                        parser.UnidadCompilacion();
                        // Maps are merged after compilation and before the formula is set on the
                        // context for execution.
                        fc.mergeAndSetMaps();
                        contexto.setFc(fc);                                                

                        //Ejecuto la regla
                        ejecuteFormula( contexto, fc, null );
                        // The variable map is cleared after execution, and parser resources are
                        // released before the next formula.
                        fc.getMapVars().clear();

                        parser.limpiarRecursosParser();

                        parser = null;

                    }
                    catch(Exception e)
                    {
                        System.out.println(e.getMessage());
                        // A parser error keeps its own code. It uses its own parameters when it
                        // has any, otherwise the formula's description, format, block, current
                        // row, code and type. Any other error reports C6E00006 with zeros in place
                        // of the position values.
                        if(e instanceof STORMParserException)
                        {
                            STORMParserException se = (STORMParserException)e;

                            if(se.getParametros() != null && se.getParametros().length > 0)
                            {
                                contexto.agregarError(se.getCodigo(),se.getParametros());
                            }
                            else
                            {
                                contexto.agregarError(se.getCodigo(),
                                new Object[] {fc.getDedefo(),
                                fc.getFormato()+"",
                                fc.getBloque()+"",
                                contexto.getFilaFormula()+"",
                                "0",
                                fc.getStrcodefo()+"",contexto.getCotifo()+""});
                            }
                        }
                        else
                        {
                            contexto.agregarError("C6E00006",
                                new Object[] {fc.getDedefo(),
                                "0",
                                "0",
                                "0",
                                "0",
                                "" + fc.getStrcodefo(),""+contexto.getCotifo()});
                            contexto.exception( e );
                        }
                    }
                    // Checked after every formula. Once the context holds more than 10000 errors,
                    // the labelled break ends both loops and no further types or transmissions are
                    // processed.
                    if ( contexto.getErrors() > 10000)
                    {
                        System.out.println("Se llego al maximo numero de errores: "+10000);
                        break tipos;
                    }
                }
            }

        }
        // cotifo is left at 1 after the loops, including when the error limit ends them early.
        contexto.setCotifo(1);
        // Always returns 1 when no exception escapes.
        return 1;
    }

    @Override
    public String getNombreComponente()
    {        
        // Fixed display name for the component.
        return "Componente Ejecutar Alertas";
    }

    @Override
    public String getDescripcionComponente()
    {        
        // Fixed description for the component.
        return "Carga y Ejecuta las Alertas con datos de la BD";
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns Object's copy, so the copy shares the same referenced objects.
        return super.clone();
    }    
}
