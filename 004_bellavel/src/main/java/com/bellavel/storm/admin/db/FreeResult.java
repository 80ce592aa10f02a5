package com.bellavel.storm.admin.db;

import java.util.ArrayList;

public class FreeResult extends com.bellavel.storm.db.FreeResult {

    public FreeResult(ArrayList encabezados, ArrayList datosFila) {
        super(encabezados, datosFila);
    }
}
