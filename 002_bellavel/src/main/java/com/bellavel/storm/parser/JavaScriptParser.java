/*
 * Checks and simulates user formulas written in JavaScript, using the Rhino engine. init parses a
 * formula into an AST and walks it with visit, which rejects reserved function names used as
 * variables and calls to undefined functions, records each free name occurrence with its text
 * offsets, and counts global assignments and declarations. getMapaVariablesScript then reduces
 * those records to the distinct external variable names, so it must run after init. runFormula
 * works on its own: it executes a formula in a fresh scope seeded with given values and formats a
 * report chosen by the formula type.
 */
package com.bellavel.storm.parser;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSTORM;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.component.base.ContextoFormula;
import com.bellavel.util.SolverManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.Symbol;
import org.mozilla.javascript.ast.UnaryExpression;

public class JavaScriptParser extends STORMLang implements NodeVisitor {

    /**
     * Names that may be called without being defined in the script or registered as reserved, so
     * visit does not reject calls to them.
     */
    public static ArrayList<String> systemFunctions = new ArrayList<String>();

    static {
        systemFunctions.add("parseInt");
        systemFunctions.add("parseFloat");
    }

    /**
     * Static, so shared by every call to runFormula: it is reset to true before each run and set
     * to false by the INCORRECTO callback.
     */
    private static boolean validacion = false;
    private int tipoFormula;
    private String script;
    private StringBuffer scriptWork;
    private AstRoot root;
    private boolean appendPosition;

