/*
 * Checks the formats, blocks and cells reported in a loaded file against the rules held in the
 * context, and records each breach as a coded error on that context. ejecutarComponente makes
 * three passes. The first checks that every received format may be reported and uses an allowed
 * currency, and stops with -1 if the context then holds errors. The second walks each reported
 * block and compares every row and cell with the rule matrix stored under the same "format_block"
 * key. The last reports blocks that have rules and a received format but no reported data.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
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

/**
 * <p> Title: ValidarFormatoCeldasPermisos </p>
 * <p> Description: Componente 4 </p>
 * <p> Storm </p>
 */
public class ComponenteValidarFCP implements Componente,  Cloneable{

	/**
	 * Set by the one-argument constructor or the setter and read back through isSoloCeldas.
	 */
	private boolean soloCeldas=false;
	public ComponenteValidarFCP() {
			}
	
	public ComponenteValidarFCP(boolean aSoloCeldas){
		soloCeldas=aSoloCeldas;
	}
	
	
	/**
	 * Returns -1 only when the format or currency pass leaves errors on the context, and 0 in
	 * every other case, including when an exception was caught and recorded.
	 */
	public int ejecutarComponente(Contexto contexto) throws Exception {
			Map<String,Boolean> fbVacios= new HashMap<String,Boolean>();
			try {
				// Clears the context's Fc value before any validation starts.
				contexto.setFc(null);
				HashMap reg4Recibi = contexto.getReg4Recibi();
				HashMap reg2Recibi = contexto.getReg2Recibi();
				HashMap reg2Enviar = contexto.getReg2Enviar();



				HashMap aplicaFormatos = contexto.getAplicaFormatos();

				Iterator iterReg2Recibi = reg2Recibi.keySet().iterator();
				Iterator iter_aplica_reportada = contexto.getAplicaFormatos().keySet().iterator();

				// Holds the rule keys ("format_block") whose format was received. Each block that
				// is actually reported is removed from this list later, so whatever remains at the
				// end had rules but no data.
				ArrayList aplica_faltantes = new ArrayList();

				while (iter_aplica_reportada.hasNext()) {
					Object key = iter_aplica_reportada.next();
					// The text before the first "_" of a rule key is the format code used as the
					// key in reg2Recibi.
					if(contexto.getReg2Recibi().get(key.toString().split("_")[0])!=null){
						aplica_faltantes.add(key);
					}


				}



				while(iterReg2Recibi.hasNext()){
					String keyReg2 = (String)iterReg2Recibi.next();
					//filterFormato //para filtrar un solo formato

					if (contexto.getFilterFormato()!=0 &&  !(contexto.getFilterFormato()+"").equals(keyReg2)){
						continue;
					}

					//Se verificara que el formato se pueda rendir
					if(!reg2Enviar.containsKey(keyReg2)){
						System.out.println("[REG2_ENVIAR] Llave no encontrada "+keyReg2);
						contexto.agregarError("C4E00008", new Object[]{keyReg2,contexto.getFecCort(),contexto.getNit()});
						continue;
					}
					Tipo2 t2 = (Tipo2)reg2Recibi.get(keyReg2);
					// This is a substring test on the allowed-currency text, so a currency of 1
					// passes whenever a "1" appears anywhere in that text.
					if (!contexto.getStrcodmon().contains(""+t2.getMoneda())){
						contexto.agregarError("C4E00009", new Object[]{keyReg2,contexto.getFecCort(),contexto.getNit()});
					}

				}
				// Compares the context's whole error count, not only the errors added by this
				// loop.
				if(contexto.getErrors()>0){
					return -1;
				}

				   Iterator inf = reg2Enviar.keySet().iterator();
				   while(inf.hasNext()){
					String lfrm=inf.next().toString();
					if (contexto.getFilterFormato()!=0 &&  !(contexto.getFilterFormato()+"").equals(lfrm)){
						continue;
					}
					Iterator ia = aplicaFormatos.keySet().iterator();
					while(ia.hasNext()){
						String key = ia.next().toString();
						if((!key.startsWith(lfrm+"_"))){
							continue;
						}
						if(!reg4Recibi.containsKey(key)){
							/*Verificar que no las debia enviar*/
					   }
				   }
				 }


				Iterator iter_reportada = reg4Recibi.keySet().iterator();
				while(iter_reportada.hasNext()){
					String key = (String)iter_reportada.next();
					// Reported keys have the form "format_block". For example, "120_3" gives
					// format "120" and block "3", and both are needed below.
					String[] tmpSep = key.split("_");
					String strcodfor = tmpSep[0];
					String strcounca = tmpSep[1];
					//filterFormato //para filtrar un solo formato
					if (contexto.getFilterFormato()!=0 &&  !(contexto.getFilterFormato()+"").equals(strcodfor)){
						continue;
					}
					Object o = null;
					MatrizDispersa matriz = (MatrizDispersa)reg4Recibi.get(key);
					o = (MatrizDispersa)aplicaFormatos.get(key);
					// Removing the key here marks this block as reported, so the final pass does
					// not flag it as missing.
					aplica_faltantes.remove(key);
					if(o==null){
						// With no rules for the block, an empty matrix is used. Every row then has
						// no cell rules and falls through to error C4E00002.
						o = new Matriz();
					}


					Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)reg2Enviar.get(strcodfor);

					//1. validar que todo lo rendido los tenga en el aplica formatos
					ArrayList filas = matriz.getOrderRowsKeys();

					//2. validar que todas las filas del archivo se encuentren dentro del aplica
					//formatos.
					ArrayList filasPendientes =((MatrizDispersa)o).getOrderRowsKeys();

					int col_obligatorias=0;

					HashMap sumatoriaColumnas = new HashMap();
					boolean vacios = fbVacios.containsKey(key);

					// Because && binds tighter than ||, this applies to a hierarchical format
					// whose data is a single row other than 999999, or a first row followed by row
					// 999999. In either case only the first row is inspected.
					if(!vacios && formato.isJerarquico() && (filas.size()==1 && ((Integer)filas.get(0)).intValue()!=999999 || (filas.size()==2 && ((Integer)filas.get(1)).intValue()==999999))){

						Integer fila=(Integer)filas.get(0);
						Iterator cols = matriz.getColums( (Integer)filas.get(0));
						int totalCols=0;
						while(cols.hasNext()){

							Integer columna = (Integer)cols.next();
							Object dato = matriz.getCell(fila ,columna);
							if(dato !=null) {
							   // A cell counts as filled only if it is not null, not an empty
							   // String and not a Tipo4 with an empty reported value.
							   if(!(dato instanceof String) || ((String)dato).length()!=0) {
							    if(!(dato instanceof Tipo4) || ((Tipo4)dato).getValor_rep().length()!=0) {
							       totalCols++;
							     }
							   }
							}

						}// en el primer nivel
						// When the first row has no filled cell, the block is marked empty, and
						// the row loop below, whose condition tests vacios, is skipped entirely.
						if(totalCols==0) {
							fbVacios.put(key,true);
							vacios=true;
						}

					}
					for(int fi=0;!vacios && fi<filas.size();fi++){
						int i=((Integer)filas.get(fi)).intValue();
						Map aplicaCeldas=null;
						// For a block whose type the format flags, data rows are all checked
						// against rule row 10. Row 999999 and other block types use their own rule
						// row, and only those rows are removed from the pending list.
						if(formato.isStrTipFor(Integer.parseInt(strcounca)) && i!=999999){
							aplicaCeldas=((MatrizDispersa)o).getColumsMap(10);
						}else{
							aplicaCeldas=((MatrizDispersa)o).getColumsMap(i);
							// Wrapping in Integer selects remove(Object), so the row number itself
							// is removed and not the element at index i.
							filasPendientes.remove(new Integer(i));
						}

						if(aplicaCeldas!=null){

							Iterator itCeldas = aplicaCeldas.keySet().iterator();
                                                        StrBloque sbloque= null;
                                                        ArrayList<StrBloque> lb = formato.getListBloques();
                                                        // Finds the format's block whose number equals this
                                                        // key's block text. If several match, the last one
                                                        // wins, and it supplies the account text added to
                                                        // the messages.
                                                        for(StrBloque b:lb){
							   if(strcounca.equals(""+ b.getStrcounca() )){
							     sbloque=b;
							   }
                                                        }

							while(itCeldas.hasNext()){

								Integer columna = (Integer)itCeldas.next();
								ValidaCeldaVO vc = (ValidaCeldaVO)aplicaCeldas.get(columna);

								Tipo4 t4 = (Tipo4)matriz.getCell(i ,columna);

                                                                // Counts mandatory editable rule cells across all
                                                                // rows of this block. A count above zero enables the
                                                                // pending-row check after the loop.
                                                                if(vc.isStrColObl() && vc.isEditable()) col_obligatorias++;

								// A mandatory editable cell that was not reported is an error
								// unless its sign starts with "E" or is "T".
								if(vc.isStrColObl() && vc.isEditable() && t4==null && !vc.getStrSigno().startsWith("E") && !vc.getStrSigno().equals("T")){
                                                                        if (formato.isJerarquico() && sbloque!=null) {
						        	  contexto.agregarError(
                                                               "C4E00003", new Object[]
								   {new Integer(i), columna, strcounca, strcodfor +" " + formato.getStrNomFor()}
								   , " CUENTA( " +sbloque.getStrCodigo() + " " + sbloque.getStrnomunca() +" )");
                                                        } else {
						        	  contexto.agregarError(
                                                               "C4E00003", new Object[]
								   {new Integer(i), columna, strcounca, strcodfor +" " + formato.getStrNomFor()}
								   );

                                                         }
								  continue;
				                                }
                                        	   
								if(t4==null){
									continue;
								}
								/*Intenta validar con las reglas almacenadas en BD*/
								int validacion = ValidarTipos.validate(vc,t4.getValor_rep(),contexto);
								String extra = (sbloque!=null && sbloque.getStrCodigo()!=null)?" CUENTA ("+sbloque.getStrCodigo()+ " " + sbloque.getStrnomunca() +")":null;
								if(validacion>0){
									Integer filaActual = new Integer(i);
									if(validacion==1){
										contexto.agregarError("C4E00004"
												, new Object[]{filaActual ,columna,strcounca,strcodfor,ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()}, extra);
									}else if(validacion==3){


										contexto.agregarError("C4E00004"
												, new Object[]{filaActual,columna,strcounca,strcodfor,"N\u00daMERO DE CARACTERES", t4.getValor_rep()}, extra);
									}else if(validacion==4){
										
									        contexto.agregarError("C4E00004"
										    , new Object[]{filaActual,columna,strcounca,strcodfor,"N\u00daMERO POSITIVO", parseNum(t4.getValor_rep()) }, extra);

									}else if(validacion==5){
	
									        contexto.agregarError("C4E00004"
										  , new Object[]{filaActual,columna,strcounca,strcodfor,"N\u00daMERO POSITIVO", parseNum(t4.getValor_rep()) }, extra);
														
								         }else{
										//validacion general
										contexto.agregarError("C4E00013", new Object[]
										   {strcodfor ,strcounca ,filaActual,columna," " + contexto.getCellExp( vc ), t4.getValor_rep()}, extra);

									}
									continue;
								}else{
									// Changes the reported cell in place so that its sign matches
									// the rule's sign.
									if(vc.getStrSigno()!=null && !vc.getStrSigno().equals(t4.getSigno())){
										t4.setSigno(vc.getStrSigno());
									}
									if(vc.getStrSigno()!=null && vc.getStrSigno().length()>0){

										//max Carcateres
										int maxCar = contexto.getMaxCar();
										// Text cells (signs "A" and "C") longer than the context's
										// maximum length are rejected.
										if((vc.getStrSigno().equals("A") ||  vc.getStrSigno().equals("C") ) && t4.getValor_rep().length()>maxCar){
											contexto.agregarError("C4E00011"
													, new Object[]{new Integer(i),columna,strcounca,strcodfor,""+maxCar} );
											continue;
										}
										if(vc.getStrSigno().equals("+") || vc.getStrSigno().equals("-")){

											// A lone "-" is rejected before parsing. Any other
											// text that Double.parseDouble cannot read throws, and
											// the outer catch records C4E00001 and ends the whole
											// run.
											if(t4.getValor_rep().equals("-")){
												contexto.agregarError("C4E00004"
														, new Object[]{new Integer(i),columna,strcounca,strcodfor,ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()} );
												continue;
											}
											double vr = Double.parseDouble(t4.getValor_rep()) ;
											//agregra sumatoria columnas
											Double va = (Double)sumatoriaColumnas.get(columna);
											// Keeps a running total for each column within this
											// block. For example, values "10" and "2.5" in column
											// 3 leave 12.5 under key 3.
											if(va==null){
												va=new Double(vr);
											}else{
												va=new Double(vr + va.doubleValue());
											}
											sumatoriaColumnas.put(columna,va);
										}else if(vc.getStrSigno().equals("T")){

											if(t4.getValor_rep().equals("-")){
												contexto.agregarError("C4E00004"
														, new Object[]{new Integer(i),columna,strcounca,strcodfor,ValidarTipos.getNomRule(vc.getStrSigno()),t4.getValor_rep()} );
												continue;
											}
											//Totales
											double vr = Double.parseDouble(t4.getValor_rep()) ;
											Double va = (Double)sumatoriaColumnas.get(columna) ;
											if(va==null){
												va=new Double(0);
											}

											// Takes the absolute difference between the column
											// total so far and the reported total.
											double diff = va.doubleValue() - vr ;
											if(diff<0){
												diff*=-1;
											}


										}

									}
								}


							}

							// Any reported column in this row that has no rule is an error.
							Iterator columnasReportadas = matriz.getColums( i );
							while(columnasReportadas.hasNext()){
								Integer colRep = (Integer)columnasReportadas.next();
								if(aplicaCeldas.get(colRep)==null){
									contexto.agregarError("C4E00006"
											, new Object[]{new Integer(i),colRep,strcounca,strcodfor});
								}
							}



						}

						else{
							contexto.agregarError("C4E00002"
									, new Object[]{new Integer(i),strcodfor});
						}
					} // for filas

					// Runs only for blocks with at least one mandatory editable cell and no
					// shared-row type. Every cell in a leftover rule row whose sign is set and
					// does not start with "E" is then reported as C4E00007.
					if(col_obligatorias >0 && !formato.isStrTipFor(Integer.parseInt(strcounca)) && filasPendientes.size()>0){
						// Verificar si restaron obligatorios
						for(int m=0;m<filasPendientes.size();m++){
							Integer rowKey = (Integer)filasPendientes.get(m);
							Iterator columnasAplica = ((MatrizDispersa)o).getColums(rowKey);
							while(columnasAplica.hasNext()){
								 Integer cellKey = (Integer)columnasAplica.next();
								 ValidaCeldaVO vc = (ValidaCeldaVO)((MatrizDispersa)o).getCell( rowKey  , cellKey);
								 if(vc.getStrSigno()!=null && !vc.getStrSigno().startsWith("E")){
								 	contexto.agregarError("C4E00007" , new Object[]{rowKey  , cellKey,strcounca,strcodfor});
								 }
							}
						}
					}

				}


				// These blocks have rules and a received format, but no reported data.
				if(aplica_faltantes.size()>0){
					for(int i=0;i<aplica_faltantes.size();i++){
						String key = (String)aplica_faltantes.get(i);
						String[] tmpSplit = key.split("_");
						String strcounca = tmpSplit[1];
						String strcodfor = tmpSplit[0];
						//filterFormato //para filtrar un solo formato
						if (contexto.getFilterFormato()!=0 &&  !(contexto.getFilterFormato()+"").equals(strcodfor)){
							continue;
						}
						MatrizDispersa aplica = (MatrizDispersa)aplicaFormatos.get(key);
						ArrayList filasAplica = aplica.getOrderRowsKeys();
						for(int m=0;m<filasAplica.size();m++){
							Integer rowKey = (Integer)filasAplica.get(m);
							Iterator columnasAplica = aplica.getColums(rowKey);
							while(columnasAplica.hasNext()){
								Integer cellKey = (Integer)columnasAplica.next();
								ValidaCeldaVO vc = (ValidaCeldaVO)aplica.getCell(rowKey , cellKey);
								if(vc.getStrSigno()==null){
									continue;
								}

								if(vc.isStrColObl() && vc.isEditable()){
									contexto.agregarError("C4E00010",  new Object[]
										{strcodfor ,strcounca ,rowKey,cellKey});
									// Pushing m past the end also ends the row loop, so each
									// missing block produces at most one C4E00010.
									m=filasAplica.size()+1;
									break;
								}
							}
						}

					}


				}


			} catch (Throwable e) {
				// Every failure inside the method ends up here, so the caller sees a recorded
				// error and not an exception.
				contexto.agregarError("C4E00001" , new String[]{e+""});
				contexto.exception(e);
			}  





			return 0;
		}
		@Override
	  public String getNombreComponente() {
		// Fixed display name of the component.
		return "Componente 4: Validar FormatosCeldasPermisos ";
	}
		@Override
	  public String getDescripcionComponente() {
		return "Este componente valida Formatos, Celdas y permisos\ncon la informacion cargada en el archivo y la informaci\u00f3n cargada en BD";
	}

		@Override
	  public Object clone() throws CloneNotSupportedException {
		// Shallow copy made by Object.clone, which also copies the soloCeldas flag.
		return super.clone();
	}

	public boolean isSoloCeldas() {
		return soloCeldas;
	}

	public void setSoloCeldas(boolean soloCeldas) {
		this.soloCeldas = soloCeldas;
	}

	private String parseNum(String valor_rep) {
	   // Formats the number with two decimals and grouping, so "1234567.5" becomes "1,234,567.50"
	   // in an English locale. Text that is not numeric is returned as it is.
	   NumberFormat nb = new DecimalFormat("#,###,###,##0.00");
	   try {
		  return nb.format(Double.parseDouble(valor_rep) ) ;
	   }catch (NumberFormatException nfe) {
	     return valor_rep ;
             
	   }
		

	}

}
