/*
 * Describes one function by name, description, argument-type list and argument-name list. The
 * constructor taking a name fills these from the funciones resource bundle through
 * cargarCamposDefinicion, while the no-argument constructor keeps the built-in sample strings and
 * fills camposEntrada with example input objects. The bundle sits in a static field, so it is
 * loaded once and reused by every instance.
 */
package com.bellavel.storm.admin.objetos;

import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

public class FuncionDef {
    /**
     * Sample defaults kept by the no-argument constructor; cargarCamposDefinicion overwrites all
     * four.
     */
    private String tipo_argumentos="vr,ifbr,ifbc,ifb,c,cc...,rc...";
    private String descripcion="Esta es una funciÃ³n de prueba";
    private String nombre="FuncionPrueba";
    private String nombre_argumentos="VR,IFBR,IFB,C,CC";
    /**
     * Raw list, so its elements are plain Objects of mixed types.
     */
    private ArrayList camposEntrada=new ArrayList();
    
    /**
     * Shared by all instances and public, so any code can replace it; cargarCamposDefinicion loads
     * it only while it is still null.
     */
    public static ResourceBundle p;
    
    /**
     * Builds one instance each of VR, IFBR, IFB, C, IFBC and RC plus two CC, all with fixed
     * values, and appends them so camposEntrada ends with eight entries.
     */
    public FuncionDef(){    
        VR vr=new VR();
        vr.setMoneda("1");
        vr.setTipoInformacion("1");
        vr.setTipoInforme("1");
        vr.setTipoFtoPuc("0");
        vr.setFormulario("100");
        vr.setBloque("0");
        vr.setColumna("0");
        vr.setRenglon("0");
        vr.setN("0");
        vr.setPeriodicidad("0");
        
        IFBR ifbr=new IFBR();
        ifbr.setInforme(1000);
        ifbr.setFormato(100);
        ifbr.setBloque(10);
        ifbr.setRenglon(1);
        
        IFB ifb=new IFB();
        ifb.setInforme(200);
        ifb.setFormato(20);
        ifb.setBloque(2);
        
        C c=new C();
        c.setColumna(10);
        
        CC cc=new CC();
        cc.setColumna1(10);
        cc.setColumna2(2);
        
        CC cc1=new CC();
        cc1.setColumna1(10);
        cc1.setColumna2(20);
        
        IFBC ifbc=new IFBC();
        ifbc.setInforme(1);
        ifbc.setFormato(1);
        ifbc.setBloque(1);
        ifbc.setColumna(1);
        
        RC rc=new RC();
        rc.setColumna(1);
        rc.setRenglon(1);
        
        getCamposEntrada().add(vr);
        getCamposEntrada().add(ifbr);
        getCamposEntrada().add(ifb);
        getCamposEntrada().add(c);
        getCamposEntrada().add(cc);
        getCamposEntrada().add(cc1);
        getCamposEntrada().add(ifbc);
        getCamposEntrada().add(rc);
    }
    
    public FuncionDef(String nombre){
        this.nombre=nombre;
        cargarCamposDefinicion();
    }
    
    /**
     * Reads the count under "total", then for each index i the keys funcion, descripcion,
     * parametros and nombreParametros suffixed with i; a missing key throws
     * MissingResourceException and a non-numeric total throws NumberFormatException.
     */
    public void cargarCamposDefinicion(){
        
        if(p==null){
            p=ResourceBundle.getBundle("com.bellavel.storm.admin.resources.funciones", new Locale(""));
        }
        
        int totalFun=Integer.parseInt(p.getString("total"));
        String[] funciones=new String[totalFun];
        String[] descripciones=new String[totalFun];
        String[] parametros=new String[totalFun];
        String[] nombreParametros=new String[totalFun];
        int pos=0;
        
        for(int i=0; i<totalFun; i++){
            // Keeps only the text before the first colon: "SUMA:x" gives "SUMA", and a value
            // without a colon is kept whole.
            funciones[i]=p.getString("funcion"+i).split(":")[0];
            descripciones[i]=p.getString("descripcion"+i);
            parametros[i]=p.getString("parametros"+i);
            nombreParametros[i]=p.getString("nombreParametros"+i);
        }
        
        // Takes the first exact, case-sensitive match: with funcion1 "SUMA" and nombre "SUMA", pos
        // becomes 1.
        for(int i=0; i<funciones.length; i++){
            if(funciones[i].equals(nombre)){
                pos=i;
                break;
            }
        }
        // If no name matched, or nombre is null, pos is still 0 and the first entry's data
        // replaces nombre; with total 0 the arrays are empty and this read throws
        // ArrayIndexOutOfBoundsException.
        setNombre(funciones[pos]);
        setDescripcion(descripciones[pos]);
        setTipo_argumentos(parametros[pos]);
        setNombre_argumentos(nombreParametros[pos]);
        
    }

    public String getTipo_argumentos() {
        return tipo_argumentos;
    }

    public void setTipo_argumentos(String tipo_argumentos) {
        this.tipo_argumentos = tipo_argumentos;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre_argumentos() {
        return nombre_argumentos;
    }

    public void setNombre_argumentos(String nombre_argumentos) {
        this.nombre_argumentos = nombre_argumentos;
    }

    public ArrayList getCamposEntrada() {
        return camposEntrada;
    }

    public void setCamposEntrada(ArrayList camposEntrada) {
        this.camposEntrada = camposEntrada;
    }
    
}
