/*
 * Handles formulas written in JavaScript through the Rhino engine in two independent ways. The
 * static runFormula executes a formula in a fresh scope seeded with the caller's values plus
 * VERDADERO and FALSO, registers the helpers NULL, ISNULL, INCORRECTO and ALERTA, and formats a
 * report chosen by the formula type. An instance only parses its formula: init fills a table of
 * reserved names, parses the text into an AST, and visits every node to check names and record
 * variable positions in parts. It then counts the declared vars and functions.
 * getMapaVariablesScript reads root and parts, so it needs init to have run first.
 */
package com.bellavel.storm.parser;

import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSTORM;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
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
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.Symbol;
import org.mozilla.javascript.ast.UnaryExpression;

public class JavaScriptParser extends STORMLang implements NodeVisitor {

    /**
     * Functions that may be called without being declared in the script or reserved in functions;
     * visit consults this list only for such undeclared calls.
     */
    public static ArrayList<String> systemFunctions = new ArrayList();

    static {
        systemFunctions.add("parseInt");
        systemFunctions.add("parseFloat");
    }
    /**
     * Static, so one value is shared by all runFormula calls. It is set to true before the script
     * runs, set to false by INCORRECTO, and read by case 2 afterwards.
     */
    private static boolean validacion = false;
    /**
     * Fixed by the constructor and returned as is by validarTipoFormula.
     */
    private int tipoFormula;

