/*
 * Value object for one STR_CTL_CODIGO_TXS tracking record, plus two methods that write its result
 * code, and optionally its response file, back through a JDBC connection. Both updates select rows
 * by strNitSo, strCotIIn and strFecBal and only touch rows whose STRCODRES is still 3, so a record
 * already moved off code 3 is left alone. Both call commit on the given connection, so the caller
 * supplies one with auto-commit off; JDBC specifies that commit fails in auto-commit mode.
 * Transaction ownership stays with the caller, which also closes the connection.
 */
package com.bellavel.conexiondb;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;

public class Str_Ctl_Codigo_Txs_VO {



    private String strNitSo;

    private int strCotIIn;

    private Date strFecBal;

    private Timestamp strFecRec;

    private String strCt;

    private int strCodRes;

    /**
     * Kept as long, while the full constructor and setStrNumreg accept only int values; larger
     * counts can only come in through the short constructor.
     */
    private long strNumreg;

    private Date strPerRep;

    private String strNumRad;

    private Timestamp strFecRad;

    private String strNomArc;

    private File strArcRes;

    private int strNucOla;

    private File strArcEnv;

    private int strPriori;

    private double strSecuencia;

    private int strCodPer;

    /**
     * Sets every field; the int sreNumreg is widened into the long strNumreg.
     */
    public Str_Ctl_Codigo_Txs_VO(String strNitSo, int strCotIIn, Date strFecBal, Timestamp strFecRec, String strCt, int strCodRes, int sreNumreg, Date strPerRep, String strNumRad, Timestamp strFecRad, String strNomArc, File strArcRes, int strNucOla, File strArcEnv, int strPriori, double strSecuencia, int strCodPer) {
        this.strNitSo = strNitSo;
        this.strCotIIn = strCotIIn;
        this.strFecBal = strFecBal;
        this.strFecRec = strFecRec;
        this.strCt = strCt;
        this.strCodRes = strCodRes;
        this.strNumreg = sreNumreg;
        this.strPerRep = strPerRep;
        this.strNumRad = strNumRad;
        this.strFecRad = strFecRad;
        this.strNomArc = strNomArc;
        this.strArcRes = strArcRes;
        this.strNucOla = strNucOla;
        this.strArcEnv = strArcEnv;
        this.strPriori = strPriori;
        this.strSecuencia = strSecuencia;
        this.strCodPer = strCodPer;
    }


    /**
     * Sets only the key, code, count, priority and sequence fields. The other references stay null
     * and numbers stay 0, so strArcRes must be set with setStrArcRes before updateArcRes reads
     * that file.
     */
    public Str_Ctl_Codigo_Txs_VO(String strNitSo, int strCotIIn, Date strFecBal, Timestamp strFecRec,int strCodRes, long sreNumreg, int strPriori, double strSecuencia) {
        this.strNitSo = strNitSo;
        this.strCotIIn = strCotIIn;
        this.strFecBal = strFecBal;
        this.strFecRec = strFecRec;
        this.strCodRes = strCodRes;
        this.strNumreg = sreNumreg;
        this.strPriori = strPriori;
        this.strSecuencia = strSecuencia;
    }

    public long getStrNumreg() {
        return strNumreg;
    }

    /**
     * Takes an int, so counts above Integer.MAX_VALUE cannot be stored through this setter.
     */
    public void setStrNumreg(int sreNumreg) {
        this.strNumreg = sreNumreg;
    }

    public File getStrArcEnv() {
        return strArcEnv;
    }

    public void setStrArcEnv(File strArcEnv) {
        this.strArcEnv = strArcEnv;
    }

    public File getStrArcRes() {
        return strArcRes;
    }

    public void setStrArcRes(File strArcRes) {
        this.strArcRes = strArcRes;
    }

    public int getStrCodRes() {
        return strCodRes;
    }

    public void setStrCodRes(int strCodRes) {
        this.strCodRes = strCodRes;
    }

    public int getStrCotIIn() {
        return strCotIIn;
    }

    public void setStrCotIIn(int strCotIIn) {
        this.strCotIIn = strCotIIn;
    }

    public String getStrCt() {
        return strCt;
    }

    public void setStrCt(String strCt) {
        this.strCt = strCt;
    }

    public Date getStrFecBal() {
        return strFecBal;
    }

    public void setStrFecBal(Date strFecBal) {
        this.strFecBal = strFecBal;
    }

    public Timestamp getStrFecRad() {
        return strFecRad;
    }

    public void setStrFecRad(Timestamp strFecRad) {
        this.strFecRad = strFecRad;
    }

    public Timestamp getStrFecRec() {
        return strFecRec;
    }

    public void setStrFecRec(Timestamp strFecRec) {
        this.strFecRec = strFecRec;
    }

    public String getStrNitSo() {
        return strNitSo;
    }

    public void setStrNitSo(String strNitSo) {
        this.strNitSo = strNitSo;
    }

    public String getStrNomArc() {
        return strNomArc;
    }

    public void setStrNomArc(String strNomArc) {
        this.strNomArc = strNomArc;
    }

    public int getStrNucOla() {
        return strNucOla;
    }

    public void setStrNucOla(int strNucOla) {
        this.strNucOla = strNucOla;
    }

    public String getStrNumRad() {
        return strNumRad;
    }

    public void setStrNumRad(String strNumRad) {
        this.strNumRad = strNumRad;
    }

