package com.bellavel.user.tablemodel.change;

import com.bellavel.utils.MatrizDispersa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of one form of a report: its code and name, its blocks and their row x column layout. The
 * values the user enters are kept for all forms in getReg4recibi().
 */
public class FormularioModel {

    /**
     * Values entered, by "&lt;codformulario&gt;_&lt;bloque&gt;"; each cell (row, column) holds a
     * com.bellavel.validacion.tipos.Tipo4.
     */
    private static Map<String, MatrizDispersa> reg4recibi = new HashMap<String, MatrizDispersa>();

    /** Form code, numeric text. */
    public String codformulario;

    private String nombre;

    /** Block ids (Integer) of the form, in order. */
    private List listas_bloques;

    /** Layout of each block: the rows and columns of the form. */
    private MatrizDispersa[] definicion;

    public FormularioModel(String codformulario, String nombre, List listas_bloques, MatrizDispersa[] definicion) {
        this.codformulario = codformulario;
        this.nombre = nombre;
        this.listas_bloques = listas_bloques;
        this.definicion = definicion;
    }

    public static Map<String, MatrizDispersa> getReg4recibi() {
        return reg4recibi;
    }

    public String getCodformulario() {
        return codformulario;
    }

    public String getNombre() {
        return nombre;
    }

    public List getListas_bloques() {
        return listas_bloques;
    }

    /**
     * Id of the block at the given position of getListas_bloques().
     */
    public int getBloqueId(int index) {
        return (Integer) listas_bloques.get(index);
    }

    public MatrizDispersa[] getDefinicion() {
        return definicion;
    }

}
