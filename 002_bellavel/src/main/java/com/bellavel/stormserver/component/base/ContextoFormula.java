package com.bellavel.stormserver.component.base;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.mozilla.javascript.BeansBase;

/**
 * Methods here are called from formula code and delegate to the wrapped Contexto, so values set
 * through them are visible to later formulas in the same run.
 */
public class ContextoFormula implements BeansBase{

    private QueryRunner qr = new QueryRunner();
    private Contexto cx;
    /**
     * Uses thousands separators and exactly two decimals with the default locale's symbols. For
     * example, 1234567.891 becomes 1,234,567.89 under a US locale, rounded HALF_EVEN by default.
     */
    private static DecimalFormat dformat = new DecimalFormat("###,###,###,###,###,##0.00");
    /**
     * The star also accepts the empty string, so "" counts as numeric. Signs, spaces and decimal
     * points do not match.
     */
    private static Pattern pNumber = Pattern.compile("^([0-9]*)$");
    /**
     * Only ASCII letters, digits and ñ/Ñ match. Accented vowels and spaces fail, and "" passes.
     */
    private static Pattern pCharNumbers = Pattern.compile("^([ñÑA-Za-z0-9]*)$");
    private int totalFilas;

    public ContextoFormula(Contexto acx) {
        this.cx = acx;        
    }  
    private MidFacadeComponente propiedades = new MidFacadeComponente( this.cx );

    /**
     * Si la formula es aplicada a alertas
     * @return la fila donde se aplica la formula
     */
    public int getFilaFormula(){
       return cx.getFilaFormula();
    }

    /**
     * Si la formula es aplicada a alertas
     * @return el bloque donde se aplica la formula
     */
    public int getBloqueFormula(){
       return cx.getBloqueFormula();
    }

    /**
     * Si la formula es aplicada a alertas
     * @return el formato en el cual se aplica la formula
     */
    public int getFormatoFormula(){
       return cx.getFormatoFormula();
    }
    
    /**
     * Retorna el bloque que se esta validando
     */
    public StrBloque getCurrentBloque(){
        return cx.getCurrentBloque();
    }

    /**
     * Retorna el area en la cual se encuentra la informacion validada
     */
    public int getArea() {
        return cx.getArea();
    }

    public void setArea(int area) {
        cx.setArea(area);
    }

    public int getCodPer() {
        return cx.getCodPer();
    }

   /**
    * Retorna el tipo de contexto donde se ejecuta la formula
    */
   public int getCotiIn(){
       return cx.getCotiIn();
   }
    /**
     * Retorna el nit de la coelctora cuando se participa
     * como colectora; Y el nit de la colectora cuando se participa como 
     * sucursal
     */
   public String getNit(){
       return cx.getNit();
   }

   /**
     * Retorna la razon social de la colectora si se esta participando 
     * como sucursal; o la razon social de la colectora si se esta 
     * participando como colectora
     */
   public String getRazonSocial(){
       return cx.getRazonSocial();
   }

   public double getSecuencia()
   {
       return cx.getSecuencia();
   }

   public HashMap<String,Object> getContextVars(){
       return cx.getVariablesContexto();
   }


