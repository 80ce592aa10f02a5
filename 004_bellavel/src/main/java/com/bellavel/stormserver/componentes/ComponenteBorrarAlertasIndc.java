/*
 * Same key building as ComponenteBorrarAlertasInd. The deletion instead goes through
 * borrarTransaccionIndFormulaTxs with the fixed arguments "4" and "124", and nothing is logged.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

import java.text.SimpleDateFormat;

public class ComponenteBorrarAlertasIndc implements Componente, Cloneable {

	public int ejecutarComponente(Contexto contexto) throws Exception {

		CodigoTxsPK pkTxs = new CodigoTxsPK();

		pkTxs.setNit(contexto.getNit());
		pkTxs.setTipoInforme("" + contexto.getCotiIn());

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Period code 720 formats the cut date with a time; other periods use the date alone.
		if (contexto.getCodPer() == 720)
			pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
		else
			pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));

		TransaccionFtoComp tFto = new TransaccionFtoComp(contexto);
		tFto.borrarTransaccionIndFormulaTxs(pkTxs, "4", "124");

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
