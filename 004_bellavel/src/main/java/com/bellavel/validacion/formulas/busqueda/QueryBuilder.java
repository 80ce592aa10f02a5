/*
 * Assembles a SQL SELECT over reported cells from three condition groups: a submission key (NIT,
 * balance date and report), a format and block key, and per-column comparisons.
 * cargarLlaveFtoBloque must run before agregarComparacion, which refuses comparisons otherwise and
 * uses the stored format and block to look up each cell's sign. construirQueryCompleto joins the
 * comparisons with OR and then groups by record, so that HAVING COUNT keeps only records that
 * match all of them. The Comparacion objects are kept alongside the SQL text so that
 * BuscarOcurrenciasMemoria can evaluate the same conditions in memory.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Clase que permite contruir una consulta SQL dinamicamente mediante el uso de
 * diferentes metodos que agregan condiciones y comparaciones.
 */
public class QueryBuilder {
	protected StringBuffer baseQuery = new StringBuffer();
	protected StringBuffer condEnvio = new StringBuffer();
	protected StringBuffer condFmt = new StringBuffer();
	protected StringBuffer condComp = new StringBuffer();
	/**
	 * These flags record which condition groups have been filled, and construirQueryCompleto
	 * checks them to decide what to emit.
	 */
	protected boolean tieneLlaveEnvio = false;
	protected boolean tieneLlaveFtoBloque = false;
	protected boolean tieneComparaciones = false;
	protected boolean comparandoContraNull = false;
	/**
	 * comparaciones holds the SQL fragments; it, comparacionesObj and opBooleanos are filled
	 * together, one entry per accepted comparison.
	 */
	protected ArrayList<String> comparaciones = new ArrayList<String>();
	protected ArrayList<Comparacion> comparacionesObj = new ArrayList<Comparacion>();
	protected ArrayList<String> opBooleanos = new ArrayList<String>();
	// Valores de las comparaciones que van como parametros, uno por cada ? en orden
	protected ArrayList<Object> parametros = new ArrayList<Object>();

	protected Contexto contexto;

	protected String informe;
	protected String fecbal;
	protected String nit;
	protected String codfor;
	protected String counca;

	/**
	 * A subclass that overrides buildBase has its override run here, before that subclass's own
	 * field initializers.
	 */
	public QueryBuilder(Contexto ctx) {
		this.contexto = ctx;
		buildBase();
	}

	public ArrayList<Comparacion> getComparacionesObj() {
		return comparacionesObj;
	}

	public ArrayList<Object> getParametros() {
		return parametros;
	}

	protected void buildBase() {
		baseQuery.append("SELECT strcodren, strfecbal FROM str_tra_fto_1 ");
		baseQuery.append("WHERE ");
	}

	/**
	 * Each non-null argument adds one condition joined by AND; nit and informe are inserted
	 * unquoted and fc in quotes. For nit 123, fc null and informe 5, the text is strnitso = 123
	 * AND strcotiin = 5.
	 */
	public void cargarLlaveEnvio(String nit, String fc, String informe) {
		String AND = "";
		if (nit != null) {
			setNit(nit);
			getCondEnvio().append(AND + "strnitso = " + nit + " ");
			AND = "AND ";
			tieneLlaveEnvio = true;
		}

		if (fc != null) {
			setFecbal(fc);
			getCondEnvio().append(AND + "strfecbal = '" + fc + "' ");
			AND = "AND ";
			tieneLlaveEnvio = true;
		}

		if (informe != null) {
			setInforme(informe);
			getCondEnvio().append(AND + "strcotiin = " + informe + " ");
			tieneLlaveEnvio = true;
		}

	}

	/**
	 * Appends to condFmt and records the codes that agregarComparacion and
	 * BuscarOcurrenciasMemoria read back.
	 */
	public void cargarLlaveFtoBloque(String fto, String blk) throws Exception {
		getCondFmt().append("strcodfor = " + fto + " AND ");
		getCondFmt().append("strcounca = " + blk + " ");
		setCodfor(fto);
		setCounca(blk);
		tieneLlaveFtoBloque = true;
	}

	/**
	 * Returns false and adds nothing when no format key is loaded or the column has no configured
	 * sign; otherwise the comparison is recorded in all three lists.
	 */
	public boolean agregarComparacion(String col, String valor, String operacion, String opBooleano) throws Exception {
		if (!tieneLlaveFtoBloque) {
			return false;
		}

		if (opBooleano == null) {
			opBooleano = "";
		}
		// Only Y is translated; any other value is stored as given.
		if (opBooleano.equals("Y")) {
			opBooleano = "AND";
		}

		String valCol = null;
		String signo = recuperarSignoCeldaDinamico(getCodfor(), getCounca(), col);
		if (signo == null) {
			return false;
		}

		// Celdas numericas se comparan por valor, el resto como texto
		if (signo.charAt(0) == '+' || signo.charAt(0) == '-' || signo.charAt(0) == 'T' || signo.charAt(0) == 'P') {
			valCol = "strvalrep";
		} else {
			valCol = "strtexrep";
			// Single quotes in a text value are doubled and the value is wrapped in quotes, so
			// O'Neil becomes 'O''Neil'.
			valor = "'" + String.valueOf(valor).replace("'", "''") + "'";
		}
		// The fragment has no spaces around the operator, for example strcodcol = 4 AND
		// strvalrep>100.
		comparaciones.add("strcodcol = " + col + " AND " + valCol + operacion + valor + " ");
		Comparacion comp = new Comparacion();
		comp.setColumna(col);
		comp.setOperacion(operacion);
		comp.setValorComp(valor);
		comp.setColDato(valCol);
		this.getComparacionesObj().add(comp);
		opBooleanos.add(opBooleano);
		tieneComparaciones = true;

		return true;
	}

