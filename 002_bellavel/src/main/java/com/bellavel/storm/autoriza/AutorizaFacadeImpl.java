/*
 * Reads authorization records from str_ctl_autoriza through a DBManager created in the constructor
 * or replaced with setManager. Both lookups build SQL text with literalNumerico and literalTexto
 * and run it through consultar. They copy the first twelve columns of each row into an Autoriza,
 * skipping null cells so those fields are left unset. recuperarAutorizaRetransmisionByNitso
 * returns every pending retransmission record for a nitso, while recuperarAutoriza returns the
 * single pending record for a quote, balance date and nitso. Database failures surface as
 * STORMVentanillaException.
 */
package com.bellavel.storm.autoriza;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.codigotxs.STORMVentanillaException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ListIterator;

public class AutorizaFacadeImpl implements AutorizaFacade {

  /**
   * Stays null if DBManager construction fails in inicializarDB; a query then throws
   * NullPointerException, which the query methods wrap as STORMVentanillaException.
   */
  private DBManager manager;

  public AutorizaFacadeImpl() {
        inicializarDB();

  }

  /**
   * Returns false instead of throwing when the DBManager constructor fails, leaving manager
   * unchanged; the constructor ignores this result.
   */
  public boolean inicializarDB() {
		try {
        		manager = new DBManager();
        		return true;
			}catch (Exception exc) {
                  exc.printStackTrace();
		}
		return false;
  }

  /**
   * Renders a value as a SQL numeric literal: null becomes the keyword null; otherwise the trimmed
   * text is parsed as BigDecimal, so " 12.50 " gives 12.50 and "1E3" gives 1000. Non-numeric text
   * throws NumberFormatException.
   */
  private static String literalNumerico(String valor) {
        if (valor == null) {
                return "null";
        }
        return new BigDecimal(valor.trim()).toPlainString();
  }

  /**
   * Quotes a value as a SQL string literal with inner single quotes doubled, so a'b gives 'a''b';
   * String.valueOf turns null into the quoted text 'null', not the SQL keyword.
   */
  private static String literalTexto(String valor) {
        return "'" + String.valueOf(valor).replace("'", "''") + "'";
  }

        /**
         * Returns every row with the given nitso, strobjaut 'R' and strindrec 0 as Autoriza
         * objects in query order, or an empty list when none match. A null nitso yields "strnitso
         * = null", which SQL never treats as true, so the list is empty. A non-numeric nitso fails
         * in literalNumerico and is reported as STORMVentanillaException.
         */
        @Override
        public ArrayList recuperarAutorizaRetransmisionByNitso(String strnitso) throws STORMVentanillaException {
                try {
                        // Se genera el SQL
                        String sql = "SELECT * FROM str_ctl_autoriza WHERE strnitso = " + literalNumerico(strnitso) + " AND strobjaut = 'R' AND strindrec=0 ORDER BY strnitso";
                        ArrayList autorizaciones = new ArrayList();

                        FreeResult freeResult = manager.consultar(sql);

                        ArrayList rows = freeResult.getDatosFila();
                        ListIterator iter = rows.listIterator();
                        while(iter.hasNext()) {
                                // Columns are read by position, so the mapping relies on SELECT *
                                // returning at least twelve table columns in this order; fewer
                                // would throw IndexOutOfBoundsException, which the catch below
                                // wraps.
                                ArrayList row = (ArrayList)iter.next();
                                Autoriza autoriza = new Autoriza();
                                if (row.get(0) != null)
                                        autoriza.setStrnitso(row.get(0).toString());
                                if (row.get(1) != null)
                                        autoriza.setStrcotiin(row.get(1).toString());
                                if (row.get(2) != null)
                                        autoriza.setStrfecbal(row.get(2).toString());
                                if (row.get(3) != null)
                                        autoriza.setStrsecaut(row.get(3).toString());
                                if (row.get(4) != null)
                                        autoriza.setStrobjaut(row.get(4).toString());
                                if (row.get(5) != null)
                                        autoriza.setStrindrec(row.get(5).toString());
                                if (row.get(6) != null)
                                        autoriza.setStrusrnt(row.get(6).toString());
                                if (row.get(7) != null)
                                        autoriza.setStrfecaut(row.get(7).toString());
                                if (row.get(8) != null)
                                        autoriza.setStrtipoestado(row.get(8).toString());
                                if (row.get(9) != null)
                                  autoriza.setStrfecinicial(row.get(9).toString());
                                if (row.get(10) != null)
                                  autoriza.setStrfecfinal(row.get(10).toString());
                                if (row.get(11) != null)
                                  autoriza.setStrcodper(row.get(11).toString());

                                autorizaciones.add(autoriza);
                        }

                        return autorizaciones;
                } catch (Exception sqle) {
                        // Every failure, including parse and mapping errors, is wrapped here, and
                        // only its message carries over into the new exception.
                        throw new STORMVentanillaException("Error general de base de datos : " + sqle.getMessage());
                }
        }

