/*
 * Writes the reported value and text of each received cell back into existing rows of
 * str_tra_fto_1, one UPDATE per cell. ejecutarComponente takes the connection from the context and
 * calls insertaCeldas. insertaCeldas walks every sparse matrix in the context's received map, row
 * by row and column by column in order. For each cell it binds one prepared statement and executes
 * it. For cells signed 'B' or 'P' it first calls recuperarCodigoLista, which reads the list code
 * configured for that cell. Any failure is recorded in the context and rethrown as a
 * STORMParserException.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ComponenteInsertaRegistrosManagerUpdater implements Componente, Cloneable {
    /**
     * Variable que nos indica el total de filas permitidas.
     */
    private int totalFilas;

    /**
     * Finds the ValidaCeldaVO in the format-application matrix keyed "formatNumber_captureUnit"
     * (e.g. "702_3") and returns its list code. For a dynamic capture unit, every row except the
     * configured total row is looked up at row 10. With totalFilas 999, a cell in row 4 reads row
     * 10 and a cell in row 999 reads row 999. A missing format, matrix or cell entry surfaces as a
     * NullPointerException.
     */
    private int recuperarCodigoLista(Tipo4 celda, Contexto contexto) throws Exception {
        // Re-read from the server configuration on every call, so the field only holds the last
        // value read.
        totalFilas = ConfiguracionServer.getTotalFilas();

        HashMap aplicaFormatos = contexto.getAplicaFormatos();
        Str_Grl_Formatos_VO formato =
            (Str_Grl_Formatos_VO)contexto.getReg2Enviar().get("" + celda.getNum_formato());
        boolean esDinamico = formato.isStrTipFor(celda.getNum_ucaptura());

        MatrizDispersa aplMatrix =
            (MatrizDispersa)aplicaFormatos.get(celda.getNum_formato() + "_" + celda.getNum_ucaptura());
        int columna = celda.getNum_columna();
        int fila = (int)celda.getNum_renglon();
        if (esDinamico && celda.getNum_renglon() != totalFilas) {
            fila = 10;
        }
        ValidaCeldaVO valCelda = (ValidaCeldaVO)aplMatrix.getCell(fila, columna);
        return valCelda.getCodList();
    }

    private boolean insertaCeldas(Connection conn, Contexto contexto) throws STORMParserException {
        StringBuffer query = new StringBuffer();
        boolean correcto = true;
        // Nine placeholders in bind order: the value, the text, then the seven key columns (report
        // code, cut-off date, NIT, format, column, capture unit, row).
        query.append("UPDATE str_tra_fto_1 SET strvalrep = ?, strtexrep = ?");
        query.append("WHERE ");
        query.append("strcotiin = ? and ");
        query.append("strfecbal=? and ");
        query.append("strnitso=? and ");
        query.append("strcodfor=? and ");
        query.append("strcodcol=? and ");
        query.append("strcounca=? and ");
        query.append("strcodren=?");


        String llave = "";

        // Each key of the received map holds a MatrizDispersa of Tipo4 cells; all keys are
        // visited.
        Collection regRecibi = contexto.getReg4Recibi().keySet();
        Iterator iterRecibi = regRecibi.iterator();
        PreparedStatement pstmtInsCelda = null;
        try {
            pstmtInsCelda = conn.prepareStatement(query.toString());
            while (iterRecibi.hasNext()) {
                llave = (String)iterRecibi.next();

                MatrizDispersa matriz = (MatrizDispersa)contexto.getReg4Recibi().get(llave);
                for (Iterator itFilas = matriz.getRowsKeys(); itFilas.hasNext(); ) {
                    int fila = ((Integer)itFilas.next()).intValue();
                    ArrayList columnas = matriz.getOrderColumnsKeys(fila);
                    for (int indCol = 0; indCol < columnas.size(); indCol++) {
                        int columna = ((Integer)columnas.get(indCol)).intValue();
                        Tipo4 celda = (Tipo4)matriz.getCell(fila, columna);

                        // Only format 702 cells are written; cells of any other format are skipped
                        // without error.
                        if (celda.getNum_formato() == 702) {
                            boolean celdaB = false;
                            double sp = 0;
                            int codlis = -1;


                            // The first character of the trimmed sign decides parameter 1. '+',
                            // '-' and 'T' parse valor_rep, and a bad number aborts the whole run
                            // via the catch below. 'B' keeps the part before the first underscore,
                            // so "1500.5_3" gives 1500.5. 'P' parses the whole value and falls
                            // back to 0.0. Any other sign binds 0.0. An empty sign throws
                            // StringIndexOutOfBoundsException.
                            if (celda.getSigno().trim().charAt(0) == '+' ||
                                celda.getSigno().trim().charAt(0) == '-' ||
                                celda.getSigno().trim().charAt(0) == 'T') {
                                pstmtInsCelda.setDouble(1,
                                                        Double.parseDouble(celda.getValor_rep().trim()));
                            } else if (celda.getSigno().trim().charAt(0) == 'B') {
                                codlis = recuperarCodigoLista(celda, contexto);
                                String[] splitted = celda.getValor_rep().split("\\_");
                                sp = Double.parseDouble(splitted[0]);
                                pstmtInsCelda.setDouble(1, sp);
                                celdaB = true;
                            } else if (celda.getSigno().trim().charAt(0) == 'P') {
                                codlis = recuperarCodigoLista(celda, contexto);
                                try{
                                double valRepDouble = Double.parseDouble(celda.getValor_rep());
                                pstmtInsCelda.setDouble(1, valRepDouble);
                                }
                                catch (NumberFormatException exc){
                                    pstmtInsCelda.setDouble(1,0.0);
                                }
                            }else{
                                pstmtInsCelda.setDouble(1,0.0);
                            }

                            String valorReportado = null;
                            // 'B' cells store the parsed number as text via Double.toString
                            // (1500.5 becomes "1500.5"); every other cell stores valor_rep
                            // unchanged.
                            if (!celdaB) {
                                pstmtInsCelda.setString(2, celda.getValor_rep());
                            } else {
                                pstmtInsCelda.setString(2,
                                                        Double.toString(sp));
                            }

                            pstmtInsCelda.setInt(3, contexto.getCotiIn());
                            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat formato2 =
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Period code 720 matches the cut-off date including time of day
                            // (yyyy-MM-dd HH:mm:ss); other periods match the date only.
                            if (contexto.getCodPer() == 720) {
                                pstmtInsCelda.setString(4,
                                                        formato2.format(contexto.getFecCort()));
                            } else {
                                pstmtInsCelda.setString(4, formato.format(contexto.getFecCort()));
                            }

                            // The NIT must be numeric; otherwise parseLong throws and the whole
                            // run aborts.
                            pstmtInsCelda.setLong(5, Long.parseLong(contexto.getNit()));

                            pstmtInsCelda.setLong(6, celda.getNum_formato());
                            pstmtInsCelda.setInt(7, celda.getNum_columna());
                            pstmtInsCelda.setInt(8, celda.getNum_ucaptura());
                            pstmtInsCelda.setLong(9, celda.getNum_renglon());

                            // A cell whose key matches no row changes nothing, and the
                            // affected-row count is not checked.
                            pstmtInsCelda.executeUpdate();
                        }
                    }

                }


            }
            pstmtInsCelda.close();

        } catch (Exception e) {
            e.printStackTrace();
            // The error is first recorded in the context, then thrown with code C7E00001 and the
            // exception text as its message parameter.
            contexto.exception(new Exception("Error fatal en DB : " +
                                             e.getMessage()));
            correcto = false;
            throw new STORMParserException("C7E00001 = ERROR TRATANDO DE INSERTAR CELDAS (DESCRIPCION:{0})",
                                           "C7E00001", new Object[] {
                                           e.toString()
            });
        } finally {
            if (pstmtInsCelda != null) {
                try {
                    pstmtInsCelda.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when no exception occurred.
        return correcto;
    }

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        Connection conn = contexto.getConnection();
        // No commit is issued here.
        insertaCeldas(conn, contexto);
        return 0;
    }

    @Override
    public String getDescripcionComponente() {
        return "Inserta en la BD la informacion reportada";
    }

    @Override
    public String getNombreComponente() {
        return "InsertarBD Updater";
    }

    /**
     * Object.clone makes a shallow copy; the only field is an int, so each copy keeps its own
     * totalFilas.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
