/*
 * Stores one indicator value produced by a formula as a new row of str_tra_indices, using the JDBC
 * connection held by the shared Contexto. solucionar rejects a null value, delegates to
 * insertaIndicador and turns any failure into a single STORMParserException. insertaIndicador
 * skips non-finite values, looks up the formula's indicator type through FormulaFacadeImpl and
 * fills the eleven insert parameters from the Contexto and that formula. It then executes the
 * insert.
 */
package com.bellavel.stormserver.solucionadores;

import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.entidades.StandardParam;
import com.bellavel.storm.admin.formulas.FormulaFacadeImpl;
import com.bellavel.storm.admin.parametros.ParamsFacadeImpl;
import com.bellavel.storm.admin.transfer.GenericQuery;
import com.bellavel.storm.admin.transfer.QueryIterator;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;

public class IndicadorManager implements NodoSolver {

	
	private Contexto contexto;

	public IndicadorManager(Contexto argContexto) {
		this.contexto = argContexto;
	}

	@Override
	public void solucionar(Funcion funcion, Object dato)
			throws STORMParserException {

		Connection conn = contexto.getConnection();

		try {
			if (dato == null) {
				throw new STORMParserException(
						"C6E00029 = ERROR TRATANDO DE INSERTAR INDICADORES VALOR DEL INDICADOR NULO", "C6E00029", new Object[0]);
			}
			insertaIndicador(conn, dato);
			return;
		} catch (Exception e) {
			contexto.debug("C6E00028",new Object[] {e.getMessage()});		
			throw new STORMParserException(
					"C6E00028 = ERROR TRATANDO DE INSERTAR INDICADORES", "C6E00028", new Object[] {""});
		}
	}

	/**
	 * Returns false without touching the database when dato is null or non-finite, and true once
	 * the insert has executed; any lookup or JDBC error propagates to solucionar.
	 */
	private boolean insertaIndicador(Connection conn, Object dato) throws Exception{
		FormulaFacadeImpl f = new FormulaFacadeImpl();
		f.getManager().setConexion(this.contexto.getConnection());

		if (dato == null) {
			return false;
		}

		// These are the strings Double.toString gives for non-finite values, for example 1.0/0
		// yields "Infinity"; such values get no row instead of failing in parseDouble or being
		// stored.
		if (dato.toString().equals("Infinity")
				|| dato.toString().equals("-Infinity")
				|| dato.toString().equals("NaN")) {
			return false;
		}

		StringBuffer query = new StringBuffer();
		boolean correcto = true;

		query.append("INSERT INTO str_tra_indices (");
		query.append("strnitso,");
		query.append("strfecbal,");
		query.append("strcotifo,");
		query.append("strcodefo,");
		query.append("strtipind,");
		query.append("strcodare,");
		query.append("strvalind,");
		query.append("strvalfor,");
		query.append("strptoind,");
		query.append("strcotiin,");
		query.append("strindrpl");
		query.append(")");
		query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");

		// Row number saved in strindrpl: the formula's current row when isAplvar is set, otherwise
		// 0.
		int replica = 0;

		if (this.contexto.getFc().isAplvar()) {
			replica = this.contexto.getFilaFormula();
		}

		PreparedStatement pstmtInsAlerta = conn.prepareStatement(query
				.toString());
		try {
		// The NIT must be numeric text; a value such as "900ABC" throws NumberFormatException,
		// which solucionar wraps as C6E00028.
		pstmtInsAlerta.setLong(1, Long.parseLong(this.contexto
				.getNit()));

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formato2 = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");

		// Period code 720 stores the cut-off date with its time, for example "2020-01-31
		// 14:05:00"; any other period code stores only "2020-01-31".
		if (this.contexto.getCodPer() == 720) {
			pstmtInsAlerta.setString(2, formato2.format(this.contexto
					.getFecCort()));
		} else {
			pstmtInsAlerta.setString(2, formato.format(this.contexto
					.getFecCort()));
		}

		pstmtInsAlerta.setInt(3, this.contexto
				.getCotifo());
		
		pstmtInsAlerta.setInt(4, this.contexto.getFc().getStrcodefo());

		FormulaFacadeImpl fac = new FormulaFacadeImpl();
		fac.getManager().setConexion(conn);

		Formula formula = new Formula();

		// The formula is fetched with type code "1" and the current formula code to read its
		// indicator type; commands are closed before rethrowing a lookup failure.
		formula.setStrCoTiFo("1");
		formula.setStrCoDeFo(""+this.contexto.getFc().getStrcodefo());
		try {
			formula = fac.recuperarFormula(formula);
		} catch (Exception e) {
			fac.getManager().cerrarComandos();
			throw e;
		}

		// Desactiva la consulta del sector por CIIU
		boolean flag = false;
		
		int sector = -1;
		
		if (this.contexto.getCotiIn() == 1 && flag) {

			String key = "" +1 + '_' + 2;
			MatrizDispersa reg4Recibi = (MatrizDispersa) this.contexto.getReg4Recibi().get(key);
            Tipo4 ret = (Tipo4)reg4Recibi.getCell(50, 4);
            
            /**
             * CIIU A DATO
             */
            String valParam = ret.getValor_rep().trim();
            
            ParamsFacadeImpl prm = new ParamsFacadeImpl();
            prm.getManager().setConexion(conn);
            
            StandardParam param = prm.recuperarStandardParam("40", valParam);

            String ciiu = param.getStrNomPar();

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT gn007secto FROM gntco007 WHERE ");
            sql.append("gn007cciiu = '"+ciiu+"'");
            
            FreeResult result = fac.getManager().consultar(sql.toString());
            GenericQuery gen = new GenericQuery(result);
            QueryIterator iter = gen.iterator();
            if (iter.goNext()) {
            String sect = iter.getColumnData("GN007SECTO");
            sector = Integer.parseInt(sect);
            }
            
            prm.getManager().cerrarComandos();
            
		}

		// Releases the formula facade's commands once the lookup is no longer needed, before the
		// remaining parameters are bound.
		fac.getManager().cerrarComandos();

		// A formula without an indicator type is stored with type -1.
		if (formula.getStrTipInd() == null) {
			pstmtInsAlerta.setInt(5, -1);
		} else {
			pstmtInsAlerta.setInt(5, Integer.parseInt(formula.getStrTipInd()));
		}
		pstmtInsAlerta.setInt(6, this.contexto.getArea());

		// The value is parsed again from its text form, so any Number or numeric String is
		// accepted.
		pstmtInsAlerta.setDouble(7, Double.parseDouble(dato.toString()));

		// Formula value and point columns always get the fixed values "-" and 0.
		pstmtInsAlerta.setString(8, "-");
		pstmtInsAlerta.setInt(9, 0);
		pstmtInsAlerta.setInt(10, this.contexto.getCotiIn());
		pstmtInsAlerta.setInt(11, replica);

		if (flag) {
			pstmtInsAlerta.setInt(12, this.contexto.getArea());
		}

		
		pstmtInsAlerta.executeUpdate();
		

		} finally {
			pstmtInsAlerta.close();
		}
		
		return correcto;
	}

}
