package com.bellavel.storm.parser.stormlang;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.arbol.ContextoPrecision;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Formulas STORM compiladas y solucionadas como lo hacen los componentes de formulas.
 */
public class STORMLangTest {

	/** Valores de las variables de la fila actual, por nombre. */
	private final HashMap<String, Object> fila = new HashMap<String, Object>();
	/** Entregas a los NodoSolver: tipo, variable (o null) y valor. */
	private final List<Object[]> entregas = new ArrayList<Object[]>();
	/** Argumentos recibidos por la funcion LARGO. */
	private String[] argumentosLargo;

	private final SolucionadorRepository repositorio = new SolucionadorRepository();
	private final NodoSolverRepositorio nodos = new NodoSolverRepositorio();

	public STORMLangTest() {
		repositorio.registrarSolucionador("VR", new Solucionador() {
			public Object solucionar(Funcion f) {
				return fila.get(((FuncionGenerica) f).getNomVar());
			}
		});
		repositorio.registrarSolucionador("LARGO", new SolucionadorFuncion() {
			public Object solucionar(Funcion f) {
				argumentosLargo = (String[]) ((FuncionGenerica) f).getListaParams().get(0);
				return Double.valueOf(argumentosLargo.length);
			}

			public boolean validarEstructura(String[] datos, HashMap mapaVariables) {
				return datos != null && datos.length == 2;
			}
		});
		for (final int tipo : new int[] { NodoSolverRepositorio.INDICADOR, NodoSolverRepositorio.VALIDACION,
				NodoSolverRepositorio.ASIGNACION, NodoSolverRepositorio.ALERTA, NodoSolverRepositorio.ASIGNACIONBD }) {
			nodos.registrarSolver(tipo, new NodoSolver() {
				public void solucionar(Funcion f, Object valor) {
					entregas.add(new Object[] { tipo, f, valor });
				}
			});
		}
	}

	private FuncionGenerica variable(String nombre, Object parametro) {
		FuncionGenerica f = new FuncionGenerica("VR");
		f.setNomVar(nombre);
		f.getListaParams().add(parametro);
		return f;
	}

	/** Compila como ComponenteValidaFormulasCargadas y pone las definiciones de las variables. */
	private STORMLang compilar(String formula, String... nombres) throws STORMParserException {
		STORMLang parser = new STORMLang(new StringReader(formula));
		parser.registrarRepositorio(repositorio);
		parser.registrarRepositorioNodos(nodos);
		parser.cargarUbicacionIzq();
		parser.UnidadCompilacion();
		HashMap mapa = parser.getMapaVariables();
		for (String nombre : nombres) {
			mapa.put(nombre, variable(nombre, new VR()));
		}
		parser.setMapaVariables(mapa);
		return parser;
	}

	private void limpiarCache(STORMLang parser) {
		for (Object f : parser.getMapaVariables().values()) {
			((Funcion) f).borrarCache();
		}
	}

	@Test
	public void validacionMarcaIncorrectoYCorrectoPorFila() throws Exception {
		STORMLang parser = compilar("SI a > b ENTONCES INCORRECTO SINO CORRECTO FIN_SI", "a", "b");
		fila.put("a", 5.0);
		fila.put("b", 3.0);
		parser.solucionarFormula(parser.root);
		fila.put("a", 1.0);
		limpiarCache(parser);
		parser.solucionarFormula(parser.root);

		assertEquals(NodoSolverRepositorio.VALIDACION, parser.validarTipoFormula(parser.root));
		assertEquals(2, entregas.size());
		assertEquals(NodoSolverRepositorio.VALIDACION, entregas.get(0)[0]);
		assertEquals("1", entregas.get(0)[2]);
		assertEquals("0", entregas.get(1)[2]);
	}

	@Test
	public void asignacionVaAlSolverSegunLaDefinicionDelDestino() throws Exception {
		STORMLang parser = compilar("INICIO_FORMULA y = a * 2; SI a > 0 ENTONCES z = 'A' FIN_SI FIN_FORMULA", "a", "y");
		FuncionGenerica z = variable("z", new IFBR());
		parser.getMapaVariables().put("z", z);
		fila.put("a", 5.0);
		parser.solucionarFormula(parser.root);

		assertEquals(2, entregas.size());
		assertEquals(NodoSolverRepositorio.ASIGNACION, entregas.get(0)[0]);
		assertSame(parser.getMapaVariables().get("y"), entregas.get(0)[1]);
		assertEquals(10.0, entregas.get(0)[2]);
		assertEquals(NodoSolverRepositorio.ASIGNACIONBD, entregas.get(1)[0]);
		assertSame(z, entregas.get(1)[1]);
		assertEquals("A", entregas.get(1)[2]);
		assertTrue(((List) repositorio.getWarehouse().get("#left")).contains("y"));
	}

	@Test
	public void indicadorConAritmeticaALaEscalaYLlamadaConTextoDeArgumentos() throws Exception {
		ContextoPrecision.setScale(2);
		try {
			String formula = "(a + b) / 3 + LARGO(a, 'F1') - NULL(c)";
			HashMap compilado = compilar(formula).getMapaVariables();
			assertEquals(Boolean.FALSE, compilado.get("b"));
			assertEquals(Boolean.TRUE, compilado.get("c"));
			STORMLang parser = compilar(formula, "a", "b", "c");
			fila.put("a", 5.0);
			fila.put("b", 3.0);
			fila.put("c", 0.0);
			parser.solucionarFormula(parser.root);

			assertEquals(1, entregas.size());
			assertEquals(NodoSolverRepositorio.INDICADOR, entregas.get(0)[0]);
			assertEquals(4.67, entregas.get(0)[2]);
			assertArrayEquals(new String[] { "a", "'F1'" }, argumentosLargo);
		} finally {
			ContextoPrecision.setScale(10);
		}
	}

	@Test
	public void funcionDesconocidaOArgumentosInvalidosFallanAlCompilar() {
		STORMParserException desconocida = assertThrows(STORMParserException.class,
				() -> compilar("x = NOEXISTE(a)"));
		assertEquals("CPE005", desconocida.getCodigo());
		assertThrows(STORMParserException.class, () -> compilar("x = LARGO(a)"));
	}
}
