/*
 * Holds the state for one processing run: the data maps, error counting and logging, JDBC
 * connections, and the Rhino JavaScript scope in which formulas run. configureScriptScope must run
 * before runFormula, which reads the scope it builds, and setReg2Enviar must also have been
 * called, or runFormula throws. Formula text is compiled once into a class that this instance's
 * ContextLoader defines, and later runs reuse that class. Error, debug, warn and info messages
 * pass through getKey_logger, which queues them until the nit, cotiIn and fecCort values are set
 * and then replays them under the built key. The current formula row is kept in a per-instance
 * ThreadLocal, so each thread sees its own row.
 */
package com.bellavel.stormserver.component.base;

import com.bellavel.conexiondb.ExpresionesVO;
import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.gdoc.common.util.Log;
import com.bellavel.gdoc.common.util.Util;
import com.bellavel.storm.admin.entidades.StandardParam;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.stormserver.componentes.AlertJavaScriptFunction;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.stormserver.componentes.StormJavaScriptResolver;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.util.SolverManager;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.util.MensajesLogs;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.optimizer.ClassCompiler;

/**
 * Supports clone, which builds a new instance and copies only a few fields, so most run state is
 * not carried over.
 */
public class Contexto implements java.lang.Cloneable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Factory used by getMatriz; while it is null, getMatriz throws a RuntimeException.
     */
    private MatrizDispersaInstance mdInstance;

    /**
     * Static, so the flag is shared by every Contexto in the JVM.
     */
    public static boolean isFormBlankAllowed() {
        return formBlankAllowed;
    }

    public static void setFormBlankAllowed(boolean aFormBlankAllowed) {
        formBlankAllowed = aFormBlankAllowed;
    }

    public void setMdInstance(MatrizDispersaInstance newInstance) {
        this.mdInstance = newInstance;
    }

    /**
     * One slot per thread, shared by all instances because the field is static.
     */
    public static ThreadLocal<Contexto> CURRENT_CONTEXT = new ThreadLocal<Contexto>();
    private ContextoFormula contextFormula;
    private ScriptableObject scope = null;

    /**
     * Processing status codes 0 to 6; each value is distinct, and the numeric order does not
     * follow the order of the processing steps.
     */
    public static final int ESTADO_PROCESADO_OK = 1;
    public static final int ESTADO_PROCESADO_ERROR = 0;
    public static final int ESTADO_PENDIENTE_POR_PROCESADO = 2;
    public static final int ESTADO_PROCESADO_ACTUAL = 3;
    public static final int ESTADO_PROCESADO_ENCOLA = 4;
    public static final int ESTADO_PROCESADO_OK_SIN_ALERTAS = 5;
    public static final int ESTADO_PROCESADO_OK_ALERTAS_ERROR = 6;
    private SolucionadoresListener solucionadoresFuncion;

    /**
     * Starts as true and is shared across all instances.
     */
    private static boolean formBlankAllowed = true;

    /**
     * The getter returns this same map, so callers change it directly.
     */
    private HashMap<String, Object> variablesContexto = new HashMap<String, Object>();

    private int validateFila = 0;
    private List<String> listaErrores;
    private HashMap expresiones;

    public HashMap<String, Object> getVariablesContexto() {
        return this.variablesContexto;
    }

    private boolean ejecutarTodasLasFormulas = false;
    private int idTipoProc;
    private Componente finalizer;

    /**
     * Stays null until getKey_logger can build it from nit, cotiIn and fecCort; once set, it is
     * reused unchanged.
     */
    private String key_logger = null;

    /**
     * Holds MensajesLogs entries created before key_logger could be built; getKey_logger replays
     * them when the key is built.
     */
    private ArrayList initMensajes = null;

    /**
     * Errors beyond this limit are still counted, but logging stops; a message is logged only
     * while the count is below 10000, so the 10000th and later errors are counted but not logged.
     */
    public static final long MAXIMOS_ERRORES = 10000;

    private boolean generateXls = false;
    private ArrayList strcodmon;
    private HashMap reg4Recibi = null;
    private ResourceBundle rcMensajes;
    private boolean terminarEjecucion;
    private DataSource ds;
    private int area;
    private String nit;
    private java.sql.Timestamp fecCort;
    private java.sql.Timestamp fecRec;
    private String horaRec;
    private int consecutivo;
    private java.io.File archivoProceso;
    private int colaId = 1;
    private String colaName = "Default";
    private double secuencia = 0;
    /**
     * Counted by both agregarError overloads and by exception; reset only through setErrors.
     */
    private int errors = 0;

    /**
     * Set by the agregarError overloads when the count becomes 1; exception never sets it.
     */
    private String firstCodeError = null;
    private int codPer = 0;

    private int cotiIn = 0;

    private HashMap reg2Enviar;
    private HashMap reg2Recibi;
    private HashMap aplicaFormatos;
    private HashMap columnasObligatorias;
    private boolean xmlFile;
    /**
     * Each thread has its own value, so rows set by parallel threads on one Contexto stay
     * separate; an unset value reads as 0.
     */
    private ThreadLocal<Integer> filaFormula = new ThreadLocal<Integer>();
    private ArrayList formulasCargadas;
    private Map<String, FormatoJerarquico> formatosJerarquicos;

    private int cotifo = 3;
    private HashMap bloquesFormato;
    private FormulaCargada fc;
    private String filenameOutPut;
    /**
     * Shared by getConnection, getCustomConnection and setConnection; whichever sets it first is
     * what the other two return.
     */
    private Connection connection;
    private long num_regs;
    private int filterFormato;
    private ArrayList listComponents;
    private String wsEndpoint;
    private int tempRespuesta = -1;
    private int idServer = -1;

    private java.util.Date fechaLlegadaFile = null;

    private String msgServerURL = null;

    private String msgServerPort = null;

    private String jdbcURL = null;

    private String jdbcUser = null;

    private String jdbcPasswd = null;

    private String razonSocial;

    private String driverClass = null;

    private int level;

    private SubtareaAlerta xmlConfig = null;

    private String confTarea = null;

    private int maxCar = 3500;

    private HashMap<String, Object> tempVars
            = new HashMap<String, Object>();

    private HashMap<String, Object> memoriaGlobal
            = new HashMap<String, Object>();

    /**
     * Loaded in the constructor from the "custom_connection" bundle; stays null when that bundle
     * is missing, and getCustomConnection then returns null.
     */
    ResourceBundle customConn = null;

    private SolucionadorRepository repositorio;

    private boolean esRelacional = false;
    private int bloqueFormula;

    private int formatoFormula;

    private boolean event;

    private boolean validarFormatosVacios = true;

    private boolean onLoad = false;
    private String archivoRespuesta;

    private HashMap<String, StandardParam> listas = new HashMap<String, StandardParam>();

    public void setListas(HashMap<String, StandardParam> listasNuevas) {
        this.listas = listasNuevas;
    }

    public HashMap<String, StandardParam> getListas() {
        return this.listas;
    }

    public boolean isOnLoad() {
        return onLoad;
    }

    public boolean isValidarFormatosVacios() {
        return validarFormatosVacios;
    }

    public void setValidarFormatosVacios(boolean validarFormatosVacios) {
        this.validarFormatosVacios = validarFormatosVacios;
    }

    public boolean isEvent() {
        return event;
    }

    public int getFormatoFormula() {
        return formatoFormula;
    }

    public void setFormatoFormula(int formatoFormula) {
        this.formatoFormula = formatoFormula;
    }

    /**
     * Prints a line to standard output on every call.
     */
    public void setEsRelacional(boolean val) {
        System.out.println("ES RELACIONAL");
        this.esRelacional = val;
    }

    public boolean esRelacional() {
        return this.esRelacional;
    }

    /**
     * Throws when the map was never set; getCurrentBloque and the agregarError path that reads the
     * block also depend on this, so they throw in the same case.
     */
    public HashMap getReg2Enviar() {
        if (reg2Enviar == null) {
            throw new RuntimeException("Los formularios configurados nunca deben ser nulos...");
        }
        return reg2Enviar;
    }

    public void setReg2Enviar(HashMap areg2Enviar) {
        this.reg2Enviar = areg2Enviar;
    }

    /**
     * Uses two separate try blocks so that a missing "mensajes" bundle does not stop
     * "custom_connection" from loading. The loader and the maps are created before the bundle
     * lookup, so they exist even if that lookup fails. In that case rcMensajes stays null, and
     * getRecursoMensage returns the bare code.
     */
    public Contexto() {
        contextFormula = new ContextoFormula(this);
        try {
            loader = new ContextLoader(getClass().getClassLoader());

            formatosJerarquicos = new HashMap<String, FormatoJerarquico>();

            reg4Recibi = new HashMap();

            initMensajes = new ArrayList();

            rcMensajes = ResourceBundle.getBundle("mensajes", new Locale(""));
        } catch (Exception e) {

        }
        try {

            customConn = ResourceBundle.getBundle("custom_connection", new Locale(""));
        } catch (Exception e) {
        }
    }

    /**
     * Uses a fresh standard-objects scope, because it passes a null base.
     */
    public Contexto configureScriptScope(Context cx, NodoSolver alertaManager, NodoSolver validacionManager) throws Exception {
        return configureScriptScope(cx, alertaManager, validacionManager, null);
    }

    /**
     * Builds the scope for later runFormula calls and returns this so calls can be chained. It
     * wraps each solver class registered with SolverManager in a StormJavaScriptResolver under the
     * solver's registered name; a class without a public constructor taking a Contexto is reported
     * on standard output and skipped. It then defines ALERTA, INCORRECTO, NULL and
     * ERROR_VALIDACION. When scopeBase is given, everything is added to that object rather than to
     * a new one.
     */
    public Contexto configureScriptScope(Context cx, NodoSolver alertaManager, NodoSolver validacionManager, ScriptableObject scopeBase) throws Exception {
        this.scope = (scopeBase == null) ? cx.initStandardObjects() : scopeBase;

        HashMap<String, Class> solvers = SolverManager.getSolvers();
        for (Map.Entry<String, Class> entry : solvers.entrySet()) {
            try {
                Constructor constructor = entry.getValue().getConstructor(Contexto.class);
                StormJavaScriptResolver resolver = new StormJavaScriptResolver(entry.getKey(), (Solucionador) constructor.newInstance(this), this);
                // DONTENUM hides the solver from property enumeration, but scripts can still call
                // it by name.
                scope.defineProperty(entry.getKey(), resolver, ScriptableObject.DONTENUM);

            } catch (Exception ex) {

                System.out.println(entry.getKey() + "," + entry.getValue() + " no pudo ser instanciada " + ex.getMessage());
            }
        }

        StormJavaScriptResolver resolver;

        // READONLY stops formula code from reassigning ALERTA.
        scope.defineProperty("ALERTA", new AlertJavaScriptFunction(this, cx, alertaManager), ScriptableObject.READONLY);

        // INCORRECTO records error C6E00006 with these arguments: the first script argument (or
        // the formula's dedefo when none is given), format, block, current row, "0", code and
        // formula type. It reads fc when called, so setFc must come first.
        scope.defineProperty("INCORRECTO", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {

                agregarError("C6E00006", new Object[]{(args.length > 0) ? args[0].toString() : getFc().getDedefo(),
                            getFc().getFormato() + "", getFc().getBloque() + "",
                            getFilaFormula() + "", "0", fc.getStrcodefo() + "", fc.getStrcotifo() + ""});
                return null;
            }
        }, ScriptableObject.READONLY);

        // NULL returns the named variable's value, or 0 when the value is null or the lookup
        // throws any exception.
        resolver = new StormJavaScriptResolver("NULL", new ISNULLManager(this) {
            @Override
            public Object solucionar(Funcion fg) throws STORMParserException {
                try {
                    String[] data = getDatos((FuncionGenerica) fg);
                    String varName = data[0];
                    Object solucion = getValueAt(varName, (FuncionGenerica) fg);
                    return (solucion == null) ? Integer.valueOf(0) : solucion;
                } catch (Exception err) {

                    return 0;
                }
            }
        }, this);
        scope.defineProperty("NULL", resolver, ScriptableObject.DONTENUM);

        // A final alias, so that the anonymous solver below can call this context's methods.
        final Contexto contexto = this;
        resolver = new StormJavaScriptResolver("ERROR_VALIDACION", new Solucionador() {
            @Override
            public Object solucionar(Funcion funcion) throws STORMParserException {
                // Without aplvar, the format, block and row arguments are passed as "0"; with
                // aplvar, the real format, block and current row are passed under code C6E00011.
                if (!contexto.getFc().isAplvar()) {
                    contexto.agregarError("C6E00010", new Object[]{contexto.getFc().getDedefo(), "0", "0", "0", "0", contexto.getFc().getStrcodefo() + "", contexto.getFc().getStrcodefo() + ""});

                } else {
                    contexto.agregarError("C6E00011", new Object[]{contexto.getFc().getDedefo(), contexto.getFc().getFormato(), contexto.getFc().getBloque(), contexto.getFilaFormula() + "", "0", contexto.getFc().getStrcodefo() + "", contexto.getFc().getStrcodefo() + ""});

                }
                // Always returns 0 after recording the error.
                return 0;
            }
        }, this);
        scope.defineProperty("ERROR_VALIDACION", resolver, ScriptableObject.DONTENUM);

        return this;
    }

    /**
     * Converts STORM formula text into JavaScript through a fixed sequence of text replacements,
     * so the order of the steps matters. Example: "SI A > 1 ENTONCES CORRECTO FIN_SI" becomes "if(
     * A > 1 ){\n VALIDACION=true;\n }". ENTONCES gives "){\n", FIN_SI gives "}", "SI " gives "if(
     * ", and CORRECTO gives the assignment.
     */
    public static String stormToJS(String formula) {
        formula = formula.trim();

        // Strips block comments and line comments before keyword translation, so keywords inside
        // comments are not converted.
        formula = formula.replaceAll("(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)", "");

        formula = formula.replace("INICIO_FORMULA", "");
        formula = formula.replace("FIN_FORMULA", "");

        // Rewrites the statement form ALERTA 'text' into a call; for example, ALERTA 'Valor alto'
        // becomes ALERTA('Valor alto');.
        Pattern regex = Pattern.compile("ALERTA\\s\\'(.+)\\'");
        Matcher regexMatcher = regex.matcher(formula);
        while (regexMatcher.find()) {
            if (regexMatcher.groupCount() > 0 && regexMatcher.group(1) != null) {
                formula = regexMatcher.replaceAll("ALERTA('$1');");
            }
        }

        formula = formula.replaceAll("VERDADERO", "true");
        formula = formula.replaceAll("FALSO", "false");

        // FIN_SI and SINO must be replaced before "SI " so their trailing SI is not turned into
        // "if( ".
        formula = formula.replaceAll("ENTONCES", "){\n");
        formula = formula.replaceAll("FIN_SI", "}");
        formula = formula.replaceAll("SINO", "}\n else {\n");
        // Both "SI " and a SI at the end of a line open an if; the condition is closed by the ")"
        // that ENTONCES produces.
        formula = formula.replaceAll("SI ", "if( ");
        formula = formula.replaceAll("SI\n", "if( ");

        // INCORRECTO passes through a placeholder so the CORRECTO replacement does not touch it
        formula = formula.replaceAll("INCORRECTO", "FVL___123456\\( \\);\n");
        formula = formula.replaceAll("CORRECTO", "VALIDACION=true;\n");
        // Puts the name back after CORRECTO was translated. For example, INCORRECTO ends up as
        // "INCORRECTO( );\n", a call to the function defined in configureScriptScope.
        formula = formula.replaceAll("FVL___123456", "INCORRECTO");

        return formula.trim();
    }

    /**
     * Runs one loaded formula in the scope that configureScriptScope built. It reuses a class that
     * this instance's loader already defined for the formula; otherwise it compiles the formula's
     * JavaScript with Rhino's ClassCompiler and defines the class. It then binds the formula's
     * variables and executes the script. It throws when reg2Enviar was never set.
     */
    public Object runFormula(FormulaCargada fc, Context cx) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, Exception {
        if (reg2Enviar == null) {
            throw new Exception("Al Ejecutar la Formula " + fc.getStrcotifo() + " -  " + fc.getStrcodefo() + " No estaban cargados datos basicos");
        }
        try {
            Script script = null;

            // The formula type selects the package: 3 asignaciones, 2 validaciones, 4 alertas,
            // anything else indicadores. Example: type 2 with code 15 gives
            // com.bellavel.storm.formula.validaciones.Code_15.
            String packageType = (fc.getStrcotifo() == 3) ? "asignaciones"
                    : (fc.getStrcotifo() == 2) ? "validaciones"
                    : (fc.getStrcotifo() == 4) ? "alertas"
                    : "indicadores";
            String className = "com.bellavel.storm.formula." + packageType + ".Code_" + fc.getStrcodefo();
            try {

                // findLoadedClass only sees classes defined through this instance's loader. The
                // cache therefore lasts only as long as this Contexto, and a clone compiles again.
                Class claseCargada = loader.findLoadedClass1(className);
                if (claseCargada != null) {
                    // Any failure while creating the cached instance is ignored, and the script is
                    // then compiled again below.
                    script = (Script) claseCargada.newInstance();
                }
            } catch (Exception e) {
            }

            if (script == null) {

                String js = fc.getFormula();

                CompilerEnvirons compilerEnv = new CompilerEnvirons();

                // Warnings and errors go only to standard error; runtimeError builds the
                // EvaluatorException that Rhino throws.
                ErrorReporter reporter = new ErrorReporter() {
                    public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
                        System.err.println("WARN: " + message + " in " + sourceName
                                + " - line" + line);
                    }

                    public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
                        return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
                    }

                    public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
                        System.err.println("ERROR: " + message + " in " + sourceName
                                + " - line" + line);

                    }
                };

                compilerEnv.setErrorReporter(reporter);
                compilerEnv.setGeneratingSource(true);
                compilerEnv.setRecordingComments(true);
                compilerEnv.setRecordingLocalJsDocComments(true);
                // Lets formula variables use names that are reserved words in JavaScript.
                compilerEnv.setReservedKeywordAsIdentifier(true);

                ClassCompiler compiler = new ClassCompiler(compilerEnv);

                Object[] compiled = compiler.compileToClassFiles(js, className + ".java", 1, className);

                byte[] bytes = (byte[]) compiled[1];
                // Defining a class with the same name twice in one loader fails, which is why the
                // findLoadedClass check above comes first.
                script = (Script) loadClass(className, bytes).newInstance();
            }

            // Removes the FuncionGenericaScript properties left by the previous formula, so they
            // do not remain visible to this one. Plain values put by earlier formulas stay in the
            // scope unless this formula's variables overwrite them.
            Object[] ids = scope.getAllIds();
            for (Object id : ids) {
                if (scope.get(id) instanceof FuncionGenericaScript) {
                    scope.delete(id.toString());
                }
            }

            HashMap<String, Object> mapaVars = fc.getMapVars();
            for (Map.Entry<String, Object> entry : mapaVars.entrySet()) {
                Object value = entry.getValue();
                // Binds the function object to this context and to its variable name before
                // exposing it to the script.
                if (value instanceof FuncionGenericaScript) {
                    ((FuncionGenericaScript) value).setContext(this);
                    ((FuncionGenericaScript) value).setNomVar(entry.getKey());
                }
                scope.put(entry.getKey(), scope, value);
            }

            // Replaced on every run, so scripts always see the ContextoFormula of this instance.
            scope.put("CurrentContext", scope, contextFormula);

            Object result = script.exec(cx, scope);

            return result;

        } catch (Exception e) {

            throw e;
        }
    }
    private ContextLoader loader;

    /**
     * Defines a class from raw bytecode through this instance's loader; a second call with the
     * same name on the same Contexto throws instead of redefining the class.
     */
    public Class loadClass(String name, byte[] classData) throws ClassNotFoundException {
        return loader.defineClass1(name, classData, 0, classData.length);
    }

    /**
     * Exposes ClassLoader's protected findLoadedClass and defineClass methods. Its parent is the
     * loader of Contexto, so compiled scripts resolve Rhino and project classes through that
     * parent.
     */
    private class ContextLoader extends ClassLoader {

        public ContextLoader(ClassLoader parent) {
            super(parent);
        }

        public Class<?> findLoadedClass1(String className) {
            return findLoadedClass(className);
        }

        public Class defineClass1(String name, byte[] classData, int offset, int length) {
            return defineClass(name, classData, offset, length);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Context.exit();
    }

    public double getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(double secuencia) {
        this.secuencia = secuencia;
    }

    public int getColaId() {
        return colaId;
    }

    public void setColaId(int colaId) {
        this.colaId = colaId;
    }

    public File getArchivoProceso() {
        return archivoProceso;
    }

    public void setArchivoProceso(File archivoProceso) {
        this.archivoProceso = archivoProceso;
    }

    public int getConsecutivo() {
        return consecutivo;
    }

    public void setConsecutivo(int consecutivo) {
        this.consecutivo = consecutivo;
    }

    public java.sql.Timestamp getFecCort() {
        return fecCort;
    }

    public void setFecCort(java.sql.Timestamp fecCort) {
        this.fecCort = fecCort;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public DataSource getDs() {
        return ds;
    }

    public void setDs(DataSource ds) {
        this.ds = ds;
    }

    public boolean isTerminarEjecucion() {
        return terminarEjecucion;
    }

    public void setTerminarEjecucion(boolean terminarEjecucion) {
        this.terminarEjecucion = terminarEjecucion;
    }

    /**
     * Returns the same field as isTerminarEjecucion.
     */
    public boolean getTerminarEjecucion() {
        return this.terminarEjecucion;
    }

    public int getCodPer() {
        return codPer;
    }

    public void setCodPer(int codPer) {
        this.codPer = codPer;
    }

    public HashMap getColumnasObligatorias() {
        return columnasObligatorias;
    }

    public void setColumnasObligatorias(HashMap columnasObligatorias) {
        this.columnasObligatorias = columnasObligatorias;
    }

    /**
     * Counts the error, remembers the code if it is the first, and logs the message resolved from
     * the bundle while the count is below MAXIMOS_ERRORES. The message is never dropped from the
     * count, even when logging has stopped.
     */
    public void agregarError(String codigoError) {
        this.errors++;
        if (errors == 1) {
            this.firstCodeError = codigoError;
        }
        String mensaje = getRecursoMensage(codigoError);
        if (errors < MAXIMOS_ERRORES) {
            Log.getLogger().error(getKey_logger(0, codigoError, mensaje) + codigoError + ": " + mensaje);
        }
    }

    public void agregarError(String codigoError, Object[] parametros) {
        agregarError(codigoError, parametros, null);
    }

    /**
     * Resolves the message with its {i} placeholders filled in. When the current formula has
     * aplvar and the current block has a non-empty code, it appends " CUENTA ( code name ) ", and
     * appends extra after that. The block lookup goes through getReg2Enviar, so in the aplvar case
     * it throws when reg2Enviar is unset.
     */
    public void agregarError(String codigoError, Object[] parametros, String extra) {
        this.errors++;
        if (errors == 1) {
            this.firstCodeError = codigoError;
        }
        String mensaje = getRecursoMensage(codigoError, parametros);
        if (getFc() != null) {
            if (getFc().isAplvar()) {

                if (getCurrentBloque() != null && getCurrentBloque().getStrCodigo() != null && getCurrentBloque().getStrCodigo().length() > 0) {
                    mensaje += " CUENTA ( " + getCurrentBloque().getStrCodigo() + "  " + getCurrentBloque().getStrnomunca() + " ) ";
                }
            }
        }
        if (extra != null) {
            mensaje += extra;
        }

        if (errors < MAXIMOS_ERRORES) {
            Log.getLogger().error(getKey_logger(0, codigoError, mensaje) + codigoError + ": " + mensaje);
        }
    }

    public ResourceBundle getMensajes() {
        return rcMensajes;
    }

    public void setMensajes(ResourceBundle mensajes) {
        rcMensajes = mensajes;
    }

    /**
     * Falls back to the code itself when no bundle is loaded or the key is missing; a missing key
     * is also printed.
     */
    public String getRecursoMensage(String codigoMensage) {
        if (getMensajes() == null) {
            return codigoMensage;
        }
        try {
            String msg = getMensajes().getString(codigoMensage);

            return msg;
        } catch (Exception e) {
            System.out.println(e);
            return codigoMensage;
        }
    }

    /**
     * Replaces each {i} with parameter i and turns newlines into spaces; null parameters leave
     * their placeholder as it is. For example, "Fila {0} formato {1}" with ["7", "20"] gives "Fila
     * 7 formato 20". quoteReplacement keeps $ and \ in values as literal text.
     */
    public String getRecursoMensage(String codigoMensage, Object[] parametros) {
        try {
            String msg = getRecursoMensage(codigoMensage);
            if (parametros != null) {
                for (int i = 0; i < parametros.length; i++) {
                    if (parametros[i] != null) {
                        msg = msg.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(parametros[i].toString()));
                    }
                }
            }
            msg = msg.replaceAll("\n", " ");
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return codigoMensage;
        }
    }

    public void agregarMensaje(String codigoMensaje) {

    }

    public void agregarMensaje(String codigoMensaje, Object[] parametros) {

    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public HashMap getReg2Recibi() {
        return reg2Recibi;
    }

    public HashMap getAplicaFormatos() {
        return aplicaFormatos;
    }

    public void setReg2Recibi(HashMap reg2Recibi) {
        this.reg2Recibi = reg2Recibi;
    }

    public void setAplicaFormatos(HashMap aplicaFormatos) {
        this.aplicaFormatos = aplicaFormatos;
    }

    public HashMap getReg4Recibi() {
        return reg4Recibi;
    }

    public void setReg4Recibi(HashMap reg4Recibi) {
        this.reg4Recibi = reg4Recibi;
    }

    public int getCotiIn() {
        return cotiIn;
    }

    public void setCotiIn(int cotiIn) {
        this.cotiIn = cotiIn;
    }

    public boolean isXmlFile() {
        return xmlFile;
    }

    public void setXmlFile(boolean isxml) {
        this.xmlFile = isxml;
    }

    public ArrayList getStrcodmon() {
        return strcodmon;
    }

    public void setStrcodmon(ArrayList strcodmon) {
        this.strcodmon = strcodmon;
    }

    /**
     * Reads only the calling thread's value; 0 when that thread never set one.
     */
    public int getFilaFormula() {
        return filaFormula.get() == null ? 0 : filaFormula.get();
    }

    public void setFilaFormula(int filaFormula) {
        this.filaFormula.set(filaFormula);
    }

    public ArrayList getFormulasCargadas() {
        return formulasCargadas;
    }

    public int getCotifo() {
        return cotifo;
    }

    public void setCotifo(int cotifo) {
        this.cotifo = cotifo;
    }

    public void setFormulasCargadas(ArrayList formulasCargadas) {
        this.formulasCargadas = formulasCargadas;
    }

    public void setBloquesFormato(HashMap bloquesFormato) {
        this.bloquesFormato = bloquesFormato;
    }

    public HashMap getBloquesFormato() {
        return this.bloquesFormato;
    }

    public String getFirstCodeError() {
        return firstCodeError;
    }

    public void setFirstCodeError(String firstCodeError) {
        this.firstCodeError = firstCodeError;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public java.sql.Timestamp getFecRec() {
        return fecRec;
    }

    public void setFecRec(java.sql.Timestamp fecRec) {
        this.fecRec = fecRec;
    }

    public FormulaCargada getFc() {
        return fc;
    }

    /**
     * Returns this, so calls can be chained with runFormula or agregarError.
     */
    public Contexto setFc(FormulaCargada fc) {
        this.fc = fc;
        return this;
    }

    /**
     * The level codes 3, 4 and 2 used by debug, fatal and warn match the cases that getKey_logger
     * uses when it replays queued messages.
     */
    public void debug(String codigoError, Object[] parametros) {
        String mensaje = getRecursoMensage(codigoError, parametros);
        Log.getLogger().debug(getKey_logger(3, codigoError, mensaje) + codigoError + ": " + mensaje);
    }

    public void fatal(String codigoError, Object[] parametros) {
        String mensaje = getRecursoMensage(codigoError, parametros);
        Log.getLogger().fatal(getKey_logger(4, codigoError, mensaje) + codigoError + ": " + mensaje);
    }

    public void warn(String codigoError, Object[] parametros) {
        String mensaje = getRecursoMensage(codigoError, parametros);
        Log.getLogger().warn(getKey_logger(2, codigoError, mensaje) + codigoError + ": " + mensaje);
    }

    public String getHoraRec() {
        return horaRec;
    }

    public void setHoraRec(String horaRec) {
        this.horaRec = horaRec;
    }

    /**
     * Counts toward errors but never sets firstCodeError. After the message, one line is logged
     * for each stack frame whose class name contains "bellavel" and whose line number is
     * known.
     */
    public void exception(Throwable e) {
        this.errors++;
        String msg = e.getMessage();

        if (msg == null) {
            msg = "" + e;
        }

        // Reads key_logger directly, not through getKey_logger, so this method neither builds the
        // key nor queues anything; before the key exists, it logs without a prefix.
        if (key_logger != null) {
            Log.getLogger().fatal(key_logger + msg);
        } else {
            Log.getLogger().fatal(msg);
        }

        StackTraceElement[] list = e.getStackTrace();
        for (int i = 0; i < list.length; i++) {

            if (list[i].getLineNumber() >= 0 && list[i].getClassName().indexOf("bellavel") >= 0) {
                msg = list[i].getFileName() + " - line : " + list[i].getLineNumber();

                if (key_logger != null) {
                    Log.getLogger().fatal(key_logger + " : " + msg);
                } else {
                    Log.getLogger().fatal(msg);
                }
            }
        }
    }

    /**
     * Wraps the text in message CIE00001. Keys starting with "S" suppress the immediate log. This
     * includes the "System" value returned before the key can be built; in that case the message
     * is queued with level 1 and logged later, when the key is built.
     */
    public void info(String mensaje) {
        String codigoError = "CIE00001";
        String msj = getRecursoMensage(codigoError, new Object[]{mensaje});
        String key = getKey_logger(1, codigoError, mensaje);
        if (key != null) {

            if (!key.startsWith("S")) {
                Log.getLogger().info(key + msj);
            }
        }
    }

    public boolean isGenerateXls() {
        return generateXls;
    }

    public void setGenerateXls(boolean generateXls) {
        this.generateXls = generateXls;
    }

    public String getFilenameOutPut() {
        return filenameOutPut;
    }

    public void setFilenameOutPut(String filenameOutPut) {
        this.filenameOutPut = filenameOutPut;
    }

    /**
     * Builds the key once and caches it: cotiIn and nit passed through Util.rellenoToLeft with '0'
     * and widths 2 and 9, joined by "_" and followed by the year, two-digit month and two-digit
     * day of fecCort. Until nit, a positive cotiIn and fecCort are all set, it queues the message
     * with its level and returns "System".
     */
    public String getKey_logger(int tipo, String codError, String mensaje) {
        if (key_logger == null) {
            if (getNit() != null && getCotiIn() > 0 && getFecCort() != null) {
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.clear();
                cal.setTime(getFecCort());
                // Calendar.MONTH counts from 0, hence the +1.
                key_logger = Util.rellenoToLeft("" + getCotiIn(), '0', 2)
                        + "_" + Util.rellenoToLeft(getNit(), '0', 9)
                        + "_" + cal.get(java.util.Calendar.YEAR)
                        + Util.rellenoToLeft("" + (cal.get(java.util.Calendar.MONTH) + 1), '0', 2)
                        + Util.rellenoToLeft("" + cal.get(java.util.Calendar.DATE), '0', 2);

                // flush the messages queued before the key was available
                for (int i = 0; i < initMensajes.size(); i++) {
                    MensajesLogs m = (MensajesLogs) initMensajes.get(i);
                    // Replays each queued message at its original level: 0 error, 1 info, 2 warn,
                    // 3 debug, 4 fatal. The queue is not cleared, but this branch runs only once
                    // because key_logger is then non-null.
                    switch (m.getTipoError()) {
                        case 0:
                            Log.getLogger().error(key_logger + m.getMensaje());
                            break;
                        case 1:
                            Log.getLogger().info(key_logger + m.getMensaje());
                            break;
                        case 2:
                            Log.getLogger().warn(key_logger + m.getMensaje());
                            break;
                        case 3:
                            Log.getLogger().debug(key_logger + m.getMensaje());
                            break;
                        case 4:
                            Log.getLogger().fatal(key_logger + m.getMensaje());
                            break;
                    }
                }
            } else {
                // The caller still logs its message right away with the "System" prefix; this
                // queued copy is logged again under the real key once the key is built.
                initMensajes.add(new MensajesLogs(codError, mensaje, tipo));
                return "System";
            }
        }
        return key_logger;
    }

    public Componente getFinalizer() {
        return finalizer;
    }

    public void setFinalizer(Componente finalizer) {
        this.finalizer = finalizer;
    }

    /**
     * Returns the index of the second '_' plus 9, which is the length of a key in the form built
     * by getKey_logger. For "05_000012345_" followed by eight date digits, the second '_' is at
     * 12, giving 21. With no '_', both indexes are -1, and the result is 8; null gives 0.
     */
    public static int calcularTamanioLlave(String mensaje) {
        if (mensaje == null) {
            return 0;
        }
        int primerGuion = mensaje.indexOf('_');
        int segundoGuion = mensaje.indexOf('_', primerGuion + 1);

        int totalSize = segundoGuion + 6 + 3;

        return totalSize;

    }

    public String getKey_logger() {
        return key_logger;
    }

    public void setKey_logger(String key_logger) {
        this.key_logger = key_logger;
    }

    /**
     * Opens the connection lazily, and only when a driver class is set. Auto-commit is turned off,
     * so callers must commit. On failure it reports through exception(), which counts as an error,
     * and returns null. After that it keeps returning the stored connection.
     */
    public Connection getConnection() {
        if (connection == null && getDriverClass() != null) {
            try {
                Class.forName(getDriverClass());
                Connection conn = DriverManager.getConnection(getJdbcURL(), getJdbcUser(), getJdbcPasswd());

                connection = conn;
                connection.setAutoCommit(false);
            } catch (Exception e) {
                e.printStackTrace();
                exception(e);
            }
        }
        return connection;
    }

    /**
     * Opens a connection from the custom_connection bundle only when its "connection" key equals
     * "1". Since it shares the field with getConnection, a connection opened by either method is
     * returned by both. A missing key ends in the catch, is counted as an error, and the method
     * returns null.
     */
    public Connection getCustomConnection() {
        if (connection == null) {
            try {
                if (customConn == null) {
                    return null;
                }
                String active = customConn.getString("connection");
                if (!active.equals("1")) {
                    return null;
                }
                String driver = customConn.getString("driver");
                String url = customConn.getString("url");
                String user = customConn.getString("user");
                String pass = customConn.getString("pass");

                Class.forName(driver);
                Connection conn = DriverManager.getConnection(url, user, pass);

                connection = conn;
                connection.setAutoCommit(false);
            } catch (Exception e) {
                e.printStackTrace();
                exception(e);
            }
        }
        return connection;
    }

    /**
     * Closes the connection but leaves the field set, so both getters keep returning this same
     * object afterwards.
     */
    public void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                exception(ex);
            }
        }
    }

    /**
     * Accepts null. Auto-commit is turned off, and a failure there is only printed, not counted as
     * an error.
     */
    public void setConnection(Connection conn) {
        connection = conn;
        try {
            if (connection != null) {
                connection.setAutoCommit(false);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    public long getNum_regs() {
        return num_regs;
    }

    public void setNum_regs(long num_regs) {
        this.num_regs = num_regs;
    }

    /**
     * Builds a fresh Contexto instead of calling super.clone, copying only mdInstance, ds,
     * finalizer, generateXls and idTipoProc. The scope, fc, error count, connection, maps and
     * compiled-class loader all start from constructor defaults, so configureScriptScope and the
     * data setters must be called again on the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Contexto ctx = new Contexto();
        ctx.mdInstance = this.mdInstance;
        ctx.setDs(ds);
        ctx.setFinalizer(finalizer);
        ctx.setGenerateXls(generateXls);
        ctx.setIdTipoProc(idTipoProc);

        return ctx;

    }

    public String getColaName() {
        return colaName;
    }

    public void setColaName(String colaName) {
        this.colaName = colaName;
    }

    public int getFilterFormato() {
        return filterFormato;
    }

    public void setFilterFormato(int filterFormato) {
        this.filterFormato = filterFormato;
    }

    public List getListComponents() {
        return this.listComponents;
    }

    /**
     * Casts to ArrayList, so any other List type throws ClassCastException.
     */
    public void setListComponents(List componentsList) {
        this.listComponents = (ArrayList) componentsList;
    }

    public int getIdTipoProc() {
        return idTipoProc;
    }

    public void setIdTipoProc(int idTipoProc) {
        this.idTipoProc = idTipoProc;
    }

    public boolean isEjecutarTodasLasFormulas() {
        return ejecutarTodasLasFormulas;
    }

    public void setEjecutarTodasLasFormulas(boolean ejecutarTodasLasFormulas) {
        this.ejecutarTodasLasFormulas = ejecutarTodasLasFormulas;
    }

    public String getWsEndpoint() {
        return wsEndpoint;
    }

    public void setWsEndpoint(String wsEndpoint) {
        this.wsEndpoint = wsEndpoint;
    }

    public int getTempRespuesta() {
        return tempRespuesta;
    }

    public void setTempRespuesta(int tempRespuesta) {
        this.tempRespuesta = tempRespuesta;
    }

    public int getIdServer() {
        return idServer;
    }

    public void setIdServer(int idServer) {
        this.idServer = idServer;
    }

    public Date getFechaLlegadaFile() {
        return fechaLlegadaFile;
    }

    public void setFechaLlegadaFile(Date fechaLlegadaFile) {
        this.fechaLlegadaFile = fechaLlegadaFile;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMsgServerURL() {
        return msgServerURL;
    }

    public void setMsgServerURL(String msgServerURL) {
        this.msgServerURL = msgServerURL;
    }

    public String getMsgServerPort() {
        return msgServerPort;
    }

    public void setMsgServerPort(String msgServerPort) {
        this.msgServerPort = msgServerPort;
    }

    public String getJdbcURL() {
        return jdbcURL;
    }

    public void setJdbcURL(String jdbcURL) {
        this.jdbcURL = jdbcURL;
    }

    public String getJdbcUser() {
        return jdbcUser;
    }

    public void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    public String getJdbcPasswd() {
        return jdbcPasswd;
    }

    public void setJdbcPasswd(String jdbcPasswd) {
        this.jdbcPasswd = jdbcPasswd;
    }

    public void setExpresiones(HashMap expresiones) {

        this.expresiones = expresiones;
    }

    public HashMap getExpresiones() {
        return this.expresiones;
    }

    /**
     * The four lookups below use keys of the form prefix plus the cell's format: "2_" for format
     * expressions and "1_" for character expressions. For example, format "NUM" reads "2_NUM"
     * here. Each returns null when the map is unset or the key is absent.
     */
    public String getCellExp(ValidaCeldaVO vc) {
        if (expresiones != null) {
            ExpresionesVO exp = (ExpresionesVO) expresiones.get("2_" + vc.getStrformat());
            if (exp != null) {
                return exp.getStrdescripcion();
            }
        }
        return null;
    }

    public Pattern getValidationFormat(ValidaCeldaVO vc) {
        if (expresiones != null) {
            ExpresionesVO exp = (ExpresionesVO) expresiones.get("2_" + vc.getStrformat());
            if (exp != null) {
                return exp.getStrexpresion();
            }
        }
        return null;
    }

    public String getCellCaracteres(ValidaCeldaVO vc) {
        if (expresiones != null) {
            ExpresionesVO exp = (ExpresionesVO) expresiones.get("1_" + vc.getStrformat());
            if (exp != null) {
                return exp.getStrdescripcion();
            }
        }
        return null;
    }

    public Pattern getValidationCaracteres(ValidaCeldaVO vc) {
        if (expresiones != null) {
            ExpresionesVO exp = (ExpresionesVO) expresiones.get("1_" + vc.getStrformat());
            if (exp != null) {
                return exp.getStrexpresion();
            }
        }
        return null;
    }

    public SolucionadoresListener getSolucionadoresFuncion() {
        return solucionadoresFuncion;
    }

    public void setSolucionadoresFuncion(SolucionadoresListener solucionadoresFuncion) {
        this.solucionadoresFuncion = solucionadoresFuncion;
    }

    public SubtareaAlerta getXmlConfig() {
        return xmlConfig;
    }

    public void setXmlConfig(SubtareaAlerta xmlConfig) {
        this.xmlConfig = xmlConfig;
    }

    public HashMap<String, Object> getTempVars() {
        return tempVars;
    }

    public void setTempVars(HashMap<String, Object> tempVar) {
        this.tempVars = tempVar;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getConfTarea() {
        return confTarea;
    }

    public void setConfTarea(String confTarea) {
        this.confTarea = confTarea;
    }

    public HashMap<String, Object> getMemoriaGlobal() {
        return memoriaGlobal;
    }

    public void setMemoriaGlobal(HashMap<String, Object> memoriaGlobal) {
        this.memoriaGlobal = memoriaGlobal;
    }

    public int getMaxCar() {
        return maxCar;
    }

    public void setMaxCar(int maxCar) {
        this.maxCar = maxCar;
    }

    public Map<String, FormatoJerarquico> getFormatosJerarquicos() {
        return formatosJerarquicos;
    }

    public void setFormatosJerarquicos(Map formatosJerarquicos) {
        this.formatosJerarquicos = formatosJerarquicos;
    }

    public void setRepositorio(SolucionadorRepository arepositorio) {
        this.repositorio = arepositorio;
    }

    public SolucionadorRepository getRepositorio() {
        return this.repositorio;
    }

    public void setBloqueFormula(int abloqueFormula) {
        this.bloqueFormula = abloqueFormula;
    }

    public int getBloqueFormula() {
        return this.bloqueFormula;
    }

    /**
     * Uses the format and block numbers as string keys. For example, formatoFormula 12 and
     * bloqueFormula 3 read reg2Enviar.get("12") and then getStrBloque("3"). Returns null when the
     * format is absent, and throws when reg2Enviar is unset.
     */
    public StrBloque getCurrentBloque() {
        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) getReg2Enviar().get("" + getFormatoFormula());
        if (formato == null) {
            return null;
        }
        return formato.getStrBloque("" + getBloqueFormula());
    }

    public void setEvent(boolean b) {
        this.event = b;
    }

    /**
     * Creates a new matrix on every call and records it in reg4Recibi under "formato_bloque",
     * replacing any earlier one. For example, formato "10" and bloque "2" are stored as "10_2".
     * Throws a RuntimeException when no MatrizDispersaInstance has been set.
     */
    public MatrizDispersa getMatriz(String formato, String bloque) {
        MatrizDispersa result = null;

        if (mdInstance != null) {
            result = mdInstance.getNew(formato, bloque);
            reg4Recibi.put(formato + "_" + bloque, result);
            return result;

        } else {
            new Matriz();
            throw new RuntimeException("Gran control");
        }

    }

    public void setOnLoad(boolean aonload) {
        this.onLoad = aonload;
    }

    public int getValidateFila() {
        return validateFila;
    }

    public void setValidateFila(int validateFila) {
        this.validateFila = validateFila;
    }

    public String getArchivoRespuesta() {
        return archivoRespuesta;
    }

    public void setArchivoRespuesta(String archivoRespuesta) {
        this.archivoRespuesta = archivoRespuesta;
    }

}