   /**
     * Retorna el valor de un bloque , desde el contexto actual, no de 
     * cargues de otros formatos
     * @param codFor
     * @param codigo
     * @return el consecutivo del bloque, o -1 si no se encuentra
     */
   public int getBloqueFromCode( String codFor, String codigo ){
       // Only formats loaded in this context are searched, and the first block with an equal code
       // wins.
       Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) cx.getReg2Enviar().get( codFor );
       if( formato == null )
           return -1;
       ArrayList<StrBloque> lb = formato.getListBloques();
       for(StrBloque b: lb)
       {
           if( b.getStrCodigo().equals( codigo ) )
              return b.getStrcounca();
       }
       return -1;
   }

   /**
     * Retorna la lista de bloques hoja del formato jerarquico
     * que se pueden diligenciar en el formato
     */
   public List<StrBloque> getListBloquesDiligenciables( String codFor )
   {        
       Map formatosJerarquicos = this.cx.getFormatosJerarquicos();
       if( formatosJerarquicos == null )
            return new ArrayList<StrBloque>();
       FormatoJerarquico fomatoJerarquico = (FormatoJerarquico)formatosJerarquicos.get(codFor);
       if( fomatoJerarquico == null )
           return new ArrayList<StrBloque>();
       // Leaf ids are compared as text against strcounca. The result therefore keeps the order of
       // the format's block list, not the hierarchy.
       List<String> bloques = fomatoJerarquico.obtenerTodosLosBloquesHojas();
              
       if( bloques != null && this.cx.getReg2Enviar() != null )
       {
           Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) this.cx.getReg2Enviar().get( codFor );
           if( formato == null )
               return new ArrayList<StrBloque>();

           List<StrBloque> result = new ArrayList<StrBloque>();
           ArrayList<StrBloque> lb = formato.getListBloques();
           for(StrBloque b: lb)
           {
               if( bloques.contains( "" + b.getStrcounca() ) )
                  result.add( b );
           }
           return result;
       }
       else
       {
           return new ArrayList<StrBloque>();
       }
   }
   
   public void println( Object msg)
   {
        // Without a context the prefix shows 100, which is what main relies on.
        System.out.println("Formula<"+ ((this.cx==null) ? 100 : this.cx.getFc().getStrcodefo()  )  +"> :"+ msg );
   }


    /**
     * Retorna una matriz de datos de un bloque en este
     * formato
     * @param codFor
     * @param counca
     * @return la matriz, o null si el bloque no tiene datos
     * @throws NumberFormatException
     * @throws SQLException
     */
    public MatrizDispersa getMatriz( String codFor, String counca ) throws NumberFormatException, SQLException{
         MatrizDispersa matriz = (MatrizDispersa)cx.getReg4Recibi().get( codFor + "_" + counca );
         // Read again on every call, so the total-row index always follows the current server
         // configuration.
         totalFilas = ConfiguracionServer.getTotalFilas();

         // Comprobar que el bloque tenga datos
         if( matriz == null )           
              return null;
         Map map = matriz.getRowsMap();
         if( map.size() == 0 )
         {
                return null;
         }
         ArrayList filas = matriz.getOrderRowsKeys();
         // A block with a single data row, alone or followed by the total row, is reported as
         // empty when none of that row's cells has content. With three or more rows, or a single
         // row equal to the total row, the matrix is returned unchecked.
         if( (filas.size() == 1 && ((Integer)filas.get(0)).intValue() != totalFilas) ||
                 (filas.size() == 2 && ((Integer)filas.get(1)).intValue() == totalFilas ))
         {
               Integer columna;
               Object dato;

               Integer fila = (Integer)filas.get(0);

               Iterator cols = matriz.getColums( (Integer)filas.get(0));
               int totalCols = 0;
               while( cols != null && cols.hasNext() )
               {
                   columna = (Integer)cols.next();
                   dato = matriz.getCell(fila, columna);
                   // Null cells, empty strings and Tipo4 values with an empty representation do
                   // not count as content.
                   if( dato != null )
                   {
                       if( dato instanceof String )
                       {
                          if(((String)dato).length()==0   )
                              continue;
                       }
                       else if( dato instanceof Tipo4  )
                       {
                          if( ((Tipo4)dato).getValor_rep().length()==0 )
                              continue;
                       }
                       totalCols++;
                   }

               }
               if( totalCols == 0)
                  return null;
         } // fin de la validacion
         // retorna la matriz
         return matriz;
    }

    /**
     * Retorna un nuevo mapa, para usar en la formula
     */
    public Map<String,Object> newMap(){
         return new HashMap<String, Object>();
    }

    /**
     * Retorna el numero formateado con separador de miles y dos decimales
     * @param obj
     */
    public String formatNumber( Object obj )
    {
        // Accepts anything whose text parses as a double, such as "1500" or 2.5. Null or
        // non-numeric text throws.
        synchronized( ContextoFormula.dformat ){
            return ContextoFormula.dformat.format( Double.parseDouble(obj.toString()) );
        }
    }

    /**
     * Every argument is bound as a string, and whole values ending in ".0" lose that suffix: 5.0
     * or "12.0" bind as "5" and "12". The rewritten values replace entries in the caller's array.
     */
    public int executeUpdate(String sql, Object... arguments) throws Exception
    {
            PreparedStatement ps = this.cx.getConnection().prepareStatement( sql );
            try{
            Object dato;
            for(int i=0; i<arguments.length; i++){
                dato = arguments[i];
                if( dato instanceof Number )
                {
                    // Integer types never end in ".0", and large doubles print in exponent form
                    // such as 1.0E10, so those keep their text.
                    if( dato.toString().endsWith(".0") )
                        arguments[i] = ""+ ((Number)dato).longValue();
                }
                else
                {
                    // Text like "abc.0" fails to parse and keeps its original value.
                    if( dato != null && dato.toString().endsWith(".0") )
                    {
                      try{
                        arguments[i] = "" + Double.valueOf( Double.parseDouble( dato.toString() ) ).longValue();
                      }catch(NumberFormatException nfe){
                          // se deja el valor original
                      }
                    }
                }
                ps.setString( i+1, arguments[i]==null ? null : arguments[i].toString() );
            }
           int result = ps.executeUpdate();
           return result;
            }finally{
               ps.close();
            }
    }

    public List<Object[]> executeQuery(String sql, Object... arguments) throws Exception
    {
            // Each row comes back as an Object[] in column order. When given a Connection,
            // QueryRunner leaves it open.
            List<Object[]> result =  (List<Object[]>) qr.query( cx.getConnection() , sql, arguments, new ArrayListHandler() );
            return result;
    }

    public int getErrors()
    {                
        return this.cx.getErrors();
    }

    public long getConsecutivo(){
        // Truncates the sequence, so 12.9 gives 12.
        return (long)this.cx.getSecuencia();
    }

    /**
     * Valida si una combinacion de columnas es llave primaria
     * @param columnas
     * @throws NumberFormatException
     * @throws SQLException
     */
    public void PK( Object ...columnas ) throws NumberFormatException, SQLException
    {
        MatrizDispersa matriz = getMatriz(""+ getFormatoFormula() , "" + getBloqueFormula());
        if( matriz == null )
            return;
        // The map lives in the context variables under the formula type and code. Duplicates are
        // therefore detected across every row this formula is evaluated on, not within a single
        // call.
        String keyvar = cx.getFc().getStrcotifo() +"_"+ cx.getFc().getStrcodefo()+"_mapDuplicated";
        HashMap<String,String> mapDuplicated = (HashMap<String,String>)getContextVars().get( keyvar );
        if( ( mapDuplicated ) == null )
        {
           mapDuplicated = new HashMap<String,String>();
           getContextVars().put( keyvar, mapDuplicated);
        }
        String key = "";
        for(int i=0; i< columnas.length; i++){
            // Column arguments may be numbers or text, so 3.0 and "3" both select column 3. Cell
            // values are joined with "~>", and a null cell adds the text "null", so two rows blank
            // in the same column still match.
            key += ( ( i > 0 ) ? "~>" : "" ) + matriz.getCell( getFilaFormula() , Double.valueOf( Double.parseDouble( columnas[i].toString() ) ).intValue() );
        }
        // The first row with a key only records its number. Each repeat appends its row and raises
        // C6E00006 listing every row seen so far; rows 4 and 9 give "4, 9".
        String dato = mapDuplicated.get(key);
        if( dato == null )
        {
           mapDuplicated.put( key, ""+ getFilaFormula());
        }
        else
        {
           dato += ", " + getFilaFormula();
           this.cx.agregarError("C6E00006", new Object[]{"SE ENCONTRARON DATOS REPETIDOS EN LAS FILAS " + dato ,""+ this.cx.getFc().getFormato() , "" + this.cx.getFc().getBloque(), "" + getFilaFormula(), "0",""+ this.cx.getFc().getStrcodefo(), "" +this.cx.getFc().getStrcotifo() } );
           mapDuplicated.put( key, dato);
        }
    }

    /**
     * Retorna si todo el texto es numero
     * @param content
     */
    public boolean stringIsNumber(String content)
    {
        // Null is accepted as numeric.
        return ( content==null ) ? true : ContextoFormula.pNumber.matcher( content ).find();
    }

    /**
     * Retorna si todo el texto son letras o numeros
     * @param content
     */
    public boolean stringIsCharsNumbers(String content)
    {
        // Null is accepted as well.
        return ( content==null ) ? true : ContextoFormula.pCharNumbers.matcher( content ).find();
    }

    /**
     * Suma meses
     * @param fecha
     * @param meses
     */
    public Date sumarMeses( Object fecha, int meses ){
        return null;
    }

    public static void main(String[] args) {
        ContextoFormula c =  new ContextoFormula( null );
        c.println("eval 534346464: " + c.stringIsNumber("534346464") );
        c.println("eval 5m34346464: " + c.stringIsNumber("5m34346464") );
        c.println("eval string num 5m34346464: " + c.stringIsCharsNumbers("5m34346464") );
        c.println("eval string num ñ5m34346464: " + c.stringIsCharsNumbers("ñ5m34346464") );
        c.println("eval string num Añ5m34346464: " + c.stringIsCharsNumbers("Añ5m34346464") ); 
        c.println("eval string num NAñ5m34346464: " + c.stringIsCharsNumbers("ÑAñ5m34346464") );
        c.println("eval string null: " + c.stringIsCharsNumbers( null ));
    }
}
