package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.objetos.BFC;
import com.bellavel.storm.admin.objetos.Condicion;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.validacion.formulas.VRManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BFCManager implements Solucionador{


    private Contexto contexto;

    public BFCManager(Contexto ctx){
        this.contexto = ctx;
    }

    /**
     * Método encargado generar un {@link QueryBuilder} basado en el BFC.
     * Del BFC se toman:
     * 1. Llave de envio : Nit, informe y fecha de corte.
     * 2. Formato : Formato donde va a realizar la consulta.
     * 3. Bloque : Bloque al cual se va a vincular la consulta.
     * 4. Condiciones : Determina los campos y el valor al cual se debe comparar en la consulta.
     * 
     * @return {@link QueryBuilder} generado a través del BFC.
     */
    static public QueryBuilder generarQueryConBFC(Contexto contexto, BFC bfc) throws Exception {
        QueryBuilder builder = null;

        //Generacion del builder de la clase.    
        if (!contexto.esRelacional()){
            builder = new QueryBuilder(contexto);
        } else {
            builder = new QueryBuilderModelo(contexto);    
        }

        //************************************************************
        //Parte 1: Atributos de la llave.
        //************************************************************
        int confNit = Integer.parseInt(bfc.getTipoConfNit());
        String nit = null;
        if ( confNit == 0 ){
            nit = null;
        }
        if (confNit == 1){
            nit = contexto.getNit();
        }
        if (confNit == 2){
            nit = bfc.getNit();
        }
        if ( confNit == 3 ){
            //Resolución por medio de un VR.
            VRManager manager = new VRManager(contexto,true);
            FuncionGenericaScript fg = new FuncionGenericaScript("VR");
            fg.setContext(contexto);
            fg.getListaParams().add(bfc.getVrNit());
            fg.setEsNull(true);
            fg.setNomVar("BFC");
            Object solucion = manager.solucionar(fg);

            if (solucion instanceof Date){
               SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
               nit = fmt.format((Date) solucion);
            } else {
               nit = solucion.toString();
            }                
        }

        //Informe
        int confInforme = Integer.parseInt(bfc.getTipoConfInforme());
        String informe = null;
        if (confInforme == 0)
            informe = null;
        if (confInforme == 1)
            informe = contexto.getCotiIn()+"";
        if (confInforme == 2)
            informe = bfc.getInforme();
        if ( confInforme == 3 ){
            //Resolución por medio de un VR.
            VRManager manager = new VRManager(contexto,true);
            FuncionGenericaScript fg = new FuncionGenericaScript("VR");
            fg.setContext(contexto);
            fg.getListaParams().add(bfc.getVrInforme());
            fg.setEsNull(true);
            fg.setNomVar("BFC");
            Object solucion = manager.solucionar(fg);

            if (solucion instanceof Date){
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                informe = fmt.format((Date) solucion);
            } else {
                informe = solucion.toString();
            }                
        }

        //Fecha de corte
        int confFechaCorte = Integer.parseInt(bfc.getTipoConfFechaCorte());
        String fechaCorte = null;
        if (confFechaCorte == 0){
            fechaCorte = null;
        }
        if (confFechaCorte == 1){
            SimpleDateFormat tstamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fechaCorte = tstamp.format(contexto.getFecCort());
        }
        if (confFechaCorte == 2){
            fechaCorte = bfc.getFechaCorte();
        }
        if ( confFechaCorte == 3 ){
            //Resolución por medio de un VR.
            VRManager manager = new VRManager(contexto,true);
            FuncionGenericaScript fg = new FuncionGenericaScript("VR");
            fg.setContext(contexto);
            fg.getListaParams().add(bfc.getVrFechaCorte());
            fg.setEsNull(true);
            fg.setNomVar("BFC");
            Object solucion = manager.solucionar(fg);

            if (solucion instanceof Date){
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                fechaCorte = fmt.format((Date) solucion);
            } else {
                fechaCorte = solucion.toString();
            }                
        }
        
        builder.cargarLlaveEnvio(nit,fechaCorte,informe);
        builder.cargarLlaveFtoBloque(bfc.getFormato(),bfc.getBloque());

        //************************************************************
        //Parte 2: Atributos de las condiciones.
        //************************************************************
        for(Condicion curr : bfc.getCondiciones()){
            String columna = curr.getCodCol();
            String valor = null;
            if (curr.isVariable()){
                //Resolución por medio de un VR.
                VRManager manager = new VRManager(contexto,true);
                FuncionGenericaScript fg = new FuncionGenericaScript("VR");
                fg.setContext(contexto);
                fg.getListaParams().add(curr.getVr());
                fg.setEsNull(true);
                fg.setNomVar("BFCzas");
                Object solucion = manager.solucionar(fg);
                fg.setEsNull(false);

                //Verificacion si es o no nulo.
                Object solucionNula = manager.solucionar(fg);
                if ( solucionNula  == null ){
                    builder.setComparandoContraNull(true);
                }

                if (solucion instanceof Date){
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
                    valor = fmt.format((Date) solucion);
                } else {
                    valor = solucion.toString();
                }
            } else {
                valor = curr.getValor();
            }

            String op = curr.getOperacion();
            String opBooleano = curr.getCondicional();
            builder.agregarComparacion(columna,valor,op,opBooleano);
        }

        return builder;
    }

    /**
     * Verifica que la función reciba un BFC como primer parámetro.
     * @param funcion
     * @return null si la función es válida
     * @throws STORMParserException si el primer parámetro no es un BFC
     */
    public Object solucionar(Funcion funcion) throws STORMParserException{
        FuncionGenerica funG = (FuncionGenerica)funcion;
        ArrayList lp = funG.getListaParams();
        if (lp==null || lp.size()==0 || !(lp.get(0) instanceof BFC))
            throw new STORMParserException("BFCManager SE ESPERA UNA FUNCION BFC COMO SOLUCIONADOR","");
        return null;
    }
}
