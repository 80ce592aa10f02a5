/*
 * Builds the list of formulas a run must apply and stores it in the context as loaded formula
 * objects. ejecutarComponente chooses the source. For process type 3 with formula type 4 or 1, it
 * reads the task XML, deletes earlier index rows through borrarAlertas, optionally dumping them
 * first to a pipe-separated file through echoQuery, and then loads formulas with
 * recuperarFormulasPorAplicaCorte; any other run asks the aplica facade by area. Each Formula row
 * is then parsed from its XML definition into a FormulaCargada. The instance field tipo is shared
 * state between ejecutarComponente and echoQuery, and the private helpers check every value
 * spliced into the SQL text.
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
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Este componente esta disenado para Cargar en un ArrayList las formulas
 * que deben usarse para asignar,validar,guardar la informacion reportada
 */
public class ComponenteCargaFormulas implements Componente, Cloneable{
  /**
   * Label for the current run, "ALERTAS" or "INDICADORES"; set by ejecutarComponente and read by
   * echoQuery to name the backup file, so it must be assigned before borrarAlertas is called.
   */
  String tipo ="";

  /**
   * Carga las formulas a procesar por aplica corte, excluyendo las formulas marcadas como no aplicadas
   * @param ctx
   * @param idTipoInf
   * @param idTipoFormula
   * @param idPeriod
   * @param fechaCorte
   * @param nit
   * @param lsCodefo
   * @return la lista de formulas, o null si ocurre un error
   * @throws STORMAdminException
   */
  public ArrayList<Formula> recuperarFormulasPorAplicaCorte( Contexto ctx, String idTipoInf, String idTipoFormula, String idPeriod, String fechaCorte, String nit,String lsCodefo )
          throws STORMAdminException
  {
      
    // A null formula list means nothing was selected to process, so no query is run; "*" instead
    // means every formula of the type.
    if( lsCodefo == null ){
      return new ArrayList<Formula>(); // si no se va a procesar ninguna , no recuperar nada !!!
    }
    
    try {
      
      // Each value is checked before it is put into the SQL text; a non-numeric id or a malformed
      // date throws, which the catch below turns into a null result.
      String tipoInf = valorNumerico( idTipoInf );
      String tipoFormula = valorNumerico( idTipoFormula );
      String periodo = valorNumerico( idPeriod );
      String nits = listaNumerica( nit );
      String fecha = valorFecha( fechaCorte );

      DBManager manager = new DBManager( null );
      manager.setConexion( ctx.getConnection() );
      Formula formula;
      StringBuffer sql = new StringBuffer();
      // Selects formulas linked to the report type, formula type and period, active (strestfor
      // '1'), marked as applied (strtipapl 0) and valid on the cut date: fecha must fall between
      // strfecini and strfecfin, with an open end when strfecfin is NULL.
      sql.append("select fm.* from str_rel_formula apl, str_grl_formulas fm where ");
      sql.append("apl.strcotifo = fm.strcotifo AND ");
      sql.append("apl.strcodefo = fm.strcodefo AND ");
      sql.append("apl.strcotiin = " + tipoInf + " AND ");
      sql.append("apl.strcotifo = " + tipoFormula + " AND ");
      if( !lsCodefo.equals("*") )
        sql.append("apl.strcodefo IN ("+ listaNumerica( lsCodefo ) +") AND ");
      sql.append("apl.strcodper = " + periodo + " AND ");
      // Rows with strnitso 999999999 are included whatever nits are given; if nit is null the list
      // becomes IN (null), which matches nothing, leaving only those rows.
      sql.append("( apl.strnitso IN (" + nits + ") OR apl.strnitso = 999999999 ) AND ");
      sql.append("'" + fecha + "' >= strfecini AND ( strfecfin IS NULL OR '" + fecha + "' <= strfecfin ) ");      
      // The order by phase then position is kept in the returned list, since removeAll below does
      // not reorder.
      sql.append( "AND fm.strestfor = '1' AND apl.strtipapl = 0 order by apl.strcodfase, apl.strorden");
      
      System.out.println("QUERY ALERTAS : "+ sql );

      FreeResult result = manager.consultar( sql.toString() );      
      ArrayList rows = result.getDatosFila();

      ListIterator rowsIt = rows.listIterator();

      ArrayList formulasAplica = new ArrayList();
      while( rowsIt.hasNext() )
      {
        // Columns are read by position from fm.*, so this mapping depends on the column order of
        // str_grl_formulas; only columns 2, 5, 10 and 11 may be null, and a null elsewhere throws
        // so the method returns null.
        ArrayList row = (ArrayList)rowsIt.next();
        formula = new Formula();
        formula.setStrCoTiFo( row.get(0).toString() );
        formula.setStrCoDeFo( row.get(1).toString() );
        if (row.get(2) != null)
          formula.setStrTipInd( row.get(2).toString() );
        formula.setStrDeDeFo( row.get(3).toString() );
        formula.setStrDefFor( row.get(4).toString() );
        if (row.get(5) != null)
          formula.setStrExpInd( row.get(5).toString() );
        formula.setStrEstFor( row.get(6).toString() );
        formula.setStrExDeFo( row.get(7).toString() );
        formula.setStrAplSrv( row.get(8).toString() );
        formula.setStrAplVar( row.get(9).toString() );
        if (row.get(10) != null)
          formula.setStrCodFor( row.get(10).toString() );

        if (row.get(11) != null)
          formula.setStrCoUnCa( row.get(11).toString() );

        formula.setStrAplBl( row.get(12).toString() );
        // String.valueOf turns a null language into the text "null" instead of failing.
        formula.setStrLanguage( String.valueOf( row.get(13) ) );

        formulasAplica.add( formula );
      }

      // ahora las formulas no aplicadas
      sql = new StringBuffer();
      // Same filters, but for rows marked excluded (strtipapl 1) and without the strcodefo filter,
      // so an exclusion applies whatever formulas were requested.
      sql.append("select fm.* from str_rel_formula apl, str_grl_formulas fm where ");
      sql.append("apl.strcotifo = fm.strcotifo AND ");
      sql.append("apl.strcodefo = fm.strcodefo AND ");
      sql.append("apl.strcotiin = " + tipoInf + " AND ");
      sql.append("apl.strcotifo = " + tipoFormula + " AND ");
      sql.append("apl.strcodper = " + periodo + " AND ");
      sql.append("( apl.strnitso IN (" + nits + ") OR apl.strnitso = 999999999 ) AND ");
      sql.append("'" + fecha + "' >= strfecini AND ( strfecfin IS NULL OR '" + fecha + "' <= strfecfin ) ");
      sql.append( "AND fm.strestfor = '1' AND apl.strtipapl = 1 order by apl.strcodfase, apl.strorden");
      result = manager.consultar( sql.toString() );
     
      rows = result.getDatosFila();

      rowsIt = rows.listIterator();
      ArrayList formulasExc = new ArrayList();
      while( rowsIt.hasNext() )
      {
        ArrayList row = (ArrayList)rowsIt.next();
        formula = new Formula();
        formula.setStrCoTiFo( row.get(0).toString() );
        formula.setStrCoDeFo( row.get(1).toString() );
        if (row.get(2) != null)
          formula.setStrTipInd( row.get(2).toString() );
        formula.setStrDeDeFo( row.get(3).toString() );
        formula.setStrDefFor( row.get(4).toString() );
        if (row.get(5) != null)
          formula.setStrExpInd( row.get(5).toString() );
        formula.setStrEstFor( row.get(6).toString() );
        formula.setStrExDeFo( row.get(7).toString() );
        formula.setStrAplSrv( row.get(8).toString() );
        formula.setStrAplVar( row.get(9).toString() );        
        if (row.get(10) != null)
          formula.setStrCodFor( row.get(10).toString() );
        if (row.get(11) != null)
          formula.setStrCoUnCa( row.get(11).toString() );
        formula.setStrAplBl( row.get(12).toString() );
        formula.setStrLanguage( String.valueOf( row.get(13) ) );
        formulasExc.add( formula );
      }

      // Drops from the applied list every formula equal to one in the excluded list, as decided by
      // Formula's equals; a formula both applied and excluded is therefore not processed.
      formulasAplica.removeAll( formulasExc );
      
      return formulasAplica;
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      // Callers receive null rather than an exception for any failure here, including input
      // validation errors.
      return null;
    }
  }


