/*
 * Reads and writes the working rows in str_tra_fto_1 and str_tra_indices and copies them into
 * str_mod_fto_1 and str_mod_indices, where each copied row is stamped with a strconsec sequence.
 * Rows are grouped by the key strcotiin, strfecbal, strnitso, which comes either from a
 * CodigoTxsPK or from a TransaccionFto/TransaccionInd. Every database method wraps the Contexto
 * connection in a new DBManager and ends with cerrarComandos. The copy methods take strconsec from
 * the highest strsecuencia in str_ctl_codigo_txs for the same key with strcodres 1, 5 or 6, and
 * they fail when no such row exists. The manager field is state shared by getSecuencia and the two
 * insertFrom methods.
 */
package com.bellavel.storm.retrans;

import com.bellavel.storm.db.DBManager;
import com.bellavel.storm.db.FreeResult;
import com.bellavel.storm.db.transfer.GenericQuery;
import com.bellavel.storm.db.transfer.QueryIterator;
import com.bellavel.storm.db.transfer.QueryIteratorException;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public class TransaccionFtoComp {
    
    /**
     * Source of the JDBC connection for every database method; the constructor stores it without a
     * null check, so a null Contexto only fails at the first query.
     */
    private Contexto contexto;
    /**
     * Only getSecuencia, insertFromTraFt1ToModFt1 and insertFromTraIndToModInd assign this field;
     * every other method declares a local manager that shadows it. A call to getSecuencia
     * overwrites whatever the field held before.
     */
    private DBManager manager;
    
    public TransaccionFtoComp( Contexto contexto ) {
        this.contexto = contexto;
    }

    /**
     * Returns MAX(strconsec) of str_mod_fto_1 plus one. For example, a stored maximum of 41 gives
     * 42, and an empty table (MAX yields null) gives 1.
     */
    public int recuperarUltimoConsecutivo() throws Exception {
        DBManager manager = new DBManager();
        manager.setConexion( contexto.getConnection() );
        
        StringBuffer sql = new StringBuffer();
        sql.append( "SELECT MAX(strconsec) FROM str_mod_fto_1" );
        
        FreeResult query = manager.consultar( sql.toString() );
        // An aggregate without GROUP BY yields exactly one row even on an empty table, so index 0
        // exists and its single column is null when nothing is stored.
        ArrayList row = (ArrayList) query.getDatosFila().get( 0 );
        Object count = row.get( 0 );
        // cerrarComandos runs here only on the normal path, after the value has been read from the
        // result.
        manager.cerrarComandos();
        
        if( count == null ) {
            return 1;
        } else {
            // The column value's string form must be a plain integer. A form such as "41.0" makes
            // parseInt throw NumberFormatException.
            return Integer.parseInt( count.toString() ) + 1;
        }
    }

    /**
     * Same computation as recuperarUltimoConsecutivo, but over str_mod_indices. It returns 1 when
     * the table is empty and max + 1 otherwise.
     */
    public int recuperarUltimoConsecutivoInd() throws Exception {
        DBManager manager = new DBManager();
        manager.setConexion( contexto.getConnection() );
        
        StringBuffer sql = new StringBuffer();
        sql.append( "SELECT MAX(strconsec) FROM str_mod_indices" );
        
        FreeResult query = manager.consultar( sql.toString() );
        ArrayList row = (ArrayList) query.getDatosFila().get( 0 );
        Object count = row.get( 0 );
        manager.cerrarComandos();
        
        if( count == null ) {
            return 1;
        } else {
            return Integer.parseInt( count.toString() ) + 1;
        }
    }

    
    /**
     * Inserts one working row into str_tra_fto_1 from the getters of tFto, binding all thirteen
     * values as strings, including strvalrep. The fecha values are stored exactly as given, with
     * no trimming.
     */
    public void crearTransFto( TransaccionFto tFto, boolean variable ) throws Exception {
        DBManager manager = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );

            String renglon = tFto.getCodRen();
            
            StringBuffer sql = new StringBuffer();
            sql.append( "INSERT INTO str_tra_fto_1 " );
            sql.append( "(strcotiin,strfecbal,strnitso,strcodfor,strcodcol,strcounca,strcodren,strcodmon,strcodare,strvalrep,strtexrep,strfecrec,strcodlis) " );
            sql.append( "VALUES " );
            sql.append( "(?,?,?,?,?,?,?,?,?,?,?,?,?)" );
        
            // Parameter numbers follow the column list above one to one. Adding or reordering a
            // column means renumbering every setString below.
            PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
            stmt.setString(1, tFto.getCoTiIn());
            stmt.setString(2, tFto.getFecBal());
            stmt.setString(3, tFto.getNitSo());
            stmt.setString(4, tFto.getCodFor());
            stmt.setString(5, tFto.getCodCol());
            stmt.setString(6, tFto.getUnCaptura());
            stmt.setString(7, renglon);
            stmt.setString(8, tFto.getCodMon());
            stmt.setString(9, tFto.getCodAre());
            stmt.setString(10, tFto.getValRep());
            stmt.setString(11, tFto.getTexRep());
            stmt.setString(12, tFto.getFecRec());
            stmt.setString(13, tFto.getCodlis());
            stmt.execute();
            stmt.close();
        }catch( SQLException ex ) {
            // Only SQLException is printed and re-thrown, as a plain Exception carrying just its
            // message. Runtime exceptions from the getters propagate unchanged.
            ex.printStackTrace();
            
            throw new Exception("Error en DB - Causa (crearTransFto) : " + ex.getMessage());
        }finally {
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
    }


    /**
     * Copies a single TransaccionFto into str_mod_fto_1, stamped with the latest control sequence
     * for its informe, fecha and nit. It throws before inserting anything when str_ctl_codigo_txs
     * has no qualifying row.
     */
    public void crearModTransFto( TransaccionFto tFto ) throws Exception {
      DBManager manager = null;
      PreparedStatement stmt = null;
        
      try {
          manager = new DBManager();
          manager.setConexion( contexto.getConnection() );
          
          int secuencia = 0;
          
          String fecbal = tFto.getFecBal();
          // A value ending in "00:00:00" keeps only its first 10 characters, so a "yyyy-MM-dd
          // 00:00:00" string becomes "yyyy-MM-dd". Other values are used unchanged. getFecBal must
          // not be null, because endsWith is called on it.
          if( fecbal.endsWith( "00:00:00" ) ) {
              fecbal = fecbal.substring( 0, 10 );
          }
          
          // The values are embedded through literal rather than bound. The trimmed fecbal is used,
          // so it matches control rows stored with the short form.
          String sqlMax = "select MAX(strsecuencia) from str_ctl_codigo_txs where strcodres IN (1,5,6) and strnitso = " + literal( tFto.getNitSo() ) + " and strfecbal = " + literal( fecbal ) + " and strcotiin = " + literal( tFto.getCoTiIn() );
          FreeResult queryMaxSeq = manager.consultar( sqlMax );
          ArrayList dataRows = queryMaxSeq.getDatosFila();
          ArrayList dataRow = ( ArrayList ) dataRows.get( 0 );
          
          // MAX over zero matching rows returns one row holding null. That case means no control
          // row with strcodres 1, 5 or 6 exists for the key, and the method stops here.
          if( dataRow.get( 0 ) == null ) {
              throw new Exception( "Error al crear (crearModTransFto) - Causa : No hay un envio OK para crear el movimiento" );
          }
            
          String maxSeq = dataRow.get( 0 ).toString();
          secuencia = Integer.parseInt( maxSeq );
          
          StringBuffer sql = new StringBuffer();
          sql.append( "INSERT INTO str_mod_fto_1 " );
          sql.append( "(strconsec,strcotiin,strfecbal,strnitso,strcodfor,strcodcol,strcounca,strcodren,strcodmon,strcodare,strvalrep,strtexrep,strfecrec,strcodlis) " );
          sql.append( "VALUES " );
          sql.append( "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
        
          stmt = manager.getConexion().prepareStatement( sql.toString() );
          // strconsec gets the control sequence itself, not sequence + 1. A maximum strsecuencia
          // of 7 stores 7, unlike recuperarUltimoConsecutivo, which adds one.
          stmt.setString( 1, Integer.toString( secuencia ) );
          stmt.setString( 2, tFto.getCoTiIn() );
          stmt.setString( 3, fecbal );
          stmt.setString( 4, tFto.getNitSo() );
          stmt.setString( 5, tFto.getCodFor() );
          stmt.setString( 6, tFto.getCodCol() );
          stmt.setString( 7, tFto.getUnCaptura() );
          stmt.setString( 8, tFto.getCodRen() );
          stmt.setString( 9, tFto.getCodMon() );
          stmt.setString( 10, tFto.getCodAre() );
          
          // A non-empty valRep is bound as a double, so it must parse, or NumberFormatException
          // escapes without being wrapped. A null or empty valRep is bound as a string instead.
          if (tFto.getValRep()!=null && tFto.getValRep().length()>0) {
              stmt.setDouble( 11, Double.parseDouble( tFto.getValRep() ) );  
          }else {
              stmt.setString( 11, tFto.getValRep() );
          }
          
          stmt.setString( 12, tFto.getTexRep() );
          
          // Same "00:00:00" trimming as fecbal, applied to the reception date. getFecRec must not
          // be null.
          String fecrec = tFto.getFecRec();
          if( fecrec.endsWith( "00:00:00" ) ) {
              fecrec = fecrec.substring( 0, 10 );
          }
          
          stmt.setString( 13, fecrec );
          stmt.setString( 14, tFto.getCodlis() );
          stmt.execute();
      } catch( SQLException ex ) {
          ex.printStackTrace();
          
          throw new Exception("Error en DB - Causa (crearModTransFto) : " + ex.getMessage());
      } finally {
            // The statement is closed before the manager is released. This also runs when the
            // no-control-row exception or a parse error left stmt unset or unexecuted.
            if( stmt != null ) {
                stmt.close();
            }
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
    }
    
    
    /**
     * Returns the highest strsecuencia in str_ctl_codigo_txs among rows with strcodres 1, 5 or 6
     * for pkTxs's nit, fecha de corte and tipo de informe. It throws when there is none. It also
     * replaces the manager field with a new DBManager, which it releases before returning.
     */
    public int getSecuencia( CodigoTxsPK pkTxs ) throws Exception {
          manager = new DBManager();
          manager.setConexion( contexto.getConnection() );
          
          int secuencia = 0;
          
          try {
          // The fecha de corte is compared in its trimmed form (see fechaCorteSub).
          String fecbal = fechaCorteSub( pkTxs );
          
          String sqlMax = "select MAX(strsecuencia) from str_ctl_codigo_txs where strcodres IN (1,5,6) and strnitso = " + literal( pkTxs.getNit() ) + " and strfecbal = " + literal( fecbal ) + " and strcotiin = " + literal( pkTxs.getTipoInforme() );
          FreeResult queryMaxSeq = manager.consultar( sqlMax );
          ArrayList dataRows = queryMaxSeq.getDatosFila();
          ArrayList dataRow = ( ArrayList ) dataRows.get( 0 );
          
          if( dataRow.get( 0 ) != null ) {
              String maxSeq = dataRow.get( 0 ).toString();
              secuencia = Integer.parseInt( maxSeq );
          }else {
              throw new Exception( "Error al crear (crearModTransFto) - Causa : No hay un envio OK para crear el movimiento" );    
          }
          } finally {
              // Releases the DBManager this call stored in the field. A caller that had put its
              // own manager in the field must keep a separate reference to it.
              manager.cerrarComandos();
          }
        return secuencia;
    }
    
    
    /**
     * Returns pkTxs.getFechaCorte() cut to its first 10 characters when it ends in "00:00:00", and
     * unchanged otherwise. A null fecha de corte raises NullPointerException.
     */
    public String fechaCorteSub( CodigoTxsPK pkTxs ) {
        String fecbal = pkTxs.getFechaCorte();
        if( fecbal.endsWith( "00:00:00" ) ) {
            fecbal = fecbal.substring( 0, 10 );
        }
      return fecbal;
    }
    
    /**
     * Renders a value as an SQL string literal for concatenated queries. Every single quote is
     * doubled, so O'Neil becomes 'O''Neil'. Null becomes the bare keyword NULL, and under standard
     * SQL a comparison such as "= NULL" matches no row.
     */
    private static String literal( Object valor ) {
        if( valor == null ) {
            return "NULL";
        }
        return "'" + String.valueOf( valor ).replace( "'", "''" ) + "'";
    }
    
    /**
     * Copies every str_tra_fto_1 row for pkTxs into str_mod_fto_1 in one INSERT ... SELECT, all
     * stamped with the current control sequence. Like crearModTransFto, it fails before inserting
     * when getSecuencia finds no control row.
     */
    public void insertFromTraFt1ToModFt1( CodigoTxsPK pkTxs ) throws Exception {
    
    manager = new DBManager();
    manager.setConexion( contexto.getConnection() );
    
    // getSecuencia reassigns the manager field, so this local copy is what lets the finally block
    // release the DBManager created here rather than the one getSecuencia already closed.
    DBManager managerPropio = manager;
    PreparedStatement stmt = null;
    try {
    // Resolved before the SQL is built, so a missing control row throws without touching
    // str_mod_fto_1.
    int secuencia = getSecuencia( pkTxs );
          
    StringBuffer sql = new StringBuffer();
        sql.append( "INSERT INTO str_mod_fto_1 " );
        sql.append( "(strconsec,strcotiin,strfecbal,strnitso,strcodfor,strcodcol,strcounca,strcodren,strcodmon,strcodare,strvalrep,strtexrep,strfecrec,strcodlis) " );        
        // The sequence is concatenated into the select list, so every copied row receives the same
        // strconsec. When no working row matches, zero rows are inserted and no error is raised.
        sql.append( "SELECT " + secuencia + ",strcotiin,strfecbal,strnitso,strcodfor,strcodcol,strcounca,strcodren,strcodmon,strcodare,strvalrep,strtexrep,strfecrec,strcodlis FROM str_tra_fto_1 WHERE ");
        sql.append( "strcotiin = ? AND ");
        sql.append( "strfecbal = ? AND ");
        sql.append( "strnitso = ?" );
        
           stmt = manager.getConexion().prepareStatement( sql.toString() );
           stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
           // Unlike getSecuencia, this filter uses the raw fecha de corte, without the "00:00:00"
           // trimming.
           stmt.setString( 2, pkTxs.getFechaCorte() );
           stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
           stmt.execute();
    } finally {
           // The DBManager is released before the statement is closed.
           managerPropio.cerrarComandos();
           if( stmt != null ) {
               stmt.close();
           }
    }
    }

    /**
     * Inserts one TransaccionInd into str_mod_indices with strconsec set to the latest control
     * sequence for its nit, fecha and informe. Like crearModTransFto, it throws before inserting
     * when none exists.
     */
    public void crearModTransInd( TransaccionInd tInd ) throws Exception {
        DBManager manager = null;
        PreparedStatement stmt = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );
            
            // Any fecha longer than 10 characters is cut to its first 10, whatever follows. This
            // differs from the "00:00:00" test used for formato rows. getFecBal must not be null.
            String fecBal = tInd.getFecBal().length() > 10 ? tInd.getFecBal().substring( 0, 10 ) : tInd.getFecBal();
            int secuencia = 0;
            
            String sqlMax = "select MAX(strsecuencia) from str_ctl_codigo_txs where strcodres IN (1,5,6) and strnitso = " + literal( tInd.getNitSo() ) + " and strfecbal = " + literal( fecBal ) + " and strcotiin = " + literal( tInd.getCoTiIn() );
            FreeResult queryMaxSeq = manager.consultar( sqlMax );
            ArrayList dataRows = queryMaxSeq.getDatosFila();
            ArrayList dataRow = ( ArrayList ) dataRows.get( 0 );
            
            if( dataRow.get( 0 ) == null ) {
                throw new Exception("Error al crear (crearModTransInd) - Causa : No hay un envio OK para crear el movimiento");
            }
            
            String maxSeq = dataRow.get( 0 ).toString();
            secuencia = Integer.parseInt( maxSeq );
            
            StringBuffer sql = new StringBuffer();
            sql.append( "INSERT INTO str_mod_indices " );
            sql.append( "(strconsec,strcodare,strnitso,strcotifo,strcodefo,strcotiin,strfecbal,strtipind,strvalind,strptoind,strvalfor,strindrpl) " );
            sql.append( "VALUES " );
            sql.append( "(?,?,?,?,?,?,?,?,?,?,?,?)" );
        
            stmt = manager.getConexion().prepareStatement( sql.toString() );
            stmt.setString( 1, secuencia + "" );
            stmt.setString( 2, tInd.getCodAre() );
            stmt.setString( 3, tInd.getNitSo() );
            stmt.setString( 4, tInd.getCoTiFo() );
            stmt.setString( 5, tInd.getCoDeFo() );
            stmt.setString( 6, tInd.getCoTiIn() );
            stmt.setString( 7, fecBal );
            stmt.setString( 8, tInd.getTipInd() );
            // strvalind is bound as a double. A non-numeric value throws NumberFormatException,
            // and a null one throws NullPointerException from Double.parseDouble; neither is
            // wrapped by the catch below.
            stmt.setDouble( 9, Double.parseDouble( tInd.getValInd() ) );
            stmt.setString( 10, tInd.getPtoInd() );
            stmt.setString( 11, tInd.getValFor() );
            stmt.setString( 12, tInd.getIndrPl() );
            
            stmt.execute();
        }catch( SQLException ex ) {
            // Unlike most methods here, the SQLException is passed as the cause, so its stack
            // trace travels with the new Exception.
            throw new Exception("Error en DB (crearModTransInd) - Causa : " + ex.getMessage(), ex);
        }finally {
            if( stmt != null ) {
                stmt.close();
            }
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
    }
    

    /**
     * Deletes every str_tra_fto_1 row whose informe, fecha de corte and nit match pkTxs, using
     * bound parameters. Matching no row is not an error.
     */
    public void borrarTransaccionFtoTxs(CodigoTxsPK pkTxs) throws Exception {

        DBManager manager = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );
            
            StringBuffer sql = new StringBuffer();
            sql.append( "DELETE FROM str_tra_fto_1 WHERE ");
            sql.append( "strcotiin = ? AND ");
            sql.append( "strfecbal = ? AND ");
            sql.append( "strnitso = ?" );
            
            PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
            stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
            // The raw fecha de corte is bound, so it must match strfecbal exactly as stored.
            stmt.setString( 2, pkTxs.getFechaCorte() );
            stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
            stmt.executeUpdate();
            stmt.close();
        }catch( SQLException ex ) {            
            throw new Exception("Error en la base de datos (borrarTransaccionFtoTxs) - Causa : " + ex.getMessage());
        }finally {
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
    }
    
    
      /**
       * Overwrites strvalrep and strtexrep of the single cell identified by informe, fc and nit
       * plus the formulario, columna, bloque and renglon of vrDestino. Note that the parameter
       * order differs from the SQL order: informe, fc and nit bind to strcotiin, strfecbal and
       * strnitso.
       */
      public void actualizarCeldasTransaccionFtoTxs( VR vrDestino, String valRep, String texRep, String fc, String nit, String informe ) throws Exception {
          DBManager manager = null;
          
          try {
              manager = new DBManager();
              manager.setConexion( contexto.getConnection() );
              
              StringBuffer sql = new StringBuffer();
              sql.append( "UPDATE str_tra_fto_1 SET strvalrep = ? , strtexrep = ? WHERE "  );
              sql.append( "strcotiin = ? AND ");
              sql.append( "strfecbal = ? AND ");
              sql.append( "strnitso = ? AND ");
              sql.append( "strcodfor = ? AND ");
              sql.append( "strcodcol = ? AND ");
              sql.append( "strcounca = ? AND ");
              sql.append( "strcodren = ?" );
              
              PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
              // Blank, null or the text "null" (any case) stores SQL NULL typed as NUMERIC.
              // Otherwise the trimmed text is parsed, so " 12.5 " stores 12.5, and a non-numeric
              // value throws NumberFormatException.
              if( valRep != null && valRep.trim().length() > 0 && !"null".equalsIgnoreCase( valRep.trim() ) ) {
                  stmt.setDouble( 1, Double.parseDouble( valRep.trim() ) );
              } else {
                  stmt.setNull( 1, Types.NUMERIC );
              }
              stmt.setString( 2, texRep );
              stmt.setString( 3, informe );
              stmt.setString( 4, fc );
              stmt.setString( 5, nit );
              // The VR coordinates are turned into text with String.valueOf to compare against the
              // string key columns.
              stmt.setString( 6, String.valueOf( vrDestino.getFormulario() ) );
              stmt.setString( 7, String.valueOf( vrDestino.getColumna() ) );
              stmt.setString( 8, String.valueOf( vrDestino.getBloque() ) );
              stmt.setString( 9, String.valueOf( vrDestino.getRenglon() ) );
              stmt.executeUpdate();
              stmt.close();
          } catch( SQLException ex ) {
              throw new Exception( "Error en la base de datos (borrarTransaccionFtoTxs) - Causa : " + ex.getMessage() );
          } finally {
              if( manager != null ) {
                  manager.cerrarComandos();
              }
          }
      }

    
    /**
     * Deletes all str_tra_indices rows for the informe, fecha de corte and nit of pkTxs. The raw
     * fecha de corte is bound.
     */
    public void borrarTransaccionIndTxs( CodigoTxsPK pkTxs ) throws Exception {
      DBManager manager = null;
      
      try {
          manager = new DBManager();
          manager.setConexion( contexto.getConnection() );
          
          StringBuffer sql = new StringBuffer();
          sql.append( "DELETE FROM str_tra_indices WHERE " );
          sql.append( "strcotiin = ? AND " );
          sql.append( "strfecbal = ? AND " );
          sql.append( "strnitso = ?" );
          
          PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
          stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
          stmt.setString( 2, pkTxs.getFechaCorte() );
          stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
          stmt.executeUpdate();
          stmt.close();
          
      } catch( SQLException ex ) {
          throw new Exception("Error en la base de datos (borrarTransaccionIndTxs)- Causa : " + ex.getMessage());
      }finally {
          if( manager != null ) {
              manager.cerrarComandos();
          }
      }
        
    }    

    /**
     * Narrower form of borrarTransaccionIndTxs that also requires strcotifo and strcodefo to
     * match, so only the indices of one formula are removed.
     */
    public void borrarTransaccionIndFormulaTxs( CodigoTxsPK pkTxs, String cotifo, String codefo ) throws Exception {
      DBManager manager = null;
      
      try {
          manager = new DBManager();
          manager.setConexion( contexto.getConnection() );
          
          StringBuffer sql = new StringBuffer();
          sql.append( "DELETE FROM str_tra_indices WHERE " );
          sql.append( "strcotiin = ? AND " );
          sql.append( "strfecbal = ? AND " );
          sql.append( "strnitso = ? AND " );
          sql.append( "strcotifo = ? AND " );
          sql.append( "strcodefo = ?" );
          
          PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
          stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
          stmt.setString( 2, pkTxs.getFechaCorte() );
          stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
          stmt.setString( 4, cotifo );
          stmt.setString( 5, codefo );
          stmt.executeUpdate();
          stmt.close();
          
      } catch( SQLException ex ) {
          throw new Exception("Error en la base de datos (borrarTransaccionIndTxs)- Causa : " + ex.getMessage());
      }finally {
          if( manager != null ) {
              manager.cerrarComandos();
          }
      }
        
    }
    
    
    /**
     * Intermediate form that deletes by key and strcotifo only, so every strcodefo under that tipo
     * de formula is removed. The SQL text is written to standard output before it is prepared.
     */
    public void borrarTransaccionIndTipoFormulaTxs(CodigoTxsPK pkTxs, String cotifo) throws Exception {
        DBManager manager = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );
            
            StringBuffer sql = new StringBuffer();
            sql.append( "DELETE FROM str_tra_indices WHERE " );
            sql.append( "strcotiin = ? AND " );
            sql.append( "strfecbal = ? AND " );
            sql.append( "strnitso = ? AND " );
            sql.append( "strcotifo = ?" );
            
            System.out.println( sql.toString() );
            
            PreparedStatement stmt = manager.getConexion().prepareStatement( sql.toString() );
            stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
            stmt.setString( 2, pkTxs.getFechaCorte() );
            stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
            stmt.setString( 4, cotifo );
            stmt.executeUpdate();
            stmt.close();
            
        } catch( SQLException ex ) {
            throw new Exception("Error en la base de datos (borrarTransaccionIndTxs)- Causa : " + ex.getMessage());
        }finally {
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
        
    }

    /**
     * Looks up one str_tra_fto_1 cell by its seven key values, each embedded through literal. It
     * returns the first matching row as a TransaccionFto, or null when nothing matches.
     */
    public TransaccionFto recuperarTransaccionFto(String cotiin, String fecbal, String nitso, String codfor, String codcol, String counca, String codren) throws Exception {
        DBManager manager = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );
            
            StringBuffer sql = new StringBuffer();
            sql.append( "SELECT * FROM str_tra_fto_1 WHERE ");
            sql.append( "strcotiin = " + literal( cotiin ) + " AND ");
            sql.append( "strfecbal = " + literal( fecbal ) + " AND ");
            sql.append( "strnitso = " + literal( nitso ) + " AND ");
            sql.append( "strcodfor = " + literal( codfor ) + " AND ");
            sql.append( "strcodcol = " + literal( codcol ) + " AND ");
            sql.append( "strcounca = " + literal( counca ) + " AND ");
            sql.append( "strcodren = " + literal( codren ) );

            FreeResult res = manager.consultar( sql.toString() );
            GenericQuery query = new GenericQuery( res );
            QueryIterator iterador = query.iterator();
            ArrayList transFtos = new ArrayList();

            // An if rather than a loop: when several rows match, only the first one the driver
            // returns is used.
            if( iterador.goNext() ) {
                TransaccionFto transFto = new TransaccionFto();
                transFto.setCoTiIn(iterador.getColumnData("STRCOTIIN"));
                transFto.setFecBal(iterador.getColumnData("STRFECBAL"));
                transFto.setNitSo(iterador.getColumnData("STRNITSO"));
                transFto.setCodFor(iterador.getColumnData("STRCODFOR"));
                transFto.setCodCol(iterador.getColumnData("STRCODCOL"));
                transFto.setUnCaptura(iterador.getColumnData("STRCOUNCA"));
                transFto.setCodRen(iterador.getColumnData("STRCODREN"));
                transFto.setCodMon(iterador.getColumnData("STRCODMON"));
                transFto.setCodAre(iterador.getColumnData("STRCODARE"));
                transFto.setValRep(iterador.getColumnData("STRVALREP"));
                transFto.setTexRep(iterador.getColumnData("STRTEXREP"));
                transFto.setFecRec(iterador.getColumnData("STRFECREC"));
                transFto.setCodlis(iterador.getColumnData("STRCODLIS"));
                
                return transFto;
            }
        }catch( QueryIteratorException ex ) {
            throw new Exception("Error al iterar sobre la consulta - Causa : " + ex.getMessage());
        } catch(SQLException ex) {
            throw new Exception("Error en la base de datos (recuperarTransaccionFto) - Causa : " + ex.getMessage());
        }finally {
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
        
        // Reached only when the query returned no row. The finally block has already released the
        // manager by then.
        return null;
    }
    

    
     /**
      * Recuperar todas las transacciones de transaccion Fto asociadas al CodigoTxs
      * @param pkTxs Llave del codigo txs
      */
    public ArrayList recuperarTransaccionFtoPorTxs(CodigoTxsPK pkTxs) throws Exception {
        // Each key value goes through literal, so a non-string getter result is rendered with
        // String.valueOf and quoted. An empty list is returned when no row matches.
        DBManager manager = null;
        
        try {
            manager = new DBManager();
            manager.setConexion( contexto.getConnection() );
            
            StringBuffer sql = new StringBuffer();
            sql.append( "SELECT * FROM str_tra_fto_1 WHERE ");
            sql.append( "strcotiin = " + literal( pkTxs.getTipoInforme() ) + " AND ");
            sql.append( "strfecbal = " + literal( pkTxs.getFechaCorte() ) + " AND ");
            sql.append( "strnitso = " + literal( pkTxs.getNit() ) );
            
            FreeResult res = manager.consultar( sql.toString() );
            GenericQuery query = new GenericQuery( res );
            QueryIterator iterador = query.iterator();
            ArrayList transFtos = new ArrayList();
            
            // Each row is mapped field by field with the same column-to-setter pairing as
            // recuperarTransaccionFto. Order follows whatever the query returns, since the SQL has
            // no ORDER BY.
            while( iterador.goNext() ) {
                TransaccionFto transFto = new TransaccionFto();
                transFto.setCoTiIn(iterador.getColumnData("STRCOTIIN"));
                transFto.setFecBal(iterador.getColumnData("STRFECBAL"));
                transFto.setNitSo(iterador.getColumnData("STRNITSO"));
                transFto.setCodFor(iterador.getColumnData("STRCODFOR"));
                transFto.setCodCol(iterador.getColumnData("STRCODCOL"));
                transFto.setUnCaptura(iterador.getColumnData("STRCOUNCA"));
                transFto.setCodRen(iterador.getColumnData("STRCODREN"));
                transFto.setCodMon(iterador.getColumnData("STRCODMON"));
                transFto.setCodAre(iterador.getColumnData("STRCODARE"));
                transFto.setValRep(iterador.getColumnData("STRVALREP"));
                transFto.setTexRep(iterador.getColumnData("STRTEXREP"));
                transFto.setFecRec(iterador.getColumnData("STRFECREC"));
                transFto.setCodlis(iterador.getColumnData("STRCODLIS"));
                
                transFtos.add( transFto );
            }
            
            return transFtos;
        } catch( QueryIteratorException ex ) {
            throw new Exception("Error al iterar sobre la consulta - Causa : " + ex.getMessage());
        } catch(SQLException ex) {
            throw new Exception("Error en la base de datos (recuperarTransaccionFtoPorTxs) - Causa : " + ex.getMessage());
        }finally {
            if( manager != null ) {
                manager.cerrarComandos();
            }
        }
    }
    
    

     /**
      * Recuperar todas las transacciones de transaccion Ind asociadas al CodigoTxs
      * @param pkTxs Llave del codigo txs
      */
    public ArrayList recuperarTransaccionIndPorTxs(CodigoTxsPK pkTxs) throws Exception {
         // Same lookup as recuperarTransaccionFtoPorTxs but over str_tra_indices. Each row becomes
         // a TransaccionInd, and strvalind is kept as text. The fecha de corte is compared
         // untrimmed.
         DBManager manager = null;
         
         try {
             manager = new DBManager();
             manager.setConexion( contexto.getConnection() );
             
             StringBuffer sql = new StringBuffer();
             sql.append( "SELECT * FROM str_tra_indices WHERE ");
             sql.append( "strcotiin = " + literal( pkTxs.getTipoInforme() ) + " AND ");
             sql.append( "strfecbal = " + literal( pkTxs.getFechaCorte() ) + " AND ");
             sql.append( "strnitso = " + literal( pkTxs.getNit() ) );
             
             FreeResult res = manager.consultar( sql.toString() );
             GenericQuery query = new GenericQuery( res );
             QueryIterator iterador = query.iterator();
             ArrayList transInd = new ArrayList();
             
             while( iterador.goNext() ) {
                 TransaccionInd ind = new TransaccionInd();
                 ind.setCodAre(iterador.getColumnData("STRCODARE"));
                 ind.setNitSo(iterador.getColumnData("STRNITSO"));
                 ind.setCoTiFo(iterador.getColumnData("STRCOTIFO"));
                 ind.setCoDeFo(iterador.getColumnData("STRCODEFO"));
                 ind.setCoTiIn(iterador.getColumnData("STRCOTIIN"));
                 ind.setFecBal(iterador.getColumnData("STRFECBAL"));
                 ind.setTipInd(iterador.getColumnData("STRTIPIND"));
                 ind.setValInd(iterador.getColumnData("STRVALIND"));
                 ind.setPtoInd(iterador.getColumnData("STRPTOIND"));
                 ind.setValFor(iterador.getColumnData("STRVALFOR"));
                 ind.setIndrPl(iterador.getColumnData("STRINDRPL"));
                 
                 transInd.add( ind );
             }
             return transInd;
         } catch( QueryIteratorException ex ) {
             throw new Exception("Error al iterar sobre la consulta - Causa : " + ex.getMessage());
         } catch(SQLException ex) {
             throw new Exception("Error en la base de datos (recuperarTransaccionIndPorTxs) - Causa : " + ex.getMessage());
         }finally {
             if( manager != null ) {
                 manager.cerrarComandos();
             }
         }
     }
    
    
    
    /**
     * Copies every str_tra_indices row for pkTxs into str_mod_indices via INSERT ... SELECT,
     * stamped with the control sequence from getSecuencia. It uses the same managerPropio
     * arrangement as insertFromTraFt1ToModFt1, because getSecuencia replaces the manager field.
     */
    public void insertFromTraIndToModInd( CodigoTxsPK pkTxs ) throws Exception {
        
        manager = new DBManager();
        manager.setConexion( contexto.getConnection() );
        
        DBManager managerPropio = manager;
        PreparedStatement stmt = null;
        try {
        int secuencia = getSecuencia( pkTxs );
              
        StringBuffer sql = new StringBuffer();
            sql.append( "INSERT INTO str_mod_indices " );
            sql.append( "(strconsec,strcodare,strnitso,strcotifo,strcodefo,strcotiin,strfecbal,strtipind,strvalind,strptoind,strvalfor,strindrpl) " );        
            // The sequence is an int concatenated into the select list, so all copied rows share
            // one strconsec value.
            sql.append( "SELECT " + secuencia + "," );
            sql.append( "strcodare, strnitso, strcotifo, strcodefo, strcotiin, strfecbal, strtipind, strvalind, strptoind, strvalfor, strindrpl FROM str_tra_indices WHERE ");
            sql.append( "strcotiin = ? AND ");
            sql.append( "strfecbal = ? AND ");
            sql.append( "strnitso = ?" );
            
            
        stmt = manager.getConexion().prepareStatement( sql.toString() );
        stmt.setString( 1, String.valueOf( pkTxs.getTipoInforme() ) );
        stmt.setString( 2, pkTxs.getFechaCorte() );
        stmt.setString( 3, String.valueOf( pkTxs.getNit() ) );
        stmt.execute();
        } finally {
            // Releases the DBManager created at the start of this method, not the one getSecuencia
            // left in the field.
            managerPropio.cerrarComandos();
            if( stmt != null ) {
                stmt.close();
            }
        }
    }

     /**
      * Recuperar las transacciones Fto que tienen el mismo texto reportado en la celda indicada.
      * Si la celda es variable no se filtra por renglon.
      */
     public ArrayList recuperarTransaccionFtoRepetidaPorLlaveCelda( String fto, String blk, String col, 
                                                                    String ren, String dato, boolean variable ) 
                                                                    throws Exception {
         // Matches on formulario, columna and bloque, plus renglon unless variable is true. With
         // variable set, rows from any renglon of that column count as repeats. No informe, fecha
         // or nit filter is applied, so rows from every key are searched.
         DBManager manager = null;
         
         try {
             manager = new DBManager();
             manager.setConexion( contexto.getConnection() );
             
             StringBuffer sql = new StringBuffer();
             sql.append( "SELECT * FROM str_tra_fto_1 WHERE ");
             sql.append( "strcodfor = " + literal( fto ) + " AND ");
             sql.append( "strcodcol = " + literal( col ) + " AND ");
             sql.append( "strcounca = " + literal( blk ) + " AND ");
             if( !variable ) {
               sql.append( "strcodren = " + literal( ren ) + " AND " );
             }
             // dato is quoted inline with its single quotes doubled, the same escaping that
             // literal applies.
             sql.append( "strtexrep = '" + ( dato == null ? null : dato.replace( "'", "''" ) ) + "'" );
             
             FreeResult res = manager.consultar( sql.toString() );
             GenericQuery query = new GenericQuery( res );
             QueryIterator iterador = query.iterator();
             ArrayList transFtos = new ArrayList();
             
             while( iterador.goNext() ) {
                 TransaccionFto transFto = new TransaccionFto();
                 transFto.setCoTiIn(iterador.getColumnData("STRCOTIIN"));
                 transFto.setFecBal(iterador.getColumnData("STRFECBAL"));
                 transFto.setNitSo(iterador.getColumnData("STRNITSO"));
                 transFto.setCodFor(iterador.getColumnData("STRCODFOR"));
                 transFto.setCodCol(iterador.getColumnData("STRCODCOL"));
                 transFto.setUnCaptura(iterador.getColumnData("STRCOUNCA"));
                 transFto.setCodRen(iterador.getColumnData("STRCODREN"));
                 transFto.setCodMon(iterador.getColumnData("STRCODMON"));
                 transFto.setCodAre(iterador.getColumnData("STRCODARE"));
                 transFto.setValRep(iterador.getColumnData("STRVALREP"));
                 transFto.setTexRep(iterador.getColumnData("STRTEXREP"));
                 transFto.setFecRec(iterador.getColumnData("STRFECREC"));
                 transFto.setCodlis(iterador.getColumnData("STRCODLIS"));
                 
                 transFtos.add( transFto );
             }
             
             return transFtos;
         } catch( QueryIteratorException ex ) {
             throw new Exception("Error al iterar sobre la consulta - Causa : " + ex.getMessage());
         } catch(SQLException ex) {
             throw new Exception("Error en la base de datos (recuperarTransaccionFtoRepetidaPorLlaveCelda) - Causa : " + ex.getMessage());
         }finally {
             if( manager != null ) {
                 manager.cerrarComandos();
             }
         }
     }

    
}
