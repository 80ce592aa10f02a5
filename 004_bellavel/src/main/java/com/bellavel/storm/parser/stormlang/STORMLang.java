package com.bellavel.storm.parser.stormlang;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.LectorSTORM.Token;
import com.bellavel.storm.parser.stormlang.arbol.NodoAlerta;
import com.bellavel.storm.parser.stormlang.arbol.NodoAsignacion;
import com.bellavel.storm.parser.stormlang.arbol.NodoBloque;
import com.bellavel.storm.parser.stormlang.arbol.NodoFuncion;
import com.bellavel.storm.parser.stormlang.arbol.NodoIndicador;
import com.bellavel.storm.parser.stormlang.arbol.NodoLiteral;
import com.bellavel.storm.parser.stormlang.arbol.NodoOperador;
import com.bellavel.storm.parser.stormlang.arbol.NodoSTORM;
import com.bellavel.storm.parser.stormlang.arbol.NodoSi;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.storm.parser.stormlang.arbol.NodoValidacion;
import com.bellavel.storm.parser.stormlang.arbol.NodoVariable;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Compilador y evaluador de formulas en lenguaje STORM.
 * <pre>
 * [INICIO_FORMULA] sentencias [FIN_FORMULA]     (separadas por espacios, saltos o ;)
 * sentencia:  SI expr ENTONCES sentencias [SINO sentencias] FIN_SI
 *           | variable = expr                   (ASIGNACION / ASIGNACIONBD)
 *           | INCORRECTO [( [expr] )] | CORRECTO (VALIDACION "1" / "0")
 *           | ALERTA expr                       (ALERTA 'texto')
 *           | expr                              (INDICADOR valor)
 * expr:       || &amp;&amp; == != &lt;&gt; = &lt; &gt; &lt;= &gt;= + - * / ! - ( ) numeros 'texto'
 *             VERDADERO FALSO variables NULL(variable) NOMBRE(argumentos)
 * </pre>
 * UnidadCompilacion arma el arbol (root) y deja en el mapa de variables cada variable usada con
 * Boolean.FALSE (TRUE si se usa dentro de NULL(), dato faltante = 0). Las llamadas se resuelven
 * por nombre en el SolucionadorRepository y reciben el texto de sus argumentos; una funcion
 * desconocida o con argumentos que su validarEstructura rechaza es un error de compilacion.
 * solucionarFormula evalua el arbol con el mapa dado por setMapaVariables (nombre -&gt; Funcion)
 * y entrega los resultados a los NodoSolver registrados.
 */
public class STORMLang {

	public NodoSTORM root;

	protected SolucionadorRepository repositorio;

	protected NodoSolverRepositorio nodos;

	protected HashMap mapaVariables = new HashMap();

	private Reader entrada;

	private String fuente;

	private List<Token> tokens;

	private int pos;

	private static final List<String> RESERVADAS = Arrays.asList(new String[] { "SI", "ENTONCES", "SINO",
			"FIN_SI", "INCORRECTO", "CORRECTO", "ALERTA", "INICIO_FORMULA", "FIN_FORMULA", "VERDADERO", "FALSO" });

	public STORMLang(Reader entrada) {
		this.entrada = entrada;
	}

	public void registrarRepositorio(SolucionadorRepository repositorio) {
		this.repositorio = repositorio;
	}

	public SolucionadorRepository getRepositorio() {
		return repositorio;
	}

	public void registrarRepositorioNodos(NodoSolverRepositorio nodos) {
		this.nodos = nodos;
	}

	public NodoSolverRepositorio getRepositorioNodos() {
		return nodos;
	}

	/**
	 * Crea en el repositorio la lista "#left", donde la compilacion anota las variables asignadas.
	 */
	public void cargarUbicacionIzq() {
		if (repositorio != null && repositorio.getWarehouse().get("#left") == null) {
			repositorio.getWarehouse().put("#left", new ArrayList());
		}
	}

