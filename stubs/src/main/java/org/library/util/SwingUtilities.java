// Stand-in for org.library.util.SwingUtilities of the outside utility library org.library.util,
// which cannot be had. Only the member the code uses (LogginEntidad.main2).
package org.library.util;

import java.awt.Component;

public class SwingUtilities {

    /**
     * Puts the component in the middle of the screen.
     */
    public static void centerComponentScreen(Component c) {
        if (c instanceof java.awt.Window) {
            ((java.awt.Window) c).setLocationRelativeTo(null);
        } else {
            java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            c.setLocation((pantalla.width - c.getWidth()) / 2, (pantalla.height - c.getHeight()) / 2);
        }
    }

}
