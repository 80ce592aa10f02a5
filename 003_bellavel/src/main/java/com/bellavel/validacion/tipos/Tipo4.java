package com.bellavel.validacion.tipos;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.VAtributo;
import com.bellavel.validacion.ValidacionException;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/** Representa el registro de detalle (tipo 4) */
public class Tipo4 implements Tipo, Serializable {
  private static final long serialVersionUID = 1L;
  public static final int longmin = 27;
  /**
   * longmax equals the end offset of texto_rep, the last field in arreglo.
   */
  public static final int longmax = 66;

  private String textoLista = "";

  /** Mapeo de los atributos */
  private static final VAtributo[] arreglo =
      new VAtributo[] {
        new VAtributo(6, 0, 6, "numerico", "secuencia", "CDATA", true),
        new VAtributo(2, 6, 8, "numerico", "tip_reg", "CDATA", true),
        new VAtributo(5, 8, 13, "numerico", "num_formato", "CDATA", true),
        new VAtributo(2, 13, 15, "numerico", "num_columna", "CDATA", true),
        new VAtributo(4, 15, 19, "numerico", "num_ucaptura", "CDATA", true),
        new VAtributo(6, 19, 25, "numerico", "num_renglon", "CDATA", true),
        new VAtributo(1, 25, 26, "alfanumerico", "signo", "CDATA", false),
        new VAtributo(40, 26, 66, "alfanumerico", "texto_rep", "CDATA", true)
      };

  /**
   * Secuencia del Registro
   *
   * <p>1 a 6
   *
   * <p><BR>
   * Campo numérico<BR>
   * Longitud 6 caracteres
   */
  private long secuencia;

  private int num_columna;
  private int num_ucaptura;
  private String valor_rep;
  private int num_formato;
  private int num_renglon;
  private String signo;

  public String obtenerDescripcion() {
    return "Signo: " + signo + ", Fmt: " + num_formato + ", Blk: " + num_ucaptura + ", Col: " + num_columna + ", Ren: " + num_renglon;
  }


  /** Constructor vacío */
  public Tipo4() {
  }

  /**
   * A null value becomes an empty string. The default constructor leaves valor_rep null instead.
   */
  public Tipo4(Object valrep) {
    valor_rep = valrep == null ? "" : valrep.toString();
  }

  /** Obtiene los atributos como Attributes */
  @Override
  public Attributes getAttributes() {
    // Attributes are written in arreglo order by index, so reordering arreglo changes both this
    // output and what setAttributes reads. tip_reg is always 4, and the stored value goes out
    // under the texto_rep name. A null signo or value is written as the text "null".
    AttributesImpl atributos = new AttributesImpl();
    atributos.addAttribute(
        "",
        "",
        arreglo[0].getNombre(), // QName
        arreglo[0].getType(),
        String.valueOf(getSecuencia()));
    atributos.addAttribute(
        "",
        "",
        arreglo[1].getNombre(), // QName
        arreglo[1].getType(),
        String.valueOf(getTip_reg()));
    atributos.addAttribute(
        "",
        "",
        arreglo[2].getNombre(), // QName
        arreglo[2].getType(),
        String.valueOf(getNum_formato()));
    atributos.addAttribute(
        "",
        "",
        arreglo[3].getNombre(), // QName
        arreglo[3].getType(),
        String.valueOf(getNum_columna()));
    atributos.addAttribute(
        "",
        "",
        arreglo[4].getNombre(), // QName
        arreglo[4].getType(),
        String.valueOf(getNum_ucaptura()));
    atributos.addAttribute(
        "",
        "",
        arreglo[5].getNombre(), // QName
        arreglo[5].getType(),
        String.valueOf(getNum_renglon()));
    atributos.addAttribute(
        "",
        "",
        arreglo[6].getNombre(), // QName
        arreglo[6].getType(),
        String.valueOf(getSigno()));
    atributos.addAttribute(
        "",
        "",
        arreglo[7].getNombre(), // QName
        arreglo[0].getType(),
        String.valueOf(getValor_rep()));
    return atributos;
  }