        public DBManager getManager() {
                return manager;
        }

        public void setManager(DBManager manager) {
                this.manager = manager;
        }

        /**
         * Matches the quote and nitso as numbers and the balance date as text among rows with
         * strindrec 0, then returns only the first row found. An empty result throws the not-found
         * STORMVentanillaException.
         */
        @Override
        public Autoriza recuperarAutoriza(String strcotiin
                ,String strfecbal
                ,String strnitso) throws STORMVentanillaException {
                try {
                        // Se genera el SQL
                        String sql = "SELECT * FROM str_ctl_autoriza WHERE strcotiin = "
                                + literalNumerico(strcotiin) + " AND strfecbal = " + literalTexto(strfecbal)
                                + " AND strnitso = " + literalNumerico(strnitso)
                                + " AND strindrec = 0";

                        FreeResult freeResult = manager.consultar(sql);

                        ArrayList rows = freeResult.getDatosFila();
                        // Si encuentra entonces devuelve la informacion.
                        if (rows.size() > 0) {
                                /**
                                 * Crea una instancia de Autoriza
                                 */
                                ArrayList row = (ArrayList)rows.get(0);
                                Autoriza autoriza = new Autoriza();
                                    if (row.get(0) != null)
                                            autoriza.setStrnitso(row.get(0).toString());
                                    if (row.get(1) != null)
                                            autoriza.setStrcotiin(row.get(1).toString());
                                    if (row.get(2) != null)
                                            autoriza.setStrfecbal(row.get(2).toString());
                                    if (row.get(3) != null)
                                            autoriza.setStrsecaut(row.get(3).toString());
                                    if (row.get(4) != null)
                                            autoriza.setStrobjaut(row.get(4).toString());
                                    if (row.get(5) != null)
                                            autoriza.setStrindrec(row.get(5).toString());
                                    if (row.get(6) != null)
                                            autoriza.setStrusrnt(row.get(6).toString());
                                    if (row.get(7) != null)
                                            autoriza.setStrfecaut(row.get(7).toString());
                                    if (row.get(8) != null)
                                            autoriza.setStrtipoestado(row.get(8).toString());
                                    if (row.get(9) != null)
                                      autoriza.setStrfecinicial(row.get(9).toString());
                                    if (row.get(10) != null)
                                      autoriza.setStrfecfinal(row.get(10).toString());
                                    if (row.get(11) != null)
                                      autoriza.setStrcodper(row.get(11).toString());

                        return autoriza;
                } else {
                        /**
                         * Lanza un excepcion diciendo que la autorizacion
                         * no se encontro en la base de datos
                         */
                        throw new STORMVentanillaException("No existe autorización para ese informe en esa fecha");
                }
                } catch (STORMVentanillaException e) {
                        // Rethrown as is so the general catch below does not rewrap the not-found
                        // message as a database error.
                        throw e;
                } catch (Exception sqle) {
                        /**
                         * Genera una excepcion de STORM ventanilla
                         */
                        throw new STORMVentanillaException("Error general de base de datos : " + sqle.getMessage());
                }
        }
}
