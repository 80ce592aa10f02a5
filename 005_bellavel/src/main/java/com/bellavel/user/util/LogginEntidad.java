/*
 * Runs the start-up login for an entity, identified by a numeric code and an optional password,
 * and fills the shared DatosDiligenciamiento with the chosen entity's code, name and area.
 * pantalla_inicial drives a JOptionPane loop and checks the code against the entity list held by
 * DatosBasicosCargados. An unknown code can be registered through registrar_entidad, matched
 * against a bundled str_entidad.xml, or resolved by a remote service called with an RSA-encrypted
 * code over an HTTP POST. insertar_entidad keeps that list sorted and persists it through
 * actualizar_xml_entidad, whose XML format cargarEntidadPredefinida reads back. Any successful
 * path ends by loading the area's resources in cargarAreaYBasicos.
 */
package com.bellavel.user.util;

import com.bellavel.conexiondb.StrArea;
import com.bellavel.storm.model.DatosBasicosCargados;
import com.bellavel.storm.model.DatosDiligenciamiento;
import com.bellavel.user.ConfiguracionInicial;
import com.bellavel.user.filtro.DocumentNumber;
import com.bellavel.user.tablemodel.change.UserComboModel;
import com.bellavel.util.BaseUserLogger;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.util.VersionUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.library.util.SwingUtilities;

import belbebex.entidad;
import belbebex.tipoID;

/**
 * Login and entity-registration controller; it implements WindowFocusListener only so the
 * constructor can register itself on the parent frame, and both callbacks are empty.
 */
public class LogginEntidad implements WindowFocusListener {

    /**
     * Static, so the password setting is shared by every instance; pantalla_inicial overwrites it
     * from VersionUtilities.useLogin() before building the dialog.
     */
    private static boolean usePass = true;

    private static final String CONT_RSA = "RSA";

