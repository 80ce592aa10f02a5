/*
 * Validates a submitted report against the formats, cells and permissions loaded from the
 * database, recording each problem as a coded error on the shared Contexto. ejecutarComponente
 * first checks each reported header against the known formats and allowed currencies and stops
 * with -1 if that already produced errors. It then walks every format/block key of the
 * allowed-cell map, validates reported rows cell by cell (or hands them to ValidarFilaFCP), and
 * flags missing mandatory rows. Finally it reports keys whose format header was received but for
 * which no cell matrix arrived. validarExpresionesCelda and parseNum are helpers called from the
 * cell loop.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.ExpresionesVO;
import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.server.fcp.ValidarFilaFCP;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.ValidarTipos;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stateful between setup and a run: totalFilas is reloaded at the start of every
 * ejecutarComponente call, and clone is a shallow copy that carries both instance fields over.
 */
public class ComponenteValidarFCPHilos implements Componente, Cloneable{
	
	/**
	 * Set through the constructors and setter; the shown validation path never reads it.
	 */
	private boolean soloCeldas;
	/**
	 * Row number used to recognise the special row of a matrix, compared against the reported row
	 * keys.
	 */
	private int totalFilas;
	/**
	 * Error code shared by every rule-violation message in the cell loop.
	 */
	private static final String C4E00004 = "C4E00004";
	
	private static final Logger LOGGER = Logger.getLogger(ComponenteValidarFCPHilos.class.getName());	
	
	public ComponenteValidarFCPHilos() {
	    super();
		this.soloCeldas = false;
	    
	}
	
