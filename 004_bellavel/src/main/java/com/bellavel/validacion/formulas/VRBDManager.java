package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Resolves a VR reference to the value stored in str_tra_fto_1 for the context's report type, nit
 * and cut date, converted by the sign of the cell definition as VRManager does. Used for formulas
 * run on stored data (alerts).
 */
public class VRBDManager extends VRManager
{
	private Contexto contexto;

	public VRBDManager(Contexto contexto)
	{
		super(contexto);
		this.contexto = contexto;
	}

	@Override
	public Object solucionar(Funcion f) throws STORMParserException
	{
		FuncionGenerica funG = (FuncionGenerica)f;
		ArrayList lp = funG.getListaParams();
		if(lp == null || lp.size() == 0 || !(lp.get(0) instanceof VR))
		{
			throw new STORMParserException("VRBDManager SE ESPERA UNA FUNCION VR COMO SOLUCIONADOR", "CPE010", new Object[]{contexto.getFc().getDedefo(), "0", "0", "0","0", contexto.getFc().getStrcodefo()+"", contexto.getCotifo()+""});
		}
		VR vr = (VR)lp.get(0);
		String strcodfor = vr.getFormulario();
		String strcounca = vr.getBloque();
		int fila = Integer.parseInt(vr.getRenglon());
		int columna = Integer.parseInt(vr.getColumna());

		String valor = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = contexto.getConnection().prepareStatement(
					"SELECT strvalrep, strtexrep FROM str_tra_fto_1 WHERE strcotiin = ? AND strnitso = ? AND strfecbal = ? "
					+ "AND strcodfor = ? AND strcounca = ? AND strcodren = ? AND strcodcol = ?");
			ps.setInt(1, contexto.getCotiIn());
			ps.setString(2, contexto.getNit());
			ps.setTimestamp(3, contexto.getFecCort());
			ps.setInt(4, Integer.parseInt(strcodfor));
			ps.setInt(5, Integer.parseInt(strcounca));
			ps.setLong(6, fila);
			ps.setInt(7, columna);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// strtexrep holds the reported text for every sign; strvalrep only the number.
				valor = rs.getString("strtexrep");
				if (valor == null)
					valor = rs.getString("strvalrep");
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(), "C6E00051");
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			try
			{
				if (ps != null)
					ps.close();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}

		// As VRManager: a missing value gives 0.0 with esNull, otherwise null.
		if (valor == null || valor.length() == 0)
		{
			if(funG.esNull ())
				return (new Double(0d));
			return (null);
		}

		Tipo4 t4 = new Tipo4();
		t4.setSigno(recuperarSigno(strcodfor, strcounca, vr.getColumna(), vr.getRenglon()));
		t4.setValor_rep(valor);
		return obtenerRetorno(contexto, t4, strcodfor, strcounca, funG.esNull(), fila, columna);
	}

	/**
	 * Sign of the cell definition; dynamic blocks keep their definitions at row 10.
	 */
	private String recuperarSigno(String strcodfor, String strcounca, String strcodcol, String strcodren) throws STORMParserException
	{
		FormularioFacadeImpl fachada = new FormularioFacadeImpl();
		fachada.getManager().setConexion(contexto.getConnection());
		Celda celda = null;
		try {
			celda = fachada.recuperarCeldaFormato(strcodfor, strcounca, strcodcol, strcodren);
		}
		catch(Exception ex) {
			try {
				celda = fachada.recuperarCeldaFormato(strcodfor, strcounca, strcodcol, "10");
			}
			catch(Exception ex2) {
				ex2.printStackTrace();
				throw new STORMParserException(ex2.getMessage(),"");
			}
		}
		return celda.getStrSigno();
	}
}