	public HashMap getMapaVariables() {
		return mapaVariables;
	}

	public void setMapaVariables(HashMap mapaVariables) {
		this.mapaVariables = mapaVariables;
	}

	public NodoSTORM UnidadCompilacion() throws STORMParserException {
		StringBuilder texto = new StringBuilder();
		if (entrada != null) {
			try {
				char[] buffer = new char[4096];
				int leidos;
				while ((leidos = entrada.read(buffer)) > 0) {
					texto.append(buffer, 0, leidos);
				}
			} catch (IOException e) {
				throw new STORMParserException("No se pudo leer la formula: " + e.getMessage(), "CPE001");
			}
		}
		fuente = texto.toString();
		tokens = LectorSTORM.leer(fuente);
		pos = 0;
		NodoBloque bloque = sentencias();
		if (actual().tipo != LectorSTORM.FIN) {
			throw error("No se esperaba '" + actual().texto + "'");
		}
		root = bloque;
		tokens = null;
		validarTipoFormula(root);
		return root;
	}

	/**
	 * 2 si la formula valida (INCORRECTO/CORRECTO), 4 si alerta, 3 si asigna, 1 (indicador) si no.
	 */
	public int validarTipoFormula(NodoSTORM nodo) throws STORMParserException {
		if (contiene(nodo, NodoValidacion.class)) {
			return NodoSolverRepositorio.VALIDACION;
		}
		if (contiene(nodo, NodoAlerta.class)) {
			return NodoSolverRepositorio.ALERTA;
		}
		if (contiene(nodo, NodoAsignacion.class)) {
			return NodoSolverRepositorio.ASIGNACION;
		}
		return NodoSolverRepositorio.INDICADOR;
	}

	private boolean contiene(NodoSTORM nodo, Class clase) {
		if (nodo == null) {
			return false;
		}
		if (clase.isInstance(nodo)) {
			return true;
		}
		for (NodoSTORM hijo : nodo.getHijos()) {
			if (contiene(hijo, clase)) {
				return true;
			}
		}
		return false;
	}

	public Object solucionarFormula(NodoSTORM nodo) throws STORMParserException {
		if (nodo == null) {
			return null;
		}
		return nodo.solucionar(this);
	}

	public void limpiarRecursosParser() {
		root = null;
		entrada = null;
		fuente = null;
		tokens = null;
	}

	// ---------------------------------------------------------------- compilacion

	private Token actual() {
		return tokens.get(pos);
	}

	private Token siguiente() {
		return tokens.get(Math.min(pos + 1, tokens.size() - 1));
	}

	private boolean es(String texto) {
		Token t = actual();
		return (t.tipo == LectorSTORM.IDENT || t.tipo == LectorSTORM.SIMBOLO) && t.texto.equals(texto);
	}

	private void esperar(String texto) throws STORMParserException {
		if (!es(texto)) {
			throw error("Se esperaba '" + texto + "' y se encontro '" + actual().texto + "'");
		}
		pos++;
	}

	private STORMParserException error(String mensaje) {
		return LectorSTORM.error(mensaje, actual().inicio);
	}

	/**
	 * Sentencias hasta el fin del texto o hasta una de las palabras de cierre (sin consumirla).
	 */
	private NodoBloque sentencias(String... cierres) throws STORMParserException {
		NodoBloque bloque = new NodoBloque();
		while (true) {
			if (es(";") || es("INICIO_FORMULA") || es("FIN_FORMULA")) {
				pos++;
				continue;
			}
			Token t = actual();
			if (t.tipo == LectorSTORM.FIN) {
				break;
			}
			if (t.tipo == LectorSTORM.IDENT && Arrays.asList(cierres).contains(t.texto)) {
				break;
			}
			bloque.agregar(sentencia());
		}
		return bloque;
	}

