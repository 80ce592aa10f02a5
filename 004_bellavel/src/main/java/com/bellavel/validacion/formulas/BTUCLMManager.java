package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <h1>BTUCLM: Solucionador para la función BTUCLM.</h1>
 */
public class BTUCLMManager extends BusquedaReportadaManager implements Solucionador {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor de la clase
     *
     * @param contexto
     */
    public BTUCLMManager(Contexto contexto) {
        super(contexto);
    } //FIN Constructor de la clase


    /**
     * Método para devolver el resultado de la función
     *
     * @return Object resultado de la función
     */
    public Object solucionar(Funcion bruclmObject) throws STORMParserException {
       
       // Any Funcion that is not a FuncionGenerica fails here with ClassCastException.
       FuncionGenerica bru=(FuncionGenerica)bruclmObject;
       ArrayList listP=bru.getListaParams();
       
       // Reported data is searched first. A reported match is returned only when the database
       // lookup further down also gives no rows.
       ArrayList filasEncontradas = buscar(listP, 2);
       //INICIO: Si se encontraron coincidencias en la información reportada
       if (filasEncontradas != null && filasEncontradas.size() != 0) {
           
           // A key may match only one reported row. Two or more matches abort with C6E00014
           // instead of picking one.
           if (filasEncontradas.size() > 1) {
               throw new STORMParserException("en este caso encontro la llave varias veces","C6E00014", new Object[]{contexto.getFc().getDedefo(),
                                              new Integer(contexto.getFc().getStrcodefo()),"0",
                                              new Integer(getFilaBusqueda()),"0",
                                              "" + contexto.getFc().getStrcodefo(),
                                              "" + contexto.getCotifo()
                                             });
           }
           
           BusquedaReportadaManager.Valores v = (BusquedaReportadaManager.Valores) filasEncontradas.get(0);
           // A matched row with no value gives 0.0 when the function accepts null, and error
           // C6E00013 otherwise.
           if (v.getValor() == null) {
               if( bru.esNull() )
               {
                   return new Double(0);
               }
               else
               {
                   throw new STORMParserException("se encontro la llave pero no el valor de la celda","C6E00013", new Object[]{new Integer(getFilaBusqueda()),   new Integer(contexto.getFc().getStrcodefo())});
               } 
           }
           
           // This lookup runs even when a reported value exists. A failed query raises an error
           // instead of counting as no rows.
           filasEncontradas = buscarBD(bru);
           
           //INICIO: Si se encontraron coincidencias en la base de datos...
           if (filasEncontradas != null && filasEncontradas.size() != 0) {
               if (filasEncontradas.size() != 1) {
                   System.out.println("BTUCLM ::ENCONTRO MAS DE UN REGISTRO CON ESA LLAVE.");
                   throw new STORMParserException("en este caso encontro la llave varias veces","C6E00014", new Object[]{contexto.getFc().getDedefo(),
                                                  new Integer(contexto.getFc().getStrcodefo()),"0",
                                                  new Integer(getFilaBusqueda()),"0",
                                                  "" + contexto.getFc().getStrcodefo(),
                                                  "" + contexto.getCotifo()
                                                 });
               } else {
                   throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});
               }
           }//FIN: Si se encontraron coincidencias en la base de datos...
           
           // Signs +, - and P mark numeric cells. The text is parsed as a double, and non-numeric
           // text throws NumberFormatException.
           if( v.getSigno().equals("+") || v.getSigno().equals("-") || v.getSigno().equals("P"))
           {
               return new Double( v.getValor() );
           }
           
