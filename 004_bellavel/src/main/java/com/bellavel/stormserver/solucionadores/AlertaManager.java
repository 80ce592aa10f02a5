/*
 * A NodoSolver that writes a formula result as one row of str_tra_indices and takes every other
 * column from the shared Contexto. solucionar turns the incoming value into a string. A temp var
 * stored under the current strcodefo replaces that string when present. insertaAlerta then inserts
 * the row through the context's connection. An SQL failure is logged through contexto.debug and
 * rethrown as STORMParserException with code C6E00027.
 */
package com.bellavel.stormserver.solucionadores;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class AlertaManager implements NodoSolver {

	private Contexto contexto;

	public AlertaManager(Contexto argContexto) {
		this.contexto = argContexto;
	}

	@Override
	public void solucionar(Funcion funcion, Object valor) throws STORMParserException {
		// A non-String value throws ClassCastException here.
		String dato = (String) valor;
		Connection conn = this.contexto.getConnection();
		try {
			// Null becomes empty; otherwise single quotes are stripped and the text is cut to 255
			// characters, so 300 characters become the first 255.
			if (dato == null) {
				dato = "";
			} else {
				dato = dato.replaceAll("'", "");
			}
			if (dato.length() > 255) {
				dato = dato.substring(0, 255);
			}
			String codefo = Integer.toString(this.contexto.getFc().getStrcodefo());
			// A temp var under the code's decimal string, such as "12" for code 12, fully replaces
			// the cleaned value and skips the quote stripping and length cut.
			Object msg = this.contexto.getTempVars().get(codefo);
			if (msg != null) {
				dato = msg.toString();
			}
			insertaAlerta(conn, dato);
		} catch (STORMParserException e) {
			throw e;
		}
	}

	/**
	 * Returns true whenever it returns, because an SQL failure throws instead.
	 */
	private boolean insertaAlerta(Connection conn, Object dato) throws STORMParserException {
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
		// Eleven placeholders, bound below by position in the column order listed above.
		query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		int replica = 0;
		// strindrpl gets the context's formula row only when isAplvar() is true, otherwise 0.
		if(contexto.getFc().isAplvar()) {
			replica = contexto.getFilaFormula();
		}
		PreparedStatement pstmtInsAlerta = null;
		try {
			pstmtInsAlerta = conn.prepareStatement(query.toString());
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// When getCodPer() returns 720 the cut-off is bound with time of day, otherwise as
			// yyyy-MM-dd; both are bound as strings for the database to convert.
			if (this.contexto.getCodPer() == 720) {
				pstmtInsAlerta.setString(2, formato2.format(this.contexto.getFecCort()));
			} else {
				pstmtInsAlerta.setString(2, formato.format(this.contexto.getFecCort()));
			}
			// A nit that is not a decimal number throws NumberFormatException, which this method
			// does not catch.
			pstmtInsAlerta.setLong(1, Long.parseLong(this.contexto.getNit()));
			pstmtInsAlerta.setInt(3, this.contexto.getCotifo());
			pstmtInsAlerta.setInt(4, this.contexto.getFc().getStrcodefo());
			// strtipind, strvalind and strptoind are always zero; the text goes into strvalfor.
			pstmtInsAlerta.setInt(5, 0);
			pstmtInsAlerta.setInt(6, this.contexto.getArea());
			pstmtInsAlerta.setDouble(7, 0);
			pstmtInsAlerta.setString(8, dato.toString());
			pstmtInsAlerta.setInt(9, 0);
			pstmtInsAlerta.setInt(10, this.contexto.getCotiIn());
			pstmtInsAlerta.setInt(11,replica);
			pstmtInsAlerta.executeUpdate();
			pstmtInsAlerta.close();
		} catch (SQLException e) {
			correcto = false;
			// The driver's message reaches only the debug log; the thrown exception carries an
			// empty argument.
			this.contexto.debug("C6E00027", new Object[] { e.getMessage() });
			throw new STORMParserException("C6E00027 = ERROR TRATANDO DE INSERTAR ALERTAS EN LA BASE DE DATOS", "C6E00027", new Object[] { "" });
		} finally {
			// Runs on both paths, and close errors are ignored so they cannot replace the
			// exception being thrown.
			if (pstmtInsAlerta != null) {
				try {
					pstmtInsAlerta.close();
				} catch (SQLException e) {
				}
			}
		}
		return correcto;
	}

}
