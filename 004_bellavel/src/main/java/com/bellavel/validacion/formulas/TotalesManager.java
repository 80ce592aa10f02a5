/*
 * Computes the total cells of captured format-block matrices in the context's reg4Recibi map, as
 * the solver for a function with zero, one or two quoted numeric parameters. solucionar narrows
 * the scope to every format-block pair, every block of one format, or one pair, and each path ends
 * in calcularTotales. That method walks the rows in order and keeps a running signed sum per
 * column. It writes the sum into each cell whose sign starts with T, then restarts the sum from
 * zero.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TotalesManager implements SolucionadorFuncion
{	
	Contexto contexto;
	/**
	 * Matches only digits wrapped in single quotes, such as '12'. solucionar relies on this shape
	 * when it drops the first and last character.
	 */
	private static Pattern numeros=Pattern.compile("^\\'([0-9]+)\\'$");
	
	public TotalesManager(Contexto acontexto)
	{
		contexto=acontexto;
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		FuncionGenerica fg=(FuncionGenerica)funcion;
		// Only the first list entry is read; it holds the raw parameter strings still in quotes,
		// so substring(1, length-1) turns '3' into 3.
		String[] params=(String[])fg.getListaParams().get(0);
		if(params==null || params.length==0)
		{
			calculaTotales();
		}
		else if(params.length==1)
			calculaTotalesF(params[0].substring(1,params[0].length()-1));
		else
			calculaTotalesFB(params[0].substring(1,params[0].length()-1),params[1].substring(1,params[1].length()-1));
		
		// The totals are written into the context matrices as a side effect, and the returned
		// value is always 0.0.
		return (new Double(0d)); 
	}
	
	/**
	 * <br>
	 * Se debe verificar que la lista de parametros es nula o tenga hasta dos elementos<br>
	 * y que estos sean numeros en representacion String <br>
	 */
	public boolean validarEstructura(String[] datos,HashMap mapaVariables)
	{
		Matcher m;
		
		// A null list stands for a call with no parameters, which totals every format-block pair.
		if(datos==null)
			return true;
		
		if (datos.length<=2)
		{
			for(int i=0;i<datos.length;i++)
			{
				m=numeros.matcher(datos[i]);
				if(!m.find())
					return false;
			}
			return true;
		}
		else
			return false;
	}
	public void calculaTotales() throws STORMParserException
	{
		String[] key;
		
		// Keys of reg4Recibi have the form format_block, so splitting 5_2 gives format 5 and block
		// 2.
		Iterator formatos=contexto.getReg4Recibi().keySet().iterator();
		
		while(formatos.hasNext())
		{
			String k=formatos.next().toString();
			key=k.split("_");
			calculaTotalesFB(key[0],key[1]);
		}
	}
	
	public void calculaTotalesF(String formato) throws STORMParserException
	{
		String k;
		String[] part;
		
		Iterator it=contexto.getReg4Recibi().keySet().iterator();
		while(it.hasNext())
		{
			k=it.next().toString();
			// Matching on the prefix plus underscore keeps format 1 from picking up keys of format
			// 12.
			if(!k.startsWith(formato+"_"))//Si no es el formato que se pasa por parametro se esta en otro formato
				continue;
			
			part=k.split("_");
			calculaTotalesFB(formato,part[1]);
		}
	}
	
	public void calculaTotalesFB(String formato,String bloque) throws STORMParserException
	{
		MatrizDispersa md;
		
		md=(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
		if(md==null)
		{
			System.out.println("Formato-bloque sin datos omite total: "+formato+" - "+ bloque);
			return;//La matriz es nula => se omiten por que no tiene nada
		}
		
		calcularTotales(md,formato,bloque);
	}
	
	/**
	 * Reads the sign defined for a cell in the aplica-formatos matrix of the same format-block.
	 * For dynamic blocks every row other than 999999 is read from row 10. Returns null when no
	 * cell is defined there.
	 */
	private String recuperarSigno(String fmt,String bloque,Contexto contexto, int fila,int columna)
	{
		HashMap aplicaFormatos=contexto.getAplicaFormatos();
		Str_Grl_Formatos_VO formato= (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(fmt);
		boolean esDinamico=formato.isStrTipFor(Integer.parseInt (bloque));
		MatrizDispersa aplMatrix = (MatrizDispersa)aplicaFormatos.get(fmt+"_"+bloque);
		if(esDinamico && fila!=999999)
			fila=10;
		ValidaCeldaVO valCelda=(ValidaCeldaVO)aplMatrix.getCell(fila,columna);
		
		if(valCelda==null)
			return null;

		String totalSigno=valCelda.getStrSigno();
		
		return totalSigno;
	}
	
	/**
	 * Rows are visited in the order given by getOrderRowsKeys, and map keeps one running sum per
	 * column text. For one column holding +5, -2 and then T, the T cell receives 3.0 and the sum
	 * restarts at 0.0. A second T with no values in between then receives 0.0.
	 */
	public void calcularTotales(MatrizDispersa md,String formato,String bloque)
	{
		ArrayList filas=md.getOrderRowsKeys();
		String fila, columna,signo;
		int i,j,pfilas;
		Iterator columnas;
		HashMap map=new HashMap();
		Double acumulado;
		double valor;
		Tipo4 t4;
		HashMap aplicaFormatos;

		MatrizDispersa aplMatrix;
		Str_Grl_Formatos_VO formatoVO;
		boolean esDinamico;
		aplicaFormatos=contexto.getAplicaFormatos();
		aplMatrix = (MatrizDispersa)aplicaFormatos.get(formato+"_"+bloque);
		if(aplMatrix==null)
			return;//Sin matriz de aplica formatos no hay columnas ni signos que totalizar
		
		formatoVO= (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(formato);
		esDinamico=formatoVO.isStrTipFor(Integer.parseInt (bloque));
		MatrizDispersa matriz=(MatrizDispersa)contexto.getAplicaFormatos().get(formato+"_"+bloque);
		// When the aplica matrix defines row 999999, that row is appended to md's row list if
		// absent, so its totals are computed last.
		boolean ct=matriz!=null && matriz.getOrderRowsKeys().contains(new Integer(999999));
		if(ct)
		{
			if(filas.contains(new Integer(999999)))
			{
				//si ya esta no se hace nada
			}
			else
			{
				//si no esta se agrega
				filas.add(new Integer(999999));
			}
		}
		
		for(pfilas=0; pfilas<filas.size(); pfilas++)
		{
			fila=filas.get(pfilas).toString();
			i=Integer.parseInt(fila);

			
			// In dynamic blocks every data row uses the column definitions of row 10, while the
			// totals row keeps its own.
			if(esDinamico && i !=999999)
				columnas=aplMatrix.getColums(10);
			else
				columnas=aplMatrix.getColums(i);
			
			
			while(columnas.hasNext())
			{
				columna=columnas.next().toString();
				j=Integer.parseInt(columna);
				t4=(Tipo4)md.getCell(i,j);
				
				// A total cell that was never captured is created only if the aplica matrix marks
				// it with sign T; other empty cells are skipped.
				if(t4==null)
				{
					
					signo=recuperarSigno(formato,bloque,contexto,i,j);//Se recupera el signo; si no es de total no se calcula
					if(signo==null || !signo.equals("T"))
						continue;
					
					t4=new Tipo4();
					t4.setNum_columna(j);
					t4.setNum_formato(Integer.parseInt(formato));
					t4.setNum_ucaptura(Integer.parseInt(bloque));
					t4.setNum_renglon(i);
					t4.setSigno("T");
					t4.setValor_rep(null);
					t4.setTip_reg(4);
				}
				
				signo=t4.getSigno();//Se recupera el signo

				if(signo==null)
					continue;//celda no calculada
					
				if(signo.startsWith("T"))
				{
					acumulado=(Double)map.get(columna);//Se recupera el acumulado
					// A null sum means no + or - value has appeared in this column yet, so the T
					// cell is removed instead of set to zero.
					if(acumulado==null)
					{
						//No hay nada que totalizar
						acumulado=null;
						
						md.setCell(i,j,null);//No podemos calular nada, destruimos la celda si la tenia
						map.put(columna, acumulado);
						continue;
					}
					
					// The sum is stored as text such as 3.0, and the reset makes the next total
					// cover only the rows after this one.
					t4.setValor_rep(""+acumulado);
					md.setCell(i,j,t4);
					acumulado=new Double(0d);
					map.put(columna, acumulado);
					
				}
				else if((signo.startsWith("+") || signo.startsWith("-")) && (t4.getValor_rep().length()!=0))
				{
					// Text that is not a number counts as 0. A - sign negates the value, so text 4
					// under sign - subtracts 4.
					valor=0;
					try
					{
						valor=Double.parseDouble(t4.getValor_rep());
					}catch(NumberFormatException e)
					{
					}
					
					if(signo.startsWith("-"))
						valor=valor*-1;
					
					acumulado=(Double)map.get(columna);//Se recupera el acumulado
					if(acumulado==null)
						acumulado=new Double(valor);
					else
						acumulado=new Double(acumulado.doubleValue()+valor);
					
					map.put(columna, acumulado);
				}
			}
		}
	}
}
