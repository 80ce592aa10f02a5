package com.bellavel.user.util;

import javax.swing.JDialog;

/**
 * "Please wait" window shown while a report is read.
 */
public class FramedeEspera extends JDialog {

    private static final long serialVersionUID = 1L;

}