	private NodoSTORM sentencia() throws STORMParserException {
		Token t = actual();
		if (es("SI")) {
			pos++;
			NodoSTORM condicion = expresion();
			esperar("ENTONCES");
			NodoSTORM entonces = sentencias("SINO", "FIN_SI");
			NodoSTORM sino = null;
			if (es("SINO")) {
				pos++;
				sino = sentencias("FIN_SI");
			}
			esperar("FIN_SI");
			return new NodoSi(condicion, entonces, sino);
		}
		if (es("INCORRECTO") || es("CORRECTO")) {
			boolean incorrecto = es("INCORRECTO");
			pos++;
			// El mensaje opcional no llega al solver de validacion
			if (es("(")) {
				pos++;
				if (!es(")")) {
					expresion();
				}
				esperar(")");
			}
			return new NodoValidacion(incorrecto);
		}
		if (es("ALERTA")) {
			pos++;
			return new NodoAlerta(expresion());
		}
		if (t.tipo == LectorSTORM.IDENT && !RESERVADAS.contains(t.texto) && siguiente().es(LectorSTORM.SIMBOLO, "=")) {
			pos += 2;
			registrarVariable(t.texto, false);
			ArrayList izquierda = (repositorio == null) ? null : (ArrayList) repositorio.getWarehouse().get("#left");
			if (izquierda != null && !izquierda.contains(t.texto)) {
				izquierda.add(t.texto);
			}
			return new NodoAsignacion(t.texto, expresion());
		}
		return new NodoIndicador(expresion());
	}

	private NodoSTORM expresion() throws STORMParserException {
		NodoSTORM izq = conjuncion();
		while (es("||")) {
			pos++;
			izq = new NodoOperador("||", izq, conjuncion());
		}
		return izq;
	}

	private NodoSTORM conjuncion() throws STORMParserException {
		NodoSTORM izq = comparacion();
		while (es("&&")) {
			pos++;
			izq = new NodoOperador("&&", izq, comparacion());
		}
		return izq;
	}

	private NodoSTORM comparacion() throws STORMParserException {
		NodoSTORM izq = suma();
		Token t = actual();
		if (t.tipo == LectorSTORM.SIMBOLO && Arrays.asList("==", "=", "!=", "<>", "<", ">", "<=", ">=").contains(t.texto)) {
			pos++;
			String op = t.texto.equals("=") ? "==" : t.texto.equals("<>") ? "!=" : t.texto;
			izq = new NodoOperador(op, izq, suma());
		}
		return izq;
	}

	private NodoSTORM suma() throws STORMParserException {
		NodoSTORM izq = producto();
		while (es("+") || es("-")) {
			String op = actual().texto;
			pos++;
			izq = new NodoOperador(op, izq, producto());
		}
		return izq;
	}

	private NodoSTORM producto() throws STORMParserException {
		NodoSTORM izq = unario();
		while (es("*") || es("/")) {
			String op = actual().texto;
			pos++;
			izq = new NodoOperador(op, izq, unario());
		}
		return izq;
	}

	private NodoSTORM unario() throws STORMParserException {
		if (es("-")) {
			pos++;
			return new NodoOperador("NEG", unario(), null);
		}
		if (es("!")) {
			pos++;
			return new NodoOperador("!", unario(), null);
		}
		return primario();
	}

