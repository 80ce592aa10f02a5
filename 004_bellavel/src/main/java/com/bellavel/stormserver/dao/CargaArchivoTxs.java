/*
 * Hands out rows of STR_CTL_CODIGO_TXS to processing queues, reads them and closes them.
 * getNextFileSecuencia claims the lowest pending sequence for a queue by moving STRCODRES from 2
 * to 4 and stamping STRNUCOLA. The getCodTxs readers then load that claimed row, or any row by
 * sequence, into a StrCtlCodigoTxsVO, and updateStatus moves it from 4 to 3. The claim turns off
 * auto-commit on the caller's connection and leaves it off, and updateStatus commits on that same
 * connection, so these calls share one connection's transaction state.
 */
package com.bellavel.stormserver.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Clase que se encarga de busqueda y actualizacion
 * de los objetos StrCtlCodigoTxsVO que asigna un
 * determinado servidor
 */
public class CargaArchivoTxs {

    /**
     * Devuelve la secuencia del siguiente registro pendiente
     * @param conn Connection
     * @param colaId cola del servidor
     * @param synchronizedWeb si es true no se busca y se devuelve -1
     * @return secuencia
     */
    public static long getNextFileSecuencia(Connection conn, int colaId, boolean synchronizedWeb) {

        if (!synchronizedWeb) {
            return getNextFileSecuencia(conn, colaId);
        } else {
            return -1;
        }
    }

