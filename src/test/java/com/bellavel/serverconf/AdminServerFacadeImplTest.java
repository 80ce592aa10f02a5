package com.bellavel.serverconf;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.storm.autoriza.Autoriza;
import com.bellavel.storm.autoriza.AutorizaFacadeImpl;
import com.bellavel.storm.codigotxs.STORMVentanillaException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminServerFacadeImplTest {

    private Connection con;
    private AdminServerFacadeImpl facade;

    @BeforeEach
    void preparar() throws Exception {
        con = BaseDatosPrueba.nueva();
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_GRL_SERVIDORES (ID_SERVIDOR, NOMBRE, IP, ESTADO) VALUES (1, 'principal', 'localhost:20000', '0')",
                "INSERT INTO STR_GRL_SERVIDORES (ID_SERVIDOR, NOMBRE, IP, ESTADO) VALUES (2, 'otro', 'localhost:20001', '1')",
                "INSERT INTO STR_TRA_COLAS VALUES (10, 1, 'todo', '1', '1', 1, NULL)",
                "INSERT INTO STR_TRA_COLAS VALUES (11, 1, 'alertas', '1', '0', 3, '2020-01-01 00:00:00')",
                "INSERT INTO STR_TRA_COLAS VALUES (12, 1, 'modelo', '0', '0', 5, NULL)",
                "INSERT INTO STR_TRA_COLAS VALUES (20, 2, 'ajena', '1', '0', 1, NULL)");
        facade = new AdminServerFacadeImpl();
        facade.getManager().setConexion(con);
    }

    private static String ids(ArrayList colas) {
        StringBuilder sb = new StringBuilder();
        for (Object c : colas) {
            sb.append(((Cola) c).getIdCola()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void colasDeUnServidorPorActividadYCambioDeEstado() throws Exception {
        assertEquals("10 11", ids(facade.recuperarColasPorActividad("1", true)));
        assertEquals("12", ids(facade.recuperarColasPorActividad("1", false)));

        facade.actualizarEstado("12", true);
        facade.actualizarEstado("10", false);
        assertEquals("11 12", ids(facade.recuperarColasPorActividad("1", true)));

        Cola cola = facade.recuperarCola("11");
        assertEquals("3", cola.getIdTipoProc());
        assertEquals("0", cola.getTipoCola());
        assertEquals("2020-01-01 00:00:00.0", cola.getFechaLimite());
        assertNull(facade.recuperarCola("99"));
        assertTrue(facade.recuperarColasPorActividad("7", true).isEmpty());
    }

    @Test
    void desactivarColasDeUnServidorNoTocaLasDeOtro() throws Exception {
        facade.desactivarColasPorServidor("1");
        assertTrue(facade.recuperarColasPorActividad("1", true).isEmpty());
        assertEquals("20", ids(facade.recuperarColasPorActividad("2", true)));

        facade.actualizarEstadoServidor("1", true);
        assertEquals("1", facade.recuperarServidor("1").getEstado());
        assertEquals("localhost:20000", facade.recuperarServidor("1").getIp());
        assertNull(facade.recuperarServidor("3"));
    }

    @Test
    void autorizacionAbiertaDeUnInforme() throws Exception {
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_CTL_AUTORIZA VALUES (123456789, 5, '2024-01-31', 1, 'T', 0, 'u', NULL, NULL, NULL, NULL, 1, 0)",
                "INSERT INTO STR_CTL_AUTORIZA VALUES (123456789, 5, '2023-12-31', 1, 'T', 1, 'u', NULL, NULL, NULL, NULL, 1, 0)");
        AutorizaFacadeImpl autorizaciones = new AutorizaFacadeImpl();
        autorizaciones.getManager().setConexion(con);

        Autoriza autoriza = autorizaciones.recuperarAutoriza("5", "2024-01-31", "123456789");
        assertEquals("T", autoriza.getStrobjaut());
        assertEquals("1", autoriza.getStrcodper());
        // the other cut date is already received (strindrec = 1): no open authorization
        assertThrows(STORMVentanillaException.class,
                () -> autorizaciones.recuperarAutoriza("5", "2023-12-31", "123456789"));
    }
}