    /**
     * Every entry of mapVV becomes a global of the same name, so the script can read and overwrite
     * it; case 3 later compares these globals with the original map values. tipoFormula must parse
     * as an integer, or a NumberFormatException is thrown after the script has already run.
     */
    public static String runFormula(String strFormula, HashMap mapVV, Connection conexion, String tipoFormula, FormulaDef formulaDef) throws Exception {
        // Context.enter binds a Rhino context to the current thread; the finally block's
        // Context.exit must pair with it on every path, including exceptions.
        Context mozillaJsContext = Context.enter();
        try {
        Scriptable scope = mozillaJsContext.initStandardObjects();
        scope.put("VERDADERO", scope, true);
        scope.put("FALSO", scope, false);

        for (Object var : mapVV.keySet()) {
            scope.put(var.toString(), scope, mapVV.get(var));

        }
        //Registrando la funciones
        ScriptRuntime.functionsCached.put("NULL", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return (args[0] == null) ? 0 : args[0];
            }
        });
        ScriptRuntime.functionsCached.put("ISNULL", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args[0] == null;
            }
        });
        // Must be reset before the script executes, because only INCORRECTO ever clears it;
        // otherwise a false left by an earlier run would carry over.
        validacion = true;
        final StringBuilder messages = new StringBuilder();
        // Each INCORRECTO call adds its message on a new line and marks the validation failed;
        // calling it twice keeps both messages.
        ScriptRuntime.functionsCached.put("INCORRECTO", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                messages.append(args[0]).append("\n");
                validacion = false;
                return false;
            }
        });
        final StringBuilder alertas = new StringBuilder();
        // ALERTA only collects messages; it leaves validacion unchanged, and its messages are
        // reported only for type 4.
        ScriptRuntime.functionsCached.put("ALERTA", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                alertas.append(args[0]).append("\n");
                return false;
            }
        });
        Script scriptjs = mozillaJsContext.compileString(strFormula, "Admin simulator", 1, null);
        Contexto acx = new Contexto();
        acx.setConnection(conexion);
        acx.setFecCort(new Timestamp(System.currentTimeMillis()));
        FormulaCargada fc = new FormulaCargada();
        acx.setFc(fc);
        // Without a FormulaDef the FormulaCargada keeps its defaults; with one, both codes must be
        // numeric strings or Integer.parseInt throws.
        if (formulaDef != null) {
            fc.setStrcotifo(Integer.parseInt(formulaDef.getStrCoTiFo()));
            fc.setStrcodefo(Integer.parseInt(formulaDef.getStrCoDeFo()));
            fc.setStrLanguage("JAVASCRIPT");
            fc.setAplvar(formulaDef.isVariable());
            fc.setAplicaATodos(formulaDef.isStraplbl());
        }
        ContextoFormula contextFormula = new ContextoFormula(acx);
        scope.put("CurrentContext", scope, contextFormula);
        NodoSolverRepositorio ns = null;
        
        ns = new NodoSolverRepositorio();
        // Passes the ALERTA and VALIDACION solvers from the node repository, so the context can
        // set up the script scope with them before execution.
        acx.configureScriptScope(mozillaJsContext, ns.recuperarSolver(NodoSolverRepositorio.ALERTA), ns.recuperarSolver(NodoSolverRepositorio.VALIDACION), (ScriptableObject) scope);

        System.out.println("READ:::: " + SolverManager.getSolvers().get("HOY"));

        // Execution happens only here, after all globals and callbacks are in place; the value of
        // the last evaluated statement becomes the indicator result.
        Object jsObjectResult = scriptjs.exec(mozillaJsContext, scope);
        String result = Context.toString(jsObjectResult);
        StringBuilder sb = new StringBuilder();
        // Type 1 reports the script's value, 2 the validation state plus messages, 3 the value
        // change of each input, 4 the alerts, and 5 a fixed note; any other number gives an empty
        // string.
        switch (Integer.parseInt(tipoFormula)) {
            case 1: {
                sb.append("Resultado del indicador: \n").append(result);
                break;
            }
            case 2: {
                sb.append("Resultado de la validación: \n").append(validacion ? "CORRECTO" : "INCORRECTO").append("\n").append(messages.toString());
                break;
            }
            case 3: {
                sb.append("Resultado de la asignación: \n");
                // Compares each input with the global left after execution. For input a=4, if the
                // script leaves a equal to 4 the line reads "a = 4"; if it sets a to 5 the line
                // reads "a = * 4 -> 5". A value that becomes null, or stops being null, is always
                // marked with "*".
                for (Object var : mapVV.keySet()) {
                    Object oldVal = mapVV.get(var);
                    Object newVal = scope.get(var.toString(), scope);
                    sb.append(var).append(" = ");
                    if (oldVal == null && newVal == null) {
                        sb.append("null");
                    } else if (oldVal != null && newVal != null) {
                        // equals is type-sensitive, so the same number held in a different boxed
                        // type is shown as changed.
                        if (oldVal.equals(newVal)) {
                            sb.append(oldVal);
                        } else {
                            sb.append("* ").append(oldVal).append(" -> ").append(newVal);
                        }
                    } else {
                        sb.append("* ").append(oldVal).append(" -> ").append(newVal);
                    }
                    sb.append("\n");
                }
                break;
            }
            case 4: {
                sb.append("Resultado de la alerta: \n").append(alertas.toString());

                break;
            }
            case 5: {
                sb.append("Resultado asignación BD: \nNO SIMULADO \n");
                break;
            }

        }

        return sb.toString();
        } finally {
            Context.exit();
        }
    }
    /**
     * Only accessed through its getter and setter here; visit and init never fill it.
     */
    private HashMap<String, AstNode> mapvn = new HashMap<String, AstNode>();
    /**
     * Reserved names: the four built-ins and every key of the solucionadores bundle. Only the keys
     * are used, through containsKey, to reject clashing variables and declarations.
     */
    private Hashtable<String, Callable> functions = new Hashtable<String, Callable>();

    public HashMap<String, AstNode> getMapvn() {
        return mapvn;
    }

    public void setMapvn(HashMap<String, AstNode> mapvn) {
        this.mapvn = mapvn;
    }

    public List<VariableParts> getParts() {
        return parts;
    }

    public void setParts(List<VariableParts> parts) {
        this.parts = parts;
    }

    /**
     * One entry per recorded name occurrence, filled by visit and sorted by init.
     */
    private List<VariableParts> parts = new ArrayList<VariableParts>();

    /**
     * The Reader passed to the superclass is null; the formula text is kept in a field and parsed
     * only when iniciarCompilacion or init runs.
     */
    public JavaScriptParser(String aformula, int atipoFormula) {
        super((Reader) null);
        this.tipoFormula = atipoFormula;
        formula = aformula;
    }

    @Override
    public void cargarUbicacionIzq() {
    }

    /**
     * Always parses with appendPosition on.
     */
    public final void iniciarCompilacion() {
        init(formula, true);
    }

    /**
     * Returns the type given to the constructor, whatever the tree passed in.
     */
    public int validarTipoFormula(NodoSTORM root) throws STORMParserException {
        return tipoFormula;
    }

    @Override
    public HashMap getMapaVariables() {
        return null;
    }

    /**
     * Called by root.visit for every node in the tree; returning true makes Rhino also visit that
     * node's children. Relies on root already being set by init.
     */
    public boolean visit(AstNode node) {
        Map<String, Symbol> st = root.getSymbolTable();
        // Tipos de nodo de asignación: 90, 97, 100, 101, 99, 98
        if (90 == node.getType() || 97 == node.getType() || 100 == node.getType() || 101 == node.getType()
                || 99 == node.getType() || 98 == node.getType()) {
            Assignment assign = (Assignment) node;
            // Counts assignments whose target is not a script-declared symbol, or all of them when
            // there is no symbol table. So "x = 1" with no "var x" adds 1, and "var x; x = 1" adds
            // nothing.
            if (st == null || assign.getLeft() instanceof Name && !st.containsKey(assign.getLeft().getString())) {
                globalAsignement++;
            }
        } else {
            // Tipos de nodo unario: 106, 107
            if (106 == node.getType() || 107 == node.getType()) {
                UnaryExpression unary = (UnaryExpression) node;
                if (st == null || unary.getOperand() instanceof Name && !st.containsKey(unary.getOperand().getString())) {
                    globalAsignement++;
                }
            }
        }
        //NAME:39
        if (39 == node.getType()) {
            boolean agrego = false;
            Name name = (Name) node;
            // A reserved name used as a plain identifier is allowed only under a parent of type
            // 33; anywhere else parsing fails with the line number.
            if (!name.isFunctionName() && functions.containsKey(name.getString())) {
                if (node.getParent() != null && (node.getParent().getType() != 33)) {
                    throw new RuntimeException("No se puede usar una variable con el nombre " + name.getString() + " debido a que es un nombre de una función del sistema. línea:" + node.getLineno());
                }
            } else if (name.isFunctionName() && !functions.containsKey(name.getString())) {
                // A called name that is neither reserved nor declared in the script must be in
                // systemFunctions or sit under a parent of type 30, or parsing fails.
                if (st == null || !st.containsKey(name.getString())) {
                    if(!systemFunctions.contains(name.getString()) && (node.getParent().getType() != 30) )
                        throw new RuntimeException("No se encontro la definición de la función " + name.getString() + "\nen la línea :" + node.getLineno());
                }
            } else {
                // Records a non-reserved variable occurrence. For "x = y" at offset 0, x gets
                // start 0, end 1 and assignment true, because its parent is type 90 and starts at
                // the same offset; y gets start 4, end 5 and assignment false.
                if (!name.isFunctionName() && (node.getParent().getType() != 33)) {
                    agrego = true;
                    VariableParts p = new VariableParts();
                    p.start = name.getAbsolutePosition();
                    p.end = p.start + name.length();
                    p.name = node.getString();
                    p.assignment = (node.getParent().getType() == 90) && node.getParent().getAbsolutePosition() == node.getAbsolutePosition();
                    parts.add(p);
                }
            }
            boolean containParent = name.isProperty();
            // Property names return early, so the forced recording below never sees them.
            if (containParent) {
                return true;
            } else if ((st != null && st.containsKey(node.getString())) || !name.isFunctionName()) {
            }
            if (appendPosition == true) {
                //Forzar adicion
                if (!name.isFunctionName() && !agrego && (node.getParent().getType() != 33)) {
                    VariableParts p = new VariableParts();
                    p.start = name.getAbsolutePosition();
                    p.end = p.start + name.length();
                    p.name = node.getString();
                    p.assignment = (node.getParent().getType() == 90) && node.getParent().getAbsolutePosition() == node.getAbsolutePosition();
                    parts.add(p);
                }
            }
        }
        return true;
    }

    /**
     * Loads the reserved names, parses the formula, collects name occurrences through visit, sorts
     * them and counts the declarations. getBundle throws if the solucionadores bundle cannot be
     * found.
     */
    public void init(String formula, boolean aappendPosition) {
        ResourceBundle bundle = ResourceBundle.getBundle("solucionadores", new Locale(""));
        Enumeration keys = bundle.getKeys();
        Object obj;
        // Bundle keys only need to exist as reserved names, so they all share this callable, which
        // returns null.
        Callable vacio = new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return null;
            }
        };
        if (functions == null) {
            functions = new Hashtable<String, Callable>();
        }
        functions.put("NULL", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return (args.length != 0 && (args[0] != null)) ? args[0] : 0;
            }
        });

        functions.put("ISNULL", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args.length == 0 || (args[0] == null);
            }
        });
        functions.put("ALERTA", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args.length == 0 || (args[0] == null);
            }
        });
        functions.put("INCORRECTO", new Callable() {
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return null;
            }
        });
        if (keys == null) {
            System.out.println("No se pudo cargar el recurso de solucionadores ...");
        } else {
            while (keys.hasMoreElements()) {
                obj = keys.nextElement();
                if (obj == null) {
                    continue;
                }
                functions.put(obj + "", vacio);
            }
        }
        this.script = formula;
        this.scriptWork = new StringBuffer(formula);
        // Must be set before root.visit, because visit reads it.
        appendPosition = aappendPosition;
        CompilerEnvirons ce = new CompilerEnvirons();
        ce.setXmlAvailable(true);
        ce.setAllowMemberExprAsFunctionName(true);
        ce.setReservedKeywordAsIdentifier(true);
        ce.setGeneratingSource(true);
        // With error recovery on, the parser can return a tree even for faulty syntax. The source
        // name "En la línea: " is what the parser uses when it reports errors.
        ce.setRecoverFromErrors(true);
        ce.setWarnTrailingComma(true);
        ce.setOptimizationLevel(9);
        root = new Parser(ce).parse(script, "En la línea: ", 1);
        // parts and globalAsignement are not cleared here, so a second init on the same instance
        // adds to the results of the first.
        root.visit(this);



        // Sorts by start offset, highest first: occurrences at 0, 4 and 9 become 9, 4, 0.
        Collections.sort(parts, new Comparator<VariableParts>() {
            @Override
            public int compare(VariableParts o1, VariableParts o2) {
                if (o1.start > o2.start) {
                    return -1;
                }
                if (o1.start < o2.start) {
                    return 1;
                }
                return 0;
            }
        });
        Map<String, Symbol> st = root.getSymbolTable();
        System.out.println("st ... " + st);
        int varCount = 0;
        int functionCount = 0;
        if (st != null) {
            // Tipos de declaración: 109 función, 122 variable
            for (Map.Entry<String, Symbol> entry : st.entrySet()) {
                // A script-declared function named like a reserved name is rejected, and so is any
                // other script symbol with a reserved name; only the ones left over are counted.
                if ((entry.getValue().getDeclType() == 109) && functions.containsKey(entry.getKey())) {
                    throw new RuntimeException("No se puede sobreescribir las funciones del sistema: " + entry.getKey());
                } else if (functions.containsKey(entry.getKey())) {
                    throw new RuntimeException("No se puede declarar una variable con el nombre " + entry.getKey() + " debido a que es un nombre de una funcion del sistema.");
                } else if (entry.getValue().getDeclType() == 122) {
                    varCount++;
                } else if (entry.getValue().getDeclType() == 109) {
                    functionCount++;
                    System.out.println("var " + entry.getValue());

                } else {
                    System.out.println("solo " + entry.getValue());
                }
            }
        }
        setDeclaredVars(varCount);
        setDeclaredFunctions(functionCount);
    }
    private String formula;
    private int declaredVars = 0;
    private int declaredFunctions = 0;

    public int getDeclaredVars() {
        return declaredVars;
    }

    public void setDeclaredVars(int declaredVars) {
        this.declaredVars = declaredVars;
    }

    public int getDeclaredFunctions() {
        return declaredFunctions;
    }

    public void setDeclaredFunctions(int declaredFunctions) {
        this.declaredFunctions = declaredFunctions;
    }
    private int globalAsignement = 0;

    public int getGlobalAsignement() {
        return globalAsignement;
    }

    public void setGlobalAsignement(int globalAsignement) {
        this.globalAsignement = globalAsignement;
    }

    /**
     * Requires init first, since it reads root and the sorted parts. Skips the boolean literal
     * names (in any letter case) and names the script declares itself, so only external inputs
     * remain.
     */
    public HashMap<String, Object> getMapaVariablesScript() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        mapvn.keySet().iterator();
        new ArrayList<Name>();
        Map<String, Symbol> st = root.getSymbolTable();
        for (VariableParts vp : parts) {
            if (vp.name.equalsIgnoreCase("VERDADERO") || vp.name.equalsIgnoreCase("FALSO") || vp.name.equalsIgnoreCase("FALSE")) {
                continue;
            }
            if (st != null && st.containsKey(vp.name)) {
                if (st.get(vp.name).getDeclType() == 122) {
                    System.out.println("omitiendo variable declarada " + vp.name);
                    continue;
                }
                if (st.get(vp.name).getDeclType() == 109) {
                    System.out.println("omitiendo funcion declarada " + vp.name);
                    continue;
                }

            }
            // Keyed by name, so repeated occurrences collapse. parts is sorted by descending
            // start, so the entry kept is the one with the lowest offset: for x at 9 and at 0, the
            // map holds the one at 0.
            map.put(vp.name, vp);
        }
        System.out.println("map:" + map);
        return map;
    }

    @Override
    public void registrarRepositorio(SolucionadorRepository repositorio) {
    }

    @Override
    public void registrarRepositorioNodos(NodoSolverRepositorio repositorio) {
    }

    public static void main(String[] args) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        Connection conexion = null;
        HashMap mapVV = new HashMap();
        mapVV.put("a", 4);
        mapVV.put("b", 5);
        // Demo: parses a short script, then runs a second one as a type 2 validation with a=4, b=5
        // and no database connection.
        JavaScriptParser jsp = new JavaScriptParser("var a = new Date;", 0);
        jsp.iniciarCompilacion();
        String formula1 = "var a= new Date; a.setFullYear( a.getFullYear()+1);  CurrentContext.println('HOLA :'+ HOY() + ' -- '  +a + ' :: '  +EXTRAERANNO(a) );if(a!=b)INCORRECTO('NO SON IGUALES');";
        FormulaDef objformula = new FormulaDef();
        objformula.setStrCoDeFo("0");
        objformula.setStrCoTiFo("0");
        objformula.setStrlanguage("JAVASCRIPT");
        System.out.println(runFormula(formula1, mapVV, conexion, "2", objformula));
    }
}