  /**
   * Borra los datos de indices atados a un tipo de formula dado  
   * @param ctx
   * @param idTipoInf
   * @param idTipoFormula
   * @param fechaCorte
   * @param nit
   * @param lsCodefo
   * @param hacerBackup
   * @return el numero de filas borradas, o -1 si ocurre un error
   * @throws STORMAdminException
   */
  public int borrarAlertas(Contexto ctx, String idTipoInf, String idTipoFormula, String fechaCorte,
                                  String nit, String lsCodefo, boolean hacerBackup )
          throws STORMAdminException
  {
    
    try {
      DBManager manager = new DBManager( null );
      manager.setConexion( ctx.getConnection() );

      StringBuffer sql = new StringBuffer();
      sql.append("DELETE FROM str_tra_indices WHERE ");

      StringBuffer bk = new StringBuffer();
      bk.append("SELECT * FROM str_tra_indices WHERE ");

      // condiciones comunes
      StringBuffer conds = new StringBuffer();
      // The delete and the backup select share this same condition text, so the file holds the
      // rows the delete then removes.
      conds.append("strcodare = " + ctx.getArea() + " AND ");
      conds.append("strnitso IN (" + listaNumerica( nit ) + ") AND ");
      conds.append("strcotiin = " + valorNumerico( idTipoInf ) + " AND ");
      conds.append("strfecbal = '" + valorFecha( fechaCorte ) + "' AND ");
      conds.append("strcotifo = " + valorNumerico( idTipoFormula ));      
      // si se definio que formulas se deben de borrar 
      if( lsCodefo != null && !lsCodefo.equals("*")  ){
        // With lsCodefo null or "*" no formula filter is added, so every index row of the area,
        // nits, report type, cut date and formula type is deleted.
        conds.append(" AND strcodefo IN ("+ listaNumerica( lsCodefo ) + ")");
      }
      sql.append( conds );

      System.out.println("[Query delete] "+ sql  );

      // respaldar los registros antes de borrarlos
      bk.append( conds );
      // When requested, the backup is written before the delete runs on the same connection.
      if( hacerBackup )
        echoQuery(manager,bk.toString(), ctx);
      // If the backup throws, for example when the file cannot be created, control jumps to the
      // catch and the delete never runs; a false return from echoQuery after a failed query does
      // not stop it.
      Statement stmt = manager.getConexion().createStatement();
      try {
        int rowCount = stmt.executeUpdate( sql.toString() );
        return rowCount;
      } finally {
        stmt.close();
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      // -1 distinguishes a failure from a delete that matched zero rows.
      return -1;
    }
  }


  /**
   * Returns the trimmed value after checking it parses as a long; parseLong throws
   * NumberFormatException for empty text, decimals, letters or values beyond the long range. A
   * null becomes the SQL literal null.
   */
  private static String valorNumerico( String valor )
  {
    if( valor == null )
      return "null";
    String v = valor.trim();
    Long.parseLong( v );
    return v;
  }

  /**
   * Splits on commas and checks each part, rejoining without spaces: " 10, 20" gives "10,20",
   * while "10,,20" fails because the empty middle part is not a number.
   */
  private static String listaNumerica( String valores )
  {
    if( valores == null )
      return "null";
    StringBuffer sb = new StringBuffer();
    String[] partes = valores.split(",");
    for( int i = 0; i < partes.length; i++ ){
      if( i > 0 )
        sb.append(",");
      sb.append( valorNumerico( partes[i] ) );
    }
    return sb.toString();
  }

  /**
   * Strict yyyy-MM-dd check: setLenient(false) rejects out-of-range fields such as month 13, and
   * comparing the parse position with the length rejects trailing text such as an appended time.
   * The string is returned as given, not reformatted.
   */
  private static String valorFecha( String valor )
  {
    if( valor == null )
      return "null";
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    f.setLenient( false );
    ParsePosition pos = new ParsePosition( 0 );
    if( f.parse( valor, pos ) == null || pos.getIndex() != valor.length() )
      throw new IllegalArgumentException( "Fecha invalida: " + valor );
    return valor;
  }

  /**
   * Runs the select and writes its rows to backupRepr/<reprId>/<timestamp> <subPrId>_<tipo>.csv,
   * one line per row; the folder must already exist, since FileWriter does not create directories.
   * Returns false only when the query fails.
   */
  public boolean echoQuery(DBManager manager, String sql, Contexto ctx) throws Exception
    {
        ArrayList headers = null;
        FreeResult result = null;

        try
        {
            result = manager.consultar(sql);
            headers = result.getEncabezados();
        }
        catch (SQLException ex)
        {
            System.out.println("Hubo un error al procesar su solicitud .");
            System.out.println("Causa: " + ex.getMessage());
            return false;
        }

        String subPrId = ctx.getXmlConfig().getSubPrId();
        String today = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss").format(new Date());

        // generar el archivo de backups
        BufferedWriter writer = new BufferedWriter(new FileWriter( "backupRepr"+ File.separator + ctx.getXmlConfig().getReprId() + File.separator+ today + " " +subPrId +"_"+ tipo + ".csv"));
        try {
        // imprimir los titulos
        Iterator headersIt = headers.iterator();

        String header;
        // Every header, including the last, is followed by a pipe, while data lines have pipes
        // only between columns.
        while ( headersIt.hasNext() ) {
            header = (String) headersIt.next();
            // primero los titulos
            writer.write( header.toUpperCase() + "|" );            
        }
        // saltar de linea
        writer.newLine();
        writer.flush();

        // imprimir los datos
        ArrayList rows = result.getDatosFila();
        ArrayList row;
        Iterator rowsIt = rows.iterator();
        Iterator colsIt;

        String col;
        String pipe = "";
        while ( rowsIt.hasNext() ) {
            
            row = (ArrayList) rowsIt.next();
            // escribe una fila completa
            pipe = "";
            colsIt = row.iterator();
            while ( colsIt.hasNext() ) {
                // Cells are cast to String, so the rows must hold strings; a null cell writes only
                // the separator, leaving the field empty, so row ("1", null, "x") is written as
                // 1||x.
                col = (String) colsIt.next();               
                if (col == null) {
                    writer.write( pipe );
                }
                else {
                    writer.write( pipe+ col );
                }
                // para separar del anterior
                pipe ="|";                
            }
            writer.newLine();
            writer.flush();
        }
        } finally {
            writer.close();
        }
        return true;
    }

  /**
   * Ejecucion del componente
   * @param contexto Contexto
   * @throws Exception en caso de que se presente alguna incidencia
   * @return resultado de la ejecucion
   */
  @Override
  public int ejecutarComponente( Contexto contexto ) throws Exception
  {
    AplicaFormulaFacadeImpl formulaF = new AplicaFormulaFacadeImpl();
    formulaF.getManager().setConexion( contexto.getConnection() );

    //Recibir los datos y enviarlos al la libreria
    ArrayList listFormulas = null;
    // Only a type-3 process for formula type 4 or 1 reads its parameters from the task XML and
    // clears earlier results; every other run loads formulas by area with values from the context.
    if( contexto.getIdTipoProc() == 3 && (contexto.getCotifo() == 4  || contexto.getCotifo() == 1 )  )
    {   
        Document domConf = FacadeUtils.xmlStringToDOM(contexto.getConfTarea());
        Element root = domConf.getRootElement();
        root.getChildText("area");
        String fCotiin = root.getChildText("cotiin");
        String fFecbal = root.getChildText("fecbal");
        root.getChildText("nit");
        String fPeriod = root.getChildText("period");
        String backup = root.getChildText("backup");

        // la formula (o indicador a procesar)
        String flas = null;
        // Type 4 takes its list from alertasAProcesar and type 1 from indAProcesar; tipo is set
        // here so the backup file name matches the run.
        if( contexto.getCotifo() == 4  )
        {
            flas = root.getChildText("alertasAProcesar");
            tipo = "ALERTAS";
        }
        else
        {
            flas = root.getChildText("indAProcesar");
            tipo = "INDICADORES";
        }        
        
        // Borrar alertas        
        boolean hacerBackup = false;
        // Only the value SI, in any letter case, turns on the backup; a missing element means no
        // backup.
        if( backup != null && (backup.equalsIgnoreCase("SI")) )
        {
            hacerBackup = true;
        }
        // The count is -1 on failure; it is only logged, and loading continues regardless.
        int filasBorradas = borrarAlertas(contexto, fCotiin, "" + contexto.getCotifo() , fFecbal,
                contexto.getNit(), flas, hacerBackup);
        contexto.info( "   "+ tipo +" borradas : " + filasBorradas );        
        // recuperar las formulas a aplicar
        listFormulas = recuperarFormulasPorAplicaCorte( contexto, fCotiin, "" + contexto.getCotifo() , fPeriod, fFecbal, contexto.getNit(), flas);        
   }
   else
   {
       SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
       // The context cut date is formatted as yyyy-MM-dd for the facade lookup, together with the
       // area of the context.
       listFormulas = formulaF.recuperarFormulasPorAplicaCorteArea( "" + contexto.getCotiIn(), "" + contexto.getCotifo() , "" + contexto.getCodPer(), formato.format(contexto.getFecCort()) , contexto.getNit(), ""+  contexto.getArea() );
   }


    FormulaCargada fc = null;
      try
      {
        ArrayList resp = new ArrayList();
        int contador = 0;
        // If the lookup returned null, size() throws NullPointerException, which the catch below
        // logs; the method then still returns 1 without storing a list.
        for (int j = 0; j < listFormulas.size(); j++)
        {
            try
            {              
                // Reset so that an error before a new FormulaCargada exists is not reported under
                // the previous formula's name.
                fc = null;
                Formula formula = (Formula) listFormulas.get( j );
                contador++;
                fc = new FormulaCargada();
                fc.setStrcodefo( Integer.parseInt(  formula.getStrCoDeFo() ) );
                XMLFormula xmlToFormula = new XMLFormula();
                fc.setBloque( formula.getStrCoUnCa() );
                fc.setFormato( formula.getStrCodFor() );
                fc.setAplvar( formula.getStrAplVar().equals("S") ) ;
                fc.setDedefo( formula.getStrDeDeFo() );

                String form = formula.getStrDefFor().trim();
                // The definition is stored as XML; its parsed form supplies the expression and the
                // variable map.
                FormulaDef fd = xmlToFormula.crearFormulaXML(FacadeUtils.xmlStringToDOM(form).getRootElement());
                fc.setFormula( fd.getStrFormula() );
                fc.setStrcotifo( contexto.getCotifo() );
                fc.setMapVars( fd.getMapVariables() );
                if( formula.getStrTipInd() != null )
                    fc.setTipInd(  Integer.parseInt( formula.getStrTipInd() ) );
                // Only the exact value "S" sets these flags; null or any other text gives false.
                fc.setAplicaATodos( "S".equals( formula.getStrAplBl() ) );
                fc.setStrLanguage( formula.getStrLanguage() );
                resp.add(fc);                
            }catch(Exception e)
            {
               e.printStackTrace();
               // A formula that fails is skipped and reported with error C6E00008, so the
               // remaining formulas still load.
               if( fc != null ) // indica que es una formula que no se pudo procesar
               {
                   // reportar el error que por lo regular hay en el sistema
                   contexto.agregarError("C6E00008", new Object[]{fc.getDedefo(),"0","0","0","0",""+  fc.getStrcodefo() ,""+ contexto.getCotifo() } );
               }
            }
        }

        formulaF.getManager().cerrarComandos();
        // Only formulas that parsed are stored, in the order of listFormulas.
        contexto.setFormulasCargadas( resp );
        System.out.println( "Formulas tipo ("+ contexto.getCotifo() +"):  "+  resp );

      }
      catch (SQLException sqle)
      {
        contexto.exception(sqle);
        contexto.agregarError("CG000002");
        sqle.printStackTrace();
        // SQL failures return 0 with error CG000002.
        return 0;
      }
      catch (NullPointerException npe)
      {
        // hay problemas con el xml enviado
        contexto.exception( npe);
      }
      catch (Exception e)
      {
        // Other exceptions return 0, whereas a NullPointerException is logged and falls through to
        // return 1.
        contexto.exception(e);
        return 0;
      }

     return 1;
  }

  @Override
  public String getDescripcionComponente()
  {
    return "Este componente esta diseñado para Cargar en un ArrayList las formulas\n"+
            "que deben usarse para asignar,validar,guardar la informacion reportada";
  }

  @Override
  public String getNombreComponente()
  {
    return "Componente 5: Cargar Formulas dato el tipo";
  }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy from Object.clone; the copy starts with the same tipo value and changes to
        // it afterwards stay separate.
        return super.clone();
    }


}
