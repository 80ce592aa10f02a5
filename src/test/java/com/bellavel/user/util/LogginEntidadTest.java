package com.bellavel.user.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.bellavel.storm.model.DatosBasicosCargados;
import com.bellavel.storm.model.DatosDiligenciamiento;
import com.bellavel.util.VariablesAplicacion;
import com.bellavel.util.VersionUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbebex.entidad;
import belbebex.tipoID;

/**
 * Sign-in dialog and local entity file. The dialog tests need a display (run under xvfb-run); they
 * press the JOptionPane buttons from the test thread while pantalla_inicial waits on the Swing
 * thread, where a button can only be pressed once the dialog's modal loop runs.
 */
class LogginEntidadTest {

    @TempDir
    Path base;

    private final DatosDiligenciamiento datos = new DatosDiligenciamiento();

    private final Set<Window> vistos = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());

    @BeforeEach
    void baseNueva() throws Exception {
        VariablesAplicacion.setBase(base.toString());
        Field instancia = DatosBasicosCargados.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    @AfterEach
    void limpiar() {
        VersionUtilities.setRs(new Properties());
        // only what a failed test left showing: disposing the closed dialogs again from this thread
        // now and then waited forever for the Swing thread
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                w.dispose();
            }
        }
    }

    private static entidad entidad(long codigo, String nombre) {
        entidad e = new entidad();
        e.setCodigo(codigo);
        e.setNombre(nombre);
        e.setArea(1);
        e.setTipoID(1);
        return e;
    }

    private List<entidad> archivoEntidades() throws Exception {
        List<entidad> leidas = new ArrayList<entidad>();
        try (XMLDecoder d = new XMLDecoder(new FileInputStream(new File(base.toFile(), "StormUser/strEntidades/str_entidad.xml")))) {
            Object o = d.readObject();
            while (o instanceof entidad) {
                leidas.add((entidad) o);
                o = d.readObject();
            }
            assertEquals("FINAL", o);
        }
        return leidas;
    }

    @Test
    void archivoDeEntidadesOrdenadoYEditado() throws Exception {
        LogginEntidad login = new LogginEntidad(datos, null);
        login.insertar_entidad(entidad(300, "C"), false);
        login.insertar_entidad(entidad(100, "A"), false);
        login.insertar_entidad(entidad(200, "B"), false);
        login.insertar_entidad(entidad(200, "B editada"), true);

        List<entidad> leidas = archivoEntidades();
        assertEquals(3, leidas.size());
        assertEquals(100, leidas.get(0).getCodigo());
        assertEquals(200, leidas.get(1).getCodigo());
        assertEquals("B editada", leidas.get(1).getNombre());
        assertEquals(300, leidas.get(2).getCodigo());

        // read back on the next start
        baseNueva();
        assertEquals(3, DatosBasicosCargados.getInstance().getEntidades().size());
        assertEquals("B editada", ((entidad) DatosBasicosCargados.getInstance().getEntidades().get(1)).getNombre());
    }

    // ---- dialog ----

    private static <T extends Component> List<T> buscar(Component c, Class<T> tipo) {
        List<T> res = new ArrayList<T>();
        if (tipo.isInstance(c)) {
            res.add(tipo.cast(c));
        }
        if (c instanceof Container) {
            for (Component h : ((Container) c).getComponents()) {
                res.addAll(buscar(h, tipo));
            }
        }
        return res;
    }

    /** The next JOptionPane window shown whose message is of the given type (text or a form panel). */
    private JOptionPane dialogo(Class<?> tipoMensaje) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !vistos.contains(w)) {
                    List<JOptionPane> p = buscar(w, JOptionPane.class);
                    if (!p.isEmpty() && tipoMensaje.isInstance(p.get(0).getMessage())) {
                        vistos.add(w);
                        return p.get(0);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no se mostro el dialogo esperado");
    }

    private static void enSwing(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Checks the message shown and closes it. */
    private void mensaje(String contiene) throws Exception {
        JOptionPane p = dialogo(String.class);
        assertTrue(String.valueOf(p.getMessage()).contains(contiene), String.valueOf(p.getMessage()));
        enSwing(() -> p.setValue(JOptionPane.OK_OPTION));
    }

    /** Types the code (and check digit) in the sign-in dialog and presses a button. */
    private void ingreso(String codigo, String digito, String boton) throws Exception {
        JOptionPane p = dialogo(JPanel.class);
        List<JTextField> campos = buscar(p, JTextField.class);
        enSwing(() -> {
            if (codigo != null) {
                campos.get(0).setText(codigo);
            }
            if (digito != null) {
                campos.get(1).setText(digito);
            }
            p.setValue(boton);
        });
    }

    private Future<Boolean> abrir(LogginEntidad login) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "el dialogo necesita pantalla (xvfb-run)");
        CompletableFuture<Boolean> r = new CompletableFuture<Boolean>();
        SwingUtilities.invokeLater(() -> {
            try {
                r.complete(login.pantalla_inicial());
            } catch (Exception e) {
                r.completeExceptionally(e);
            }
        });
        return r;
    }

    @Test
    void ingresoRechazaCodigoDesconocidoYAceptaEntidadPredefinida() throws Exception {
        LogginEntidad login = new LogginEntidad(datos, null);
        Future<Boolean> r = abrir(login);

        ingreso("999", null, "Ingresar");
        mensaje("no está registrada");
        ingreso("123456789", null, "Ingresar");
        mensaje("RAZON SOCIAL: ENTIDAD DE PRUEBA");

        assertTrue(r.get(20, TimeUnit.SECONDS));
        assertEquals("123456789", datos.getNit());
        assertEquals("ENTIDAD DE PRUEBA", datos.getNomEmpresa());
        assertEquals(1, datos.getCodArea());
        assertEquals("General", datos.getNomArea());
        // the predefined entity is now registered on this computer
        assertEquals(123456789, archivoEntidades().get(0).getCodigo());
    }

    @Test
    void digitoDeVerificacionCuandoElTipoLoExige() throws Exception {
        LogginEntidad login = new LogginEntidad(datos, null);
        tipoID nit = new tipoID();
        nit.setTipo(1);
        nit.setIdTipo("NIT");
        nit.setDigVerObl('S');
        List<tipoID> tipos = new ArrayList<tipoID>();
        tipos.add(nit);
        Field tipoCods = LogginEntidad.class.getDeclaredField("tipoCods");
        tipoCods.setAccessible(true);
        tipoCods.set(login, tipos);
        login.insertar_entidad(entidad(860034313, "BANCO"), false);
        Future<Boolean> r = abrir(login);

        ingreso("860034313", "3", "Ingresar");
        mensaje("digito de verificación es incorrecto");
        ingreso(null, "7", "Ingresar");

        assertTrue(r.get(20, TimeUnit.SECONDS));
        assertEquals("860034313", datos.getNit());
        assertEquals("BANCO", datos.getNomEmpresa());
    }

    @Test
    void registrarYEliminarEntidadDesdeElDialogo() throws Exception {
        Properties p = new Properties();
        p.setProperty("useRegistro", "true");
        VersionUtilities.setRs(p);
        LogginEntidad login = new LogginEntidad(datos, null);
        Future<Boolean> r = abrir(login);

        ingreso("555", null, "Registrar");
        JOptionPane registro = dialogo(JPanel.class);
        enSwing(() -> {
            buscar(registro, JTextField.class).get(1).setText("NUEVA");
            buscar(registro, JComboBox.class).get(1).setSelectedIndex(1);
            registro.setValue("Aceptar");
        });
        mensaje("Se ha registrado la entidad");
        List<entidad> leidas = archivoEntidades();
        assertEquals(1, leidas.size());
        assertEquals(555, leidas.get(0).getCodigo());
        assertEquals("NUEVA", leidas.get(0).getNombre());
        assertEquals(1, leidas.get(0).getArea());

        // registering a code already there edits it, and offers to delete it
        ingreso(null, null, "Registrar");
        JOptionPane edicion = dialogo(JPanel.class);
        enSwing(() -> edicion.setValue("Eliminar"));
        JOptionPane confirma = dialogo(String.class);
        enSwing(() -> confirma.setValue("SI"));
        mensaje("Se ha eliminado");
        ingreso(null, null, "Salir");

        assertFalse(r.get(20, TimeUnit.SECONDS));
        assertTrue(archivoEntidades().isEmpty());
    }
}