    /**
     * Builds the dialog title from the bundle's version label plus the version and build read from
     * version.properties on the classpath, e.g. "<label> - 3.7.1  <build>" when only the version
     * key is missing; rc must already be loaded by the constructor.
     */
    public String getTitle() {
        InputStream in = getClass().getClassLoader().getResourceAsStream("version.properties");
        Properties prop = new Properties();
        String pre = "";
        if (in != null) {
            try {
                prop.load(in);
                // Dumps the loaded properties to standard output with the comment "Readed"; a load
                // failure is only printed, so defaults apply.
                prop.store(System.out, "Readed");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only runs when the resource exists; otherwise the suffix after " - " stays empty.
            pre = prop.getProperty("version", "3.7.1") + "  " + prop.getProperty("build", "");
        }
        return rc.getString("UserUICliente.version") + " - " + pre;
    }

    /**
     * Bundle "UserUICliente" loaded with the root locale, and the source of every label, button
     * and error title in the dialogs.
     */
    private ResourceBundle rc;

    /**
     * Writes the static flag, so the change affects all instances and later calls to
     * isUsaPassword().
     */
    public static void setUsePass(boolean usePass) {
        LogginEntidad.usePass = usePass;
    }

    /**
     * @return the nomarea
     */
    public String getNomarea() {
        return nomarea;
    }

    /**
     * @param nomarea
     *            the nomarea to set
     */
    public void setNomarea(String nomarea) {
        this.nomarea = nomarea;
    }

    /**
     * Keeps the parent frame for dialog positioning and the DatosDiligenciamiento that the login
     * fills in; the frame may be null.
     */
    public LogginEntidad(DatosDiligenciamiento argdatoDilig, JFrame argParent) {
        try {
            // Touches the DatosBasicosCargados singleton early so a failure to load basic data is
            // shown in an error dialog instead of surfacing later; construction continues either
            // way.
            DatosBasicosCargados.getInstance();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(argParent, e.getMessage(), "STORM User", JOptionPane.ERROR_MESSAGE);
        }
        // The root locale makes ResourceBundle pick the base UserUICliente bundle unless a
        // default-locale variant matches first.
        rc = ResourceBundle.getBundle("UserUICliente", new Locale(""));
        this.frame = argParent;
        if (argParent != null) {
            // Registration is skipped for a null parent, which main2-style callers can rely on.
            frame.addWindowFocusListener(this);
        }
        datosDilig = argdatoDilig;
    }

    private JFrame frame;
    /**
     * Index chosen in the document-type combo of registrar_entidad; it starts at 0 and is turned
     * into a type id by adding 1.
     */
    int tipDocSel;
    private DatosDiligenciamiento datosDilig;
    /**
     * Entity code last typed or parsed; 0 after a non-numeric entry in the register branch.
     */
    private long nit_actual;
    /**
     * Lazily built by getTipoCods; never set elsewhere.
     */
    private List tipoCods;
    /**
     * Raw password text copied from the login field after each dialog round.
     */
    private String password;

    private String nomarea;

    /**
     * Shows the login dialog until access is granted, the user registers, or the dialog is left;
     * returns true only when the entity was matched and its area data loaded. Throws when the logo
     * cannot be read or the code field holds a non-numeric value, because Long.parseLong is called
     * outside any catch.
     */
    public boolean pantalla_inicial() throws Exception {

        boolean continuar = false;

        JPanel pnl_gral = new JPanel();
        JPanel pnl_presenta = new JPanel();
        JPanel pnl_consola = new JPanel();
        JPanel pnl_con1 = new JPanel();
        JPanel pnl_con2 = new JPanel();

        pnl_gral.setLayout(new BorderLayout());
        pnl_presenta.setLayout(new BorderLayout());
        pnl_consola.setLayout(new BorderLayout());
        pnl_con1.setLayout(new GridLayout(3, 2, 5, 5));
        pnl_con2.setLayout(new GridLayout(3, 1, 5, 5));

        // Prefers a logo from the area resources through ResourceLoader and falls back to the
        // classpath image named in the bundle; if neither exists the label is built with a null
        // icon.
        InputStream st = ResourceLoader.getResourceAsStream("/parametros/logoLogin.png");
        ImageIcon img = null;

        if (st != null) {
            BaseUserLogger.mainLogger.debug("Cargue correcto de logo(login) de  userfiles");
            byte[] imageData = IOUtils.toByteArray(st);
            st.close();
            img = new ImageIcon(imageData);
        } else {
            BaseUserLogger.mainLogger.warn("Se carga imagen de login por defecto");
            URL s;
            s = getClass().getResource(rc.getString("UserUICliente.pantalla_inicial.logo"));
            if (s != null) {
                img = new ImageIcon(s);
            }
        }
        JLabel lb_logo = new JLabel(img);
        pnl_presenta.add(lb_logo, BorderLayout.CENTER);

        JLabel lb_empresa = new JLabel(rc.getString("UserUICliente.pantalla_inicial.user"));
        JLabel lb_psw = new JLabel(rc.getString("UserUICliente.pantalla_inicial.password"));

        JTextField tf_empresa = new JTextField();

        tf_empresa.setDocument(new DocumentNumber(12));

        TextField tf_psw = new TextField();
        // The AWT TextField masks input with '@'; its text is read with getText() after each
        // round.
        tf_psw.setEchoChar('@');

        JTextField tf_digver = new JTextField("0");
        tf_digver.setDocument(new DocumentNumber(1));
        tf_digver.setPreferredSize(new Dimension(20, 5));

        tf_digver.setText("0");
        // Refreshes the static password flag on each call, so isUsaPassword() below reflects the
        // current configuration.
        setUsePass(VersionUtilities.useLogin());
        // Without NIT support the check-digit field is hidden but still holds "0", which the ndv
        // == 1 check would read.
        if (!VersionUtilities.useNIT()) {
            tf_digver.setVisible(false);
        }

        pnl_con1.add(new JLabel("  "));
        pnl_con1.add(new JLabel("  "));
        pnl_con1.add(lb_empresa);
        pnl_con1.add(tf_empresa);
        // Keeps the 3x2 grid full: two spacer labels replace the password row when no password is
        // used.
        if (isUsaPassword()) {
            pnl_con1.add(lb_psw);
            pnl_con1.add(tf_psw);
        } else {
            pnl_con1.add(new JLabel("  "));
            pnl_con1.add(new JLabel("  "));

        }

        pnl_con2.add(new JLabel("  "));
        pnl_con2.add(tf_digver);
        pnl_con2.add(new JLabel("  "));

        pnl_consola.add(pnl_con1, BorderLayout.CENTER);
        pnl_consola.add(pnl_con2, BorderLayout.EAST);

        pnl_gral.add(pnl_presenta, BorderLayout.NORTH);
        pnl_gral.add(pnl_consola, BorderLayout.CENTER);

        String[] ls_botones = null;
        // With registration the buttons are indexed 0 = access, 1 = register, 2 = exit; without it
        // there are only two, so index 1 means exit and is remapped below.
        if (VersionUtilities.isUseRegistro()) {
            ls_botones = new String[] { rc.getString("UserUICliente.pantalla_inicial.boton1"), rc.getString("UserUICliente.pantalla_inicial.boton2"),
                    rc.getString("UserUICliente.pantalla_inicial.boton3") };
        } else {
            ls_botones = new String[] { rc.getString("UserUICliente.pantalla_inicial.boton1"), rc.getString("UserUICliente.pantalla_inicial.boton3") };
        }

        tf_digver.setEditable(true);

        int resultado = 0;
        boolean aprobado = false;
        boolean entidadEncontrada = false;

        // Repeats while the last button pressed was "access" and nothing approved it; register,
        // exit or closing the dialog (CLOSED_OPTION is -1) ends the loop unless case 1 sets
        // resultado back to 0.
        while (resultado == 0 && !aprobado) {

            resultado = JOptionPane.showOptionDialog(frame, pnl_gral, getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, ls_botones,
                    rc.getString("UserUICliente.pantalla_inicial.boton1"));

            // Captured before the switch so getPassword() in the predefined-entity branch sees the
            // current round's text.
            setPassword(tf_psw.getText());
            // Maps the second button to 2 when registration is off, so it falls outside both
            // switch cases and ends the loop with continuar false.
            if (!VersionUtilities.isUseRegistro()) {
                if (resultado == 1) {
                    resultado = 2;
                }
            }
            switch (resultado) {
            case 0: // Verificar acceso
                // Empty code, or empty password while passwords are required, reopens the dialog
                // because resultado stays 0.
                if (tf_empresa.getText().length() == 0 || (tf_psw.getText().length() == 0 && isUsaPassword())) {
                    JOptionPane.showMessageDialog(frame, "Debe ingresar los datos de acceso",
                            rc.getString("UserUICliente.pantalla_inicial.error.title"), JOptionPane.ERROR_MESSAGE);
                    break;
                }

                // A code that is not a valid long throws NumberFormatException out of this method.
                setNit_actual(Long.parseLong(tf_empresa.getText()));

                // 3 means the code is not in the local entity list, 1 that a check digit is
                // required, 2 that it is not, 0 that the lookup failed.
                int ndv = necesita_dig_ver(getNit_actual());
                // Unknown local entity: either offer registration, or resolve it from the bundled
                // file or the remote service without registering.
                if (ndv == 3) {
                    if (VersionUtilities.isUseRegistro()) {
                        int respuesta = JOptionPane.showConfirmDialog(frame, rc.getString("UserUICliente.pantalla_inicial.confirm.registrar"));
                        if (respuesta == 0) {
                            aprobado = registrar_entidad(getNit_actual());
                            break;
                        } else {
                            tf_digver.setEditable(true);
                            tf_empresa.setText("");
                            tf_empresa.repaint();
                            tf_psw.setText("");
                            tf_psw.repaint();
                            break;
                        }
                    } else {
                        // Uses the password captured at the top of this round for the MD5
                        // comparison against the bundled entity.
                        String pass = getPassword();
                        // Looks only in the bundled /user_files/str_entidad.xml; a null result
                        // means the code is not there either.
                        entidad res = cargarEntidadPredefinida(nit_actual);
                        if (res == null) {
                            // Remote lookup is attempted only when service authentication is
                            // configured; otherwise the user is told the entity is not registered.
                            if (VersionUtilities.isValidarAutenticacionServicio()) {
                                String entidadJson = autenticarServicioPost(getNit_actual());

                                if (entidadJson == null) {
                                    JOptionPane.showMessageDialog(frame,
                                            "La Entidad digitada no está registrada." + "\nActualice la Aplicación desde el sitio de publicación.",
                                            rc.getString("UserUICliente.pantalla_inicial.error.title"), JOptionPane.ERROR_MESSAGE);
                                } else {
                                    // Any parse or numeric-conversion failure lands in the catch
                                    // below, leaving aprobado false so the login dialog shows
                                    // again.
                                    try {
                                        // Parse robusto con org.json
                                        JSONObject raw = new JSONObject(entidadJson);

                                        // Normaliza keys a minúsculas
                                        JSONObject e = toLowercaseKeys(raw);

                                        // Keys were lowercased first, so a response with "Codigo"
                                        // or "CODIGO" is read through "codigo"; e.g.
                                        // {"Codigo":"900123"} yields 900123L.
                                        Long codigo = readLong(e, "codigo");
                                        String nombre = readString(e, "nombre");
                                        Integer tipoId = readInt(e, "tipoid");
                                        Long numId = readLong(e, "numid");
                                        Integer area = readInt(e, "area");

                                        // Log mínimo
                                        System.out.printf("ENTIDAD RECIBIDA codigo=%d, nombre=%s, tipoId=%d, numId=%d, area=%d%n", codigo, nombre, tipoId, numId,
                                                area);

                                        // The entity comes only from the service response and is
                                        // not inserted into the local list, so entidadEncontrada
                                        // is what lets the access check below succeed.
                                        aprobado = true;

                                        datosDilig.setCodArea(area);
                                        datosDilig.setNit("" + codigo);
                                        datosDilig.setNomEmpresa(nombre);

                                        datosDilig.setNomEmpresa(nombre);

                                        datosDilig.setCodArea(area);

                                        datosDilig.setNit("" + codigo);
                                        datosDilig.setPassword("");
                                        datosDilig.setNomArea("-- no tiene definido elementos en la configurados --");
                                        // Bypasses busca_entidad in the check below, since the
                                        // code is absent from the local list.
                                        entidadEncontrada = true;

                                    } catch (Exception ex) {
                                        aprobado = false;
                                        BaseUserLogger.mainLogger.error("Error parseando entidadJson (org.json)", ex);
                                        JOptionPane.showMessageDialog(frame, "No fue posible interpretar la información de la entidad.",
                                                rc.getString("UserUICliente.pantalla_inicial.error.title"), JOptionPane.ERROR_MESSAGE);

                                    }
                                }

                            } else {
                                JOptionPane.showMessageDialog(frame, "La Entidad digitada no está registrada." + "\nActualice la Aplicación desde el sitio de publicación.",
                                        rc.getString("UserUICliente.pantalla_inicial.error.title"), JOptionPane.ERROR_MESSAGE);
                            }

                        } else {
                            // getMD5 returns a hex digest, the same form registrar_entidad stores
                            // with setPsw, so a password saved by this program compares equal.
                            String cifred = getMD5(pass);
                            if (isUsaPassword() && !cifred.equals(res.getPsw())) {
                                JOptionPane.showMessageDialog(frame, "Contraseña inicial incorrecta.", rc.getString("UserUICliente.pantalla_inicial.error.title"),
                                        JOptionPane.ERROR_MESSAGE);
                            } else {
                                entidadEncontrada = true;
                                // Adds the bundled entity to the local list and persists it, so
                                // later logins find it through busca_entidad; a code already
                                // present only triggers a message there.
                                insertar_entidad(res, false);
                                aprobado = true;
                                datosDilig.setCodArea(res.getArea());
                                datosDilig.setNit("" + res.getCodigo());
                                datosDilig.setNomEmpresa(res.getNombre());
                                JOptionPane.showMessageDialog(frame, "NIT: " + res.getNumid() + " \nRAZON SOCIAL: " + res.getNombre(), "DATOS DE LA ENTIDAD",
                                        JOptionPane.INFORMATION_MESSAGE);
                            }
                        }

                    }
                }

                // getTipoCods only creates types marked 'N', so with that list necesita_dig_ver
                // never returns 1 and this check is skipped. For a required digit,
                // lfx_digito_chequeo must match the typed digit.
                if (ndv == 1) {
                    if (tf_digver.getText().length() == 0 || !lfx_digito_chequeo(getNit_actual(), Integer.valueOf(tf_digver.getText()))) {
                        JOptionPane.showMessageDialog(frame, "El digito de verificación es incorrecto");
                        break;
                    }
                }

                // Local match checks the MD5 of the typed password against the stored one when
                // passwords are on; entities found in the predefined or service branch pass
                // through entidadEncontrada.
                if (busca_entidad(getNit_actual(), getMD5(tf_psw.getText()), isUsaPassword()) || entidadEncontrada) {
                    continuar = true;
                    aprobado = true;
                    // In service mode the values already set above are kept; otherwise name and
                    // code come from the local list, and the area from the bundled entity when one
                    // exists, falling back to the local one.
                    if (!VersionUtilities.isValidarAutenticacionServicio()) {
                        int indice = buscar_entidad(getXml_entidades(), getNit_actual());
                        datosDilig.setNomEmpresa(((entidad) getXml_entidades().elementAt(indice)).getNombre());
                        entidad ent = cargarEntidadPredefinida(getNit_actual());
                        if (ent == null) {
                            datosDilig.setCodArea(((entidad) getXml_entidades().elementAt(indice)).getArea());
                        } else {
                            datosDilig.setCodArea(ent.getArea());
                        }

                        datosDilig.setNit("" + ((entidad) getXml_entidades().elementAt(indice)).getCodigo());
                        datosDilig.setPassword(tf_psw.getText());
                        datosDilig.setNomArea("-- no tiene definido elementos en la configurados --");
                    }

                    // Must run after the area code is final, because it fetches and switches
                    // resources by that code.
                    cargarAreaYBasicos();

                    // Replaces the placeholder area name with the matching name from the loaded
                    // area list; if no code matches, the placeholder stays.
                    for (int i = 0; i < DatosBasicosCargados.getInstance().getAreas().size(); i++) {
                        if (DatosBasicosCargados.getInstance().getAreas().get(i).getStrcodare() == datosDilig.getCodArea()) {
                            datosDilig.setNomArea(DatosBasicosCargados.getInstance().getAreas().get(i).getStrnomare());
                            break;
                        }

                    }

                }

                break;
            // Register button, reached only when registration is on, since otherwise index 1 was
            // remapped to 2.
            case 1:
                try {
                    setNit_actual(Long.parseLong(tf_empresa.getText()));
                    datosDilig.setNit(tf_empresa.getText());
                } catch (NumberFormatException e) {
                    // A non-numeric code resets to 0 so registrar_entidad opens an empty form
                    // instead of failing.
                    setNit_actual(0);
                    datosDilig.setNit("0");
                    tf_empresa.setText("");
                    tf_empresa.repaint();
                    tf_digver.setEditable(true);
                }

                // The return values of these two calls are ignored here.
                necesita_dig_ver(getNit_actual());
                busca_entidad(0, "", isUsaPassword());

                // registrar_entidad returns false on every exit, so continuar stays false and
                // resultado goes back to 0, which reopens the login dialog after the register form
                // closes.
                continuar = registrar_entidad(getNit_actual());
                if (!continuar) {
                    resultado = 0;
                }
                break;
            }

        }

        // False when the loop ended by exit, close or register; true only after a successful
        // access check.
        return continuar;
    }

    /**
     * Returns the MD5 digest of text as lowercase hex, or null if hashing throws. Each byte is
     * appended without zero padding, so a byte below 0x10 adds one character; hashes must be
     * compared only with values made by this same method.
     */
    public String getMD5(String text) {
        String sessionid = text;
        StringBuffer hexString = new StringBuffer();
        // Encodes with the platform default charset, so the same password on platforms with
        // different defaults can hash differently when it has non-ASCII characters.
        byte defaultBytes[] = sessionid.getBytes();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();

            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
        } catch (Throwable e) {
            return null;
        }
        return hexString.toString();
    }

