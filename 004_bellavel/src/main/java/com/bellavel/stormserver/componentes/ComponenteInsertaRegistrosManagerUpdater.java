/*
 * Writes the reported value and text of every format-702 cell held in the context's received
 * sparse matrices back into str_tra_fto_1, one UPDATE per cell. ejecutarComponente takes the
 * context's connection and hands it to insertaCeldas, which walks each matrix row by row in column
 * order and reuses a single prepared statement. For sign codes 'B' and 'P' it first calls
 * recuperarCodigoLista, which reads the cell's applicability matrix. Any failure is reported to
 * the context and rethrown as STORMParserException C7E00001.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Componente que actualiza en str_tra_fto_1 los valores reportados de las celdas del formato 702.
 */

public class ComponenteInsertaRegistrosManagerUpdater implements Componente,Cloneable {

	/**
	 * Reloaded from ConfiguracionServer on every recuperarCodigoLista call; it marks the total row
	 * of dynamic formats.
	 */
	private int totalFilas;
 
	/**
	 * Looks up the applicability matrix under the key "format_ucaptura" and returns the list code
	 * of the matching cell. A missing format, matrix or cell entry raises an exception that aborts
	 * the whole batch.
	 */
	private int recuperarCodigoLista(Tipo4 celda,Contexto contexto)throws Exception{
		
		totalFilas=ConfiguracionServer.getTotalFilas();
		HashMap aplicaFormatos=contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato=(Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(""+celda.getNum_formato());
		boolean esDinamico=formato.isStrTipFor(celda.getNum_ucaptura());
		MatrizDispersa aplMatrix=(MatrizDispersa)aplicaFormatos.get(celda.getNum_formato()+"_"+celda.getNum_ucaptura());
		int columna=celda.getNum_columna();
		int fila=(int)celda.getNum_renglon();            
		if(esDinamico){
			// On dynamic formats every row except the total row reads row 10's settings; with
			// totalFilas 50, row 37 reads row 10 while row 50 reads itself.
			if(celda.getNum_renglon()!=totalFilas)
				fila=10;
		}
		ValidaCeldaVO valCelda=(ValidaCeldaVO)aplMatrix.getCell(fila,columna);                
		return	valCelda.getCodList();
	}
	/**
	 * On failure it throws instead of returning, so callers get either true or an exception.
	 */
	private boolean insertaCeldas(Connection conn, Contexto contexto) throws STORMParserException {
		StringBuffer query = new StringBuffer();
		boolean correcto = true;
		
		// Parameters 1 and 2 carry the values; 3 to 9 select the row by quotation id, cut date,
		// NIT, format, column, capture unit and row.
		query.append( "UPDATE str_tra_fto_1 SET strvalrep = ?, strtexrep = ? ");
		query.append("WHERE ");		
		query.append("strcotiin = ? and ");
		query.append("strfecbal=? and ");
		query.append("strnitso=? and ");
		query.append("strcodfor=? and ");
		query.append("strcodcol=? and ");
		query.append("strcounca=? and ");
		query.append("strcodren=?");
		MatrizDispersa matriz = null;
		Tipo4 celda = null;
		String llave="";		
		Collection regRecibi=contexto.getReg4Recibi().keySet();		
		Iterator iterRecibi=regRecibi.iterator();
		// One statement serves all cells; try-with-resources closes it even when the catch
		// rethrows.
		try (PreparedStatement pstmtInsCelda = conn.prepareStatement(query.toString())) {
			while(iterRecibi.hasNext()){
				llave=( String )iterRecibi.next();
				matriz=(MatrizDispersa)contexto.getReg4Recibi().get(llave);
				Iterator itFilas= matriz.getRowsKeys();
				while(itFilas.hasNext())
				{				
					int fila=((Integer)itFilas.next()).intValue();
					ArrayList columnas=matriz.getOrderColumnsKeys(fila);  				  				
					for(int indCol=0;indCol<columnas.size();indCol++)					
					{ 					    
						int columna=((Integer)columnas.get(indCol)).intValue();
						celda = (Tipo4) matriz.getCell(fila,columna);                        
						// Cells of any other format are skipped without an update.
						if(celda.getNum_formato()==702){                          
							boolean celdaB=false;
                                                        double sp=0;
							int codlis=-1;
							// A blank sign makes charAt(0) throw, and unparseable text for '+',
							// '-' or 'T' throws NumberFormatException; either one aborts all
							// remaining cells.
							if(celda.getSigno().trim().charAt(0)=='+' || celda.getSigno().trim().charAt(0)=='-' || celda.getSigno().trim().charAt(0)=='T'){							                                                           
							/*tipos numericos*/
								pstmtInsCelda.setDouble(1,Double.parseDouble(celda.getValor_rep().trim()));
							}
							else if(celda.getSigno().trim().charAt(0)=='B'){       
							/*tipos numericos con lista*/
								codlis=recuperarCodigoLista(celda,contexto);                                
								// 'B' values carry a suffix after an underscore: "12.5_3" stores
								// 12.5, and the text column gets Double.toString(12.5), "12.5".
								String[] splitted=celda.getValor_rep().split("\\_");
								sp=Double.parseDouble(splitted[0]);	          						                                                        
								pstmtInsCelda.setDouble(1,sp);
								celdaB=true;
							}
							else if(celda.getSigno().trim().charAt(0)=='P'){								
								/*tipos numericos con lista*/								
								codlis=recuperarCodigoLista(celda,contexto);								    
								try{								    
								    // Unlike the other numeric signs, an unparseable 'P' value
								    // falls back to 0 rather than aborting, and its raw text is
								    // still stored.
								    double valRepDouble=Double.parseDouble(celda.getValor_rep());								    
								    pstmtInsCelda.setDouble(1,valRepDouble);									
								}
								catch(NumberFormatException exc){                                    
								    pstmtInsCelda.setDouble(1,0);								    
								}
							}							
							else{                                
								// Unrecognised signs keep only their text; the numeric column is
								// 0.
								pstmtInsCelda.setDouble(1,0);
							}
							String valorReportado=null;                            
							if(!celdaB) 
								pstmtInsCelda.setString(2,celda.getValor_rep());
							else
								pstmtInsCelda.setString(2,Double.toString(sp));   
							pstmtInsCelda.setInt(3,contexto.getCotiIn());                            
							SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if (contexto.getCodPer() == 720)
							pstmtInsCelda.setString(4,formato2.format(contexto.getFecCort())); // el periodo 720 usa la fecha de corte con hora
							else
							pstmtInsCelda.setString(4,formato.format(contexto.getFecCort()));
							// A non-numeric NIT throws here and aborts the batch.
							pstmtInsCelda.setLong(5,Long.parseLong(contexto.getNit()));
							pstmtInsCelda.setLong(6,celda.getNum_formato());
							pstmtInsCelda.setInt(7,celda.getNum_columna());
							pstmtInsCelda.setInt(8,celda.getNum_ucaptura());
							pstmtInsCelda.setLong(9,celda.getNum_renglon());
							// The row count is not checked, so a cell with no matching row changes
							// nothing and raises no error.
							pstmtInsCelda.executeUpdate();							
                                                }
                                        }
                                }

			}
		} catch (Exception e) {
			e.printStackTrace();
			// The context receives the DB error before the coded parser exception is thrown to the
			// caller.
			contexto.exception(new Exception("Error fatal en DB : "+e.getMessage()));
			correcto = false;
			throw new STORMParserException("C7E00001 = ERROR TRATANDO DE INSERTAR CELDAS (DESCRIPCION:{0})",
					"C7E00001", new Object[] { e.toString() });
		}
		return correcto;
	}
	/**
	 * Always returns 0; errors surface only as exceptions from insertaCeldas.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {

		Connection conn = contexto.getConnection();
		insertaCeldas(conn, contexto);		
		return 0;
	}
	public String getDescripcionComponente() {
		return "Inserta en la BD la informacion reportada";
	}

	public String getNombreComponente() {
		return "InsertarBD Updater";
	}
	/**
	 * Shallow copy, so the clone starts with the same totalFilas.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
