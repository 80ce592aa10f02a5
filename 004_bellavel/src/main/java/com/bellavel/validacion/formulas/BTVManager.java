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
 * <h1>BTV: Solucionador para la función BTV.</h1>
 */
public class BTVManager extends BusquedaReportadaManager implements Solucionador {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor de la clase
     * 
     * @param contexto
     */
    public BTVManager(Contexto contexto) {
        super(contexto);
    }

    /**
     * Método para ser llamado en caso se requiere aplicar "algo" al operador validarVR, para mantener el "contexto" actual
     *
     * @param funcion      FuncionGenerica BTV que se ejecuta
     * @param valor        Object valor de la celda relacionada con la funcion ejecuta
    */
    public void setValorVR(Funcion funcion, Object valor) {
    }
    
    /**
     * Método para devolver el resultado de la función
     *
     * @return Object resultado de la función
     */
    public Object solucionar(Funcion bruObject) throws STORMParserException {
         
        // Any Funcion that is not a FuncionGenerica fails here with ClassCastException.
        FuncionGenerica bru=(FuncionGenerica)bruObject;
        ArrayList listP=bru.getListaParams();
        // Any reported match, even several, gives true, and the database is not queried in that
        // case.
        ArrayList filasEncontradas = buscar(listP, 2);
        
        //INICIO: Si se encontraron coincidencias en la información reportada... 
        if (filasEncontradas != null && filasEncontradas.size() != 0) 
        {
            return new Boolean(true);
        }//FIN: Si se encontraron coincidencias en la información reportada...
        //INICIO: En otro caso...
        else
        {
            //INICIO: Se busca en la base de datos...
            filasEncontradas = buscarBD(bru);
            // Any number of database rows gives true. A failed query propagates an exception
            // instead of giving false.
            if (filasEncontradas != null && filasEncontradas.size() != 0) {
                System.out.println("BTV ::ENCONTRO UN UNICO REGISTRO CON ESA LLAVE.");
                return new Boolean(true);
            }//FIN: Se busca en la base de datos...
            else
            {
                System.out.println("BTV :: NO ENCONTRO ALGUN REGISTRO CON ESA LLAVE.");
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
        // Key-building errors from obtenerLlaveBusqueda propagate. Connection or query failures
        // are printed and propagated as unchecked exceptions.
        BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
        Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD", false);
        ArrayList filasFecha = null;
        String[] consulta;
        try
        {
            consulta = busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD", false);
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
    } //FIN buscarBD
}