    public boolean isUsaPassword() {
        return usePass;
    }

    /**
     * Left-pads the code to 15 digits, multiplies each digit by the weight for its position, takes
     * the sum mod 11, and maps remainders 2 to 10 to 11 minus the remainder, keeping 0 and 1 as
     * they are. Example: code 5 pads to fourteen zeros then 5; only the last weight, 3, counts, so
     * the sum is 15, 15 mod 11 = 4, and the expected digit is 11 - 4 = 7.
     */
    private boolean lfx_digito_chequeo(long arg_nit, int arg_digito) {

        byte[] lc_nit = null;
        int Li_sumatoria = 0;
        int Li_constante = 0;

        /* Convierte el nit a cadena y añade los ceros necesarios */
        String ls_caracteres_nit = Long.toString(arg_nit);
        // A code longer than 15 digits gives a negative count, so no zeros are added, and the
        // weight loop below reads only the first 15 characters.
        int li_total_nit = 15 - ls_caracteres_nit.length();
        int li_contador = 0;

        for (li_contador = 0; li_contador < li_total_nit; li_contador++)
            ls_caracteres_nit = "0" + ls_caracteres_nit;

        /*
         * Convierte la cadena a un vector de bytes para poder realizar fácilmente los cálculos.
         */
        lc_nit = ls_caracteres_nit.getBytes();

        /*
         * Genera La constante con Base al valor actual a evaluar
         */
        for (li_contador = 0; li_contador < 15; li_contador++) {
            // Weights run from the leftmost padded position (71) to the rightmost (3); leading
            // zeros contribute nothing.
            switch (li_contador) {
            case 0:
                Li_constante = 71;
                break;
            case 1:
                Li_constante = 67;
                break;
            case 2:
                Li_constante = 59;
                break;
            case 3:
                Li_constante = 53;
                break;
            case 4:
                Li_constante = 47;
                break;
            case 5:
                Li_constante = 43;
                break;
            case 6:
                Li_constante = 41;
                break;
            case 7:
                Li_constante = 37;
                break;
            case 8:
                Li_constante = 29;
                break;
            case 9:
                Li_constante = 23;
                break;
            case 10:
                Li_constante = 19;
                break;
            case 11:
                Li_constante = 17;
                break;
            case 12:
                Li_constante = 13;
                break;
            case 13:
                Li_constante = 7;
                break;
            case 14:
                Li_constante = 3;
                break;
            }
            if (lc_nit != null)
                Li_sumatoria += Integer.parseInt(String.valueOf((char) lc_nit[li_contador])) * Li_constante;
        }

        // The sum is non-negative here, so Java's % gives a remainder from 0 to 10.
        int li_digito = mod(Li_sumatoria, 11);

        if (li_digito >= 2)
            li_digito = 11 - li_digito;

        if (li_digito == arg_digito)
            return true;

        return false;

    } // lfx_digito_chequeo

