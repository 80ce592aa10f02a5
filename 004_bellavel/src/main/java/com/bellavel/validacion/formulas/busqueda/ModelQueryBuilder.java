/*
 * Variant of QueryBuilder that selects from the destination table configured for a format in a
 * model loaded from XML, instead of the fixed transaction table.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.modelo.ModelManager;
import com.bellavel.stormserver.componentes.modelo.beans.FormatoVariable;
import com.bellavel.stormserver.componentes.modelo.beans.Informe;

public class ModelQueryBuilder extends QueryBuilder {

	/**
	 * Field initializers run after the QueryBuilder constructor, so the buildBase call made there
	 * sees informe as null and returns early. The constructor below calls buildBase again once
	 * informe is loaded.
	 */
	private Informe informe = getConfigInforme();
	private FormatoVariable fmtVar;

	public ModelQueryBuilder(Contexto ctx) {
		super(ctx);
		buildBase();
	}

	@Override
	protected void buildBase() {
		// Nothing is built until both the model and the format code are present.
		if (informe == null || getCodfor() == null) {
			return;
		}
		baseQuery = new StringBuffer();
		FormatoVariable f = new FormatoVariable();
		fmtVar = f;
		f.setCodigo(Integer.parseInt(getCodfor()));
		// Finding the entry relies on FormatoVariable equality for a probe object that carries
		// only the format code.
		int index = informe.getFmts().indexOf(f);
		String nomTabla = ((FormatoVariable) informe.getFmts().get(index)).getTablaDestino();
		baseQuery.append("SELECT * FROM " + nomTabla + " ");

		baseQuery.append("WHERE ");
	}

	@Override
	protected void construirComparaciones() {
		int i = 0;
		// Joins the comparisons with OR, each wrapped in its own parentheses.
		for (Comparacion cmp : comparacionesObj) {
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

	@Override
	public String construirQueryCompleto() {
		return null;
	}

	/**
	 * Carga los valores del XML con el modelo.
	 * 
	 * @return Objeto con los datos del formato
	 */
	private Informe getConfigInforme() {
		Informe informe = ModelManager.cargarConfigModelo("C:/formatoVariable.xml");
		return informe;
	}

}