	protected void construirComparaciones() {
		// condComp is cleared first so repeated builds do not accumulate; two comparisons give
		// ((a) OR (b)) .
		condComp.setLength(0);
		condComp.append("(");
		int i = 0;
		for (String cmp : comparaciones) {
			if (i != 0) {
				condComp.append(" OR ");
			}
			i++;
			condComp.append("(");
			condComp.append(cmp);
			condComp.append(")");

		}
		condComp.append(") ");
	}

	/**
	 * Clears only the comparisons and keeps the submission and format keys, so the builder can be
	 * reused for another set.
	 */
	public void borrarComparaciones() {
		comparaciones.clear();
		comparacionesObj.clear();
		opBooleanos.clear();
		condComp.setLength(0);
		tieneComparaciones = false;
	}

	/**
	 * Returns null unless a format key and at least one comparison are present.
	 */
	public String construirQueryCompleto() {
		StringBuffer mainQuery = new StringBuffer();
		mainQuery.append(baseQuery);
		if (tieneLlaveEnvio) {
			mainQuery.append(getCondEnvio());
			mainQuery.append("AND ");
		}
		if (tieneLlaveFtoBloque) {
			mainQuery.append(getCondFmt());
			mainQuery.append("AND ");
			if (tieneComparaciones) {
				construirComparaciones();
				mainQuery.append(condComp);
				mainQuery.append("GROUP BY strcodren,strfecbal ");
				// Without a NIT key, records from different NITs are kept apart by also grouping
				// on strnitso.
				if (nit == null) {
					mainQuery.append(",strnitso ");
				}
				// With two comparisons this gives HAVING COUNT(strcodren) = 2. Each cell row
				// carries one column, so when the comparisons name distinct columns, a record
				// reaches the count only if its cells met every condition.
				mainQuery.append("HAVING COUNT(strcodren) = " + comparaciones.size());
				return mainQuery.toString();
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Reads a column's sign from the applicable-formats matrix stored under fto_blk, always at row
	 * 10, and returns null when that cell is absent. Any failure, such as a missing format or
	 * matrix, is logged through contexto.debug with the formula location and rethrown wrapped.
	 */
	protected String recuperarSignoCeldaDinamico(String fto, String blk, String col) throws Exception {
		Celda cell = null;

		try {
			HashMap aplicaFormatos = contexto.getAplicaFormatos();
			Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(fto);

			formato.isStrTipFor(Integer.parseInt(blk));

			MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(fto + "_" + blk);

			int columna = Integer.parseInt(col);
			int fila = 10;
			ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
			if (valCelda == null) {
				return null;
			} else {
				return valCelda.getStrSigno();
			}

		} catch (Exception ex) {
			String ubicacion = ex.getMessage() + "_" + contexto.getFc().getFormato() + "_" + contexto.getFc().getBloque()
					+ "_" + contexto.getFilaFormula() + "_" + 0 + "_" + contexto.getFc().getStrcotifo() + "_"
					+ contexto.getFc().getStrcodefo() + "_" + contexto.getFc().getDedefo();
			String celda = fto + "_" + blk + "_" + col + "_" + 10;
			contexto.debug("CIE00001", new Object[] { "[QUERY BUILDER] : " + ex.getMessage() + " (" + celda + ") -- " + ubicacion });
			throw new Exception(ex);
		}
	}

	public StringBuffer getCondEnvio() {
		return condEnvio;
	}

	public StringBuffer getCondFmt() {
		return condFmt;
	}

	public String getInforme() {
		return informe;
	}

	public void setInforme(String informe) {
		this.informe = informe;
	}

	public String getFecbal() {
		return fecbal;
	}

	public void setFecbal(String fecbal) {
		this.fecbal = fecbal;
	}

	public String getNit() {
		return nit;
	}

	public void setNit(String nit) {
		this.nit = nit;
	}

	public String getCodfor() {
		return codfor;
	}

	public void setCodfor(String codfor) {
		this.codfor = codfor;
	}

	public String getCounca() {
		return counca;
	}

	public void setCounca(String counca) {
		this.counca = counca;
	}

	public boolean isComparandoContraNull() {
		return comparandoContraNull;
	}

	public void setComparandoContraNull(boolean comparandoContraNull) {
		this.comparandoContraNull = comparandoContraNull;
	}

}
