/*
 * Rounds the numeric value of a variable and stores it back into the cell it refers to. solucionar
 * reads the variable through getValueAt, rounds Double values and follows the variable's mapping
 * to its VR reference. It then finds the MatrizDispersa for that form and block in the received
 * records and overwrites the cell's value_rep. It returns false when the value, the reference or
 * the cell is missing, and true otherwise.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RedondeoManager extends ISNULLManager implements SolucionadorFuncion {

  public static final int FILA999999 = 999999;
  /**
   * Identifier syntax is a letter or underscore followed by letters, digits or underscores; the
   * anchors require the whole text to match.
   */
  protected static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");

  public RedondeoManager(Contexto contexto) {
    super(contexto);
  }

  public Object solucionar(Funcion funcion) throws STORMParserException {
    String[] data = getDatos((FuncionGenerica)(funcion));
    String varName = data[0];

    Object solucion = getValueAt(varName, (FuncionGenerica) funcion);

    if (solucion == null)
      return new Boolean(false);

    // Only numeric values are rounded and written back to their cell
    if (solucion instanceof Double)
    {
      double valor = ((Double)solucion).doubleValue();
      // Math.round rounds halves upward, so 2.5 becomes 3.0 and -2.5 becomes -2.0; the long result
      // is widened back to double.
      valor = Math.round(valor);
      HashMap varList = contexto.getFc().getMapVars();
      FuncionGenerica mapping = (FuncionGenerica)varList.get(varName);
      VR vr = (VR)mapping.getListaParams().get(0);

      if (vr == null) {
        System.out.println("VR IS NULL IN redondeo");
        return new Boolean(false);
      }

      MatrizDispersa md = (MatrizDispersa)contexto.getReg4Recibi().get(vr.getFormulario()+"_"+vr.getBloque());

      int fila = Integer.parseInt(vr.getRenglon());
      // When isAplvar() is true, the cell is taken from the formula's current row instead of the
      // row written in the reference.
      if(contexto.getFc().isAplvar()) {
          fila = contexto.getFilaFormula();
      }

      Tipo4 t4 = (Tipo4)md.getCell(fila,Integer.parseInt(vr.getColumna()));
      if (t4 == null) {
        System.out.println("T4 IS NULL IN redondeo");
        return new Boolean(false);
      }

      // The value is stored as text, so 3.0 is written as "3.0".
      t4.setValor_rep("" + valor);
      md.setCell(fila,Integer.parseInt(vr.getColumna()),t4);
    }

    // Non-Double values, such as text, reach here unchanged and still report success.
    return new Boolean(true);
  }
}
