/*
 * Resolves a CELDA call to the value of one cell in a received block. solucionar2 takes format and
 * block as quoted literals, and takes row and column either from literals or from variables
 * resolved with getValueAt. It then fetches the MatrizDispersa stored under format_block in the
 * context's received records and reads the Tipo4 at that row and column. A null variable, a
 * missing block or a missing cell ends the call with an empty string after a debug entry and a
 * console line. solucionar wraps solucionar2 and logs through the key field that solucionar2 sets,
 * and obtenerRetorno turns a Tipo4 into a Double, Date or String according to its sign code.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CELDA(formato, bloque, fila, columna) Pueden ser variables o literales entre comillas simples.
 * La fila puede ser '$fila' para apuntar a la fila en la que se evalua la formula.
 * CELDA('F1','B1','$fila',C3) 
 */
public class CeldaManager extends ISNULLManager implements SolucionadorFuncion
{
    /**
     * Matches a whole argument that is a run of digits inside single quotes, such as '12';
     * validarEstructura does not register such arguments as variables.
     */
    private static Pattern numeros = Pattern.compile("^\\'([0-9]+)\\'$");//Patron numerico
    /**
     * Cell key built by the last solucionar2 call and read by solucionar for its debug entry; when
     * solucionar2 returns before building it, the value left by the previous call remains.
     */
    private String key;
    
    public CeldaManager(Contexto acontexto) throws Exception
    {
        super(acontexto);
    }
    
    /**
     * Busca el valor en la celda dada y lo registra en la depuracion
     * para la formula 104000 cuando el tipo de formato es 2.
     * @param funcion
     * @return valor de la celda
     * @throws STORMParserException
     */
    public Object solucionar(Funcion funcion) throws STORMParserException
    {
    	
    	// All lookup work happens in solucionar2, so the key logged below belongs to this
    	// evaluation only if that call got as far as building it.
    	Object solucionar=solucionar2(funcion);
    	/* INICIO DEBUG */
        if(contexto.getFc().getStrcodefo() == 104000)
            if (contexto.getCotifo() == 2) 
                contexto.debug("C6E00011",new Object[]{
                        "[Celda Manager] Valor Celda (" + key + ") ["+solucionar+"] " +
                        "-- Formula : " + contexto.getFc().getStrcodefo() +
                        " , Fila : " + contexto.getFilaFormula(),
                        contexto.getFc().getFormato(),
                        contexto.getFc().getBloque(),
                        contexto.getFilaFormula()+"",
                        "0",
                        contexto.getFc().getStrcodefo()+"",
                        contexto.getCotifo()+""});
        /* FIN DEBUG */    	
    	return solucionar;
    }
    
