/*
 * Unless the process type is 3, deletes the .str, .xml and .txt files named after the logger key
 * and commits the context connection. Type 3 only sets temporary response 5. Every path returns 0,
 * and errors are passed to contexto.exception.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.File;

public class ComponenteIntermedioUpdater implements Componente, Cloneable {

    public ComponenteIntermedioUpdater() {
    }
    /**
     * Elimina los archivos temporales asociados a la clave y confirma la transaccion
     * @param contexto Contexto
     * @return codigo
     * @throws Exception error
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
        try {
            // Type 3 returns before any file deletion or commit.
            if(contexto.getIdTipoProc()==3){
                contexto.setTempRespuesta(5);
                return 0;
            }
              // A null logger key returns 0 without deleting files or committing.
              if(contexto.getKey_logger()==null)return 0;
                // Uses the same key rule as ComponenteIntermedio: the trimmed prefix of
                // key_logger, with the length calcularTamanioLlave returns, names the three files.
                String key=contexto.getKey_logger().substring(0,Contexto.calcularTamanioLlave(contexto.getKey_logger()));
                System.out.println("clean XML "+key.trim());
                File str=new File(key.trim()+".str");if(str.exists())str.delete();
                File xml=new File(key.trim()+".xml");if(xml.exists())xml.delete();
                File txt=new File(key.trim()+".txt");if(txt.exists())txt.delete();
            try {
                // A commit failure is printed and passed to contexto.exception; every path through this method returns 0.
                contexto.getConnection().commit();
                if(contexto.getIdTipoProc()==3){
                    return 0;
                }else{
                    return 0;
                }
            } catch (Exception ee) {
                System.out.println("Error confirmando ... ");
                contexto.exception(ee);
                return 0;
            }
        } catch (Exception exc) {
            contexto.exception(exc);
        }
        return 0;
    }

    public String getNombreComponente() {
        String retorno="Componente Intermedio de Finalizacion";
        return retorno;
    }

    public String getDescripcionComponente() {
        String retorno="Este componente actualizara una serie de datos previo a la ejecucion de alertas";
        return  retorno;
    }

    public Object clone() throws CloneNotSupportedException{
        Object copia=super.clone();
       return copia;
     }
}