	public ComponenteValidarFCPHilos(boolean soloCeldas) {
	    super();
		this.soloCeldas = soloCeldas;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {
		// Marks format/block keys whose single reported row turned out to be empty; it is
		// recreated on each call.
		Map<String,Boolean> fbVacios = new HashMap<String,Boolean>();
		try {
			// Refreshed here so a clone reused across runs sees the current configuration.
			totalFilas = ConfiguracionServer.getTotalFilas();
			HashMap<?, ?> reg4Recibi = contexto.getReg4Recibi();
					
			HashMap<?,?> aplicaFormatos =  contexto.getAplicaFormatos();
			HashMap<?, ?> reg2Recibi = contexto.getReg2Recibi();
			HashMap<?, ?> reg2Enviar = contexto.getReg2Enviar();
			Iterator<?> iterReg2Recibi = reg2Recibi.keySet().iterator();
			Iterator<?> iterAplicaReportada= contexto.getAplicaFormatos().keySet().iterator();		
		
			// Starts as every allowed key whose format code (text before the first underscore) has
			// a received header; keys are removed below once a cell matrix is found, so what
			// remains at the end are formats declared but sent without cells.
			ArrayList aplicaFaltantes = new ArrayList();
			
			while(iterAplicaReportada.hasNext()){
				Object key = iterAplicaReportada.next();				
				if(contexto.getReg2Recibi().get(key.toString().split("_")[0]) != null){			
					aplicaFaltantes.add(key);
				}					
			}
			while (iterReg2Recibi.hasNext()) {
				String keyReg2 = (String) iterReg2Recibi.next();
				// A filter of 0 means all formats; any other value restricts the checks to that
				// single format code.
				if(contexto.getFilterFormato()==0 ||  ("" + contexto.getFilterFormato()).equals(keyReg2)){
					if(!reg2Enviar.containsKey(keyReg2)){
						System.out.println("[REG2_ENVIAR] Llave no encontrada " + keyReg2);
						contexto.agregarError("C4E00008",new Object[]{keyReg2,contexto.getFecCort(),contexto.getNit() });
					}					
					else{
						Tipo2 t2 = (Tipo2) reg2Recibi.get(keyReg2);
						// The currency is compared as text against the allowed currency codes, so
						// a code such as 1 is accepted if it appears as a substring of the list.
						if(!contexto.getStrcodmon().contains(""+t2.getMoneda())){
							contexto.agregarError("C4E00009",new Object[]{keyReg2,contexto.getFecCort(),contexto.getNit() });
						}					
					}
				}
			}
			// Header errors abort before any cell validation; this is the only path that returns
			// -1.
			if(contexto.getErrors() > 0 ){
				return -1;
			}
	
			Iterator<?> inf = reg2Enviar.keySet().iterator();
			while (inf.hasNext()) {				
				String lfrm = inf.next().toString();
				if(contexto.getFilterFormato()==0 ||  ("" + contexto.getFilterFormato()).equals(lfrm)){			
					
				}						
			}
			Iterator<?> iterReportada = aplicaFormatos.keySet().iterator();
			while (iterReportada.hasNext()) {
				String key = (String) iterReportada.next();
				// Keys have the form format_block, for example 120_3 gives strcodfor 120 and
				// strcounca 3; a key without an underscore throws here and ends in the catch
				// below.
				String[] tmpSep = key.split("_");
				String strcodfor = tmpSep[0];
				String strcounca = tmpSep[1];
				if(contexto.getFilterFormato()==0  ||  ("" + contexto.getFilterFormato()).equals(strcodfor)){					
					MatrizDispersa matriz = (MatrizDispersa) reg4Recibi.get(key);
					MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);	
					if(matriz!=null){
						aplicaFaltantes.remove(key);
					}
					if(aplica==null){
						// With no allowed-cell map for this key an empty Matriz stands in so the
						// later calls on aplica have an object to work on.
						aplica = (MatrizDispersa) (Object) new Matriz();
					}				
					Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) reg2Enviar.get(strcodfor);
					ArrayList filas = null;
					if(matriz!=null){
						// When no cells were reported filas is empty, which also keeps the
						// empty-row check below from touching the null matriz.
						filas = matriz.getOrderRowsKeys();
					}else{
						filas = new ArrayList();
					}
						
					// Rows removed from this list as they are visited; whatever is left are
					// allowed rows the report did not include.
					ArrayList filasPendientes = aplica.getOrderRowsKeys();					
				
					HashMap sumatoriaColumnas = new HashMap();
					int colObligatorias=0;
					
					boolean vacios = fbVacios.containsKey(key);			
					if(!vacios){			
						// Empty-report detection applies only to optional or hierarchical formats
						// whose data is one ordinary row, or one row followed by the totalFilas
						// row.
						if((formato.getStrObliga()==0 || formato.isJerarquico())){
							// Example: with totalFilas 999, filas [5] or [5, 999] qualify, while
							// [999] or [5, 6] do not.
							if((filas.size()==1 && ((Integer)filas.get(0)).intValue()!=totalFilas  ) || 
								(filas.size()==2 &&  ((Integer)filas.get(1)).intValue()==totalFilas)){
								Integer fila = (Integer)filas.get(0) ;
								Iterator<?> cols = matriz.getColums((Integer)filas.get(0));
								int totalCols = 0;
								while(cols.hasNext()){
									Integer columna = (Integer)cols.next();									
									Object dato = matriz.getCell(fila, columna);
									if(dato!=null){
										// Empty strings and Tipo4 cells with an empty reported
										// value do not count as data.
										if(dato instanceof String && ((String)dato).length()==0){
											
										}else if(dato instanceof Tipo4 && ((Tipo4)dato).getValor_rep().length()==0){
											
										}
										else{
											totalCols++;
										}
									}
								}
								if(totalCols==0){
									fbVacios.put(key, true);
									// An all-empty row suppresses the row loop only for optional
									// formats; hierarchical mandatory formats still get validated.
									vacios = formato.getStrObliga()==0;
								}
							}
						}
					}
					if(formato.getStrCodFor()!=426 && formato.getStrCodFor()==426){
						
					}
					// Block types recognised by isStrTipFor are validated wholesale by
					// ValidarFilaFCP, which receives the same accumulators and pending list as the
					// inline loop.
					if(formato.isStrTipFor(Integer.parseInt(strcounca))){						
						ValidarFilaFCP ejecutarHilosFilas = new ValidarFilaFCP(filas,strcounca,formato,aplica,filasPendientes,matriz,colObligatorias,contexto,strcodfor,sumatoriaColumnas);
						ejecutarHilosFilas.ejecutar();						
					}	
					else {
						for(int fi=0;!vacios && fi<filas.size();fi++){
							int i = (Integer)filas.get(fi);								
							Map aplicaCeldas = null;
							if(formato.isStrTipFor(Integer.parseInt(strcounca))){				
								if(i!=totalFilas){
									aplicaCeldas = aplica.getColumsMap(10);	
								}
								else{
									aplicaCeldas = aplica.getColumsMap(i);
									filasPendientes.remove(Integer.valueOf(i));
								}
							}else{
								// The row's allowed-cell map is fetched by row number, and the row
								// is marked as reported by dropping it from the pending list.
								aplicaCeldas = aplica.getColumsMap(i);
								filasPendientes.remove(Integer.valueOf(i));
								
							}		
							if(aplicaCeldas!=null){
								Iterator<?> itCeldas=aplicaCeldas.keySet().iterator();						
								StrBloque sbloque=null;
								ArrayList<StrBloque> lb = formato.getListBloques();
								// If several blocks share the code, the last match wins.
								for (StrBloque b : lb) {
									if(strcounca.equals(""+b.getStrcounca())){
										sbloque = b;
									}
								}			
								while (itCeldas.hasNext()) {
									Integer columna = (Integer) itCeldas.next();
									ValidaCeldaVO vc = (ValidaCeldaVO)aplicaCeldas.get(columna);
									Tipo4 t4 = (Tipo4)(matriz==null?null:matriz.getCell(i, columna.intValue()));								
									// Counts mandatory editable cells across all rows, later used
									// to decide whether unreported rows must be flagged.
									if (vc.isStrColObl() && vc.isEditable()){
										colObligatorias++; 
									} 
									 
									// A mandatory cell is missing unless its sign starts with E or
									// is T; those signs are exempt from presence checks.
									if(vc.isStrColObl() && vc.isEditable() && t4==null && !(vc.getStrSigno().startsWith("E")) && !(vc.getStrSigno().equals("T"))){
										if(formato.isJerarquico() && sbloque!=null){
											contexto
										.agregarError("C4E00003",new Object[] { i, columna,strcounca, strcodfor+" "+formato.getStrNomFor() }," CUENTA( "+sbloque.getStrCodigo()+" "+sbloque.getStrnomunca()+" )");
										}else{
											contexto
											.agregarError("C4E00003",new Object[] { i, columna,strcounca, strcodfor+" "+formato.getStrNomFor() });
										}
									}else if(t4==null){
									}
									else{								
										// ValidarTipos returns 0 when the value passes; 1, 3, 4
										// and 5 select specific C4E00004 messages and any other
										// positive code falls back to C4E00013 with the cell
										// expression.
										int validacion = ValidarTipos.validate(vc,t4.getValor_rep(),contexto);
										String cuenta = (sbloque!=null && sbloque.getStrCodigo()!=null)? " CUENTA ("+sbloque.getStrCodigo()+" "+sbloque.getStrnomunca() +")":null;
										if (validacion > 0) {										
											Integer filaActual = i;											
											if (validacion == 1 ) {
												contexto
												.agregarError(C4E00004,new Object[] { filaActual, columna,strcounca, strcodfor,ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep() },cuenta);
											} else if (validacion==3) {
												contexto
												.agregarError(C4E00004,new Object[] { filaActual, columna, strcounca,strcodfor, "NÚMERO DE CARACTERES", t4.getValor_rep() },cuenta);
											} else if (validacion==4) {
												contexto
												.agregarError(C4E00004,new Object[] { filaActual, columna, strcounca,strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep()) },cuenta);
											} else if (validacion==5) {
												contexto
												.agregarError(C4E00004,new Object[] { filaActual, columna, strcounca,strcodfor, "NÚMERO POSITIVO", parseNum(t4.getValor_rep()) },cuenta);
											} else {												
												contexto.agregarError("C4E00013", new Object[] {strcodfor,strcounca,filaActual,columna," "+contexto.getCellExp(vc), t4.getValor_rep()},cuenta);
											}
										} else {
											// The cell takes the sign configured for its column,
											// overriding what was reported.
											if (vc.getStrSigno()!=null && !vc.getStrSigno().equals(t4.getSigno())) {
												t4.setSigno(vc.getStrSigno());
											}
											if(vc.getStrSigno()!=null && vc.getStrSigno().length()>0){
												int maxCar = contexto.getMaxCar();
												if (vc.getStrSigno().equals("A")  || vc.getStrSigno().equals("C")) {
													if (t4.getValor_rep().length() > maxCar ) {
														contexto.agregarError("C4E00011", new Object[] {i,columna,strcounca,strcodfor, maxCar + "" });
													}
												}else if (vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-")) {									
													// A lone minus sign is rejected and the cell skips
													// accumulation and expression checks.
													if (t4.getValor_rep().equals("-")) {													
														contexto.agregarError(C4E00004, new Object[] {i, columna,strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()});
														continue;
													} else {
														// A non-numeric value throws NumberFormatException
														// here, which lands in the outer catch and ends the
														// whole run with C4E00001.
														double vr = Double.parseDouble(t4.getValor_rep());
														// Running column sums: for example 10 then 15 in
														// column 4 leaves 25.0 under key 4.
														Double va = (Double) sumatoriaColumnas.get(columna);
														if (va == null) {
															va = Double.valueOf(vr);
														} else {
															va = Double.valueOf(vr + va.doubleValue());
														}
														sumatoriaColumnas.put(columna, va);
													}
												} else if (vc.getStrSigno().equals("T")) {
													if(t4.getValor_rep().equals("-")){														
														contexto.agregarError(C4E00004, new Object[] {i, columna,strcounca, strcodfor, ValidarTipos.getNomRule(vc.getStrSigno()), t4.getValor_rep() });
														continue;
													}else{
														// Compares the value against the column's running
														// sum, taking the absolute difference; the result
														// stays local to this branch.
														Double va = (Double) sumatoriaColumnas.get(columna);																	
														if (va == null) {
															va = 0.0d;
														}														
														double vr = Double.parseDouble(t4.getValor_rep());														
														va = va - vr;
														if (va < 0) {
															va *= -1;
														}
													}
												}
											}
											if(t4!=null){
												// Pattern checks run only for values that passed
												// type validation.
												validarExpresionesCelda(contexto, vc, t4.getValor_rep(), cuenta, strcodfor, strcounca, i, columna);
											}
										}	
									}
								}
								Iterator<?> columnasReportadas = null;
								if(matriz!=null){
									columnasReportadas = matriz.getColums(i);
								}		
								
								while(columnasReportadas!=null && columnasReportadas.hasNext()){
									Integer colRep = (Integer)columnasReportadas.next();
									// Any reported column absent from the allowed map is an
									// unauthorised cell.
									if(aplicaCeldas.get(colRep)==null){
										contexto.agregarError("C4E00006", new Object[] {i,colRep, strcounca, strcodfor});
									}							
								}
							}else{							
								// A reported row with no allowed-cell map is an unauthorised row.
								contexto.agregarError("C4E00002", new Object[] {i,strcodfor});
							}						
						}
					}
					// Unreported rows are flagged only when the format had mandatory cells and was
					// validated inline.
					if(colObligatorias>0 && !formato.isStrTipFor(Integer.parseInt(strcounca))){	
						if(filasPendientes.size()>0){
							for(int m=0;m<filasPendientes.size();m++){					
								Integer rowKey = (Integer)filasPendientes.get(m);
								Iterator<?> columnasAplica = aplica.getColums(rowKey);
								while(columnasAplica.hasNext()){
									Integer cellKey = (Integer)columnasAplica.next();					
									ValidaCeldaVO vc  = (ValidaCeldaVO)aplica.getCell(rowKey, cellKey);
									// Cells with a null sign or a sign starting with E are not
									// required.
									if(vc.getStrSigno()!=null && !vc.getStrSigno().startsWith("E")){
										contexto.agregarError("C4E00007",new Object[] { rowKey,cellKey,strcounca,strcodfor});
									}							
								}							
							}
						}
					}else if(formato.getStrObliga()==1 && filas.isEmpty()){
						// A mandatory format with no reported rows is an error only if at least
						// one allowed cell is mandatory; the loop stops after the first mandatory
						// cell found.
						ArrayList rows = aplica.getOrderRowsKeys();
						for(int ia=0;ia<rows.size();ia++){
							if(colObligatorias>0) {
								break;
							}
							Integer rowKey = (Integer)filasPendientes.get(ia);
							Iterator<?> columnasAplica = aplica.getColums(rowKey);
							while(columnasAplica.hasNext()){
								Integer cellKey = (Integer)columnasAplica.next();					
								ValidaCeldaVO vc  = (ValidaCeldaVO)aplica.getCell(rowKey, cellKey);
								if(vc.isStrColObl()){
									colObligatorias++;
									break;
								}							
							}							
						}
						// At most one C4E00012 is recorded per key.
						if(colObligatorias>0){
							if(formato.getStrObliga()==1){
								contexto.agregarError("C4E00012",new Object[] { "("+strcodfor+") "+formato.getStrNomFor(),strcounca });
							}					
						}
					}
					
				}
							
			}
			// Keys still listed had a received header but no cell matrix.
			if(aplicaFaltantes.size()>0){
				for(int i=0;i<aplicaFaltantes.size();i++){
					String key =  (String)aplicaFaltantes.get(i);
					String[] tmpSplit = key.split("_");
					 String strcounca = tmpSplit[1];
					 String strcodfor = tmpSplit[0];	
					 if(contexto.getFilterFormato()==0  ||  ("" + contexto.getFilterFormato()).equals(strcodfor)){								
							MatrizDispersa aplica = (MatrizDispersa) aplicaFormatos.get(key);		
							ArrayList filasAplica = aplica.getOrderRowsKeys();
							for(int m=0;m<filasAplica.size();m++){					
								Integer rowKey = (Integer)filasAplica.get(m);
								Iterator<?> columnasAplica = aplica.getColums(rowKey);
								while(columnasAplica.hasNext()){
									Integer cellKey = (Integer)columnasAplica.next();					
									ValidaCeldaVO vc  = (ValidaCeldaVO)aplica.getCell(rowKey, cellKey);
									if(vc.getStrSigno()!=null && vc.isStrColObl() && vc.isEditable()){
										contexto.agregarError("C4E00010",new Object[] { strcodfor,strcounca,rowKey,cellKey});
										// Pushing m past the end plus the break stops both loops,
										// so each missing key yields at most one C4E00010.
										m = filasAplica.size()+1;
										break;
									}							
								}							
							}
					 }
				}
			}

		} catch (Exception e) {
			// Any exception is recorded as a single error with its text and handed to the context;
			// the method still returns 0.
			contexto.agregarError("C4E00001",new String[] { "" + e});
			contexto.exception(e);
		}
		return 0;
	}

	@Override
	public String getNombreComponente() {
		return "Componente 4: Validar FormatosCeldasPermisos ";
	}

	@Override
	public String getDescripcionComponente() {
		return "Este componente valida Formatos, Celdas y permisos\n"+
		 "con la informacion cargada en el archivo y la información cargada en BD";
	} 

	@Override
	public Object clone()throws CloneNotSupportedException{
		return super.clone();
	}
	
	public boolean isSoloCeldas() {
		return soloCeldas;
	}

	public void setSoloCeldas(boolean soloCeldas) {
		this.soloCeldas = soloCeldas;
	}
	
	/**
	 * Formats a numeric string with thousands grouping and two decimals, e.g. 1234.5 becomes
	 * 1,234.50 under an English-style locale; text that does not parse is returned unchanged.
	 */
	private String parseNum(String valorRep){
		NumberFormat nb  = new DecimalFormat("#,###,###,##0.00");
		try{
			
			return nb.format( Double.parseDouble(valorRep));
			
		}catch(NumberFormatException nfe){
			nfe.getMessage();
		}
		return valorRep;
	}
		
	/**
	 * Applies regular expressions stored in the context, looked up by the cell's format number,
	 * and records C4E00015 for each one the value fails, so one value can receive the error twice.
	 */
	private void validarExpresionesCelda(Contexto contexto, ValidaCeldaVO celda, String valor, String cuenta, String strcodfor,  String strcounca, Integer filaActual, Integer columna){
		
		LOGGER.log(Level.INFO,"Se ingreso al metodo validarExpresionesCelda en ComponenteValidarFCPHilos");
		LOGGER.log(Level.INFO,"Valor recibido: {0}",valor);
		LOGGER.log(Level.INFO,"celda.getStrformat(): {0}",celda.getStrformat());
		LOGGER.log(Level.INFO,"celda.getStrcarper(): {0}",celda.getStrcarper());
		LOGGER.log(Level.INFO,"celda.getStrformat(): {0}",celda.getStrformat());
		if(celda.getStrcarper()>0 || celda.getStrformat()>0){
		LOGGER.log(Level.INFO,"contexto.getExpresiones(): {0}",contexto.getExpresiones());
			
			// Only cells with a positive strcarper are checked, even when the outer test let a
			// cell through on strformat alone.
			if(celda.getStrcarper()>0 && contexto.getExpresiones()!=null && !contexto.getExpresiones().isEmpty()) {    	    		        
		        
	    		ExpresionesVO exp = (ExpresionesVO) contexto.getExpresiones().get("1_"+celda.getStrformat());
	    		
		        if(exp != null){
		        	LOGGER.log(Level.INFO,"Expresion tipo 1: {0}",exp);
		        	String base = exp.getStrexpresion().pattern();	  
		        	LOGGER.log(Level.INFO,"Base: {0}",base);
		        	Pattern p = null;
		        	// The type 1 pattern is repeated over the whole value: with base [0-9], 123
		        	// matches but 12a fails.
		        	p = Pattern.compile("^(?:"+base+")+$");
		        	if (!p.matcher(valor).matches()) {
		        		contexto.agregarError("C4E00015", new Object[]{strcodfor, strcounca, filaActual, columna},  cuenta);
					}
		        	
		        }
		        
	    		exp = (ExpresionesVO) contexto.getExpresiones().get("2_"+celda.getStrformat());
	    		
		        if(exp != null){
		        	LOGGER.log(Level.INFO,"Expresion tipo 2: {0}",exp);
		        	String base = exp.getStrexpresion().pattern();	  
		        	LOGGER.log(Level.INFO,"Base: {0}",base);
		        	Pattern p = null;
		        	// The type 2 pattern must match the entire value once.
		        	p = Pattern.compile(base);
		        	if (!p.matcher(valor).matches()) {
		        		contexto.agregarError("C4E00015", new Object[]{strcodfor, strcounca, filaActual, columna},  cuenta);
					}
		        	
		        }
		 
	    	}
	    }
		LOGGER.log(Level.INFO,"Se finaliza al metodo validarExpresionesCelda en ComponenteValidarFCPHilos");
	
	}
		
}
