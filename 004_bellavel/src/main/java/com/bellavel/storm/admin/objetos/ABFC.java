package com.bellavel.storm.admin.objetos;

import java.util.ArrayList;

/**
 * BFC whose found occurrences receive the assignments.
 */
public class ABFC extends BFC {
    private ArrayList<Asignacion> asignaciones;

    public ArrayList<Asignacion> getAsignaciones() {
        return asignaciones;
    }

    public void setAsignaciones(ArrayList<Asignacion> asignaciones) {
        this.asignaciones = asignaciones;
    }
}
