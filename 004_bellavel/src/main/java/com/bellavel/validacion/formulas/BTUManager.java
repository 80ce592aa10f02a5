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
 * <h1>BTU: Solucionador para la función BTU.</h1>
 */
public class BTUManager extends BusquedaReportadaManager implements Solucionador {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor de la clase
     * @param contexto
     */
    public BTUManager(Contexto contexto) {
        super(contexto);
    }

    /**
     * Método para ser llamado en caso se requiere aplicar "algo" al operador validarVR, para mantener el "contexto" actual
     *
     * @param funcion      FuncionGenerica BTU que se ejecuta
     * @param valor        Object valor de la celda relacionada con la funcion ejecuta
    */
    public void setValorVR(Funcion funcion, Object valor) {
    }
    
    /**
     * Método para devolver el resultado de la función BTU
     *
     * @return Object resultado de la función
     */
    public Object solucionar(Funcion bruObject) throws STORMParserException {
       // Any Funcion that is not a FuncionGenerica fails here with ClassCastException.
       FuncionGenerica bru=(FuncionGenerica)bruObject;
       ArrayList listP=bru.getListaParams();
       
       // The result is true in two cases only: the key matches one reported row and no database
       // row, or it matches no reported row and exactly one database row.
       ArrayList filasEncontradas = buscar(listP, 2);
       //INICIO: Si se encontraron coincidencias en la información reportada... 
       if (filasEncontradas != null && filasEncontradas.size() != 0) {
       
           // Duplicate reported matches give false without querying the database.
           if (filasEncontradas.size() > 1) {
               return new Boolean(false);
           } else {
               filasEncontradas = buscarBD(bru);
               if (filasEncontradas == null) {
                   return new Boolean(false);
               }
               //INICIO: Si se encontraron coincidencias en la base de datos...
               if (filasEncontradas != null && filasEncontradas.size() != 0) {
                   // Alongside a single reported match, any database row gives false, whatever the
                   // count.
                   if (filasEncontradas.size() != 1) {
                       System.out.println("BTU ::ENCONTRO MAS DE UN REGISTRO CON ESA LLAVE.");
                       return new Boolean(false);
                   } 
                   else 
                   {
                       System.out.println("BTU ::ENCONTRO UN UNICO REGISTRO CON ESA LLAVE.");
                       return new Boolean(false);
                   }
               }//FIN: Si se encontraron coincidencias en la base de datos...
               else
               {
                   System.out.println("BTU :: ENCONTRO UN REGISTRO CON ESA LLAVE.");
                   return new Boolean(true);
               }
           }
       }//FIN: Si se encontraron coincidencias en la información reportada...
       //INICIO: En otro caso...
       else{
           // A null from a failed query falls to the not-found branch and gives false.
           filasEncontradas  = buscarBD(bru);
           if ( filasEncontradas != null && filasEncontradas.size() != 0 ) 
           {
               if (filasEncontradas.size() != 1) {
                   System.out.println("BTU ::ENCONTRO MAS DE UN REGISTRO CON ESA LLAVE.");
                   return new Boolean(false);
               } else {
                   System.out.println("BTU ::ENCONTRO UN UNICO REGISTRO CON ESA LLAVE.");
                   return new Boolean(true);
               }
           }
           else
           {
               System.out.println("BTU :: NO ENCONTRO ALGUN REGISTRO CON ESA LLAVE.");
               return new Boolean(false);
           }
       }//FIN: En otro caso...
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
        // Key-building errors propagate. Connection or query failures are printed and returned as
        // null, which callers turn into a false result.
        BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
        Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg, "BUSQUEDA UNICO VALOR EN BD", false);
        ArrayList filasFecha = null;
        try
        {
            System.out.println("Antes de abrir conexion ...");
            Connection conn = contexto.getConnection();
            filasFecha = busquedaRegistroBD.buscaRegistroBD(busquedaRegistroBD.generarQueryBusqueda(datos, "BUSQUEDA UNICO VALOR EN BD", false), 
                                                             "BUSQUEDA UNICO VALOR EN BD", conn);
        } 
        catch (Exception e2) 
        {
            e2.printStackTrace();
            return null;
        }
        return filasFecha;
    } //FIN buscarBD
}