    /**
     * Plain Java remainder, which keeps the dividend's sign for negative input.
     */
    public int mod(int dividendo, int divisor) {
        return dividendo % divisor;
    }

    /**
     * Looks up arg_nit in the local entity list and, when found and the password matches or is not
     * required, copies name, area and code into datosDilig and returns true. A wrong password
     * shows a message and returns false, as does an empty list or unknown code; arg_psw must
     * already be the stored form, an MD5 hex string.
     */
    private boolean busca_entidad(long arg_nit, String arg_psw, boolean usarContrasena) throws Exception {

        if (getXml_entidades().size() > 0) {

            int indice = -1;

            if (getXml_entidades().size() > 0) {

                indice = buscar_entidad(getXml_entidades(), arg_nit);

                if (indice >= 0) {

                    // A null password is treated as empty, so compareTo does not fail on it.
                    if (arg_psw == null) {
                        arg_psw = "";
                    }
                    // Exact string comparison against the stored hash.
                    if (!usarContrasena || arg_psw.compareTo(((entidad) getXml_entidades().elementAt(indice)).getPsw()) == 0) {
                        datosDilig.setNomEmpresa(((entidad) getXml_entidades().elementAt(indice)).getNombre());
                        datosDilig.setCodArea(((entidad) getXml_entidades().elementAt(indice)).getArea());
                        datosDilig.setNit("" + ((entidad) getXml_entidades().elementAt(indice)).getCodigo());
                        return true;
                    } else {
                        JOptionPane.showMessageDialog(frame, "La contraseña no corresponde a la entidad.");

                    }

                }

            }

        }

        return false;

    }

