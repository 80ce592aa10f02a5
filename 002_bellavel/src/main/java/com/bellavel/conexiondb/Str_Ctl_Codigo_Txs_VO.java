/*
 * Holds the values of one STR_CTL_CODIGO_TXS row, keyed by strNitSo, strCotIIn and strFecBal, and
 * writes result data back to that table through a Connection supplied by the caller. The long
 * constructor fills every field. The short one leaves strCt, strPerRep, strNumRad, strFecRad,
 * strNomArc, strArcRes, strNucOla, strArcEnv and strCodPer at null or 0, so setStrArcRes must be
 * called before updateArcRes. Both update methods change only rows whose STRCODRES is still 3.
 * They commit on success, and on failure they roll back and rethrow.
 */
package com.bellavel.conexiondb;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("unused")
public class Str_Ctl_Codigo_Txs_VO
{

	private String strNitSo;
	private int strCotIIn;
	private Date strFecBal;
	private Timestamp strFecRec;
	private String strCt;
	/**
	 * This value is written to STRCODRES. A value of 1 also makes updateArcRes mark the matching
	 * STR_CTL_AUTORIZA row.
	 */
	private int strCodRes;
	/**
	 * Held as a long and written to STRNUMREG by updateArcRes.
	 */
	private long strNumreg;
	private Date strPerRep;
	private String strNumRad;
	private Timestamp strFecRad;
	private String strNomArc;
	/**
	 * The whole contents of this file become the STRARCRES column in updateArcRes.
	 */
	private File strArcRes;
	private int strNucOla;
	private File strArcEnv;
	private int strPriori;
	private double strSecuencia;
	private int strCodPer;
	
	/**
	 * The int sreNumreg is widened into the long strNumreg field.
	 */
	public Str_Ctl_Codigo_Txs_VO(String strNitSo,int strCotIIn  , Date strFecBal,Timestamp strFecRec,String strCt
			,int strCodRes,int sreNumreg,Date strPerRep,String strNumRad,Timestamp strFecRad
			,String strNomArc,File strArcRes,int strNucOla,File strArcEnv,int strPriori,double strSecuencia,int strCodPer)
	{
		this.strNitSo=strNitSo;
		this.strCotIIn=strCotIIn;
		this.strFecBal=strFecBal;
		this.strFecRec=strFecRec;
		this.strCt=strCt;
		this.strCodRes=strCodRes;
		this.strNumreg=sreNumreg;
		this.strPerRep=strPerRep;
		this.strNumRad=strNumRad;
		this.strFecRad=strFecRad;
		this.strNomArc=strNomArc;
		this.strArcRes=strArcRes;
		this.strNucOla=strNucOla;
		this.strArcEnv=strArcEnv;
		this.strPriori=strPriori;
		this.strSecuencia=strSecuencia;
		this.strCodPer=strCodPer;
	}
	
	
	/**
	 * Sets only the key, result code, record count, priority and sequence fields, which is all
	 * that updateCodRes reads.
	 */
	public Str_Ctl_Codigo_Txs_VO(String strNitSo,int strCotIIn  , Date strFecBal,Timestamp strFecRec
			,int strCodRes,long sreNumreg,int strPriori,double strSecuencia)
	{
		this.strNitSo=strNitSo;
		this.strCotIIn=strCotIIn;
		this.strFecBal=strFecBal;
		this.strFecRec=strFecRec;
		this.strCodRes=strCodRes;
		this.strNumreg=sreNumreg;
		this.strPriori=strPriori;
		this.strSecuencia=strSecuencia;
	}
	 
	public long getStrNumreg() 
	{
		return strNumreg;
	}
	public void setStrNumreg(int sre_numreg) 
	{
		this.strNumreg = sre_numreg;
	}
	public File getStrArcEnv() 
	{
		return strArcEnv;
	}
	public void setStrArcEnv(File strArcEnv) 
	{
		this.strArcEnv = strArcEnv;
	}
	public File getStrArcRes() 
	{
		return strArcRes;
	}
	public void setStrArcRes(File strArcRes) 
	{
		this.strArcRes = strArcRes;
	}
	public int getStrCodRes() 
	{
		return strCodRes;
	}
	public void setStrCodRes(int strCodRes) 
	{
		this.strCodRes = strCodRes;
	}
	public int getStrCotIIn() 
	{
		return strCotIIn;
	}
	public void setStrCotIIn(int strCotIIn) 
	{
		this.strCotIIn = strCotIIn;
	}
	public String getStrCt() 
	{
		return strCt;
	}
	public void setStrCt(String strCt) 
	{
		this.strCt = strCt;
	}
	public Date getStrFecBal() 
	{
		return strFecBal;
	}
	public void setStrFecBal(Date strFecBal) 
	{
		this.strFecBal = strFecBal;
	}
	public Timestamp getStrFecRad()
	{
		return strFecRad;
	}
	public void setStrFecRad(Timestamp strFecRad) 
	{
		this.strFecRad = strFecRad;
	}
	public Timestamp getStrFecRec() 
	{
		return strFecRec;
	}
	public void setStrFecRec(Timestamp strFecRec) 
	{
		this.strFecRec = strFecRec;
	}
	public String getStrNitSo() 
	{
		return strNitSo;
	}
	public void setStrNitSo(String strNitSo)
	{
		this.strNitSo = strNitSo;
	}
	public String getStrNomArc() 
	{
		return strNomArc;
	}
	public void setStrNomArc(String strNomArc)
	{
		this.strNomArc = strNomArc;
	}
	public int getStrNucOla() 
	{
		return strNucOla;
	}
	public void setStrNucOla(int strNucOla) 
	{
		this.strNucOla = strNucOla;
	}
	public String getStrNumRad() 
	{
		return strNumRad;
	}
	public void setStrNumRad(String strNumRad) 
	{
		this.strNumRad = strNumRad;
	}
	public Date getStrPerRep() 
	{
		return strPerRep;
	}
	public void setStrPerRep(Date strPerRep) 
	{
		this.strPerRep = strPerRep;
	}
	public int getStrPriori() 
	{
		return strPriori;
	}
	public void setStrPriori(int strPriori) 
	{
		this.strPriori = strPriori;
	}
	public double getStrSecuencia() 
	{
		return strSecuencia;
	}
	public void setStrSecuencia(double strSecuencia) 
	{
		this.strSecuencia = strSecuencia;
	}
	public int getStrCodPer() 
	{
		return strCodPer;
	}
	public void setStrCodPer(int strCodPer)
	{
		this.strCodPer = strCodPer;
	}



