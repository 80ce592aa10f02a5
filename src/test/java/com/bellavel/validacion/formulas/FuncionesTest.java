package com.bellavel.validacion.formulas;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.utils.FacadeUtils;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.component.base.MatrizInstance;
import com.bellavel.stormserver.formato.BloqueNodo;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.stormserver.solucionadores.AsignacionManager;
import com.bellavel.stormserver.solucionadores.ValidacionManager;
import com.bellavel.util.SolverManager;
import com.bellavel.utils.Matriz;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Date;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Funciones de formulas ejecutadas como una corrida: definicion XML de la formula (XMLFormula),
 * FormulaCargada y STORMLang con los solucionadores del paquete solucionadores.
 */
public class FuncionesTest {

	private Contexto contexto;
	private final List<Object> indicadores = new ArrayList<Object>();
	private final List<Object> alertas = new ArrayList<Object>();
	private SolucionadorRepository repositorio;
	private NodoSolverRepositorio nodos;

	private static Tipo4 celda(String valor, String signo) {
		Tipo4 t = new Tipo4();
		t.setValor_rep(valor);
		t.setSigno(signo);
		return t;
	}

	private static ValidaCeldaVO definicion(String signo) {
		ValidaCeldaVO v = new ValidaCeldaVO();
		v.setStrSigno(signo);
		return v;
	}

	private Contexto contexto(Connection conn) throws Exception {
		Contexto c = new Contexto();
		c.setNit("123456789");
		c.setCotiIn(5);
		c.setCodPer(1);
		c.setCotifo(1);
		c.setRazonSocial("ENTIDAD DE PRUEBA");
		c.setFecCort(Timestamp.valueOf("2024-01-31 00:00:00"));
		if (conn != null) {
			c.setConnection(conn);
		}
		HashMap reg2 = new HashMap();
		Str_Grl_Formatos_VO f = new Str_Grl_Formatos_VO();
		f.setStrCodFor(100);
		reg2.put("100", f);
		c.setReg2Enviar(reg2);
		String[] signos = { "+", "A", "F", "P", "+" };
		Matriz datos = new Matriz();
		Matriz defs = new Matriz();
		String[][] filas = { { "100", "CAJA", "2024/01/15", "1", "" }, { "250.5", "BANCOS", "2023/11/30", "2", "" },
				{ "-40", "caja", "2024/01/31", "1", "" } };
		for (int i = 0; i < filas.length; i++) {
			for (int col = 1; col <= 5; col++) {
				if (filas[i][col - 1].length() > 0) {
					datos.addCell(10 + 10 * i, col, celda(filas[i][col - 1], signos[col - 1]));
				}
			}
		}
		for (int fila = 10; fila <= 30; fila += 10) {
			for (int col = 1; col <= 5; col++) {
				defs.addCell(fila, col, definicion(signos[col - 1]));
			}
		}
		datos.addCell(999999, 1, celda("310.5", "T"));
		defs.addCell(999999, 1, definicion("T"));
		// Bloque 300_1: columna 1 = fila a la que se refiere, 2 = dato, 660 = fecha
		Matriz ref = new Matriz();
		ref.addCell(10, 1, celda("10", "+"));
		ref.addCell(10, 2, celda("1", "+"));
		ref.addCell(10, 660, celda("2024/03/15", "F"));
		HashMap reg4 = new HashMap();
		reg4.put("100_1", datos);
		reg4.put("300_1", ref);
		HashMap aplica = new HashMap();
		aplica.put("100_1", defs);
		c.setReg4Recibi(reg4);
		c.setAplicaFormatos(aplica);
		return c;
	}

	private void preparar(Connection conn) throws Exception {
		contexto = contexto(conn);
		repositorio = new SolucionadorRepository();
		SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
		contexto.setRepositorio(repositorio);
		nodos = new NodoSolverRepositorio();
		nodos.registrarSolver(NodoSolverRepositorio.INDICADOR, new NodoSolver() {
			public void solucionar(Funcion f, Object valor) {
				indicadores.add(valor);
			}
		});
		nodos.registrarSolver(NodoSolverRepositorio.VALIDACION, new ValidacionManager(contexto));
		nodos.registrarSolver(NodoSolverRepositorio.ASIGNACION, new AsignacionManager(contexto));
		nodos.registrarSolver(NodoSolverRepositorio.ALERTA, new NodoSolver() {
			public void solucionar(Funcion f, Object valor) {
				alertas.add(valor);
			}
		});
	}