  /** Asigna los valores desde Attributes; devuelve true si se registró algún error */
  @Override
  public boolean setAttributes(Attributes attr, Contexto vcontexto, long linea) {
    // Returns true when at least one field was reported through agregarError. A missing attribute
    // gives C2E00021 and a blank required one gives C2E00020. Blank checks trim the value but
    // parsing does not, so " 12" passes the check and then throws NumberFormatException.
    boolean iserror = false;

    try {
      // Secuencia
      if (attr.getValue(arreglo[0].getNombre()) != null) {
        if (arreglo[0].isObligatorio() && attr.getValue(arreglo[0].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[0].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else setSecuencia(Long.parseLong(attr.getValue(arreglo[0].getNombre())));
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[0].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // tip_reg
      if (attr.getValue(arreglo[1].getNombre()) != null) {
        if (arreglo[1].isObligatorio() && attr.getValue(arreglo[1].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[1].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else Integer.parseInt(attr.getValue(arreglo[1].getNombre()));
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[1].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // num_formato
      if (attr.getValue(arreglo[2].getNombre()) != null) {
        if (arreglo[2].isObligatorio() && attr.getValue(arreglo[2].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[2].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else setNum_formato(Long.parseLong(attr.getValue(arreglo[2].getNombre())));
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[2].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // num_columna
      if (attr.getValue(arreglo[3].getNombre()) != null) {
        if (arreglo[3].isObligatorio() && attr.getValue(arreglo[3].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[3].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else setNum_columna(Integer.parseInt(attr.getValue(arreglo[3].getNombre())));
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[3].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // num_ucaptura
      if (attr.getValue(arreglo[4].getNombre()) != null) {
        if (arreglo[4].isObligatorio() && attr.getValue(arreglo[4].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[4].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else {
          // A bad num_ucaptura is reported as C2E00044 and sets iserror, and the remaining
          // fields are still read.
          try {
            setNum_ucaptura(Integer.parseInt(attr.getValue(arreglo[4].getNombre())));
          } catch (Exception e) {
            vcontexto.agregarError(
                "C2E00044", new Object[] {String.valueOf(linea), arreglo[4].getNombre()});
            iserror = true;
          }
        }
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[4].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // num_renglon
      if (attr.getValue(arreglo[5].getNombre()) != null) {
        if (arreglo[5].isObligatorio() && attr.getValue(arreglo[5].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[5].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else setNum_renglon(Long.parseLong(attr.getValue(arreglo[5].getNombre())));
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[5].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // Signo
      if (attr.getValue(arreglo[6].getNombre()) != null) {
        // signo is not obligatory in arreglo, so a blank signo is accepted and stored as is. It is
        // read before the value because the value branch below depends on it.
        if (arreglo[6].isObligatorio() && attr.getValue(arreglo[6].getNombre()).trim().isEmpty()) {
          Object[] obj = {String.valueOf(linea), arreglo[6].getNombre()};
          vcontexto.agregarError("C2E00020", obj);
          iserror = true;
        } else {
          setSigno(attr.getValue(arreglo[6].getNombre()));
        }
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[6].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

      // Valor del Dato
      if (attr.getValue(arreglo[7].getNombre()) != null) {
        // Trimmed only for the blank check; the stored value is the untrimmed attribute.
        String textoReportado = attr.getValue(arreglo[7].getNombre()).trim();
        String valorReportado = attr.getValue("valor_rep");

        if (arreglo[7].isObligatorio() && textoReportado.length() == 0) {
          // A blank texto_rep falls back to the valor_rep attribute. It is an error only when both
          // are empty.
          if (valorReportado != null && valorReportado.length() > 0) {
            setValor_rep(valorReportado);
          } else {
            Object[] obj = {String.valueOf(linea), arreglo[7].getNombre()};
            vcontexto.agregarError("C2E00020", obj);
            iserror = true;
          }
        } else {
          // arreglo[7] is texto_rep, so both branches store the same attribute. A signo of "?", as
          // ValidarBig sends, takes the second branch.
          if (getSigno() != null
              && (getSigno().startsWith("+")
                  || getSigno().startsWith("-")
                  || getSigno().startsWith("P")
                  || getSigno().startsWith("T"))) {
            setValor_rep(attr.getValue(arreglo[7].getNombre()));
          } else {
            setValor_rep(attr.getValue("texto_rep"));
          }
        }
      } else {
        Object[] obj = {String.valueOf(linea), arreglo[7].getNombre()};
        vcontexto.agregarError("C2E00021", obj);
        iserror = true;
      }

    } catch (NumberFormatException nfe) {
      // Any parse failure outside num_ucaptura ends validation here. The method returns true and
      // leaves the fields after the failing one unset.
      nfe.printStackTrace();
      new ValidacionException(
          "+Linea " + linea + ": Error pasando el dato a entero " + nfe.toString() + ": " + nfe.getMessage(),
          this.toString()
      );
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      new ValidacionException(
          "+Linea " + linea + ": Error validando Atributos Tipo 4 " + e.toString() + ": " + e.getMessage(),
          this.toString()
      );

      return false;
    }

    return iserror;
  }

  /**
   * Get el Columna num_columna 13 a 15
   *
   * <p>Campo numerico<BR>
   * Longitud 2 caracteres
   */
  public int getNum_columna() {
    return num_columna;
  }

  /**
   * Set el Columna num_columna 13 a 15
   *
   * <p>Campo numerico<BR>
   * Longitud 2 caracteres
   */
  public void setNum_columna(int num_columna) {
    this.num_columna = num_columna;
  }

  /**
   * Get el Formato num_formato 8 a 13
   *
   * <p>Campo numerico
   *
   * <p><BR>
   * Longitud 5 caracteres
   */
  public long getNum_formato() {
    return num_formato;
  }

  /**
   * Set el Formato num_formato 8 a 13
   *
   * <p>Campo numerico
   *
   * <p><BR>
   * Longitud 5 caracteres
   */
  public void setNum_formato(long num_formato) {
    // The cast keeps only the low 32 bits. Five-digit formats fit, but 4294967297 would become 1.
    this.num_formato = (int) num_formato;
  }

  /**
   * Get el Número de renglón num_renglon 19 a 25
   *
   * <p>Campo numerico<BR>
   * Longitud 6 caracteres
   */
  public long getNum_renglon() {
    return num_renglon;
  }

  /**
   * Set el Número de renglón num_renglon 19 a 25
   *
   * <p>Campo numerico<BR>
   * Longitud 6 caracteres
   */
  public void setNum_renglon(long num_renglon) {
    // Same cast as num_formato; six-digit row numbers fit.
    this.num_renglon = (int) num_renglon;
  }

  /**
   * Get el Número de record num_ucaptura 15 a 19
   *
   * <p>Campo numerico<BR>
   * Longitud 4 caracteres
   */
  public int getNum_ucaptura() {
    return num_ucaptura;
  }

  /**
   * Set el Número de record num_ucaptura 15 a 19
   *
   * <p>Campo numerico<BR>
   * Longitud 4 caracteres
   */
  public void setNum_ucaptura(int num_ucaptura) {
    this.num_ucaptura = num_ucaptura;
  }

  /**
   * Get el Secuencia del Registro secuencia 1 a 6
   *
   * <p>Campo numérico<BR>
   * Longitud 6 caracteres
   */
  public long getSecuencia() {
    return secuencia;
  }

  /**
   * Set el Secuencia del Registro secuencia 1 a 6
   *
   * <p>Campo numérico<BR>
   * Longitud 6 caracteres
   */
  public void setSecuencia(long secuencia) {
    this.secuencia = secuencia;
  }

  /**
   * Get el Código tipo de signo signo 25 a 26
   *
   * <p>Campo alfanumerico<BR>
   * Longitud 1 caracter
   */
  public String getSigno() {
    return signo;
  }

  /**
   * Set el Código tipo de signo signo 25 a 26
   *
   * <p>Campo alfanumerico<BR>
   * Longitud 1 caracter
   */
  public void setSigno(String signo) {
    // Interned so that records with the same sign share one String instance.
    if (signo != null) this.signo = signo.intern();
    else this.signo = null;
  }

  /** Get el Tipo registro 6 a 8 */
  public int getTip_reg() {
    // Fixed value; setTip_reg ignores its argument.
    return 4;
  }

  /** Set el Tipo registro 6 a 8; no tiene efecto, el tipo es fijo */
  public void setTip_reg(int tip_reg) {
  }

  /**
   * Get el Valor del dato valor_rep 26 a 66
   *
   * <p>Campo alfanumerico<BR>
   * Longitud 40 caracter
   */
  public String getValor_rep() {
    return valor_rep;
  }

  /**
   * Set el Valor del dato valor_rep 26 a 66
   *
   * <p>Campo alfanumerico<BR>
   * Longitud 40 caracter
   */
  public void setValor_rep(String valor_rep) {
    this.valor_rep = valor_rep;
  }

  /**
   * Obtiene el valor reportado
   */
  @Override
  public String toString() {
    // Returns null for a record made with the default constructor and never given a value.
    return valor_rep;
  }

  public static VAtributo[] getArreglo() {
    return arreglo;
  }

  public String getTextoLista() {
    return textoLista;
  }

  public void setTextoLista(String textoLista) {
    this.textoLista = textoLista;
  }
}
