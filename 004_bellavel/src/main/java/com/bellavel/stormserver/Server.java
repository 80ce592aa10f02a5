/*
 * Runs a registered list of components in order against a single Contexto created with the queue
 * number. It stops at the first step that leaves errors recorded. When getReg4Recibi is non-null,
 * it then writes xls/salida.xls. Any Throwable, including one from the spreadsheet code, becomes
 * an error code on the Contexto.
 */
package com.bellavel.stormserver;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.DefinicionExcel;
import com.bellavel.utils.MatrizExcel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Server {
	private List componentes;
	/**
	 * Also passed to the Contexto as its queue id in the constructor. setStrnucola later does not
	 * update the Contexto.
	 */
	private int strnucola;
	private Contexto contexto;

	public List getComponentes() {
		return this.componentes;
	}

	public void setComponentes(List comp) {
		this.componentes = comp;
	}

	public Contexto getContexto() {
		return this.contexto;
	}

	public void setContexto(Contexto contexto) {
		this.contexto = contexto;
	}

	public int getStrnucola() {
		return this.strnucola;
	}

	public void setStrnucola(int strnucola) {
		this.strnucola = strnucola;
	}

	/**
	 * Each Server gets its own new Contexto, which every registered component then shares.
	 */
	public Server(int pStrnucola) {
		this.componentes = new ArrayList();

		this.strnucola = pStrnucola;
		this.contexto = new Contexto();
		this.contexto.setColaId(pStrnucola);
	}

	public void registrarComponente(Componente componente) {
		this.componentes.add(componente);
	}

	/**
	 * Any recorded error stops the loop, with no option to continue. The file name is fixed, so
	 * each run replaces the previous xls/salida.xls. There is no finalizer step and no result
	 * value.
	 */
	public void ejecutarComponentesRegistrados() {
		try {
			for (int i = 0; (i < this.componentes.size()) && !contexto.getTerminarEjecucion(); i++) {
				Componente cmp = (Componente) this.componentes.get(i);
				System.out.println("[EJECUTANDO]" + cmp.getNombreComponente());
				System.out.println(cmp.getDescripcionComponente());
				System.out.println(
						"***************************************************************************************");
				cmp.ejecutarComponente(this.contexto);
				if (this.contexto.getErrors() > 0) {
					System.out.println("FINALIZO LA EJECUCION DE COMPONENTES, PORQUE SE DETECTARON ERRORES");
					break;
				}
			}

			if (this.contexto.getReg4Recibi() != null) {
				MatrizExcel matriz = new MatrizExcel();
				File archivo = new File("xls/salida.xls");

				// The old file is deleted and recreated before writing. The "xls" directory must
				// already exist, otherwise createNewFile throws and the catch below records
				// CG000004.
				archivo.delete();

				archivo.createNewFile();

				DefinicionExcel defExcel = new DefinicionExcel();
				defExcel.setAplicaFormatos(this.contexto.getAplicaFormatos());
				defExcel.setSheetName("Formato");
				defExcel.setKeyInfo(this.contexto.getBloquesFormato());
				defExcel.setContexto(this.contexto);
				matriz.setDefinicion(defExcel);

				// The stream is opened only after the definition is built and is closed in
				// finally. A write failure still reaches the catch below and is recorded as an
				// error.
				FileOutputStream salida = new FileOutputStream(archivo);
				try {
					matriz.write(salida);
				} finally {
					salida.close();
				}
			}

		} catch (Throwable t) {
			// An OutOfMemoryError records only CG000003 with no stack trace. Every other Throwable
			// records CG000004 without its message and prints the trace.
			if ((t instanceof OutOfMemoryError)) {
				this.contexto.agregarError("CG000003");
			} else {
				this.contexto.agregarError("CG000004");
				t.printStackTrace();
			}
			System.out.println("FINALIZO LA EJECUCION DE COMPONENTES, PORQUE SE DETECTARON ERRORES");
		}
	}
}
