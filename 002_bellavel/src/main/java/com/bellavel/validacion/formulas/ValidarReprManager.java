/*
 * Looks up, for the entity whose NIT is in the context, the strnumid of the third-party record
 * whose strfecpos to strfecret period covers the context's cut-off date, and returns it as the
 * function value. The function takes no parameters, as validarEstructura requires. The query runs
 * on the context's connection, closing its own statement and result set. Both a missing record and
 * any other failure surface as STORMParserException with code C6E00057.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Solucionador que obtiene el representante legal vigente de la entidad
 */
public class ValidarReprManager extends ISNULLManager {
    private static Pattern numeros = Pattern.compile("^\\'([0-9]+)\\'$");

    public ValidarReprManager(Contexto ctx) throws Exception {
        super(ctx);
        // Sets the context field inherited from ISNULLManager again with the same object.
        contexto = ctx;
    }

    @Override
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        if (datos == null) {
            return true;
        }
        return false;
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd");
            // The cut-off date, formatted yyyy-MM-dd, is embedded as a literal on both sides of
            // the period test and compared against strfecpos and strfecret; a null strfecret means
            // the record has no end.
            String fmtStr = fmt.format (contexto.getFecCort());
            StringBuffer sql = new StringBuffer();
            sql.append ("select strnumid from str_grl_datos_tercero where strnitso = ?");
            sql.append (" and '");
            sql.append (fmtStr);
            sql.append ("' >= strfecpos and (strfecret is null or '");
            sql.append (fmtStr);
            sql.append ("' <= strfecret)");

            String numId = null;
            PreparedStatement ps = contexto.getConnection().prepareStatement (sql.toString());
            try {
                // Only the NIT is bound as a statement parameter.
                ps.setObject (1, contexto.getNit());
                ResultSet rs = ps.executeQuery();
                try {
                    // If several records match, the last one read wins; no match leaves numId
                    // null.
                    while (rs.next()) {
                        numId = rs.getString (1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
            // A missing record is an error, not a null result.
            if (numId == null) {
                throw new STORMParserException ("LA ENTIDAD "+ contexto.getNit() +
                                                                 " NO TIENE UN REPRESENTANTE LEGAL VIGENTE",
                                                                 "C6E00057",
                                                                 new Object[] {
                                                                 "[Validar Representante] LA ENTIDAD "+contexto.getNit()+" NO NO TIENE UN REPRESENTANTE LEGAL VIGENTE", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                                 contexto.getFilaFormula(), 0,
                                                                 contexto.getFc().getStrcotifo(), contexto.getFc().getStrcodefo(),
                                                                 contexto.getFc().getDedefo()});
            }
            return numId;
        } catch (STORMParserException ex) {
            // Rethrown unchanged so the not-found error above is not rewrapped as a database error
            // by the next catch.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception, such as a failed query, is printed and reported with the same
            // code C6E00057 and its message.
            throw new STORMParserException ("ERROR EN BASE DE DATOS",
                                            "C6E00057",
                                            new Object[] {
                                            "[Validar Representante] ERROR EN BASE DE DATOS : "+ex.getMessage(), contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                            contexto.getFilaFormula(), 0,
                                            contexto.getFc().getStrcotifo(), contexto.getFc().getStrcodefo(),
                                            contexto.getFc().getDedefo()});
        }
    }
}