	/**
	 * Sets the result code, response file bytes and record count on the STR_CTL_CODIGO_TXS row for
	 * this strNitSo, strCotIIn and strFecBal, but only while its STRCODRES is still 3. When
	 * strCodRes is 1 and that row was updated, it also sets STRINDREC=1 in STR_CTL_AUTORIZA for
	 * the same key. Exceptions are printed, the work is rolled back and the exception is rethrown.
	 */
	public  void updateArcRes(Connection conn) throws Exception
	{
		PreparedStatement 	ps				=	null;
		
		String sql="UPDATE STR_CTL_CODIGO_TXS SET STRCODRES=? , STRARCRES=? ,STRNUMREG=? "
				+ "WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";
		String sql2="STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";
		
		try
		{
			// Parameters are bound in placeholder order: the three SET values first, then the
			// three WHERE key values.
			ps=conn.prepareStatement(sql);
			int index=1;
			ps.setInt(index++, getStrCodRes());
			
			// The file is read fully into memory before any SQL runs. If the read fails, the
			// exception reaches the catch block, so nothing is written and the connection is
			// rolled back.
			byte[] buffer=FileUtils.readFileToByteArray(getStrArcRes());
			ps.setBytes(index++, buffer);
			ps.setLong(index++, getStrNumreg());
			ps.setString(index++, getStrNitSo());
			ps.setInt(index++, getStrCotIIn());
			ps.setDate(index++, getStrFecBal());
			
			
			sql2=sql2.replaceFirst("\\?", "'"+getStrNitSo()+"'");
			sql2=sql2.replaceFirst("\\?", "'"+getStrCotIIn()+"'");
			sql2=sql2.replaceFirst("\\?", "'"+getStrFecBal()+"'");
			int updates=ps.executeUpdate();
			// Zero means no row with this key still had STRCODRES 3. The authorization update
			// below is then skipped.
			if(updates>0)
			{
				System.out.println("Actuaizando archivo de respuesta: "+updates);
			}
			else
			{
				System.out.println("ERROR NO ACTUALIZO ARCHIVO DE RESPUESTA");
			}
			ps.close();
			
			// The authorization flag is set only when this call actually changed a row. For
			// example, strCodRes 1 with updates 0 skips it.
			if(this.strCodRes==1 && updates>0)
			{
				sql="UPDATE STR_CTL_AUTORIZA SET STRINDREC=1 "
						+ " WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? ";
				
				index=1;
				ps=conn.prepareStatement(sql);
				ps.setString(index++, getStrNitSo());
				ps.setInt(index++, getStrCotIIn());
				ps.setDate(index++, getStrFecBal());
				
				ps.executeUpdate();
				ps.close();
				
			}
			
			
			// This single commit covers both updates and any earlier uncommitted work on conn. The
			// connection must have auto-commit turned off, because JDBC's commit throws in
			// auto-commit mode.
			conn.commit();
			
		}catch(Exception e)
		{
			e.printStackTrace();
			// A failed rollback is only printed, so the caller still receives the original
			// exception.
			try {conn.rollback();}catch(Exception re) {re.printStackTrace();}
			throw e;
		}
		finally
		{
			// ps may already be closed on the success path. Closing a JDBC statement a second time
			// has no effect.
			if(ps!=null)
				try {ps.close();}catch(Exception e) {e.printStackTrace();}
			
		}
	}
	
	/**
	 * Writes only strCodRes to STRCODRES, with the same key and the same STRCODRES=3 guard. It
	 * reads no file and does not touch STR_CTL_AUTORIZA. It commits even when no row matched.
	 */
	public  void updateCodRes( Connection conn) throws Exception
	{
		PreparedStatement 	ps				=	null;
		
		try
		{
			String sql="UPDATE STR_CTL_CODIGO_TXS SET STRCODRES=?  "
					+ "WHERE STRNITSO=? AND STRCOTIIN= ? AND STRFECBAL= ? AND STRCODRES=3";
			
			ps=conn.prepareStatement(sql);
			int index=1;
			ps.setInt(index++, getStrCodRes());
			ps.setString(index++, getStrNitSo());
			ps.setInt(index++, getStrCotIIn());
			ps.setDate(index++, getStrFecBal());
			
			int updates=ps.executeUpdate();
			System.out.println("Actuaizando archivo de respuesta:  Alertas ... "+updates);
			
			
			conn.commit();
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			try {conn.rollback();}catch(Exception re) {re.printStackTrace();}
			throw e;
		}
		finally
		{
			if(ps!=null)
				try {ps.close();}catch(Exception e) {e.printStackTrace();}

		}
	}
	
}