    /**
     * Ejecuta una fórmula en lenguaje JavaScript.
     *
     * @param strFormula Fórmula a ejecutar.
     * @param mapVV Valores iniciales de las variables.
     * @param conexion No se usa en la ejecución local.
     * @param tipoFormula 1 indicador, 2 validación, 3 asignación, 4 alerta,
     * 5 asignación BD.
     * @return Resultado de la operación.
     */
    public static String runFormula(String strFormula, HashMap mapVV, Connection conexion, String tipoFormula) {
        // Every Context.enter must be matched by Context.exit; the finally below does that even
        // when compiling, running or Integer.parseInt throws.
        Context mozillaJsContext = Context.enter();
        try {
        Scriptable scope = mozillaJsContext.initStandardObjects();
        // Constants are bound before the caller's values, so a mapVV key named VERDADERO or FALSO
        // replaces them.
        scope.put("VERDADERO", scope, true);
        scope.put("FALSO", scope, false);
        // Keys are turned into variable names with toString, so non-string keys also become script
        // variables.
        for (Object var : mapVV.keySet()) {
            scope.put(var.toString(), scope, mapVV.get(var));
        }
        // NULL(x) yields 0 when x is null and x otherwise: NULL(null) gives 0 and NULL(7) gives 7.
        ScriptRuntime.functionsCached.put("NULL", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args[0]==null?0:args[0];
            }
        });
        ScriptRuntime.functionsCached.put("ISNULL", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return args[0] == null;
            }
        });
        // Reset before the script runs so that a script which never calls INCORRECTO reports
        // CORRECTO.
        validacion = true;
         // Collects each INCORRECTO argument on its own line; it is final so the anonymous
         // Callable can capture it.
         final StringBuilder messages = new StringBuilder();
        ScriptRuntime.functionsCached.put("INCORRECTO", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                messages.append(args[0]).append("\n");
                validacion = false;
                return false;
            }
        });
       // Same collection for ALERTA, which returns false but leaves validacion untouched.
       final  StringBuilder alertas = new StringBuilder();
        ScriptRuntime.functionsCached.put("ALERTA", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                alertas.append(args[0]).append("\n");
                return false;
            }
        });
        Script scriptjs = mozillaJsContext.compileString(strFormula, "Admin simulator", 1, null);
        java.lang.Object jsObjectResult = scriptjs.exec(mozillaJsContext, scope);
        // The value of the last evaluated statement, converted by JavaScript string rules; only
        // case 1 uses it.
        String result = Context.toString(jsObjectResult);
        StringBuilder sb = new StringBuilder();
        // With main's values a=4 and b=5 and type "2", INCORRECTO runs, so the output is the
        // header, then INCORRECTO, then NO SON IGUALES. A type outside 1 to 5 matches no case and
        // returns an empty string.
        switch (Integer.parseInt(tipoFormula)) {
            case 1:
                sb.append("Resultado del indicador: \n").append(result); 
                break;
            case 2:
                sb.append("Resultado de la validación: \n").append(validacion ? "CORRECTO" : "INCORRECTO").append("\n").append(messages.toString());
                break;
            case 3:
                sb.append("Resultado de la asignación: \n");
                // Only keys passed in through mapVV are reported; variables the script creates are
                // not. An equal value prints as a = 4, and a different one prints as a = * old ->
                // new. Comparison uses equals, so a value returned as another Java numeric type
                // counts as changed.
                for (Object var : mapVV.keySet()) {
                    Object oldVal = mapVV.get(var);
                    Object newVal = scope.get(var.toString(), scope);
                    sb.append(var).append(" = ");
                    if (oldVal == null && newVal == null) {
                        sb.append("null");
                    } else if (oldVal != null && newVal != null) {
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
            case 4:
                sb.append("Resultado de la alerta: \n").append(alertas.toString());
                break;
            case 5:
                // Type 5 only reports that the database assignment is not simulated, whatever the
                // script returned.
                sb.append("Resultado asignación BD: \nNO SIMULADO \n");
                break;

        }

        return sb.toString();
        } finally {
            Context.exit();
        }
    }
    private HashMap<String, AstNode> mapvn = new HashMap<String, AstNode>();
    /**
     * Reserved names filled by init. visit rejects them as variable names and accepts calls to
     * them, and init rejects declarations that reuse them.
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
     * declaredVars and declaredFunctions are overwritten at the end of init. globalAsignement only
     * grows in visit, and parts is never cleared, so a second init on the same instance adds to
     * the first one's results.
     */
    private int declaredVars = 0;
    private int declaredFunctions = 0;
    private int globalAsignement = 0;

    @Override
    public void cargarUbicacionIzq() {
    }
    private String formula;


    /**
     * Nothing is parsed here. iniciarCompilacion or init must run before parts, the counters or
     * getMapaVariablesScript reflect the formula.
     */
    public JavaScriptParser(String aformula,int atipoFormula) {
        super((Reader)null);
        this.tipoFormula=atipoFormula;
        this.formula = aformula;
    }
    /**
     * Parses the formula given to the constructor, with appendPosition set to true.
     */
    public final void iniciarCompilacion() {
        init(formula, true);
    }


    /**
     * Returns the constructor's value without inspecting root.
     */
    public int validarTipoFormula(NodoSTORM root) throws STORMParserException {
        return tipoFormula;
    }

    @Override
    public HashMap getMapaVariables() {
        return null;
    }


    /**
     * One entry per variable-name occurrence found by visit; after init it is sorted by start,
     * highest first.
     */
    private List<VariableParts> parts = new ArrayList<VariableParts>();

    /**
     * Visita cada nodo del árbol: cuenta las asignaciones a variables no
     * declaradas y registra las variables usadas en la fórmula.
     */
    @Override
    public boolean visit(AstNode node) {
        // Symbol table of the whole script; when it is null, every assignment below counts as
        // global.
        Map<String, Symbol> st = root.getSymbolTable();
        // tipos de nodo de asignación (simple y compuestas)
        if (node.getType() == 90 || node.getType() == 97 || node.getType() == 100 || node.getType() == 101 || node.getType() == 99 || node.getType() == 98) {
            Assignment assign = (Assignment) node;
            // With a symbol table, only a plain name with no declaration in the script counts: x =
            // 1 without var x adds one, while obj.x = 1 adds none.
            if (st == null || ((assign.getLeft() instanceof Name) && !st.containsKey(assign.getLeft().getString()))) {
                globalAsignement++;//asignación a variable no declarada
            }
        } else if (node.getType() == 106 || node.getType() == 107) {
            // incremento o decremento
            UnaryExpression unary = (UnaryExpression) node;
            // x++ or x-- on a name that is not declared counts the same way as an assignment.
            if (st == null || unary.getOperand() instanceof Name && !st.containsKey(unary.getOperand().getString())) {
                globalAsignement++;//asignación a variable no declarada
            }
        }
        // 39: nodo de nombre; 33: acceso a propiedad
        if (node.getType() == 39) {
            // Marks whether this occurrence was already recorded by the branch below.
            boolean agrego = false;
            Name name = (Name) node;
            // A reserved name used as a value rather than a call throws, unless its parent is a
            // property access such as obj.ALERTA.
            if (!name.isFunctionName() && functions.containsKey(name.getString())) {
                if (node.getParent() != null && node.getParent().getType() != 33) {
                    throw new RuntimeException("No se puede usar una variable con el nombre "
                            + name.getString() + " debido a que es un nombre de una función del sistema."
                            + " línea:" + node.getLineno());
                }
            } else if (name.isFunctionName() && !functions.containsKey(name.getString()) && (st == null || !st.containsKey(name.getString()))) {
                // The name is called but is neither reserved nor declared, so only the names in
                // systemFunctions pass: parseInt(s) is accepted, while foo(s) with no function foo
                // throws with the line number.
                if (!systemFunctions.contains(name.getString())) {
                    throw new RuntimeException("No se encontro la definición de la función " + name.getString() + "\nen la línea :" + node.getLineno());
                }
            } else if (!name.isFunctionName() && node.getParent().getType() != 33) {
                // Any other non-call name outside a property access is recorded as a variable
                // occurrence.
                agrego = true;
                VariableParts p = new VariableParts();
                p.start = name.getAbsolutePosition();
                p.end = p.start + name.length();
                p.name = node.getString();
                // True only when the parent is a simple assignment that starts where the name
                // starts, that is, the name is the left side: in x = y, x gets true and y gets
                // false.
                p.assignment = node.getParent().getType() == 90 && node.getParent().getAbsolutePosition() == node.getAbsolutePosition();
                parts.add(p);
            }
            boolean containParent = name.isProperty();
            if (containParent) {
                return true;
            }
            
            if ((st != null && st.containsKey(node.getString())) || (!name.isFunctionName())) {
            }
            if (appendPosition && (!name.isFunctionName() && !agrego && node.getParent().getType() != 33)) {
                VariableParts p = new VariableParts();
                p.start = name.getAbsolutePosition();
                p.end = p.start + name.length();
                p.name = node.getString();
                p.assignment = node.getParent().getType() == 90 && node.getParent().getAbsolutePosition() == node.getAbsolutePosition();
                parts.add(p);
            }
        }
        // Returning true makes Rhino go on into this node's children, so the whole tree is
        // checked.
        return true;
    }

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

    public int getGlobalAsignement() {
        return globalAsignement;
    }

    public void setGlobalAsignement(int globalAsignement) {
        this.globalAsignement = globalAsignement;
    }

    private AstRoot root;
    private boolean appendPosition;
    private String script;
    private StringBuffer scriptWork;

    /**
     * Runs the reserved-name setup, parse, visit, sort and declaration count in that order; visit
     * needs root and functions already set, so the order cannot change.
     */
    public void init(String formula, boolean aappendPosition) {

        // Every key of the solucionadores bundle becomes a reserved name; a missing bundle makes
        // getBundle throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("solucionadores", new Locale(""));

        Enumeration keys = bundle.getKeys();
        // The instance only checks whether a name exists in functions, so this single Callable
        // that returns null serves every bundle key.
        Callable m = new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return null;
            }
        };
        if (functions == null) {
            functions = new Hashtable<String, Callable>();
        }
        // The four helpers that runFormula provides are reserved here too, so scripts can neither
        // declare them nor use them as variables.
        functions.put("NULL", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return (args.length == 0 || args[0] == null) ? 0 : args[0];
            }
        });
        functions.put("ISNULL", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return (args.length == 0 || args[0] == null);
            }
        });
        functions.put("ALERTA", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return (args.length == 0 || args[0] == null);
            }
        });
        functions.put("INCORRECTO", new Callable() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return null;
            }
        });
        if (keys == null) {
            System.out.println("No se pudo cargar el recurso de solucionadores ...");
        } else {
            while (keys.hasMoreElements()) {
                Object obj = keys.nextElement();
                if (obj == null) {
                    continue;
                }
                functions.put(obj + "", m);

            }
        }

        script = formula;
        scriptWork = new StringBuffer(formula);
        appendPosition = aappendPosition;
        // These options control how Rhino parses the text; with recovery enabled the parser keeps
        // going past syntax errors instead of stopping at the first one.
        CompilerEnvirons ce = new CompilerEnvirons();
        ce.setXmlAvailable(true);
        ce.setAllowMemberExprAsFunctionName(true);
        ce.setReservedKeywordAsIdentifier(true);
        ce.setGeneratingSource(true);
        ce.setRecoverFromErrors(true);
        ce.setWarnTrailingComma(true);
        ce.setOptimizationLevel(9);
        // The source name prefixes Rhino's location messages. visit(this) then calls visit on
        // every node of the tree, filling parts and globalAsignement.
        root = new Parser(ce).parse(script, "En la línea: ", 1);
        root.visit(this);

        // Sorts by start offset, highest first: occurrences at 0, 8 and 4 end up ordered 8, 4, 0.
        Collections.sort(parts, new java.util.Comparator<VariableParts>() {
            @Override
            public int compare(VariableParts o1, VariableParts o2) {
                if (o1.start > o2.start) {
                    return -1;
                } else if (o1.start < o2.start) {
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
            // 109: declaración de función; 122: declaración con var
            for (Map.Entry<String, Symbol> entry : st.entrySet()) {

                // The reserved-name checks come before counting, so function ALERTA(){} and var
                // ALERTA both throw, each with its own message.
                if (entry.getValue().getDeclType() == 109 && functions.containsKey(entry.getKey())) {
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

        // Stored after the loop, so an exception thrown during the checks leaves both counters
        // with their earlier values.
        setDeclaredVars(varCount);
        setDeclaredFunctions(functionCount);
    }


    /**
     * Maps each variable name the script uses but does not declare itself to one of its
     * VariableParts.
     */
    public HashMap<String, Object> getMapaVariablesScript() {

        HashMap<String, Object> map = new HashMap<String, Object>();

        Map<String, Symbol> st = root.getSymbolTable();

        for (VariableParts vp : parts) {

            // The boolean constants are skipped case-insensitively and are never returned as
            // inputs.
            if (vp.name.equalsIgnoreCase("VERDADERO") || vp.name.equalsIgnoreCase("FALSO") || vp.name.equalsIgnoreCase("FALSE")) {
                continue;
            }
            // A name found in the symbol table is omitted only if it was declared with var or as a
            // function, as the checks below show; other symbol kinds are kept.
            if (st != null) {
                if (st.containsKey(vp.name)) {
                    if (st.get(vp.name).getDeclType() == 122) {
                        System.out.println("omitiendo variable declarada " + vp.name);
                        continue;
                    } else if (st.get(vp.name).getDeclType() == 109) {
                        System.out.println("omitiendo funcion declarada " + vp.name);
                        continue;
                    }
                }
            }
            // A repeated name keeps the last entry put. Because parts is sorted highest start
            // first, that is its earliest occurrence: x at 10 and at 0 leaves the entry with start
            // 0.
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

    /**
     * Runs the type-2 validation example from runFormula's worked case and prints the report.
     */
    public static void main(String[] args) throws Exception { // prueba local de runFormula
       

      
       BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
       Connection conexion = null;
       HashMap mapVV = new HashMap();
       mapVV.put("a", 4);
       mapVV.put("b", 5);
       String formula = "if(a!=b)INCORRECTO('NO SON IGUALES');";
       System.out.println(runFormula(formula, mapVV, conexion, "2"));
      

    }
}
