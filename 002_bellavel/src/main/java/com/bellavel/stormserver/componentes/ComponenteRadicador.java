/*
 * Gets a filing number for the transmission held in the context and stores it against that
 * transmission's key. ejecutarComponente builds the key from the context's nit, report type, cut
 * date, reception date and time and sequence. It then passes a file name cut from the logger key
 * to radicar and saves the result through MidFacadeComponente before committing the connection.
 * radicar reads the context through contextoLocal, which ejecutarComponente sets first, so radicar
 * only works after that assignment. radicar looks up an authorization and the entity for the nit,
 * then asks Radicacion for the number using the entity's id and name.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.radicacion.Radicacion;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.storm.codigotxs.CodigoTxsFacadeImpl;
import com.bellavel.storm.codigotxs.STORMVentanillaException;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.text.SimpleDateFormat;

public class ComponenteRadicador implements Componente, Cloneable {
	/**
	 * Set on each ejecutarComponente call and read by radicar; a clone shares whatever context the
	 * original last held.
	 */
	private Contexto contextoLocal;

	/**
	 * Ejecuta el radicador
	 *
	 * @param contexto
	 *            Contexto local
	 * @throws Exception
	 * @return 0
	 */
	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {
		this.contextoLocal = contexto;

		String nomArc;
		MidFacadeComponente fachada;
		CodigoTxsPK pkTxs;

		fachada = new MidFacadeComponente(contexto);

		pkTxs = new CodigoTxsPK();
		pkTxs.setNit(contexto.getNit());
		pkTxs.setTipoInforme("" + contexto.getCotiIn());

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");

		// With period code 720 the cut date keeps its time part; for any other code only the day
		// is used, so keys for the same day differ by code.
		if (contexto.getCodPer() == 720) {
			pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
		} else {
			pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
		}

		pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
		pkTxs.setHoraRecepcion(contexto.getHoraRec());

		// The sequence is narrowed to int, so a value outside the int range wraps before it
		// becomes text in the key.
		int seq = (int) ((long) contexto.getSecuencia());

		pkTxs.setSecuencia("" + seq);

		final String key_logger = contexto.getKey_logger();

		// The file name is the start of the logger key, as long as calcularTamanioLlave reports
		// for that same key.
		nomArc = key_logger.substring(0, Contexto
				.calcularTamanioLlave(contexto.getKey_logger()));

		// radicar runs first and its number is written under the key built above.
		fachada.actualizarNumeroRadicacion(pkTxs, radicar(nomArc));
		// The commit makes the stored number permanent and also covers any other pending work on
		// the shared connection.
		contexto.getConnection().commit();

		return 0;
	}

	private String radicar(String nomArc) throws Exception {
		Autoriza autoriza;
		AplicaAuxFacadeImpl fAux;
		AutorizaFacadeImpl aut;
		CodigoTxsFacadeImpl ctxs;
		CodigoTxsPK pkTxs;
		DBManager man;
		Entidad entidad;
		Radicacion rad;
		SimpleDateFormat formato;
		SimpleDateFormat formato2;
		String numRad;
		String radAnterior;

		pkTxs = new CodigoTxsPK();
		pkTxs.setNit(this.contextoLocal.getNit());
		pkTxs.setTipoInforme("" + this.contextoLocal.getCotiIn());

		formato = new SimpleDateFormat("yyyy-MM-dd");
		formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Uses the same cut date rule as ejecutarComponente, so the authorization lookup sees the
		// same date text as the stored key.
		if (this.contextoLocal.getCodPer() == 720) {
			pkTxs.setFechaCorte(formato2.format(this.contextoLocal.getFecCort()));
		} else {
			pkTxs.setFechaCorte(formato.format(this.contextoLocal.getFecCort()));
		}

		aut = new AutorizaFacadeImpl();
		aut.getManager().setConexion(this.contextoLocal.getConnection());
		autoriza = null;
		radAnterior = "";

		// A STORMVentanillaException from the lookup is only printed; filing still goes ahead with
		// an empty previous filing number.
		try {
			autoriza = aut.recuperarAutoriza(pkTxs.getTipoInforme(), pkTxs
					.getFechaCorte(), pkTxs.getNit());

			if (autoriza.getStrobjaut().equals("R")) {
				ctxs = new CodigoTxsFacadeImpl();
				man = new DBManager();
				man.setConexion(this.contextoLocal.getConnection());
				ctxs.setManager(man);
			}
		} catch (STORMVentanillaException exc) {
			exc.printStackTrace();
			System.out.println("No existe autorizacion de retransmision");
		}

		rad = new Radicacion();
		fAux = new AplicaAuxFacadeImpl();
		fAux.getManager().setConexion(this.contextoLocal.getConnection());
		// The entity for the nit supplies the id and company name sent with the filing request;
		// its commands are closed right after reading.
		entidad = fAux.recuperarEntidadIndividual(this.contextoLocal.getNit());
		fAux.getManager().cerrarComandos();
		System.out.println("NUMRADA -> " + radAnterior);
		System.out.println("NOMARC -> " + nomArc);
		System.out.println("NUMID -> " + entidad.getNumId());
		System.out.println("NOMSOC -> " + entidad.getStrNomSoc());

		// The number that Radicacion returns is the method's result and is stored by
		// ejecutarComponente.
		numRad = rad.radicarEnFOREST("167", "3018", "1", "1", "Forest", "31",
				"", "-1", "-1", "30", "1",
				"Radicacion desde STORM Server", "-1", radAnterior, "-1", "-1",
				"-1", new byte[20], nomArc, entidad.getNumId(),
				entidad.getStrNomSoc(), "2", "-1", "-1", "-1");

		return numRad;
	}

	@Override
	public String getNombreComponente() {
		return "Componente de Radicacion";
	}

	@Override
	public String getDescripcionComponente() {
		return "Invocador del Radicador";
	}

	/**
	 * Shallow copy, so the clone and the original share the same contextoLocal reference.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
