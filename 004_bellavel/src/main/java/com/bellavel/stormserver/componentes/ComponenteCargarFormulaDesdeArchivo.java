/*
 * Builds the formula list for the context's cotifo from the comma-separated file formulas/data.txt
 * and stores it with setFormulasCargadas. Each line is split on commas; lines whose first field
 * equals the cotifo and whose seventh field has '0' as its second character become FormulaCargada
 * objects with an empty variable map.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ComponenteCargarFormulaDesdeArchivo implements Componente, Cloneable {

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        
        ArrayList formulas = new ArrayList();
        
        try (FileInputStream fis = new FileInputStream("formulas/data.txt")) {
            BufferedReader lector = new BufferedReader(new InputStreamReader(fis));
            String data;
            
            while ((data = lector.readLine()) != null) {
                String rc[] = data.split(",");
                // The cotifo is turned into text before comparing, so it must match the first
                // field exactly.
                if(!(""+contexto.getCotifo()).equals(rc[0])){
                    continue;
                }
                
                // Reading rc[6] sits outside the inner try, so a matching line with fewer than
                // seven fields goes to the outer catch, ending the load without setting any
                // formulas.
                if(rc[6].charAt(1)=='0'){
                    try{
                        // The first and last characters are dropped; for example the field "A+B"
                        // with its quotes yields A+B.
                        String form = rc[4].substring(1);
                        form = form.substring(0,form.length()-1);
                        FormulaCargada fc = new FormulaCargada();
                        fc.setFormula(form);
                        fc.setStrcodefo(Integer.parseInt(rc[1]));
                        // The variable flag is true when the second character of the tenth field
                        // is 'S'.
                        fc.setAplvar(rc[9].charAt(1)=='S');
                        fc.setDedefo(rc[3]);
                        fc.setMapVars(new HashMap());
                        
                        formulas.add(fc);

                    }catch(Throwable e){
                        // A bad matching line is reported and skipped; the others are still
                        // loaded.
                        contexto.exception(e);
                    }
                    
                }
            }

            contexto.setFormulasCargadas(formulas);
            fis.close();
        } catch (Exception e) {
            contexto.exception(e);
        }
        // Always returns 0, whether or not the file could be read.
        return 0;
    }

    @Override
    public String getDescripcionComponente() {
        return "Componente que carga formulas desde archivo";
    }

    @Override
    public String getNombreComponente() {
        return "ComponenteCargarFormulaDesdeArchivo";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    
    
}