    public Date getStrPerRep() {
        return strPerRep;
    }

    public void setStrPerRep(Date strPerRep) {
        this.strPerRep = strPerRep;
    }

    public int getStrPriori() {
        return strPriori;
    }

    public void setStrPriori(int strPriori) {
        this.strPriori = strPriori;
    }

    public double getStrSecuencia() {
        return strSecuencia;
    }

    public void setStrSecuencia(double strSecuencia) {
        this.strSecuencia = strSecuencia;
    }

    public int getStrCodPer() {
        return strCodPer;
    }

    public void setStrCodPer(int strCodPer) {
        this.strCodPer = strCodPer;
    }

    /**
     * Actauliza el archivo de respuesta del seguimiento
     * @param conn
     * @throws Exception
     */
	public void updateArcRes(Connection conn) throws Exception {

            // Exceptions are printed, the transaction is rolled back and the exception is rethrown,
            // so the caller can tell a failed update from one that matched no rows.
            PreparedStatement ps  = null;
            String sql = "";

            // Parameter order matters: new code, file bytes, record count, then the three key
            // values. The fixed STRCODRES=3 in the filter means the same object's update succeeds
            // at most once per row.
            sql = "UPDATE STR_CTL_CODIGO_TXS SET STRCODRES=? , STRARCRES=? ,STRNUMREG=? " +
            "WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";

            // Copy of the WHERE clause used only for the console log below; it is never executed.
            String sql2 = "STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";

            try
            {
                ps = conn.prepareStatement(sql);
                int i = 1;
                ps.setInt(i++, getStrCodRes() );

                // The whole response file is read into memory and stored as bytes in STRARCRES.
                byte[] buffer = FileUtils.readFileToByteArray(getStrArcRes());
                ps.setBytes(i++, buffer);

                ps.setLong(i++, getStrNumreg() );

                ps.setString(i++, getStrNitSo() );
                ps.setInt(i++, getStrCotIIn() );
                ps.setDate(i++, getStrFecBal() );

                // Each replaceFirst fills the next "?" in order, e.g. NIT 123 and cotIIn 7 give
                // STRNITSO='123' AND STRCOTIIN= '7' before the date is filled in.
                sql2 = sql2.replaceFirst("\\?", "'"+getStrNitSo()+"'" );
                sql2 = sql2.replaceFirst("\\?", "'"+getStrCotIIn()+"'" );
                sql2 = sql2.replaceFirst("\\?", "'"+getStrFecBal()+"'" );

                System.out.println("Q : " + sql2);

                int updates = ps.executeUpdate();

                // A zero count is only logged. The method still continues, runs the commit and
                // returns normally.
                if( updates > 0 )
                {
                    System.out.println("Actuaizando archivo de respuesta: " + updates);
                }else{
                    System.out.println("ERROR NO ACTUALIZO ARCHIVO DE RESPUESTA" );
                }

                // Closed here so ps can hold the second statement; the finally block then closes
                // whichever statement ps refers to last, and closing an already closed JDBC
                // statement has no effect.
                ps.close();

                // Checks the new code being written. Only code 1 also sets STRINDREC=1 in
                // STR_CTL_AUTORIZA, committed together with the first update, and only when that
                // update matched a row.
                if( this.strCodRes == 1 && updates > 0 )
                {
                    sql = "UPDATE STR_CTL_AUTORIZA SET STRINDREC=1 " +
                    " WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? ";

                    i = 1;
                    ps = conn.prepareStatement(sql);
                    ps.setString(i++, getStrNitSo() );
                    ps.setInt(i++, getStrCotIIn() );
                    ps.setDate(i++, getStrFecBal() );
                    ps.executeUpdate();
                    ps.close();

                }
                conn.commit();

            }
            catch(Exception e)
            {
              e.printStackTrace();
              try
              {
                conn.rollback();
              }
              catch(Exception re)
              {
                re.printStackTrace();
              }
              throw e;
            }
            finally
            {
              // Runs after commit, rollback or rethrow alike; a failure while closing is printed
              // and does not replace the exception already being thrown.
              if(ps!=null)
              {
                try
                {
                  ps.close();
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
            }

}

    /**
     * Actualiza el codigo de respuesta del seguimiento
     * @param conn
     * @throws Exception
     */
    public void updateCodRes(Connection conn) throws Exception {

        // Same filter as updateArcRes, but only the code changes; errors are rethrown.
        // STR_CTL_AUTORIZA is never updated.
        PreparedStatement ps  = null;
        String sql = "";

        // Same key filter and code-3 guard as updateArcRes, with only the new code as the first
        // parameter.
        sql = "UPDATE STR_CTL_CODIGO_TXS SET STRCODRES=?  " +
                "WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";

        try
        {
            ps = conn.prepareStatement(sql);
            int i = 1;
            ps.setInt(i++, getStrCodRes() );

            ps.setString(i++, getStrNitSo() );
            ps.setInt(i++, getStrCotIIn() );
            ps.setDate(i++, getStrFecBal() );

            int updates = ps.executeUpdate();

            // The count is printed but never checked, so zero matched rows still ends in a commit.
            System.out.println("Actuaizando archivo de respuesta:  Alertas ... " + updates);

            conn.commit();

        }
        catch(Exception e)
        {
            // No rollback is issued here; whatever the connection holds uncommitted is left to the
            // caller.
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if(ps!=null)
            {
                try
                {
                    ps.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

}
