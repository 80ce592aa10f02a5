package com.bellavel.storm.admin.aplica;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.entidades.Moneda;
import com.bellavel.storm.admin.entidades.Periodicidad;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Datos auxiliares de la administracion: entidades, periodicidades y monedas, leidos sobre la
 * conexion que el llamador pone en getManager().
 */
public class AplicaAuxFacadeImpl {

    private DBManager manager;

    public AplicaAuxFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * La entidad con ese codigo (NIT), o null si no existe.
     */
    public Entidad recuperarEntidadIndividual(String nit) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strnitso, strnomsoc, strcodare, strtipoid, strnumid FROM STR_GRL_ENTIDADES WHERE strnitso = ?");
            try {
                ps.setString(1, nit);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                Entidad entidad = new Entidad();
                entidad.setStrNitSo(rs.getString(1));
                entidad.setStrNomSoc(rs.getString(2));
                entidad.setStrCodAre(rs.getString(3));
                entidad.setStrTipoId(rs.getString(4));
                entidad.setNumId(rs.getString(5));
                return entidad;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    /**
     * La periodicidad con ese codigo, o null si no existe.
     */
    public Periodicidad recuperarPeriodicidad(String codPer) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcodper, strdesper FROM STR_GRL_PERIODICIDAD WHERE strcodper = ?");
            try {
                ps.setString(1, codPer);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                Periodicidad periodicidad = new Periodicidad();
                periodicidad.setStrCodPer(rs.getString(1));
                periodicidad.setStrDesPer(rs.getString(2));
                return periodicidad;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    public ArrayList<Moneda> recuperarTodasMonedas() throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcodmon, strdesmon FROM STR_GRL_MONEDAS ORDER BY strcodmon");
            try {
                ArrayList<Moneda> monedas = new ArrayList<Moneda>();
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Moneda moneda = new Moneda();
                    moneda.setStrcodmon(rs.getString(1));
                    moneda.setStrdesmon(rs.getString(2));
                    monedas.add(moneda);
                }
                return monedas;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }
}