    /**
     * Busca el valor en la celda dada.  Si esta en modo repeticion (tipo de formato 3)
     * el quinto parametro indica el valor a reemplazar en la celda.
     */
    public Object solucionar2(Funcion funcion) throws STORMParserException
    {
        // The first entry of the parameter list holds the raw argument texts in call order:
        // format, block, row, column and, optionally, a fifth value.
        FuncionGenerica fg = (FuncionGenerica) funcion;
        String params[] = (String[])fg.getListaParams().get(0);
        // Format and block are always taken as literals: every single quote in the text is removed
        // and no variable lookup is done.
        String formato = params[0].replaceAll("'", "");
        String bloque = params[1].replaceAll("'", "");
        String fila;
        // A leading quote marks a literal row; otherwise the text names a variable whose value
        // gives the row.
        if(params[2].startsWith("'"))
        {    
            fila = params[2].replaceAll("'", "");
            // Es necesario para las cuando una celda debe apuntar a la misma
            // fila en la que se encuentra evaluando una formula.
            if (fila.equals("$fila"))
                fila = String.valueOf(contexto.getFilaFormula());
        }    
        else
        {    
            Object solucion = getValueAt(params[2], (FuncionGenerica)funcion);
            // Si la fila entregada con una variable es invalida para el evaluador
            // se debe cancelar la evaluacion de la formula.
            if (solucion == null)
            {
            	
            	/*INICIO DEBUG*/
	            contexto.debug("C6E00011",new Object[]{
	                    "[Celda Manager] La variable que apunta a la fila es nula " +
	                    "-- Formula : " + contexto.getFc().getStrcodefo() +
	                    " , Fila : " + contexto.getFilaFormula(),
	                    contexto.getFc().getFormato(),
	                    contexto.getFc().getBloque(),
	                    contexto.getFilaFormula()+"",
	                    "0",
	                    contexto.getFc().getStrcodefo()+"",
	                    contexto.getCotifo()+""});
	   			
	   			System.out.println(
	                    "[Celda Manager] La variable que apunta a la fila es nula " +
	                    "-- Formula : " + contexto.getFc().getStrcodefo() +
	                    " , Fila : " + contexto.getFilaFormula());
	          	/*FIN DEBUG*/
                return "";
                
            }
            // The row is kept as text and parsed as a double only when the cell is read, so a
            // Double 3.0 yields "3.0" here and row 3 later.
            fila = solucion.toString();
        }
        String columna;
        // Column follows the same literal-or-variable rule as row, but '$fila' gets no special
        // meaning here.
        if(params[3].startsWith("'")) 
            columna = params[3].replaceAll("'", "");
        else
        {
            Object solucion = getValueAt(params[3], (FuncionGenerica)funcion);
            // Si la columna entregada con una variable es invalida para el evaluador
            // se debe cancelar la evaluacion de la formula.
            if (solucion == null)
            {
            	
            	/*INICIO DEBUG*/
	            contexto.debug("C6E00011",new Object[]{
	                    "[Celda Manager] La variable que apunta a la columna es nula " +
	                    "-- Formula : " + contexto.getFc().getStrcodefo() +
	                    " , Fila : " + contexto.getFilaFormula(),
	                    contexto.getFc().getFormato(),
	                    contexto.getFc().getBloque(),
	                    contexto.getFilaFormula()+"",
	                    "0",
	                    contexto.getFc().getStrcodefo()+"",
	                    contexto.getCotifo()+""});
	            
	            System.out.println(
	                    "[Celda Manager] La variable que apunta a la columna es nula " +
	                    "-- Formula : " + contexto.getFc().getStrcodefo() +
	                    " , Fila : " + contexto.getFilaFormula());
	            
	            /*FIN DEBUG*/
	            
                return "";
            }
            // As with the row, the text is parsed later; a non-numeric value makes
            // Double.parseDouble throw NumberFormatException when the cell is read.
            columna = solucion.toString();
        }
        
        // With format F1, block B1, row 3 and column 4 the key is F1_B1_3_4; the matrix lookup
        // below uses only the F1_B1 prefix.
        key = formato+"_"+bloque+"_"+fila+"_"+columna; //Llave para apuntar a la celda
        /* INICIO DEBUG */
        contexto.debug("C6E00011",new Object[]{
                        "[Celda Manager] Llave " + key ,
                        contexto.getFc().getFormato(),
                        contexto.getFc().getBloque(),
                        contexto.getFilaFormula()+"",
                        "0",
                        contexto.getFc().getStrcodefo()+"",
                        contexto.getCotifo()+""});
        // The key goes to standard output on every call that reaches this point, not only for the
        // formula traced in solucionar.
        System.out.println("[Celda Manager] Llave " + key );
        /* FIN DEBUG */
        
        MatrizDispersa md = (MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
        // No matrix under format_block means the block was not received, which yields an empty
        // string rather than an error.
        if (md==null)
        {
        	
        	/*INICIO DEBUG*/
        	contexto.debug("C6E00011",new Object[]{
                    "[Celda Manager] "+formato+"_"+bloque+" no existe " +
                    "-- Formula : " + contexto.getFc().getStrcodefo() +
                    " , Fila : " + contexto.getFilaFormula(),
                    contexto.getFc().getFormato(),
                    contexto.getFc().getBloque(),
                    contexto.getFilaFormula()+"",
                    "0",
                    contexto.getFc().getStrcodefo()+"",
                    contexto.getCotifo()+""});
        	
        	System.out.println("[Celda Manager] "+formato+"_"+bloque+" no existe " +
                    "-- Formula : " + contexto.getFc().getStrcodefo() +
                    " , Fila : " + contexto.getFilaFormula());
        	/*FIN DEBUG*/
        	return "";
        }
        
        // Row and column texts go through double and are truncated to int, so "3.0" selects row 3
        // and "2.9" selects row 2.
        Tipo4 t4 = (Tipo4)md.getCell((int)Double.parseDouble(fila), (int)Double.parseDouble(columna));
        // A missing cell also yields an empty string here, so the empty-cell handling of the
        // conversion step is reached only for cells that exist.
        if 	(t4==null)
        {
        	
        	/*INICIO DEBUG*/
        	contexto.debug("C6E00011",new Object[]{
                    "[Celda Manager] "+formato+"_"+bloque+"_"+fila+"_"+columna+" no existe " +
                    "-- Formula : " + contexto.getFc().getStrcodefo() ,
                    contexto.getFc().getFormato(),
                    contexto.getFc().getBloque(),
                    contexto.getFilaFormula()+"",
                    "0",
                    contexto.getFc().getStrcodefo()+"",
                    contexto.getCotifo()+""});
        	
        	System.out.println("[Celda Manager] "+formato+"_"+bloque+"_"+fila+"_"+columna+" no existe " +
                    "-- Formula : " + contexto.getFc().getStrcodefo());
        	/*FIN DEBUG*/
        	return "";
        	
        }
        
        //Este modo solo puede usarse en repetición
        if(params.length==5 && contexto.getCotifo() == 3)
        {
            // The fifth argument has its quotes stripped and is then resolved as a variable name;
            // a null result is stored as the text NULL.
            Object value = getValueAt(params[4].replaceAll("'", ""), (FuncionGenerica)funcion) ;
            if (value==null) value="NULL";
            t4.setValor_rep(value.toString());
            // The same Tipo4 is stored back at its position after its valor_rep is replaced, so
            // later reads of this cell see the new value.
            md.setCell((int)Double.parseDouble(fila), (int)Double.parseDouble(columna), t4);
        }
        
        // Conversion is passed to VRManager.obtenerRetorno with esnull false, using the truncated
        // row and column.
        return VRManager.obtenerRetorno(contexto,t4,formato,bloque,false,(int)Double.parseDouble(fila), (int)Double.parseDouble(columna));
    }

    /**
     * Accepts exactly four arguments and returns true for any four unless '$fila' appears outside
     * the third position. Each argument that is not a quoted number is added to mapaVars with
     * false unless it is already there or is '$fila'; quoted text such as 'F1' is added too.
     */
    public boolean validarEstructura(String[] datos, HashMap mapaVars)
    {
        if(datos == null)
        	return false;
        
        if(datos.length == 4)
        {
            for(int i = 0; i < datos.length; i++)
            {
                Matcher m = numeros.matcher(datos[i]);
                if(!m.find())
                {
                	m = variables.matcher(datos[i]);
                        if(datos[i].equals("'$fila'") && i != 2)
                            return false;
                        if(!datos[i].equals("'$fila'") && !mapaVars.containsKey(datos[i]))
                            mapaVars.put(datos[i], new Boolean(false));
                }
            }

            return true;
        } else
        {
            return false;
        }
    }

	/**
	 * Converts a cell to the value a formula sees. With a non-empty valor_rep, the first character
	 * of the sign code picks the type: +, - or T give a Double, floored when the code is exactly
	 * +0 or -0, so 12.7 becomes 12.0. P or L give a Double when the text parses and the text
	 * otherwise. F gives a Date read as yyyy/MM/dd. A null sign or any other code returns the text
	 * unchanged.
	 */
	public static Object obtenerRetorno(Contexto contexto, Tipo4 ret, String strcodfor, String strcounca, boolean esnull, int fila, int columna) throws STORMParserException{
		Object retorno = null;
		
		//Una celda vacia vale 0 si se admite nulo; de lo contrario es un error.
		
		if(ret == null || ret.getValor_rep().length() == 0){
            // With esnull true an empty or absent cell counts as Double 0.
            if (esnull){
            	retorno = new Double(0);
            	
               
            }
            else{
                // Cell description put into the error message, for example FMT : F1, BLK: B1,
                // FILA: 3, COL: 4.
                String celda = "FMT : " + strcodfor + ", BLK: " + strcounca + ", FILA: " + fila + ", COL: "  + columna;
                throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00003", new Object[]{"FALTAN DATOS NECESARIOS PARA EJECUTAR LA VALIDACIóN (" + celda +") ", strcodfor,strcounca, new Integer(fila), ""+columna,""+contexto.getFc().getStrcodefo(),""+ contexto.getCotifo()});
            }
        }else{
            if(ret.getSigno() == null)
                retorno = ret.getValor_rep();
            else if(ret.getSigno().startsWith("+") || ret.getSigno().startsWith("-") || ret.getSigno().startsWith("T"))
                    if(ret.getSigno().equals("+0") || ret.getSigno().equals("-0"))
                        retorno = new Double(Math.floor(Double.parseDouble(ret.getValor_rep())));
                    else
                        retorno = new Double(ret.getValor_rep());
                else if(ret.getSigno().startsWith("P") || ret.getSigno().startsWith("L"))
                        try{
                            // For P and L a value that does not parse as a number is returned as
                            // its text, so the result type depends on the content.
                            retorno = new Double(ret.getValor_rep());
                        }catch(Exception e){
                            retorno = ret.getValor_rep();
                        }
                    else
                        if(ret.getSigno().startsWith("F"))
                            try{
                               // A new formatter is made on each call; the F branch expects year,
                               // month and day separated by slashes.
                               SimpleDateFormat formatofecha = new SimpleDateFormat("yyyy/MM/dd");
                               retorno = formatofecha.parse(ret.getValor_rep());
                            }catch(ParseException e){
                                // An unparseable date raises C6E00012 with the context's getDedefo
                                // value first instead of the cell text.
                                throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00012", new Object[]{contexto.getFc().getDedefo(), strcodfor,strcounca, new Integer(fila),""+columna,""+contexto.getFc().getStrcodefo(),""+contexto.getCotifo()});
                            }else
                            retorno = ret.getValor_rep();
        }
        return retorno;
	}

	
	
}