	private static String vr(String nombre, int fila, int col) {
		return "<var name=\"" + nombre + "\" functionName=\"VR\"><vr informe=\"5\" formulario=\"100\" bloque=\"1\" columna=\""
				+ col + "\" renglon=\"" + fila + "\"/></var>";
	}

	/** Carga la formula como ComponenteCargaFormulas y la ejecuta como ComponenteValidaFormulasCargadas. */
	private Object ejecutar(String texto, String... variables) throws Exception {
		StringBuilder xml = new StringBuilder("<formula><strformula><![CDATA[" + texto + "]]></strformula>");
		for (String v : variables) {
			xml.append(v);
		}
		xml.append("</formula>");
		FormulaDef fd = new XMLFormula().crearFormulaXML(FacadeUtils.xmlStringToDOM(xml.toString()).getRootElement());
		FormulaCargada fc = new FormulaCargada();
		fc.setStrcodefo(7);
		fc.setStrcotifo(1);
		fc.setFormato("100");
		fc.setBloque("1");
		fc.setDedefo("PRUEBA");
		fc.setFormula(fd.getStrFormula());
		fc.setMapVars(fd.getMapVariables());
		ArrayList izq = (ArrayList) repositorio.getWarehouse().get("#left");
		if (izq != null) {
			izq.clear();
		}
		STORMLang parser = new STORMLang(new StringReader(fc.getFormula()));
		parser.registrarRepositorio(repositorio);
		parser.registrarRepositorioNodos(nodos);
		parser.cargarUbicacionIzq();
		fc.setParser(parser);
		parser.UnidadCompilacion();
		fc.mergeAndSetMaps();
		contexto.setFc(fc);
		contexto.setFormatoFormula(0);
		indicadores.clear();
		fc.clearCache();
		parser.solucionarFormula(parser.root);
		return indicadores.isEmpty() ? null : indicadores.get(indicadores.size() - 1);
	}

	private static final String LLAVE = "<ifbr informe=\"5\" formato=\"100\" bloque=\"1\" renglon=\"10\"/><ifb informe=\"5\" formato=\"100\" bloque=\"1\"/>";

	/** Variable de busqueda por llave: origen fila 10 del 100_1, destino 100_1. */
	private static String busqueda(String nombre, String funcion, String resto) {
		return "<var name=\"" + nombre + "\" functionName=\"" + funcion + "\">" + LLAVE + resto + "</var>";
	}

	/** Variable BFC / ABFC sobre el informe, nit y fecha de corte del envio, formato 100 bloque 1. */
	private static String bfc(String nombre, String tag, String condiciones, String extra) {
		return "<var name=\"" + nombre + "\" functionName=\"" + tag.toUpperCase() + "\"><" + tag + "><informe tipo=\"1\"/><nit tipo=\"1\"/><fechaCorte tipo=\"1\"/>"
				+ "<formato valor=\"100\"><bloque valor=\"1\"/></formato><condiciones>" + condiciones + "</condiciones>" + extra + "</" + tag + "></var>";
	}

	private Object celdaEn(String clave, int fila, int col) {
		Tipo4 t = (Tipo4) ((Matriz) contexto.getReg4Recibi().get(clave)).getCell(fila, col);
		return t == null ? null : t.getValor_rep();
	}

