/*
 * Runs a list of Componente steps in order against one shared Contexto. Depending on flags in that
 * Contexto, it then writes an .xls file. After the steps it always tries the Contexto's finalizer
 * component, and the finalizer's return value becomes the method's result. A Throwable from the
 * steps or the spreadsheet is turned into an error code on the Contexto rather than propagated.
 * cmpActual exposes the step in progress, so another caller can read it while a run is going on.
 */
package com.bellavel.stormserver;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.DefinicionExcel;
import com.bellavel.utils.MatrizExcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EjecutaComponentes implements Cloneable {

	/**
	 * Raw list. Each element is cast to Componente when it runs, so any other element type fails
	 * with a ClassCastException. The outer catch then records that as CG000004.
	 */
	private List componentes;
	/**
	 * Set before each step and before the finalizer, and cleared only after the finalizer returns
	 * normally. RunServer.getStatusString reads it to report the running step.
	 */
	private Componente cmpActual = null;

	public EjecutaComponentes() {
		this.componentes = new ArrayList();
		
	}

	public List getComponentes() {
		return this.componentes;
	}

	public void setComponentes(List componentes) {
		this.componentes = componentes;
	}

	/**
	 * Returns the finalizer's int result. It returns 0 when there is no finalizer or the finalizer
	 * throws. The loop re-checks getTerminarEjecucion before every step, so a component can stop
	 * the steps after it by setting that flag.
	 */
	public int ejecutarComponentes(Contexto contexto) {
		try {
			for (int i = 0; (i < this.componentes.size()) && !contexto.getTerminarEjecucion(); i++) {
				Componente cmp = (Componente) this.componentes.get(i);
				this.setCmpActual(cmp);
				contexto.debug("CDG00001", new Object[] { "[" + contexto.getColaId() + ">" + "PASO :" + (i + 1)
						+ " DE " + componentes.size() + "]" + cmp.getNombreComponente() });
				System.out.println("[" + contexto.getColaId() + ">" + "PASO :" + (i + 1) + " DE "
						+ componentes.size() + "]" + cmp.getNombreComponente());
				contexto.debug("CDG00001", new Object[] { cmp.getDescripcionComponente() });
				contexto.debug("CDG00001", new Object[] {
						"***************************************************************************************" });
				cmp.ejecutarComponente(contexto);
				// The first step that leaves the error count above zero ends the loop, unless
				// isEjecutarTodasLasFormulas is set. The spreadsheet block below still runs either
				// way.
				if ((contexto.getErrors() > 0) && (!contexto.isEjecutarTodasLasFormulas())) {
					break;
				}
			}

			// All three conditions must hold: xls generation is on, getReg4Recibi is non-null and
			// a logger key is present.
			if ((contexto.isGenerateXls()) && (contexto.getReg4Recibi() != null) && (contexto.getKey_logger() != null)) {
				try {
					MatrizExcel matriz = new MatrizExcel();
					// The file name is "xls/" plus the first 21 characters of the logger key plus
					// ".xls". A key shorter than 21 characters makes substring throw. The catch
					// below then only prints the trace, and no error is added to the Contexto.
					File archivo = new File(
							"xls/" + contexto.getKey_logger().substring(0, 21) + ".xls");
					// Any earlier file with the same name is removed, and the file is created
					// again before the stream opens. The "xls" directory itself is not created
					// here.
					archivo.delete();
					archivo.createNewFile();
					FileOutputStream salida = new FileOutputStream(archivo);
					try {
					DefinicionExcel defExcel = new DefinicionExcel();
					defExcel.setAplicaFormatos(contexto.getAplicaFormatos());
					defExcel.setSheetName("Formato");
					defExcel.setKeyInfo(contexto.getBloquesFormato());
					defExcel.setContexto(contexto);
					matriz.setDefinicion(defExcel);
					matriz.write(salida);
					} finally {
						salida.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Throwable t) {
			// An OutOfMemoryError only records CG000003. It skips the message lookup and the log
			// file, which need more allocation.
			if ((t instanceof OutOfMemoryError)) {
				t.printStackTrace();
				contexto.agregarError("CG000003");
			} else {
				// A Throwable without a message falls back to its toString, so CG000004 always
				// receives a non-null argument.
				if (t.getMessage() != null) {
					contexto.agregarError("CG000004", new Object[] { t.getMessage() });
				} else {
					contexto.agregarError("CG000004", new Object[] { t.toString() });
				}
				contexto.exception(t);
				File out = new File("log/GRAVES.log");

				try {
					out.createNewFile();
					// Opened in append mode, so each serious failure adds a block with NIT, report
					// code, cut-off date, queue name and stack trace to log/GRAVES.log.
					PrintWriter writer = new PrintWriter(new FileWriter(out, true));
					try {
					String nit = contexto.getNit();
					String informe = "" + contexto.getCotiIn();
					String fecbal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(contexto.getFecCort());
					String cola = contexto.getColaName();

					writer.write("NIT : " + nit);
					writer.println();
					writer.write("Codigo de Informe : " + informe);
					writer.println();
					writer.write("Fecha de Corte : " + fecbal);
					writer.println();
					writer.write("Cola que lo proceso : " + cola);
					writer.println();

					t.printStackTrace(writer);
					writer.flush();
					} finally {
						writer.close();
					}
				} catch (Throwable exc) {
					contexto.info("No pudo crearse un archivo de log para errores graves");
				}
			}
		}
		if (contexto.getFinalizer() != null) {
			try {
				this.setCmpActual(contexto.getFinalizer());
				int tmp = contexto.getFinalizer().ejecutarComponente(contexto);
				this.setCmpActual(null);
				return tmp;
			} catch (Exception e) {
				contexto.exception(e);
				return 0;
			}
		} else {
			contexto.info("No existe el finalizador");
		}

		return 0;
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Componente getCmpActual() {
		return this.cmpActual;
	}

	public void setCmpActual(Componente cmpActual) {
		this.cmpActual = cmpActual;
	}
}