	private NodoSTORM primario() throws STORMParserException {
		Token t = actual();
		if (t.tipo == LectorSTORM.NUMERO) {
			pos++;
			return new NodoLiteral(Double.valueOf(new BigDecimal(t.texto).doubleValue()));
		}
		if (t.tipo == LectorSTORM.CADENA) {
			pos++;
			return new NodoLiteral(t.texto);
		}
		if (es("(")) {
			pos++;
			NodoSTORM interior = expresion();
			esperar(")");
			return interior;
		}
		if (es("VERDADERO") || es("FALSO")) {
			pos++;
			return new NodoLiteral(Boolean.valueOf(t.texto.equals("VERDADERO")));
		}
		if (t.tipo != LectorSTORM.IDENT || RESERVADAS.contains(t.texto)) {
			throw error("No se esperaba '" + t.texto + "'");
		}
		pos++;
		if (!es("(")) {
			registrarVariable(t.texto, false);
			return new NodoVariable(t.texto);
		}
		pos++;
		if (t.texto.equals("NULL")) {
			Token variable = actual();
			if (variable.tipo != LectorSTORM.IDENT || RESERVADAS.contains(variable.texto)) {
				throw error("NULL espera una variable");
			}
			pos++;
			esperar(")");
			registrarVariable(variable.texto, true);
			return new NodoVariable(variable.texto);
		}
		return llamada(t.texto, argumentos());
	}

	/**
	 * Texto de cada argumento hasta el ')' que cierra la llamada; null si no hay argumentos.
	 */
	private String[] argumentos() throws STORMParserException {
		List<String> lista = new ArrayList<String>();
		int profundidad = 0;
		Token primero = null;
		Token ultimo = null;
		while (true) {
			Token t = actual();
			if (t.tipo == LectorSTORM.FIN) {
				throw error("Falta ')'");
			}
			if (t.tipo == LectorSTORM.SIMBOLO && profundidad == 0 && (t.texto.equals(")") || t.texto.equals(","))) {
				if (primero == null) {
					if (t.texto.equals(")") && lista.isEmpty()) {
						pos++;
						return null;
					}
					throw error("Falta un argumento");
				}
				lista.add(fuente.substring(primero.inicio, ultimo.fin).trim());
				primero = null;
				pos++;
				if (t.texto.equals(")")) {
					return lista.toArray(new String[lista.size()]);
				}
				continue;
			}
			if (t.es(LectorSTORM.SIMBOLO, ":") && profundidad == 0 && primero != null) {
				// Forma 'etiqueta: variable' (LENGTH(_A210_C40: _V2)): la funcion recibe solo la variable
				primero = null;
				pos++;
				continue;
			}
			if (t.es(LectorSTORM.SIMBOLO, "(")) {
				profundidad++;
			} else if (t.es(LectorSTORM.SIMBOLO, ")")) {
				profundidad--;
			}
			if (primero == null) {
				primero = t;
			}
			ultimo = t;
			pos++;
		}
	}

	private NodoSTORM llamada(String nombre, String[] datos) throws STORMParserException {
		Solucionador solver = null;
		String tipo = nombre;
		if (repositorio != null) {
			solver = repositorio.getSolucionador(nombre);
			if (solver == null) {
				tipo = nombre.toUpperCase();
				solver = repositorio.getSolucionador(tipo);
			}
		}
		if (solver == null) {
			throw new STORMParserException("Funcion no definida: " + nombre, "CPE005");
		}
		if (solver instanceof SolucionadorFuncion) {
			boolean valida;
			try {
				valida = ((SolucionadorFuncion) solver).validarEstructura(datos, mapaVariables);
			} catch (RuntimeException e) {
				valida = false;
			}
			if (!valida) {
				throw new STORMParserException("Argumentos no validos para la funcion " + nombre + ": "
						+ (datos == null ? "()" : Arrays.asList(datos).toString()), "CPE001");
			}
		}
		FuncionGenerica funcion = new FuncionGenerica(tipo);
		ArrayList parametros = new ArrayList();
		parametros.add(datos);
		parametros.add(repositorio);
		funcion.setListaParams(parametros);
		funcion.registrarSolucionador(solver);
		return new NodoFuncion(funcion);
	}

	private void registrarVariable(String nombre, boolean esNull) {
		if (esNull) {
			mapaVariables.put(nombre, Boolean.TRUE);
		} else if (!mapaVariables.containsKey(nombre)) {
			mapaVariables.put(nombre, Boolean.FALSE);
		}
	}
}