    /**
     * Linear scan of the list returned by getXml_entidades() for the first entity whose codigo
     * equals arg_nit; returns its index or -1.
     */
    public int buscar_entidad(Vector xml_entidades, long arg_nit) {

        Vector v = getXml_entidades();

        for (int index = 0; index < v.size(); index++) {
            entidad e = (entidad) v.get(index);
            if (e.getCodigo() == arg_nit) {

                return index;
            }

        }

        return -1;

    }

    /**
     * Shows the register or edit form for arg_nit and loops until the user saves, deletes or
     * cancels. Saving builds an entidad with MD5-hashed password and passes it to
     * insertar_entidad; deleting removes the entry and rewrites the XML. The method returns false
     * on every exit.
     */
    private boolean registrar_entidad(long arg_nit) {

        int indEnt = buscar_entidad(getXml_entidades(), arg_nit);
        entidad entActual = null;

        String lsNomEnt = "";
        String lsCodEnt = "" + arg_nit;
        String lsAreaEnt = "0";
        String tipoID = "NIT";

        boolean editando = false;

        // An existing code switches the form to edit mode: fields are prefilled, the code becomes
        // read-only and a delete button is offered.
        if (indEnt >= 0) {

            entActual = ((entidad) getXml_entidades().elementAt(indEnt));
            lsNomEnt = entActual.getNombre();
            lsCodEnt = "" + entActual.getCodigo();
            lsAreaEnt = "" + entActual.getArea();
            editando = true;

            // Type id 2 preselects "CC"; any other id keeps "NIT".
            if (entActual.getTipoID() == 2) {
                tipoID = "CC";
            }

        }

        JPanel pnl_gral = new JPanel();
        pnl_gral.setLayout(new BorderLayout());

        JPanel pnl_consola = new JPanel();
        pnl_consola.setLayout(new GridLayout(6, 2, 5, 5));

        JLabel lb_titulo = new JLabel(rc.getString("UserUICliente.registrar_entidad.title"));
        if (editando) {
            lb_titulo.setText(rc.getString("UserUICliente.registrar_entidad.editar"));
        }

        JPanel pntitulo = new JPanel();
        pntitulo.add(lb_titulo);
        lb_titulo.setHorizontalTextPosition(SwingConstants.CENTER);

        JTextField tf_nit = new JTextField(lsCodEnt);

        // Works on a copy of the shared area list with a blank StrArea at index 0, so combo index
        // i + 1 corresponds to area i of the original list and index 0 means "none chosen".
        ArrayList<StrArea> areas = (ArrayList) DatosBasicosCargados.getInstance().getAreas().clone();
        areas.add(0, new StrArea());
        JComboBox tf_area = new JComboBox(new UserComboModel(areas));

        // Preselects the entity's current area; for a new entity lsAreaEnt is "0", which selects
        // nothing unless an area has code 0.
        for (int i = 0; i < DatosBasicosCargados.getInstance().getAreas().size(); i++) {
            if (DatosBasicosCargados.getInstance().getAreas().get(i).getStrcodare() == Integer.parseInt(lsAreaEnt)) {
                tf_area.setSelectedIndex(i + 1);
                break;

            }

        }

        JTextField tf_nombre = new JTextField(lsNomEnt);

        TextField tf_psw1 = new TextField();
        tf_psw1.setEchoChar('*');

        TextField tf_psw2 = new TextField();
        tf_psw2.setEchoChar('*');

        // Combo entries follow the order of getTipoCods, so index 0 is NIT and index 1, when
        // present, is CC.
        Vector tipoCodigos = new Vector();
        for (int i = 0; i < this.getTipoCods().size(); i++) {
            tipoCodigos.addElement(((tipoID) getTipoCods().get(i)).getIdTipo());
        }

        final JComboBox tipCod = new JComboBox(tipoCodigos);
        // tipDocSel keeps the last chosen index and is later stored as a type id by adding 1.
        tipCod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                tipDocSel = tipCod.getSelectedIndex();
            }
        });

        JLabel lb_nit = new JLabel(rc.getString("UserUICliente.registrar_entidad.lb_nit"));
        JLabel lb_tip_cod = new JLabel(rc.getString("UserUICliente.registrar_entidad.lb_tip_cod"));
        JLabel lb_area = new JLabel(VersionUtilities.getAliasArea());
        JLabel lb_nombre = new JLabel(rc.getString("UserUICliente.registrar_entidad.lb_nombre"));
        JLabel lb_psw1 = new JLabel(rc.getString("UserUICliente.registrar_entidad.lb_psw1"));
        JLabel lb_psw2 = new JLabel(rc.getString("UserUICliente.registrar_entidad.lb_psw2"));

        // Preselects the type label; for a new entity this is "NIT".
        tipCod.setSelectedItem(tipoID);
        if (entActual != null) {
            tf_nit.setEditable(false);
        }

        pnl_consola.add(lb_nit);
        pnl_consola.add(tf_nit);
        pnl_consola.add(lb_tip_cod);
        pnl_consola.add(tipCod);
        pnl_consola.add(lb_nombre);
        pnl_consola.add(tf_nombre);
        if (isUsaPassword()) {
            pnl_consola.add(lb_psw1);
            pnl_consola.add(tf_psw1);
            pnl_consola.add(lb_psw2);
            pnl_consola.add(tf_psw2);
        }

        pnl_gral.add(pntitulo, BorderLayout.NORTH);
        pnl_gral.add(pnl_consola, BorderLayout.CENTER);
        pnl_consola.add(lb_area);
        pnl_consola.add(tf_area);

        String[] ls_botones = new String[] { rc.getString("UserUICliente.registrar_entidad.botonAceptar"), rc.getString("UserUICliente.registrar_entidad.botonEliminar"),
                rc.getString("UserUICliente.registrar_entidad.botonCancelar") };

        // New entities get only accept and cancel, so index 1 means cancel here and the delete
        // branch requires editando.
        if (!editando) {
            ls_botones = new String[] { rc.getString("UserUICliente.registrar_entidad.botonAceptar"), rc.getString("UserUICliente.registrar_entidad.botonCancelar") };
        }
        boolean aprobado = false;

        int resultado = 0;

        // Non-short-circuit & works the same as && here since both sides are plain comparisons;
        // the loop repeats after each validation message because resultado stays 0.
        while (!aprobado & resultado == 0) {
            resultado = JOptionPane.showOptionDialog(frame, pnl_gral, getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, ls_botones,
                    ls_botones[0]);

            if (resultado == 0) {
                try {
                    setNit_actual(Long.parseLong(tf_nit.getText()));

                    datosDilig.setNit(tf_nit.getText());
                    final StrArea a = (StrArea) tf_area.getSelectedItem();
                    if (a != null) {
                        setArea_entidad(a.getStrcodare());
                        datosDilig.setCodArea(a.getStrcodare());
                    }

                    String ls_psw1 = tf_psw1.getText();
                    String ls_psw2 = tf_psw2.getText();
                    // With passwords off, both fields become the entity code, so the stored hash
                    // is the MD5 of the code's digits.
                    if (!isUsaPassword()) {
                        ls_psw1 = ls_psw2 = "" + getNit_actual();
                    }
                    String ls_nom_ent = tf_nombre.getText();

                    // Names of one character or less are rejected; checks run in order name,
                    // password match, area, and only the first failure is reported.
                    if (ls_nom_ent.length() <= 1) {
                        JOptionPane.showMessageDialog(frame, "Debe digitar un nombre para la entidad.");
                    } else if (ls_psw1.compareTo(ls_psw2) != 0) {
                        JOptionPane.showMessageDialog(frame, "Ha digitado dos contraseñas diferentes.");
                    } else {
                        if (tf_area.getSelectedIndex() <= 0) {
                            JOptionPane.showMessageDialog(frame, "El campo " + VersionUtilities.getAliasArea() + " es necesario para el correcto funcionamiento de la aplicación");
                        } else {
                            int res = 0;
                            // With a single real area (the list has the blank plus one) no
                            // confirmation is asked, and res stays 0, which equals YES_OPTION, so
                            // saving proceeds.
                            if (areas.size() > 2) {
                                res = JOptionPane.showConfirmDialog(frame,
                                        "Confirma que el campo " + VersionUtilities.getAliasArea() + " : " + a.getStrnomare() + "\nEs el correcto?", "StormUser",
                                        JOptionPane.YES_NO_OPTION);
                            }
                            // Answering No leaves aprobado false and resultado 0, so the form
                            // reappears with its values.
                            if (res == JOptionPane.YES_OPTION) {
                                entidad nueva_entidad = new entidad();
                                nueva_entidad.setArea(datosDilig.getCodArea());
                                nueva_entidad.setCodigo(getNit_actual());
                                // Turns the combo index into a type id: 0 becomes 1 (NIT), 1
                                // becomes 2 (CC), matching the ids set in getTipoCods.
                                nueva_entidad.setTipoID(tipDocSel + 1);
                                nueva_entidad.setNombre(ls_nom_ent);
                                // The stored password is the MD5 hex string, which is what
                                // busca_entidad and the predefined-entity check compare against.
                                nueva_entidad.setPsw(getMD5(ls_psw1));
                                insertar_entidad(nueva_entidad, editando);
                                aprobado = true;
                            }
                        }
                    }

                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(frame, "El código debe ser numérico.");
                }
            } else {
                // Delete is offered only when editing; a Yes removes the entry by the code in the
                // field and rewrites the XML file right away.
                if (resultado == 1 && editando) {
                    String[] opciones = { "SI", "NO" };
                    int resultado2 = JOptionPane.showOptionDialog(null, "Esta seguro que desea borrar la entidad?.", getTitle(), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null, opciones, opciones[0]);

                    if (resultado2 == 0) {
                        try {
                            long liNit = Long.parseLong(tf_nit.getText());

                            int liIndEnt;
                            liIndEnt = buscar_entidad(getXml_entidades(), liNit);

                            if (liIndEnt >= 0) {
                                // Removing from the vector changes the shared DatosBasicosCargados
                                // list directly, since getXml_entidades returns it.
                                getXml_entidades().removeElementAt(liIndEnt);
                                actualizar_xml_entidad();
                                JOptionPane.showMessageDialog(frame, "Se ha eliminado satisfactoriamente la entidad.");
                            }

                        } catch (NumberFormatException e1) {
                        }
                    }
                }
            }
        }
        // Callers see false after save, delete and cancel alike.
        return false;
    }

    /**
     * Requests userFiles/<area code>.jar through JNLPServiceManager and then points ResourceLoader
     * at that area; datosDilig's area code must be set first.
     */
    private void cargarAreaYBasicos() {

        JNLPServiceManager jns = new JNLPServiceManager();
        jns.getFile("userFiles/" + datosDilig.getCodArea() + ".jar");
        ResourceLoader.setCurrentArea(datosDilig.getCodArea());
        ResourceLoader.buildAreas(datosDilig.getCodArea());

        String path = "/user_files/" + datosDilig.getCodArea() + ".txt";

    }

    /**
     * Rewrites <ruta>/StormUser/strEntidades/str_entidad.xml with every entity in list order
     * followed by the string "FINAL", creating the directories when missing; a missing file path
     * is only logged.
     */
    private void actualizar_xml_entidad() {
        String ruta = (String) ConfiguracionInicial.getRuta();
        ruta = ruta + "/StormUser/" + "strEntidades";
        File f = new File(ruta);
        f.mkdirs();
        XMLEncoder e_xml;
        try {
            e_xml = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ruta + "/" + "str_entidad.xml")));

            for (int i = 0; i < this.getXml_entidades().size(); i++)
                e_xml.writeObject(getXml_entidades().elementAt(i));

            // The "FINAL" marker is a non-entidad object, which is what makes
            // cargarEntidadPredefinida stop reading.
            e_xml.writeObject("FINAL");
            e_xml.close();
        } catch (FileNotFoundException e) {
            BaseUserLogger.mainLogger.error("", e);
        }

    }

    private void setArea_entidad(int strcodare) {
    }

    /**
     * Builds the type list once: only NIT when NIT is used, otherwise NIT (type 1) then CC (type
     * 2); every entry has check digit 'N'.
     */
    private List getTipoCods() {
        if (tipoCods == null) {

            tipoCods = new ArrayList();
            if (VersionUtilities.useNIT()) {
                tipoID tid = new tipoID();
                tid.setTipo(1);
                tid.setIdTipo("NIT");
                tid.setDigVerObl('N');
                tipoCods.add(tid);
            } else {
                tipoID tid = new tipoID();
                tid.setTipo(1);
                tid.setIdTipo("NIT");
                tid.setDigVerObl('N');
                tipoCods.add(tid);
                tid = new tipoID();
                tid.setTipo(2);
                tid.setIdTipo("CC");
                tid.setDigVerObl('N');
                tipoCods.add(tid);
            }

        }
        return tipoCods;
    }

    /**
     * Returns the shared entity vector held by DatosBasicosCargados, so every add, remove or
     * insert here changes the same list other callers see.
     */
    public Vector getXml_entidades() {
        return DatosBasicosCargados.getInstance().getEntidades();
    }

    /**
     * Inserts arg_entidad keeping the list sorted by ascending codigo, replaces it in place when
     * esEdicion is true, and rejects a duplicate code otherwise. Example: with codes [10, 30],
     * inserting 20 stops at index 1 because 30 > 20 and inserts there, giving [10, 20, 30]. The
     * file is rewritten only when no duplicate was rejected.
     */
    public void insertar_entidad(entidad arg_entidad, boolean esEdicion) {
        int contador = 0;
        boolean insertado = false;

        boolean correcto = true;

        // Stops at the first code equal to or greater than the new one; smaller codes just advance
        // the counter.
        while (contador < getXml_entidades().size() & !insertado) {

            if (((entidad) getXml_entidades().elementAt(contador)).getCodigo() == arg_entidad.getCodigo()) {
                if (esEdicion) {
                    getXml_entidades().removeElementAt(contador);
                    getXml_entidades().insertElementAt(arg_entidad, contador);
                    insertado = true;
                } else {
                    JOptionPane.showMessageDialog(frame, "No fue posble registrar la entidad.\nYa hay registrada una entidad con ese código.");
                    correcto = false;
                    insertado = true;
                }

            } else {
                if (((entidad) getXml_entidades().elementAt(contador)).getCodigo() > arg_entidad.getCodigo()) {
                    getXml_entidades().insertElementAt(arg_entidad, contador);
                    insertado = true;
                } else {
                    contador++;
                }
            }
        }

        // Reached with contador equal to size only when every existing code was smaller or the
        // list was empty, so the entity is appended.
        if (contador == getXml_entidades().size()) { // Al final de la lista
            getXml_entidades().addElement(arg_entidad);
        }

        // Success messages appear only when registration is enabled; the file is rewritten
        // regardless.
        if (correcto) {
            actualizar_xml_entidad();
            if (VersionUtilities.isUseRegistro()) {
                if (esEdicion) {
                    JOptionPane.showMessageDialog(frame, "Se ha editado la entidad con exito.");
                } else {
                    JOptionPane.showMessageDialog(frame, "Se ha registrado la entidad con exito.");
                }
            }
        }
    }

    /**
     * Manual test entry: opens an empty frame, runs the login, exits the JVM when it is not
     * approved, and logs the chosen area name otherwise.
     */
    public static void main2(String[] args) {
        DatosDiligenciamiento de = new DatosDiligenciamiento();

        JFrame f = new JFrame("prueba");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        SwingUtilities.centerComponentScreen(f);
        f.setVisible(true);
        LogginEntidad loggin = new LogginEntidad(de, f);

        try {
            boolean continuar = loggin.pantalla_inicial();

            if (!continuar) {
                System.exit(0);
            } else {

                BaseUserLogger.mainLogger.info(de.getNomArea());
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseUserLogger.mainLogger.error("", e);
        }
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
    }

    /**
     * Reporta si el dígito verificador es obligatorio para una entidad específica.
     * 
     * @return Respuestas posibles: 0 excepción ejecutando la función; 1 el dígito de verificación (S) es obligatorio; 2 el dígito de verificación (N) no es
     *         obligatorio; 3 la entidad no existe.
     * 
     */
    private int necesita_dig_ver(long arg_nit_actual) {
        // Returns 3 for an unknown code, 1 or 2 according to the DigVerObl flag of the first type
        // whose id equals the entity's type, 2 when no type matches, and 0 when the lookup throws.
        try {
            int indice = buscar_entidad(getXml_entidades(), arg_nit_actual);
            if (indice < 0)
                return 3;

            entidad ent = (entidad) getXml_entidades().get(indice);
            for (int i = 0; i < this.getTipoCods().size(); i++) {
                tipoID tid = (tipoID) getTipoCods().get(i);
                if (tid.getTipo() == Integer.valueOf(ent.getTipoID()).intValue()) {
                    if (tid.getDigVerObl() == 'S')
                        return 1;
                    else
                        return 2;
                }

            }

            return 2;

        } catch (Exception e) {
            BaseUserLogger.mainLogger.error("", e);
            return 0;
        }
    }

    private long getNit_actual() {
        return nit_actual;
    }

    private void setNit_actual(long nit) {
        this.nit_actual = nit;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Reads the bundled user_files/str_entidad.xml through ResourceLoader and returns the first
     * entidad whose codigo equals nitso. The scan stops at the first non-entidad object, such as
     * the "FINAL" marker, and then returns null; a missing resource also returns null and is
     * logged.
     */
    public entidad cargarEntidadPredefinida(long nitso) throws IOException {
        InputStream ie = com.bellavel.user.util.ResourceLoader.getResourceAsStream("/user_files/" + "str_entidad.xml");
        entidad resultado = null;
        boolean fin;

        if (ie != null) {

            try {
                XMLDecoder d = new XMLDecoder(ie);

                fin = false;

                while (!fin) {
                    Object read;

                    read = d.readObject();

                    // Objects are read in file order, the same order actualizar_xml_entidad wrote
                    // them.
                    if (read instanceof entidad) {
                        resultado = (entidad) read;

                        if (resultado.getCodigo() == nitso) {
                            return resultado;
                        }
                    } else {

                        // Any non-entidad object, such as the string marker, ends the scan without
                        // a match.
                        resultado = null;
                        break;
                    }
                }
            } catch (Exception e) {
                BaseUserLogger.mainLogger.error("", e);
            } finally {
                if (ie != null) {
                    ie.close();
                }
            }
        } else {
            BaseUserLogger.mainLogger.info("No se encontro str_entidad.xml");
        }

        return resultado;
    }

    private boolean isRunningJavaWebStart() {
        return System.getProperty("javawebstart.version", null) != null;
    }

    /**
     * Development launcher: sets the local base directory and the user-files location through
     * VersionUtilities, then runs main2.
     */
    public static void main(String[] args) {
        VariablesAplicacion.setBase("C:\\Users\\prueba\\stormLocal");

        VersionUtilities.setUrlUserFiles("http://userfiles.example/stormUser3.7/");

        main2(args);

    }

    /**
     * Encrypts message with the configured RSA public key and returns the ciphertext as Base64.
     * The key text is Base64 of an X.509 SubjectPublicKeyInfo; whitespace is stripped first so
     * line-wrapped PEM-style bodies decode.
     */
    private String encriptarRsa(String message) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        byte[] publicKeyBytes = VersionUtilities.getPublicKey().replaceAll("\\s+", "").getBytes(StandardCharsets.UTF_8);
        KeyFactory keyFactory = KeyFactory.getInstance(CONT_RSA);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBytes));
        PublicKey key = keyFactory.generatePublic(keySpec);
        // "RSA" without mode or padding uses the provider's default transformation, which on
        // standard JDK providers means PKCS#1 v1.5, so the message must be shorter than the key
        // size minus the padding overhead.
        Cipher encryptCipher = Cipher.getInstance(CONT_RSA);
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedMessageBytes = encryptCipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        String encryptedMessageHash = Base64.getEncoder().encodeToString(encryptedMessageBytes);

        return encryptedMessageHash;

    }

    /**
     * POSTs {"nit":"<RSA+Base64 of the code>"} as JSON to the configured service and returns the
     * response body only for status 200 with a non-blank body. Any other status is logged and any
     * exception yields null, which pantalla_inicial treats as an unregistered entity.
     */
    private String autenticarServicioPost(long numero) {
        HttpURLConnection con = null;
        try {
            final String urlServicio = VersionUtilities.getUrlAutenticacionServicio();

            // Cifrado RSA + Base64
            String tokenCifrado = encriptarRsa(String.valueOf(numero));

            // JSON: {"nit":"BASE64"}
            String payloadJson = "{\"nit\":\"" + escapeJson(tokenCifrado) + "\"}";

            byte[] body = payloadJson.getBytes(StandardCharsets.UTF_8);

            URL url = new URL(urlServicio);
            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");

            // Connect timeout 15 s and read timeout 60 s; exceeding either throws and returns null
            // through the catch.
            con.setDoOutput(true); // POST real: activa body
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);

            // Headers
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");

            // Longitud fija del cuerpo
            con.setFixedLengthStreamingMode(body.length);

            // Cierra la conexión tras la respuesta
            con.setRequestProperty("Connection", "close");

            // Enviar body
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
                os.flush();
            }

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int status = con.getResponseCode();
            // Success and redirect codes read the normal stream; errors read the error stream,
            // which can be null and then gives a null body.
            InputStream is = (status >= 200 && status < 400) ? con.getInputStream() : con.getErrorStream();
            String resp = leerCuerpo(is);

            // Only 200 counts; another 2xx or a blank body is logged as a failure.
            if (status == 200 && resp != null && !resp.isBlank()) {
                return resp;
            }

            BaseUserLogger.mainLogger.warn("Auth servicio respondió status {} body: {}", status, resp);
            return null;

        } catch (Exception ex) {
            BaseUserLogger.mainLogger.error("Error autenticando (POST)", ex);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Reads the stream as UTF-8 and joins its lines without separators, which is harmless for
     * JSON; returns null for a null stream and closes it through try-with-resources.
     */
    private String leerCuerpo(InputStream is) throws Exception {
        if (is == null) {
            return null;
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }

    /**
     * Escapes only backslashes and double quotes, enough for Base64 text, which contains neither;
     * null becomes an empty string.
     */
    private String escapeJson(String s) {
        if (s == null)
            return "";
        // Solo escapamos comillas y backslashes
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // --- Normalización de keys a minúsculas ---
    private static JSONObject toLowercaseKeys(JSONObject obj) {
        // Returns a copy of obj with every key lowercased in Locale.ROOT, recursing into nested
        // objects and into objects directly inside arrays. Keys that differ only by case collapse
        // into one, and the surviving value depends on keySet iteration order.
        JSONObject out = new JSONObject();
        for (String key : obj.keySet()) {
            Object val = obj.get(key);
            if (val instanceof JSONObject) {
                val = toLowercaseKeys((JSONObject) val);
            } else if (val instanceof JSONArray) {
                JSONArray arr = (JSONArray) val;
                JSONArray outArr = new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    Object item = arr.get(i);
                    if (item instanceof JSONObject) {
                        item = toLowercaseKeys((JSONObject) item);
                    }
                    outArr.put(item);
                }
                val = outArr;
            }
            // Locale.ROOT keeps lowercasing independent of the machine's locale.
            out.put(key.toLowerCase(java.util.Locale.ROOT), val);
        }
        return out;
    }

    /**
     * Returns the value as trimmed text, or null when the key is missing, JSON null, or blank;
     * numbers come back as their string form.
     */
    private static String readString(JSONObject o, String key) {
        if (!o.has(key) || o.isNull(key))
            return null;
        String s = String.valueOf(o.get(key)).trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Numbers are narrowed with intValue(), so 3.9 becomes 3; strings are trimmed and parsed, and
     * non-numeric text throws NumberFormatException to the caller; missing, null or blank gives
     * null.
     */
    private static Integer readInt(JSONObject o, String key) {
        if (!o.has(key) || o.isNull(key))
            return null;
        Object v = o.get(key);
        if (v instanceof Number)
            return ((Number) v).intValue();
        String s = v.toString().trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    /**
     * Same rules as readInt but widened to long, so a 12-digit code such as "900123456789" parses
     * without overflow.
     */
    private static Long readLong(JSONObject o, String key) {
        if (!o.has(key) || o.isNull(key))
            return null;
        Object v = o.get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        String s = v.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }

}
