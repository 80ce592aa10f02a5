package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * <h1>BTVCLM: Solucionador para la función BTVCLM.</h1>
 */
public class BTVCLMManager extends BusquedaReportadaManager implements Solucionador {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor de la clase
     * @param contexto
     */
    public BTVCLMManager(Contexto contexto) {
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
       // Duplicate reported matches are not rejected here. Only the first row is used.
       ArrayList filasEncontradas = buscar(listP, 2);
       
       //INICIO: Si se encontraron coincidencias en la información reportada
       if (filasEncontradas != null && filasEncontradas.size() != 0) {
           
           BusquedaReportadaManager.Valores v = (BusquedaReportadaManager.Valores) filasEncontradas.get(0);
           // A reported row without a value falls back to the database. A row with a value is
           // returned directly, and no query is run.
           if (v.getValor() == null) {
               filasEncontradas = buscarBD(bru);
               
               //INICIO: Si se encontraron coincidencias en la base de datos...
               if (filasEncontradas != null && filasEncontradas.size() != 0) {
                   
                   // Only the first database row is read, however many rows the query returns.
                   String[] valores = (String[]) (String[]) filasEncontradas.get(0);
                   System.out.println("BTVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
                   
                   // The fourth element holds the value. A null row array or element leads to the
                   // null handling below.
                   if (valores != null && valores[3] != null)
                       return valores[3];
                   else{
                       // Returns 0.0 if the function accepts null. Otherwise it raises C6E00013
                       // with the search row and formula code as arguments.
                       if( bru.esNull() )
                       {
                           return new Double(0);
                       }
                       else
                       {
                           throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada", "C6E00013", 
                                                          new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});
                       }
                   }
               }//FIN: Si se encontraron coincidencias en la base de datos...
               else{
                   if( bru.esNull() )
                   {
                       return new Double(0);
                   }
                   else
                   {
                       throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada", "C6E00013", 
                                                      new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});
                   }
               }
           }
           else
           {
               return v.getValor();
           }
      }//FIN: Si se encontraron coincidencias en la información reportada
      //INICIO: En otro caso entonces...
      else{

           // With no reported match, the database decides alone, again using only its first row.
           filasEncontradas = buscarBD(bru);
           //INICIO: Si se encontraron coincidencias en la base de datos...
           if (filasEncontradas != null && filasEncontradas.size() != 0) {
                   
                   String[] valores = (String[]) (String[]) filasEncontradas.get(0);
                   System.out.println("BTVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
                   
                   if (valores != null && valores[3] != null)
                       return valores[3];
                   else{
                       if( bru.esNull() )
                       {
                           return new Double(0);
                       }
                       else 
                       {
                           throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada", "C6E00013", 
                                                          new Object[]{   contexto.getFc().getDedefo(),
                                                                          new Integer(contexto.getFc().getFormato()),
                                                                          new Integer(contexto.getFc().getBloque()),
                                                                          new Integer(getFilaBusqueda()),
                                                                          "0",
                                                                          "" + contexto.getFc().getStrcodefo(),
                                                                          "" + contexto.getCotifo()
                                                                      });
                       }
                   }
           }//FIN: Si se encontraron coincidencias en la base de datos...
           else 
           {
               // No database row gives 0.0 if the function accepts null, and C6E00013 otherwise.
               if( bru.esNull() )
               {
                   return new Double(0);
               }
               else
               {
                   throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada", "C6E00013", 
                                                  new Object[]{contexto.getFc().getDedefo(),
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

        // Key-building errors propagate. Connection or query failures are printed and propagated
        // as unchecked exceptions.
        BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
        Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD", true);
        
        ArrayList filasFecha = null;
        String[] consulta;
        try
        {
            consulta = busquedaRegistroBD.generarQueryBusqueda(datos, "BUSQUEDA UNICO VALOR EN BD", true);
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
            throw new RuntimeException(e2);
        }
        return filasFecha;
    }
}
