/*
 * Looks up a setting by name in STR_GRL_PROPERTIES through the connection given to setConnection,
 * which must be called before getProperty; the first matching row's VALOR is returned, or null if
 * none matches.
 */
package com.bellavel.propiedades;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;

import java.sql.Connection;
import java.util.ArrayList;

public class Properties {

        private Connection conn;

        public void setConnection(Connection con){
                conn = con;
        }

        public String getProperty(String nombrePropiedad) throws Exception{
                DBManager manager = new DBManager();

                manager.setConexion(conn);

                StringBuffer sql = new StringBuffer();

                // Doubling each single quote keeps a name such as a'b inside the literal as
                // 'a''b'.
                sql.append("SELECT VALOR FROM STR_GRL_PROPERTIES WHERE NOMBRE='" + nombrePropiedad.replace("'", "''") + "'");

                FreeResult res = manager.consultar(sql.toString());


                ArrayList<ArrayList<String>> rows = res.getDatosFila();

                if (!rows.isEmpty()){
                        return rows.get(0).get(0);
                } else {
                        return null;
                }
        }
}
