package com.bellavel.user.tablemodel.change;

import com.bellavel.conexiondb.StrArea;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * List of areas for a combo box; the selected item is a StrArea.
 */
public class UserComboModel extends DefaultComboBoxModel<StrArea> {

    private static final long serialVersionUID = 1L;

    public UserComboModel(List<StrArea> items) {
        super(new Vector<StrArea>(items));
    }

}