    /**
     * Being static synchronized, this locks on the class, so only one thread in this JVM runs the
     * select-then-update at a time; other processes are held off only by the update's own WHERE
     * guard.
     */
    public static synchronized long getNextFileSecuencia(Connection conn, int colaId) {
        long retValue = -1;
        StringBuffer actualizacion = new StringBuffer("UPDATE STR_CTL_CODIGO_TXS SET STRCODRES=4, STRNUCOLA=");
        actualizacion.append(colaId);
        // The update repeats the select's conditions on state, priority and queue, so if another
        // claimant took the row between the select and the update, zero rows change and the claim
        // fails instead of handing one row out twice.
        actualizacion.append(" WHERE STRCODRES=2 AND STRPRIORI<2 AND (STRNUCOLA IS NULL OR STRNUCOLA=").append(colaId).append(") AND STRSECUENCIA=");

        // STRNOMARC IS NOT NULL is checked only here, not in the update. Example: pending rows 15
        // and 17 with STRNUCOLA null or 3 give 15 for queue 3, and the update then sets row 15 to
        // STRCODRES 4 and STRNUCOLA 3.
        StringBuffer seleccion = new StringBuffer("SELECT MIN(STRSECUENCIA) FROM STR_CTL_CODIGO_TXS T WHERE T.STRNOMARC IS NOT NULL AND T.STRCODRES=2 AND T.STRPRIORI<2 AND (T.STRNUCOLA IS NULL OR T.STRNUCOLA=");
        seleccion.append(colaId).append(")");
        Statement st = null;
        try {
            // Auto-commit goes off so the claim is committed explicitly; it is not switched back
            // on, so later work on this connection, updateStatus included, stays in manual-commit
            // mode.
            conn.setAutoCommit(false);
            st = conn.createStatement();
            java.sql.ResultSet rs = st.executeQuery(seleccion.toString());
            if (rs.next()) {
                String s = rs.getString(1);
                // MIN over no matching rows still returns one row holding NULL, so this
                // null-or-blank check is what detects that nothing is pending.
                if (s != null && s.trim().length() > 0) {
                    retValue = rs.getLong(1);
                    actualizacion.append(retValue);
                    // Commit happens only when a row changed; when none did, the value reverts to
                    // -1 and no commit or rollback is issued here.
                    if (st.executeUpdate(actualizacion.toString()) > 0) {
                        conn.commit();
                    } else {
                        retValue = -1;
                    }
                }
                rs.close();
            } else {
                System.out.println("No  hay pendientes");
            }
        } catch (Exception e) {
            // Any failure, including one in the select, rolls the transaction back, prints the
            // error with the update text built so far, and returns -1.
            retValue = -1;
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            System.out.println(e + " p01001 " + actualizacion);
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return retValue;
    }

    /**
     * Reads the row this queue has claimed (STRCODRES=4, STRNUCOLA=colaId) with the given
     * sequence. It never returns null: with no match or on an error the VO stays empty or partly
     * filled. STRFECBAL keeps its time of day; for STRFECREC getDate drops the time of day, so
     * 14:30 on a day becomes midnight of that day. A
     * null date column throws inside the try and stops filling at that point.
     */
    public static StrCtlCodigoTxsVO getCodTxs(Connection conn, int colaId, long secuencia) {
        Statement stm = null;
        StrCtlCodigoTxsVO ctxsvo = new StrCtlCodigoTxsVO();
        try {
            StringBuffer consulta = new StringBuffer("SELECT STRNITSO,");
            consulta.append("STRCOTIIN,STRFECBAL,STRFECREC,");
            consulta.append("STRNOMARC,STRARCENV,STRCODPER FROM STR_CTL_CODIGO_TXS WHERE ");
            consulta.append("STRCODRES=4 AND STRNUCOLA=");
            consulta.append(colaId + " AND strsecuencia = " + secuencia);
            stm = conn.createStatement();
            java.sql.Timestamp fb = null;
            java.sql.Timestamp fr = null;
            java.sql.ResultSet rs = stm.executeQuery(consulta.toString());
            if (rs.next()) {
                ctxsvo.setStrnitso(rs.getString("STRNITSO"));
                ctxsvo.setStrcotiin(rs.getInt("STRCOTIIN"));
                fb = new Timestamp(rs.getTimestamp("STRFECBAL").getTime());
                ctxsvo.setStrfecbal(fb);
                fr = new Timestamp(rs.getDate("STRFECREC").getTime());
                ctxsvo.setStrfecrec(fr);
                ctxsvo.setStrnomarc(rs.getString("STRNOMARC"));
                ctxsvo.setStrcodper(rs.getInt("STRCODPER"));
                // STRARCENV is read as raw bytes into the VO; it is the only field
                // getCodTxsSinArcEnv leaves out.
                ctxsvo.setStrarcenv(rs.getBytes("STRARCENV"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ctxsvo;
    }

    /**
     * Same query and filters as getCodTxs, but STRARCENV, though still selected, is never read, so
     * the VO's file content stays unset. Dates are handled as in getCodTxs, with STRFECREC losing
     * its time of day, and the VO is returned even when no row matches or reading fails.
     */
    public static StrCtlCodigoTxsVO getCodTxsSinArcEnv(Connection conn, int colaId, long secuencia) {
        Statement stm = null;
        StrCtlCodigoTxsVO ctxsvo = new StrCtlCodigoTxsVO();
        try {
            StringBuffer consulta = new StringBuffer("SELECT STRNITSO,");
            consulta.append("STRCOTIIN,STRFECBAL,STRFECREC,");
            consulta.append("STRNOMARC,STRARCENV,STRCODPER FROM STR_CTL_CODIGO_TXS WHERE ");
            consulta.append("STRCODRES=4 AND STRNUCOLA=");
            consulta.append(colaId + " AND strsecuencia = " + secuencia);
            stm = conn.createStatement();
            java.sql.Timestamp fb = null;
            java.sql.Timestamp fr = null;
            java.sql.ResultSet rs = stm.executeQuery(consulta.toString());
            if (rs.next()) {
                ctxsvo.setStrnitso(rs.getString("STRNITSO"));
                ctxsvo.setStrcotiin(rs.getInt("STRCOTIIN"));
                fb = new Timestamp(rs.getTimestamp("STRFECBAL").getTime());
                ctxsvo.setStrfecbal(fb);
                fr = new Timestamp(rs.getDate("STRFECREC").getTime());
                ctxsvo.setStrfecrec(fr);
                ctxsvo.setStrnomarc(rs.getString("STRNOMARC"));
                ctxsvo.setStrcodper(rs.getInt("STRCODPER"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ctxsvo;
    }

    /**
     * Reads by sequence alone, with no state or queue filter, so it also finds rows that no queue
     * has claimed. Every matching row is copied over the same VO, leaving the last one's values;
     * zero rows give null, but an exception returns the VO as filled so far. Dates come straight
     * from getTimestamp, so STRFECREC keeps its time of day and a null column gives a null field
     * instead of an exception.
     */
    public static StrCtlCodigoTxsVO getCodTxsPorSecuencia(
            Connection conn,
            long secuencia) {
        Statement stm = null;
        StrCtlCodigoTxsVO ctxsvo = new StrCtlCodigoTxsVO();
        try {
            StringBuffer consulta = new StringBuffer("SELECT STRNITSO,");
            consulta.append("STRCOTIIN,STRFECBAL,STRFECREC,");
            consulta.append("STRNOMARC,STRARCENV,STRCODPER FROM STR_CTL_CODIGO_TXS WHERE ");
            consulta.append("STRSECUENCIA=");
            consulta.append(secuencia + " order by strsecuencia");
            stm = conn.createStatement();
            System.out.println(consulta.toString());
            java.sql.ResultSet rs = stm.executeQuery(consulta.toString());
            int i = 0;
            while (rs.next()) {
                ctxsvo.setStrnitso(rs.getString("STRNITSO"));
                ctxsvo.setStrcotiin(rs.getInt("STRCOTIIN"));
                ctxsvo.setStrfecbal(rs.getTimestamp("STRFECBAL"));
                ctxsvo.setStrfecrec(rs.getTimestamp("STRFECREC"));
                ctxsvo.setStrnomarc(rs.getString("STRNOMARC"));
                ctxsvo.setStrcodper(rs.getInt("STRCODPER"));
                ctxsvo.setStrarcenv(rs.getBytes("STRARCENV"));
                i++;
            }
            if (i == 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return ctxsvo;
    }

    /**
     * Works like getCodTxsPorSecuencia, including null when no row matches and the last row
     * winning, but the file content in STRARCENV is not copied into the VO.
     */
    public static StrCtlCodigoTxsVO getCodTxsPorSecuenciaSinArcEnv(
            Connection conn,
            long secuencia) {
        Statement stm = null;
        StrCtlCodigoTxsVO ctxsvo = new StrCtlCodigoTxsVO();
        try {
            StringBuffer consulta = new StringBuffer("SELECT STRNITSO,");
            consulta.append("STRCOTIIN,STRFECBAL,STRFECREC,");
            consulta.append("STRNOMARC,STRARCENV,STRCODPER FROM STR_CTL_CODIGO_TXS WHERE ");
            consulta.append("STRSECUENCIA=");
            consulta.append(secuencia + " order by strsecuencia");
            stm = conn.createStatement();
            System.out.println(consulta.toString());
            java.sql.ResultSet rs = stm.executeQuery(consulta.toString());
            int i = 0;
            while (rs.next()) {
                ctxsvo.setStrnitso(rs.getString("STRNITSO"));
                ctxsvo.setStrcotiin(rs.getInt("STRCOTIIN"));
                ctxsvo.setStrfecbal(rs.getTimestamp("STRFECBAL"));
                ctxsvo.setStrfecrec(rs.getTimestamp("STRFECREC"));
                ctxsvo.setStrnomarc(rs.getString("STRNOMARC"));
                ctxsvo.setStrcodper(rs.getInt("STRCODPER"));
                i++;
            }
            if (i == 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return ctxsvo;
    }

    /**
     * Cambia STRCODRES de 4 a 3 para el registro de la transaccion
     * @param conn Connection
     * @param txs StrCtlCodigoTxsVO
     * @param colaId cola del servidor
     * @throws Exception Lanza excepción cuando no se actualizó registro alguno
     */
    public static void updateStatus(Connection conn, StrCtlCodigoTxsVO txs, int colaId) throws Exception {
        // Matches by STRNITSO, STRCOTIIN and STRFECBAL rather than by sequence, so every claimed
        // row with that key moves from 4 to 3. Zero updated rows throws an Exception. A
        // SQLException is printed and rethrown to the caller. Commits on success.
        StringBuffer consulta = new StringBuffer();
        // STRFECBAL is sent as text in this format: with period 720 a balance at 14:30 is sent as
        // the day plus 14:30:00, while any other period sends only the day and drops the time.
        String fc = null;
        // El periodo 720 compara la fecha con hora
        if (txs.getStrcodper() == 720) {
            fc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(txs.getStrfecbal()).toString();
        } else {
            fc = new SimpleDateFormat("yyyy-MM-dd").format(txs.getStrfecbal()).toString();
        }
        consulta.append("UPDATE STR_CTL_CODIGO_TXS ");
        consulta.append("SET STRCODRES=3, STRNUCOLA=?");
        consulta.append(" WHERE STRNITSO=? AND STRCOTIIN=?");
        consulta.append(" AND STRFECBAL=?");
        consulta.append(" AND STRCODRES=4");
        PreparedStatement stm = null;
        try {
            stm = conn.prepareStatement(consulta.toString());
            stm.setInt(1, colaId);
            stm.setString(2, txs.getStrnitso());
            stm.setLong(3, txs.getStrcotiin());
            stm.setString(4, fc);
            int cuantos = stm.executeUpdate();
            if (cuantos <= 0) {
                throw new Exception("No se actualizó registro alguno despues de sacar la información");
            }
            conn.commit();
        } catch (SQLException e) {
            System.out.println(e + " consulta : " + consulta);
            throw e;
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    public static long getNextAlerta(Connection conn, int colaId, boolean synchronizedWeb) {
        long retValue = -1;

        if (!synchronizedWeb) {
        } else {
            return retValue;
        }

        return retValue;
    }

}
