/*
 * Deletes the stored alert-type formula transactions for the current submission. It builds a
 * transaction key from the context's NIT, report type and cut date, logs the deletion, and passes
 * the key with type FORMULA_TIPO_ALERTA to TransaccionFtoComp. The component holds no fields, so
 * the shallow clone is enough.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.component.base.TiposFormula;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

import java.text.SimpleDateFormat;

public class ComponenteBorrarAlertasInd implements Componente, Cloneable {

	public int ejecutarComponente(Contexto contexto) throws Exception {

		CodigoTxsPK pkTxs = new CodigoTxsPK();

		pkTxs.setNit(contexto.getNit());
		pkTxs.setTipoInforme("" + contexto.getCotiIn());

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Period code 720 keys the cut date with a time of day; every other period uses the date
		// alone.
		if (contexto.getCodPer() == 720)
			pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
		else
			pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
		// The log always shows the cut date without a time, even when the key includes one.
		contexto.info("BORRANDO ALERTAS PARA NIT " + contexto.getNit()
				+ " INFORME " + contexto.getCotiIn() + " FECHA DE CORTE "
				+ formato.format(contexto.getFecCort()));

		TransaccionFtoComp tFto = new TransaccionFtoComp(contexto);
		tFto
				.borrarTransaccionIndTipoFormulaTxs(pkTxs,
						"" + TiposFormula.FORMULA_TIPO_ALERTA);

		// Always returns 0; failures reach the caller only as exceptions.
		return 0;

	}

	public String getNombreComponente() {

		return "Componente de Limpieza de Alertas e Indicadores";
	}

	public String getDescripcionComponente() {

		return "Borra las alertas y los indicadores para este envio";
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