           //INICIO: Si la celda esta etiquetada puede ser una cadena o una fecha...
           else if(v.getSigno().equals("F"))
           {
               try 
               {
                   // A new formatter is built on every call, since SimpleDateFormat holds mutable
                   // state and is not thread-safe. The text must be year/month/day separated by
                   // slashes.
                   SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd" );
                   return    sdf.parse( v.getValor() );
               } 
               catch (ParseException e) {
                   throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00012", new Object[]{   contexto.getFc().getDedefo(),
                        "0",
                        "0",
                        new Integer(filaBusqueda),
                        "0",
                         "" + contexto.getFc().getStrcodefo(),
                       "" + contexto.getCotifo()
                       });
               }
            }//FIN: Si la celda esta etiquetada puede ser una cadena o una fecha...
           else
           {
               // Any other sign returns the reported text unchanged.
               return v.getValor();
           }
       }//FIN: Si se encontraron coincidencias en la información reportada
       //INICIO: En otro caso entonces...
       else{
           // With no reported match, the database must hold exactly one row for the key. More than
           // one row is an error.
           filasEncontradas = buscarBD(bru);
           //INICIO: Si se encontraron coincidencias en la base de datos...
           if (filasEncontradas != null && filasEncontradas.size() != 0) {
               if (filasEncontradas.size() != 1) {
                   throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{
                                                 contexto.getFc().getDedefo(),
                                                 new Integer(contexto.getFc().getFormato()),
                                                 new Integer(contexto.getFc().getBloque()),
                                                 new Integer(getFilaBusqueda()),
                                                 "0",
                                                 "" + contexto.getFc().getStrcodefo(),
                                                 "" + contexto.getCotifo()
                                                });
               } else {
                   String[] valores = (String[]) (String[]) filasEncontradas.get(0);
                   System.out.println("BTUCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
                   // The fourth element of the row is the value returned, as a String. A null row
                   // or element falls to the null handling below.
                   if (valores != null && valores[3] != null){
                       return valores[3];
                   }
                   else{
                       if( bru.esNull() )
                       {
                           return new Double(0);
                       }
                       else
                       {
                           throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada", "C6E00013", new Object[]{
                                                          contexto.getFc().getDedefo(),
                                                          new Integer(contexto.getFc().getFormato()),
                                                          new Integer(contexto.getFc().getBloque()),
                                                          new Integer(getFilaBusqueda()),
                                                          "0",
                                                          "" + contexto.getFc().getStrcodefo(),
                                                          "" + contexto.getCotifo()
                                                          });
                       }
                   }
               }
           }//FIN: Si se encontraron coincidencias en la base de datos...
           else
           {
               // No row in either source gives 0.0 if the function accepts null, and C6E00013
               // otherwise.
               if( bru.esNull() )
               {
                   return new Double(0);
               }
               else
               {
                   throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada",   "C6E00013", new Object[]{
                            contexto.getFc().getDedefo(),
                            new Integer(contexto.getFc().getFormato()),
                            new Integer(contexto.getFc().getBloque()),
                           new Integer(getFilaBusqueda()),
                           "0",
                            "" + contexto.getFc().getStrcodefo(),
                           "" + contexto.getCotifo()
                   });
               }
           }
       }//FIN: En otro caso entonces..
    } //FIN solucionar
    
    /**
     * Método para tomar una FuncionGenerica y realizar la búsqueda en base
     * de datos usando la información generada según sea el caso
     *
     * @param fg FuncionGenerica actual
     * @return ArrayList con los resultados hallados
     * @throws STORMParserException En caso de errores en la búsqueda
    */                                          
    public ArrayList buscarBD(FuncionGenerica fg) throws STORMParserException{
        // Only the query runs inside the try. Key-building errors from obtenerLlaveBusqueda
        // propagate as STORMParserException. A failure opening the connection or running the query
        // is printed and raised as STORMParserException.
        BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
        Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,
                                                                  "BUSQUEDA UNICO VALOR EN BD", true);
        ArrayList filasFecha = null;
        String[] consulta;
        try
        {
            consulta = busquedaRegistroBD.generarQueryBusqueda(datos, 
                                                            "BUSQUEDA UNICO VALOR EN BD", true);
        }
        catch (Exception e2)
        {
            // A key cell left blank cannot build the query: no rows, as before.
            e2.printStackTrace();
            return null;
        }
        try
        {
            System.out.println("Antes de abrir conexion ...");
            Connection conn = contexto.getConnection();
            filasFecha = busquedaRegistroBD.buscaRegistroBD(consulta, "BUSQUEDA UNICO VALOR EN BD", conn);
        } 
        catch (STORMParserException e2)
        {
            throw e2;
        }
        catch (Exception e2) 
        {
            e2.printStackTrace();
            throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00012", new Object[]{   contexto.getFc().getDedefo(),
                 "0",
                 "0",
                 new Integer(filaBusqueda),
                 "0",
                  "" + contexto.getFc().getStrcodefo(),
                "" + contexto.getCotifo()
                });
        }
        return filasFecha;
    } //FIN buscarBD
    
}
