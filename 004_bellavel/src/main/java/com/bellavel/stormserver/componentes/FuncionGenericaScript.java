/*
 * Exposes a STORM variable to a Rhino script as a Scriptable. Reads go through getValue, and
 * writes go through setValue. A "VR" variable is solved again on every read, while other types
 * return the last assigned value. Every property name or index maps to the same single value, and
 * the object reports no ids and no properties of its own.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.AsignacionManager;
import com.bellavel.validacion.formulas.VRManager;

import org.mozilla.javascript.Scriptable;

public class FuncionGenericaScript
    extends FuncionGenerica implements Scriptable {
  private Scriptable parent;
  private Scriptable prototype;
  /**
   * Last value assigned, or the last solved result for "VR" variables.
   */
  private Object value = null;
  private Contexto context;

  /**
   * For "VR", each read registers a new VRManager on the current context, solves, and then clears
   * the cache, so values are never reused between reads. A parse failure is rethrown unchecked.
   */
  public Object getValue() {
    if (getTipo().equalsIgnoreCase("VR")) {
      VRManager solver = new VRManager(getContext());
      try {
        super.registrarSolucionador(solver);
        value = this.obtenerSolucion();
        super.borrarCache();
      }
      catch (STORMParserException ex) {
        throw new RuntimeException(ex);
      }
    }
    return value;
  }

  /**
   * The value is stored first. It is passed to AsignacionManager only when a context has been set.
   */
  public void setValue(Object value) {
    this.value = value;
    if (context != null) {
      AsignacionManager am = new AsignacionManager(getContext());
      am.solucionar(this, value);
    }
  }

  public FuncionGenericaScript(String VRHOY) {
    super(VRHOY);

  }

  /**
   * Deleting a property clears the variable to an empty string rather than removing anything.
   */
  public void delete(String name) {
    setValue("");
  }

  public void delete(int index) {
    setValue("");
  }

  /**
   * The name is ignored, so any property read returns the variable's value.
   */
  public Object get(String name, Scriptable start) {

    Object ret = getValue();

    return ret;
  }

  public Object get(int index, Scriptable start) {

     return getValue();

  }

  public String getClassName() {
    return "Storm";
  }

  public Object getDefaultValue(Class<?> hint) {
    Object ret = (getValue());
    return ret;
  }

  public Object[] getIds() {
    System.out.println("en getIDS ..."+getNomVar());
    return null;
  }

  public Scriptable getParentScope() {
    return parent;
  }

  public Scriptable getPrototype() {
    return prototype;
  }

  /**
   * Answering false tells Rhino that the object has no named properties.
   */
  public boolean has(String name, Scriptable start) {
     System.out.println("en has ..."+getNomVar());

    return false;
  }

  public boolean has(int index, Scriptable start) {
    System.out.println("en has2 ..."+getNomVar());
    return false;
  }

  public boolean hasInstance(Scriptable instance) {
    System.out.println("en hasInstance ..."+getNomVar());
    return false;
  }

  public void put(String name, Scriptable start, Object avalue) {
    setValue(avalue);
  }

  public void put(int index, Scriptable start, Object avalue) {
    setValue( avalue);
  }

  public void setParentScope(Scriptable aparent) {
    parent = aparent;
  }

  public void setPrototype(Scriptable aprototype) {
    prototype = aprototype;
  }

  public String toString() {
     return "var is "+getNomVar();
  }

  public Contexto getContext() {
    return context;
  }

  public void setContext(Contexto context) {
    this.context = context;
  }

  /**
   * Registers a VRManager only when no solver exists and the type is "VR". For other types it
   * prints a message before delegating to the registered solver.
   */
  @Override
  public Object obtenerSolucion() throws STORMParserException {
    if (getSolver() == null) {
      if (getTipo().equalsIgnoreCase("VR")) {
        VRManager solver = new VRManager(getContext());
        super.registrarSolucionador(solver);
      }
      else {
        System.out.println(getTipo() +
                            " No registrado en javascript");
      }
    }
        return getSolver().solucionar(this);
  }
}
