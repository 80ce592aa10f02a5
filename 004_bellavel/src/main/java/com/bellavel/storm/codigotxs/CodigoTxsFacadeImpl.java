package com.bellavel.storm.codigotxs;

import com.bellavel.serverconf.db.DBManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Envios (STR_CTL_CODIGO_TXS) sobre la conexion que el llamador pone en getManager().
 */
public class CodigoTxsFacadeImpl {

    private DBManager manager;

    public CodigoTxsFacadeImpl() {
        manager = new DBManager();
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * El envio en proceso (tomado por una cola, 4, cargado, 3, o con la respuesta de
     * ComponenteIntermedio antes del finalizador, 5) de la entidad, informe, fecha de corte y fecha
     * de recepcion (textos "yyyy-MM-dd HH:mm:ss"), con su archivo. Sin envio lanza
     * STORMVentanillaException.
     */
    public CodigoTxs recuperarCodigoTxsEnProceso(String nit, String cotiin, String fecbal, String fecrec)
            throws STORMVentanillaException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strsecuencia, strnitso, strcotiin, strfecbal, strfecrec, strhorrec, strcodper, strcodres,"
                    + " strnomarc, strarcenv FROM STR_CTL_CODIGO_TXS"
                    + " WHERE strnitso = ? AND strcotiin = ? AND strfecbal = ? AND strfecrec = ? AND strcodres IN (3, 4, 5)"
                    + " ORDER BY strsecuencia DESC");
            try {
                ps.setString(1, nit);
                ps.setString(2, cotiin);
                ps.setString(3, fecbal);
                ps.setString(4, fecrec);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    throw new STORMVentanillaException("No existe un envio en proceso para la entidad " + nit
                            + ", informe " + cotiin + ", fecha de corte " + fecbal + " y recepcion " + fecrec);
                }
                CodigoTxs txs = new CodigoTxs();
                txs.setStrsecuencia(rs.getString(1));
                txs.setStrnitso(rs.getString(2));
                txs.setStrcotiin(rs.getString(3));
                txs.setStrfecbal(rs.getString(4));
                txs.setStrfecrec(rs.getString(5));
                txs.setStrhorrec(rs.getString(6));
                txs.setStrcodper(rs.getString(7));
                txs.setStrcodres(rs.getString(8));
                txs.setStrnomarc(rs.getString(9));
                txs.setStrarcenv(rs.getBytes(10));
                return txs;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMVentanillaException("Error general de base de datos : " + exc.getMessage());
        }
    }
}
