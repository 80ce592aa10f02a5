/*
 * Counts, or lists, the rows of an in-memory reported matrix whose cells satisfy every comparison
 * of a search definition. solucionar reads a variable name from the formula and looks up its
 * mapping in the form context's variable map. It takes the BFC from that mapping's first parameter
 * and lets BFCManager build a QueryBuilder, whose format, block and Comparacion objects drive the
 * row scan. Context variables steer each call: "bloqueBusqueda" overrides the block for this call
 * only, "filaInicial" sets a lower row bound, and "filasBusqueda" asks for the row list instead of
 * the count. The three operar overloads apply an operator to strings, doubles or epoch
 * milliseconds.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.objetos.BFC;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class BuscarOcurrenciasMemoria extends ISNULLManager{
	
	private Contexto contexto = null;
			
	public BuscarOcurrenciasMemoria(com.bellavel.stormserver.component.base.Contexto ctx) throws Exception 
	{
		super(ctx);
		contexto = ctx;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		// Holds the BFC's block from before the override; a non-null value is what makes the
		// finally block restore it.
		String oldBL = null;
		BFC abfc = null;
		try
		{
			String[] data = getDatos((FuncionGenerica)funcion);
			String varName = data[0]; 
			
			oldBL = null;
			
			HashMap varList = contexto.getFc().getMapVars();	
			FuncionGenerica mapping = (FuncionGenerica)varList.get(varName);
			
			ArrayList lp = mapping.getListaParams();
			
			abfc = (BFC)lp.get(0);	
			
			// The block override is temporary, so a search can target another block without
			// changing the shared mapping for later formulas.
			if (contexto.getVariablesContexto().get("bloqueBusqueda")!=null)
			{
				oldBL = abfc.getBloque();
				abfc.setBloque(contexto.getVariablesContexto().get("bloqueBusqueda").toString());
			}
			System.out.println("BLOQUE : "+abfc.getBloque()+" - FB: "+contexto.getVariablesContexto().containsKey("filasBusqueda"));
			QueryBuilder builder = BFCManager.generarQueryConBFC(contexto, abfc);
			
			String fmtOrigen = builder.getCodfor();
			String blkOrigen = builder.getCounca();
			
			HashMap mapRep = contexto.getReg4Recibi();
			// Matrices are keyed by format and block joined with an underscore, e.g. format "12"
			// and block "3" give "12_3".
			MatrizDispersa matrizOrigen = (MatrizDispersa)mapRep.get(fmtOrigen+"_"+blkOrigen);
			
			ArrayList<Integer> filas = new ArrayList<Integer>();
			// Nothing was reported for that format and block, so the result is an empty list or 0,
			// following the same "filasBusqueda" rule as the normal return.
			if (matrizOrigen == null)
			{
				if (contexto.getVariablesContexto().containsKey("filasBusqueda"))
				{
					contexto.getVariablesContexto().remove("filasBusqueda");
					return filas;
				}
				else
					return 0;
				
			}
			ArrayList<Comparacion> comps = builder.getComparacionesObj();
			
			ArrayList<Integer> rowKeys = matrizOrigen.getOrderRowsKeys();
			
			StringBuffer key = new StringBuffer();
			for (Comparacion comp : comps)
			{
				key.append(comp.getValorComp()+" ");
			}
			
			// Removed, not just read, so the starting row applies to this call alone.
			Integer fila_inicial = (Integer)contexto.getVariablesContexto().remove("filaInicial");
			
			for (Integer rowKey : rowKeys)
			{
				
				// Rows with a key below the start are skipped; with filaInicial 5, rows 1 to 4 are
				// ignored and row 5 is kept.
				if (fila_inicial!=null && fila_inicial>rowKey )
					continue;
				
				int aciertos = 0;
				for (Comparacion comp : comps) // itera comparaciones
				{
					int colKey = Integer.parseInt(comp.getColumna());
					
					Tipo4 cell = (Tipo4)matrizOrigen.getCell(rowKey, colKey);
					
					
					String valorEncontrado;
					// A missing cell counts as "0", so a numeric comparison such as "== 0" still
					// matches an empty cell.
					if (cell == null)
						valorEncontrado = "0";
					else
						valorEncontrado = cell.getValor_rep();
					
					// QueryBuilder quotes text values for SQL; the quotes are stripped here so the
					// value can be compared against raw cell contents.
					String valorAConsultar = comp.getValorComp().replace("'", "");
					
					Pattern numeros = Pattern.compile("^(\\-)?[0-9]+(\\.[0-9]+)?(E(-)?[0-9]+)?$");
	
					boolean matchRep = numeros.matcher(valorEncontrado).matches();
					boolean matchComp = numeros.matcher(valorAConsultar).matches();
					
					// Cells with sign "C" compare as strings, which accept only ==, = and !=; any
					// other operator throws and ends the call with a STORMParserException.
					if (cell!=null && cell.getSigno().equals("C"))
					{
						if ((valorAConsultar!=null && valorAConsultar.length()>0) && (valorEncontrado!=null && valorEncontrado.length()>0))
						{
							if (operar(valorEncontrado, valorAConsultar, comp.getOperacion()) == true)
							{
								aciertos++;
							}
						}
					}
					else if (matchRep && matchComp)
					{
						double reportado = Double.parseDouble(valorEncontrado);
						
						double comparador = Double.parseDouble(valorAConsultar.replace("'", ""));
	
						if (operar(reportado, comparador, comp.getOperacion()))
							aciertos++;
					}
					else {
						// Fallback: both values are parsed as yyyy/MM/dd dates; if parsing fails,
						// the catch does a plain string equality or inequality test.
						try
						{
							
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
							
							if ((valorAConsultar!=null && valorAConsultar.length()>0) && (valorEncontrado!=null && valorEncontrado.length()>0) )
							{
								Date datEncon = fmt.parse(valorEncontrado);
								
								Date datConsul = fmt.parse(valorAConsultar);
								
								long reportado = datEncon.getTime();
								
								long comparador = datConsul.getTime();
								
								
								if (operar(reportado, comparador, comp.getOperacion()))
									aciertos++;
							}
						}
						catch (Exception exc)
						{
							exc.printStackTrace();
							if (comp.getOperacion().equals("!=") ? !valorAConsultar.equals(valorEncontrado) : valorAConsultar.equals(valorEncontrado))
								aciertos++; // es un varchar
						}
					} // Despues de comparacion
				} // for comparaciones
				
				
				// A row qualifies only when every comparison hit; the aciertos>0 check means a
				// search with no comparisons matches no row.
				if (aciertos == comps.size())
				{
					if (aciertos>0)
					{
						filas.add(rowKey);
						
						
					}
				}
			} // for rowkeys
	
			
			if (oldBL!=null)
			{
				abfc.setBloque(oldBL);
				contexto.getVariablesContexto().remove("bloqueBusqueda");
			}
			
			// The return type depends on the flag: a list of row keys when "filasBusqueda" is set,
			// otherwise the match count as an Integer.
			if (contexto.getVariablesContexto().containsKey("filasBusqueda"))
			{
				contexto.getVariablesContexto().remove("filasBusqueda");
				return filas;
			}
			else		
				return filas.size();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			// Any failure is rethrown with the current formula's format, block, row and definition
			// data so it can be located.
			throw new STORMParserException(ex.getMessage(),"C6E00056",new Object[]{"[BUSCAR OCURRENCIAS MEMORIA] :"+ex.getMessage(),contexto.getFc().getFormato(),contexto.getFc().getBloque(),contexto.getFilaFormula(),0,contexto.getFc().getStrcotifo(),contexto.getFc().getStrcodefo(),contexto.getFc().getDedefo()});
		}
		finally
		{
			if (oldBL!=null && abfc!=null)
			{
				abfc.setBloque(oldBL);
				contexto.getVariablesContexto().remove("bloqueBusqueda");
			}
		}
		
	}
	
	private boolean operar(String x, String y, String operador) throws Exception
	{
		if (operador.equals("=="))
			return x.equals(y);
		if (operador.equals("="))
			return x.equals(y);
		if (operador.equals("!="))
			return !x.equals(y);
		else
			throw new Exception("No es un operador valido "+operador);
	}
	
	
	private boolean operar(double x, double y, String operador) throws Exception
	{
		if (operador.equals("=="))
			return x==y;
		if (operador.equals("="))
			return x==y;
		if (operador.equals(">"))
			return x>y;
		if (operador.equals("<"))
			return x<y;
		if (operador.equals(">="))
			return x>=y;
		if (operador.equals("<="))
			return x<=y;
		if (operador.equals("!="))
			return x!=y;
		else
			throw new Exception("No es un operador valido "+operador);
	}
	
	private boolean operar(long x, long y, String operador) throws Exception
	{
		if (operador.equals("=="))
			return x==y;
		if (operador.equals("="))
			return x==y;
		if (operador.equals(">"))
			return x>y;
		if (operador.equals("<"))
			return x<y;
		if (operador.equals(">="))
			return x>=y;
		if (operador.equals("<="))
			return x<=y;
		if (operador.equals("!="))
			return x!=y;
		else
			throw new Exception("No es un operador valido "+operador);
	}
}