	private static Date fecha(String texto) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(texto);
	}

	@Test
	public void valoresDeCeldasYMemoria() throws Exception {
		preparar(null);
		String a = vr("a", 10, 1), b = vr("b", 20, 1), x = vr("x", 10, 5);
		assertEquals(350.5, ejecutar("a + b", a, b));
		assertNull(ejecutar("x + 1", x));
		assertEquals(1.0, ejecutar("NULL(x) + 1", x));
		assertEquals(Boolean.TRUE, ejecutar("ISNULL(x)", x));
		assertEquals(250.5, ejecutar("CELDA('100','1','20','1')"));
		assertEquals(Boolean.TRUE, ejecutar("ISNULL_CELDA('100','1','20','5')"));
		// MEM_ guarda en la memoria global y se lee en otra formula
		ejecutar("MEM_suma = a * 2", a);
		assertEquals(201.0, ejecutar("MEM_suma + 1"));
		// asignacion a una celda VR de la matriz reportada
		ejecutar("x = a + b", a, b, x);
		assertEquals("350.5", celdaEn("100_1", 10, 5));
	}

	@Test
	public void fechas() throws Exception {
		preparar(null);
		String d = vr("d", 10, 3), d2 = vr("d2", 20, 3);
		assertEquals(Boolean.TRUE, ejecutar("HOY() > FECHA_CORTE() && FECHA_CORTE() > d", d));
		assertEquals(202311.0, ejecutar("EXTRAERANNO(d2) * 100 + EXTRAERMES(d2)", d2));
		assertEquals(31.0, ejecutar("EXTRAERDIA()"));
		assertEquals(30.0, ejecutar("EXTRAERDIA(d2)", d2));
		assertEquals(fecha("2024-01-30"), ejecutar("SUMARMESES(d2, '2')", d2));
		assertEquals(46, ejecutar("DIAS_ENTRE(d2, d)", d, d2));
		contexto.setFilaFormula(10);
		assertEquals(2.0, ejecutar("BUSCABIMESTRE('300','1','1','660')"));
		assertEquals(fecha("2024-03-01"), ejecutar("BUSCA_FIOFF_BIMESTRE('300','1','1','2')"));
		// el final es el dia 15 del mes siguiente al bimestre
		assertEquals(fecha("2024-05-15"), ejecutar("BUSCA_FIOFF_BIMESTRE_FINAL('300','1','1','2')"));
	}

	@Test
	public void numerosSinLaFilaDeTotales() throws Exception {
		preparar(null);
		String a = vr("a", 10, 1), b = vr("b", 20, 1);
		assertEquals(10000.0, ejecutar("POTENCIA(a, '2')", a));
		assertEquals(2.0, ejecutar("RESIDUO(a, '7')", a));
		assertEquals(-40.0, ejecutar("MINIMO('100','1','1')"));
		assertEquals(250.5, ejecutar("MAXIMO('100','1','1')"));
		assertEquals(103.5, ejecutar("PROMEDIO('100','1','1')"));
		assertEquals(3.0, ejecutar("TOTAL_FILAS('100','1')"));
		assertEquals(7.0, ejecutar("CASE(a, '100-7', '5-1')", a));
		assertEquals(9.0, ejecutar("DV_NIT(a)", a));
		ejecutar("REDONDEO(b)", b);
		assertEquals("251", celdaEn("100_1", 20, 1).toString().replace(".0", ""));
		assertThrows(Exception.class, () -> ejecutar("POTENCIA(a)", a));
		String c = vr("c", 30, 1);
		((Matriz) contexto.getReg4Recibi().get("100_1")).setCell(30, 1, celda("-40.75", "+"));
		assertEquals(Boolean.TRUE, ejecutar("TRUNCAR(c, '1')", c));
		assertEquals("-40.7", celdaEn("100_1", 30, 1));
		((Matriz) contexto.getReg4Recibi().get("100_1")).setCell(30, 1, celda("0.0123", "+"));
		ejecutar("TRUNCAR(c, '2')", c);
		assertEquals("0.01", celdaEn("100_1", 30, 1));
		// CONTEO cuenta todas las filas del bloque, tambien la de totales
		assertEquals(4.0, ejecutar("CONTEO('100','1','1')"));
		// filas del 300_1 cuya columna 1 apunta a la fila de la formula, y suma de su columna 2
		contexto.setFilaFormula(10);
		assertEquals(1.0, ejecutar("TOTAL_FILAS_REF('300','1','1')"));
		assertEquals(1.0, ejecutar("SUMA_TOTAL_FILAS_REF('300','1','1','2')"));
	}

	@Test
	public void textos() throws Exception {
		preparar(null);
		String n = vr("n", 10, 2), n3 = vr("n3", 30, 2);
		assertEquals(4.0, ejecutar("LENGTH(n) + STRINGLENGTH('')", n));
		assertEquals(Boolean.TRUE, ejecutar("REG_EXP(n, '[A-Z]+') && COMPARA_TEXTO(n, 'CAJA') && CONTIENE_TEXTO(n, 'AJ')", n));
		assertEquals(Boolean.FALSE, ejecutar("COMPARA_TEXTO(n3, 'CAJA')", n3));
		assertEquals(Boolean.TRUE, ejecutar("COMPARA_TEXTO_NS(n3, 'CAJA')", n3));
		assertEquals(Boolean.FALSE, ejecutar("CORREO_SINTAX(n)", n));
		// forma 'etiqueta: variable' de los comentarios de LengthManager y RegExpManager
		assertEquals(Boolean.TRUE, ejecutar("LENGTH(_A210_C40: n) == 4 && REG_EXP (_DE200_C180: n, '[A-Z]+')", n));
	}

	@Test
	public void totalesEscriturasYOtros() throws Exception {
		preparar(null);
		String a = vr("a", 10, 1), x = vr("x", 10, 5);
		((Matriz) contexto.getReg4Recibi().get("100_1")).setCell(999999, 1, celda("0", "T"));
		ejecutar("TOTAL('100','1')");
		assertEquals("310.5", celdaEn("100_1", 999999, 1));
		assertEquals("123456789ENTIDAD DE PRUEBA", ejecutar("NIT() + RAZON_SOCIAL()"));
		assertEquals(-1.0, ejecutar("FILA()"));
		ejecutar("MODIFICAR_CELDA(x, a)", x, a);
		// formato jerarquico: el bloque 9 (sin datos) tiene por hijo al 1 y totaliza lo de sus hojas
		BloqueNodo raiz = new BloqueNodo("100", "9");
		raiz.agregarNodo(new BloqueNodo("100", "1"));
		FormatoJerarquico fj = new FormatoJerarquico("100");
		fj.getBloques().add(raiz);
		HashMap jerarquicos = new HashMap();
		jerarquicos.put("100", fj);
		contexto.setFormatosJerarquicos(jerarquicos);
		contexto.setMdInstance(new MatrizInstance());
		Matriz defs9 = new Matriz();
		defs9.addCell(999999, 1, definicion("T"));
		contexto.getAplicaFormatos().put("100_9", defs9);
		ejecutar("TOTALES_JERARQUIA('100')");
		assertEquals("310.5", celdaEn("100_1", 999999, 1));
		assertEquals("310.5", celdaEn("100_9", 999999, 1));
		// ASIGNAR_LLAVES: fila del destino con la llave (CAJA) o fila nueva con ella
		contexto.setFilaFormula(10);
		String llave = busqueda("k", "BRU", "<c value=\"1\"/><cc columna1=\"2\" columna2=\"2\"/>");
		assertEquals(10, ejecutar("ASIGNAR_LLAVES(k)", llave));
		assertEquals(20, ejecutar("ASIGNAR_LLAVES(k)", llave.replace("<ifb informe=\"5\" formato=\"100\"", "<ifb informe=\"5\" formato=\"300\"")));
		assertEquals("CAJA", celdaEn("300_1", 20, 2));
		assertEquals(Boolean.FALSE, ejecutar("VALIDA_FKEY('999','1','2','1')"));
		assertEquals(1, contexto.getErrors());
		assertEquals(4, ejecutar("LIMPIAR_BLK_FMT('100','1')"));
		assertNull(celdaEn("100_1", 10, 1));
	}

	@Test
	public void busquedasYEscriturasEnLaBaseDeDatos() throws Exception {
		Connection conn = BaseDatosPrueba.nueva();
		BaseDatosPrueba.ejecutar(conn,
				"INSERT INTO STR_TRA_FTO_1 (STRCOTIIN, STRFECBAL, STRNITSO, STRCODFOR, STRCODCOL, STRCOUNCA, STRCODREN, STRVALREP, STRTEXREP) VALUES "
						+ "(5, '2024-01-31 00:00:00', 123456789, 100, 1, 1, 10, 100, '100'),"
						+ "(5, '2024-01-31 00:00:00', 123456789, 100, 2, 1, 10, NULL, 'CAJA'),"
						+ "(5, '2024-01-31 00:00:00', 123456789, 100, 1, 1, 20, 250.5, '250.5'),"
						+ "(5, '2024-01-31 00:00:00', 123456789, 100, 2, 1, 20, NULL, 'BANCOS'),"
						+ "(5, '2023-12-31 00:00:00', 123456789, 100, 1, 1, 10, 80, '80')",
				"INSERT INTO STR_GRL_CELDAS_FTO (STRCODFOR, STRCOUNCA, STRCODCOL, STRCODREN, STRSIGNO, STRFECINI) VALUES "
						+ "(100, 1, 1, 10, '+', '1900-01-01'), (100, 1, 2, 10, 'A', '1900-01-01'), (100, 1, 1, 20, '+', '1900-01-01')",
				"INSERT INTO STR_GRL_DATOS_TERCERO (STRNITSO, STRNUMID, STRFECPOS) VALUES (123456789, '79123456', '2020-01-01 00:00:00')",
				"INSERT INTO STR_GRL_VARIABLES (STRCODVAR, STRNOMVAR) VALUES (1, 'TRM')",
				"INSERT INTO STR_TRA_VARIABLES (STRCODVAR, STRFECVAR, STRVALVAR) VALUES (1, '2024-01-01 00:00:00', '4000')");
		conn.commit();
		preparar(conn);
		contexto.setFecRec(Timestamp.valueOf("2024-02-01 10:00:00"));
		String a = vr("a", 10, 1), n = vr("n", 10, 2), n3 = vr("n3", 30, 2);
		String cc = "<cc columna1=\"2\" columna2=\"2\"/>";
		// llave = nombre de la fila 10 (CAJA): una vez en lo reportado y una en la base
		assertEquals(Boolean.TRUE, ejecutar("r", busqueda("r", "BRU", cc)));
		assertEquals(Boolean.FALSE, ejecutar("r", busqueda("r", "BTU", cc)));
		assertEquals(Boolean.TRUE, ejecutar("r", busqueda("r", "BAV", cc)));
		assertEquals(Boolean.TRUE, ejecutar("r", busqueda("r", "BAU", cc)));
		assertEquals(Boolean.FALSE, ejecutar("r", busqueda("r", "BAU", cc).replace("renglon=\"10\"", "renglon=\"30\"")));
		assertEquals(Boolean.TRUE, ejecutar("r && s", busqueda("r", "BRV", cc), busqueda("s", "BTV", cc)));
		assertEquals("100", ejecutar("r", busqueda("r", "BTVCLM", "<c value=\"1\"/>" + cc)));
		assertEquals("100", ejecutar("r", busqueda("r", "BAVCLM", "<c value=\"1\"/>" + cc)));
		assertEquals(100.0, ejecutar("r", busqueda("r", "BRVCLM", "<c value=\"1\"/>" + cc)));
		// BTUCLM: la llave reportada tambien esta en la base, no es unica
		assertEquals("C6E00013", assertThrows(STORMParserException.class,
				() -> ejecutar("r", busqueda("r", "BTUCLM", "<c value=\"1\"/>" + cc))).getCodigo());
		assertEquals(100.0, ejecutar("r", busqueda("r", "BRUCLM", "<c value=\"1\"/>" + cc)));
		assertEquals("100", ejecutar("r", busqueda("r", "BAUCLM", "<c value=\"1\"/>" + cc)));
		assertEquals(80.0, ejecutar("v", "<var name=\"v\" functionName=\"VA\"><vr informe=\"5\" formulario=\"100\" bloque=\"1\" columna=\"1\" renglon=\"10\"/></var>"));
		assertEquals(8000.0, ejecutar("VG('TRM') * 2"));
		assertEquals("79123456", ejecutar("VALIDAR_REPR()"));
		assertEquals(100.0, ejecutar("BUSCAR_CELDA(a, '5', '2024-01-31', '123456789')", a));
		String mayor50 = "<condicion condicional=\"Y\" columna=\"1\" operacion=\"&gt;\" valor=\"50\"/>";
		assertEquals(2, ejecutar("BUSCAR_OCURRENCIAS(q)", bfc("q", "bfc", mayor50, "")));
		// ASIGNAR_OCURRENCIAS aplica la operacion de la asignacion (aqui *2) a las filas halladas
		assertEquals(2, ejecutar("ASIGNAR_OCURRENCIAS(q)", bfc("q", "abfc", mayor50,
				"<asignaciones><asignacion operacion=\"*\" columna=\"1\" valor=\"2\"/></asignaciones>")));
		assertEquals(200.0, ejecutar("BUSCAR_CELDA(a, '5', '2024-01-31', '123456789')", a));
		// en memoria: copia la columna 1 de la fila BANCOS a la columna 5 de la fila de la formula
		contexto.setFilaFormula(30);
		assertEquals(1, ejecutar("ASIGNAR_OCURRENCIAS_MEMORIA(q)", bfc("q", "abfc",
				"<condicion condicional=\"Y\" columna=\"2\" operacion=\"=\" valor=\"BANCOS\"/>",
				"<asignaciones><asignacion operacion=\"asignar\" columna=\"1\"><vr informe=\"5\" formulario=\"100\" bloque=\"1\" columna=\"5\" renglon=\"10\"/></asignacion></asignaciones>")));
		assertEquals("250.5", celdaEn("100_1", 30, 5));
		assertEquals(Boolean.TRUE, ejecutar("INSERTAR_CELDA_FTO_VAR(a, n, 'true')", a, n));
		assertEquals(Boolean.FALSE, ejecutar("ENCONTRAR_IGUAL(n, n3)", n, n3));
		// INSERTAR_DINAMICO graba las columnas 1 y 2 de la fila de la formula en una fila nueva de la base (la 40)
		contexto.setFilaFormula(10);
		ejecutar("INSERTAR_DINAMICO(r)", busqueda("r", "BRU", "<cc columna1=\"1\" columna2=\"1\"/>" + cc));
		assertEquals(100.0, ejecutar("v", "<var name=\"v\" functionName=\"VRBD\"><vr informe=\"5\" formulario=\"100\" bloque=\"1\" columna=\"1\" renglon=\"40\"/></var>"));
		assertEquals(Boolean.FALSE, ejecutar("r", busqueda("r", "BAU", cc)));
	}

	@Test
	public void servicioWebSoap() throws Exception {
		stubs.ServicioFormulasLocal servicio = new stubs.ServicioFormulasLocal(0);
		servicio.iniciar();
		try {
			preparar(null);
			String url = "'http://localhost:" + servicio.getPuerto() + "/formulas'";
			assertEquals(350.5, ejecutar("WSERVICE(" + url + ", 'sumar', a, b)", vr("a", 10, 1), vr("b", 20, 1)));
			assertEquals(9, ejecutar("WSERVICE(" + url + ", 'digitoVerificacion', NIT_ENT)",
					"<var name=\"NIT_ENT\" functionName=\"VR\"><vr informe=\"5\" formulario=\"100\" bloque=\"1\" columna=\"1\" renglon=\"10\"/></var>"));
			assertThrows(Exception.class, () -> ejecutar("WSERVICE(" + url + ", 'restar', '1')"));
		} finally {
			servicio.detener();
		}
	}

	@Test
	public void formulaJavaScriptConLasMismasFunciones() throws Exception {
		preparar(null);
		String xml = "<formula><strformula><![CDATA["
				+ "if (POTENCIA(a, '2') != 10000 || EXTRAERANNO() != 2024 || NULL(x) != 0) INCORRECTO('MAL');"
				+ "if (a + b > 300) ALERTA('SUMA ' + (a + b));"
				+ "CurrentContext.getCotiIn() * 10"
				+ "]]></strformula>" + vr("a", 10, 1) + vr("b", 20, 1) + vr("x", 10, 5) + "</formula>";
		FormulaDef fd = new XMLFormula().crearFormulaXML(FacadeUtils.xmlStringToDOM(xml).getRootElement());
		FormulaCargada fc = new FormulaCargada();
		fc.setStrcodefo(8);
		fc.setStrcotifo(4);
		fc.setFormato("100");
		fc.setBloque("1");
		fc.setDedefo("PRUEBA JS");
		fc.setStrLanguage("JAVASCRIPT");
		fc.setFormula(fd.getStrFormula());
		fc.setMapVars(fd.getMapVariables());
		contexto.setFc(fc);
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			contexto.configureScriptScope(cx, nodos.recuperarSolver(NodoSolverRepositorio.ALERTA),
					nodos.recuperarSolver(NodoSolverRepositorio.VALIDACION));
			Object r = contexto.runFormula(fc, cx);
			assertEquals(50.0, Context.toNumber(r));
		} finally {
			Context.exit();
		}
		assertEquals(0, contexto.getErrors());
		assertEquals(1, alertas.size());
		assertTrue(alertas.get(0).toString().contains("SUMA 350.5"), alertas.toString());
	}
}
