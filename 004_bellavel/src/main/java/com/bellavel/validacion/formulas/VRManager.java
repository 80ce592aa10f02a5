/*
 * Resolves a VR reference, made of format, block, row and column, into the value of that cell in
 * the context's reg4Recibi matrices. solucionar2 may replace the block and row with the formula's
 * current ones before reading the cell. It then converts the cell text by its sign prefix: a
 * Double for +, -, P and T, a yyyy/MM/dd date for F, and plain text otherwise. When the matrix or
 * the value is missing, an isNull call gets 0.0, and otherwise returnNull decides between
 * returning null and throwing. obtenerRetorno applies a similar conversion to a cell the caller
 * has already fetched.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VRManager implements Solucionador
{
	private Contexto contexto;
	/**
	 * Defaults to true, so the one-argument constructor yields null for missing data instead of
	 * throwing.
	 */
	private boolean returnNull=true;
	/**
	 * Holds format_block_row_column of the last lookup and is used only to label error messages.
	 */
	private String locVr;
	
	public VRManager(Contexto contexto)
	{
		this.contexto = contexto;
	}
	
	public VRManager(Contexto contexto, boolean returnNull)
	{
		this.contexto = contexto;
		this.returnNull=returnNull;
	}

	@Override
	public Object solucionar(Funcion f) throws STORMParserException
	{
		Object sol = solucionar2(f);
		return sol;
	}
		
	public Object solucionar2(Funcion f) throws STORMParserException
	{
		//Obtenemos el vr
		FuncionGenerica funG = (FuncionGenerica)f;
		ArrayList lp = funG.getListaParams();
		contexto.getFc();
		// The first parameter must be the VR object itself; anything else is rejected with CPE010.
		if(lp == null || lp.size() == 0 || !(lp.get(0) instanceof VR))
		{
			throw new STORMParserException("VRManager SE ESPERA UNA FUNCION VR COMO SOLUCIONADOR", "CPE010", new Object[]{contexto.getFc().getDedefo(), "0", "0", "0","0", contexto.getFc().getStrcodefo()+"", contexto.getCotifo()+""});
		}		
		
				
		VR vr = (VR)lp.get(0);

		String strcodfor = vr.getFormulario();
		String strcounca = vr.getBloque();
		// When the formula applies to every block of its own format, a VR into that format reads
		// the block being evaluated rather than the block written in the VR.
		if ( contexto.getFc().isAplvar() && contexto.getFc().isAplicaATodos() && contexto.getFormatoFormula() == Integer.parseInt(strcodfor))
			strcounca = String.valueOf(contexto.getBloqueFormula());
		
		//Obtenemos la casilla del mapa matriz reg4recibi de contexto
		
		String key = strcodfor+"_"+strcounca;
		MatrizDispersa Reg4Recibi =(contexto.getReg4Recibi ()==null)?null: (MatrizDispersa)contexto.getReg4Recibi ().get(key);
		int fila=-1;
		fila=Integer.parseInt(vr.getRenglon());
		// Row 999999 is the totals row and is never moved. Other rows follow the formula's current
		// row when variables apply and the VR points at the formula's own format-block or at a
		// dynamic block.
		if(fila!=999999)//si es 999999 es columna de totales
		{
			if(contexto.getFc().isAplvar())
			{
				if((contexto.getFc().getFormato().equals (vr.getFormulario()) && contexto.getFc().getBloque ().equals(vr.getBloque()))||((Str_Grl_Formatos_VO)contexto.getReg2Enviar().get(vr.getFormulario())).isStrTipFor(Integer.parseInt (vr.getBloque())))
				{
					fila=contexto.getFilaFormula();
				}
			}
		}			

		if ( Reg4Recibi == null )
		{
			if(funG.esNull ())
				return (new Double(0d));
			else if(returnNull)
				return (null);
			else
				throw new STORMParserException("C6E00002 = NO SE ENCUENTRA EL FORMULARIO ORIGEN PARA UBICAR LA INFORMACION (BLOQUE {0} FORMATO {1})", "C6E00002", new Object[]{ contexto.getFc().getDedefo() ,strcodfor,strcounca ,new Integer(fila) ,vr.getColumna() ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
		}
		
		
		locVr=strcodfor+"_"+strcounca+"_"+fila+"_"+vr.getColumna();
		Tipo4 ret = (Tipo4)Reg4Recibi.getCell (fila,Integer.parseInt(vr.getColumna()));

		Object retorno = null;
		/*Si la matriz tiene la celda y la celda tiene un valor*/
		if (ret != null  && ret.getValor_rep().length () != 0)	
		{
			// A cell without a sign is returned as raw text. Numeric-signed text that fails to
			// parse raises C6E00012, which names the cell location.
			if ( ret.getSigno()==null)
				retorno = ret.getValor_rep ();
			else
				if (ret.getSigno().startsWith ("+") || ret.getSigno().startsWith ("-") || ret.getSigno().startsWith ("P") || ret.getSigno().startsWith ("T"))
				{
					try 
					{
						retorno = (new Double(ret.getValor_rep ()));
					}
					catch ( NumberFormatException nfc)
					{
						throw new STORMParserException("ERROR DE CONVERSION DEL DATO ("+ ret.getValor_rep ()+") NO ES UN NUMERO.", "C6E00012", new Object[]{  contexto.getFc().getDedefo() +" "+locVr+" - " +"ERROR DE CONVERSION DEL DATO ("+ ret.getValor_rep ()+") NO ES UN NUMERO.",strcodfor,strcounca ,new Integer(fila) ,vr.getColumna() ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
					}
				}
				else if (ret.getSigno().startsWith ("F") )
				{
					try 
					{
						retorno = (new SimpleDateFormat("yyyy/MM/dd").parse(ret.getValor_rep()));
					}
					catch (ParseException e) 
					{
						throw new STORMParserException("NO SE PUDO LEER UNA CELDA DE FECHA EN UN VR" , "C6E00012", new Object[]{ contexto.getFc().getDedefo() +" "+locVr, strcodfor ,strcounca  ,new Integer(fila) ,vr.getColumna() ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
					}
				}
				else
					retorno = (ret.getValor_rep ());
		}
		else
		{
			// Unlike the null return below, this 0.0 falls through to the final return.
			if(funG.esNull ())
				retorno = (new Double(0d));
			else if(returnNull)
				return (null);
			else
			{
				String celda = "FMT : " + strcodfor + ", BLK: " + strcounca + ", FILA: " + fila+ ", COL: " + vr.getColumna();
				throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR" , "C6E00003", new Object[]{ "FALTAN DATOS NECESARIOS PARA EJECUTAR LA VALIDACI\u00f3N (" + celda + ") "+""  ,strcodfor,strcounca ,new Integer(fila) ,"" + vr.getColumna() ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
			}
		}
		return retorno;
	}
	
	/**
	 * Converts an already fetched cell with no block or row substitution and no returnNull option.
	 * A missing or empty cell gives 0.0 when esnull is set and C6E00003 otherwise. P and L cells
	 * become numbers when their text parses and stay text when it does not. +, - and T text is
	 * parsed with no fallback, so a NumberFormatException propagates.
	 */
	public static Object obtenerRetorno(Contexto contexto, Tipo4 ret, String strcodfor, String strcounca, boolean esnull, int fila, int columna) throws STORMParserException
	{
		Object retorno = null;
		String locVr=strcodfor+"_"+strcounca+"_"+fila+"_"+columna;
		
		if (ret != null  && ret.getValor_rep().length () != 0)
		{
			//+,-,T -> numero
			//P,L -> numero si se puede convertir, si no String
			//F -> fecha
			//ninguno de los anteriores -> String
			
			if ( ret.getSigno()==null)
				retorno = ret.getValor_rep ();
			else if ((ret.getSigno().startsWith ("+") || ret.getSigno().startsWith ("-")|| ret.getSigno().startsWith ("T")) )
			{
				// Signs +0 and -0 round down to a whole number, so 12.7 becomes 12.0 and -3.5
				// becomes -4.0.
				if (ret.getSigno().equals ("+0") || ret.getSigno().equals ("-0"))
					retorno = new Double(Math.floor(Double.parseDouble (ret.getValor_rep())));
				else
					retorno = (new Double(ret.getValor_rep ()));
			}
			else if (ret.getSigno().startsWith ("P") || ret.getSigno().startsWith ("L"))
			{
				try 
				{
					retorno = (new Double(ret.getValor_rep ()));
				}
				catch ( Exception nfc)
				{
					retorno = (ret.getValor_rep ());
				}
			}
			else if (ret.getSigno().startsWith ("F") )
			{
				try 
				{
					retorno = (new SimpleDateFormat("yyyy/MM/dd").parse(ret.getValor_rep()));
				}
				catch (ParseException e) 
				{
					throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR" , "C6E00012", new Object[]{ contexto.getFc().getDedefo() +" "+locVr, strcodfor ,strcounca  ,new Integer(fila) ,columna+"" ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
				}
			}
			else
			{
				retorno = (ret.getValor_rep ());
			}
		}
		else
		{
			if(esnull)
				retorno = (new Double(0d));
			else
			{
				String celda = "FMT : " + strcodfor + ", BLK: " + strcounca + ", FILA: " + fila+ ", COL: " + columna;
				throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR" , "C6E00003", new Object[]{ "FALTAN DATOS NECESARIOS PARA EJECUTAR LA VALIDACI\u00f3N (" + celda + ") "+""  ,strcodfor,strcounca ,new Integer(fila) ,"" + columna ,contexto.getFc().getStrcodefo()+"",contexto.getCotifo()+""});
			}
		}
		
		return retorno;
	}
}
