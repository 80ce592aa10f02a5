package com.bellavel.stormserver;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.stormserver.thread.ServerShell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/** RunServer started in-process from the run configuration, driven through ServerShell. */
class RunServerTest {

    private static final String URL = "jdbc:h2:mem:arranque;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    private static String estado(Connection c, String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    private static String consola(String... lineas) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream((String.join("\n", lineas) + "\nexit\n").getBytes("UTF-8")));
            System.setOut(new PrintStream(salida, true, "UTF-8"));
            new ServerShell().invokeShell();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return salida.toString("UTF-8");
    }

    @Test
    void arrancaYRespondeALaConsola() throws Exception {
        Connection c = DriverManager.getConnection(URL, "sa", "storm");
        try (FileReader esquema = new FileReader("run/schema.sql"); FileReader semilla = new FileReader("run/seed.sql")) {
            RunScript.execute(c, esquema);
            RunScript.execute(c, semilla);
        }
        BaseDatosPrueba.ejecutar(c,
                "UPDATE STR_GRL_SERVIDORES SET IP = 'localhost:20517'",
                "UPDATE STR_TRA_COLAS SET ESTADO = '0' WHERE ID_COLA IN (2, 4, 5)",
                "UPDATE STR_TRA_COLAS SET FECHA_LIMITE = '2000-01-01 00:00:00' WHERE ID_COLA = 3",
                "INSERT INTO STR_CTL_CODIGO_TXS (STRNITSO, STRCOTIIN, STRCODRES, STRNUCOLA) VALUES (1, 5, 4, 1)");

        RunServer.main(new String[] {"filename", "src/test/resources/configuracionPrueba.xml"});

        assertEquals("1", estado(c, "SELECT ESTADO FROM STR_GRL_SERVIDORES WHERE ID_SERVIDOR = 1"));
        // this server's claimed submission is pending again
        assertEquals("2", estado(c, "SELECT STRCODRES FROM STR_CTL_CODIGO_TXS"));
        Thread.sleep(3000);
        // queue 3 is past its deadline: its worker stops and the queue is marked inactive
        assertEquals("0", estado(c, "SELECT ESTADO FROM STR_TRA_COLAS WHERE ID_COLA = 3"));

        String salida = consola("estado", "conectar localhost 20517", "estado", "estado 9", "subir 2", "subir 2",
                "estado 2", "bajar 2", "bajar", "pauseall", "memoria", "version", "otra", "desconectar");

        assertTrue(salida.contains("No hay una conexion disponible"), salida);
        assertTrue(salida.contains("Conectado a : localhost"), salida);
        assertTrue(salida.contains("Id: 1\tNombre: todo -- e: "), salida);
        assertTrue(salida.contains("ESTADO: Esta cola no existe o no esta disponible"), salida);
        assertTrue(salida.contains("SUBIR: Hilo fue 2[sinalertas] montado exitosamente"), salida);
        assertTrue(salida.contains("SUBIR: el hilo aparece como activo 2"), salida);
        assertTrue(salida.contains("Id: 2\tNombre: sinalertas"), salida);
        assertTrue(salida.contains("BAJAR: El hilo se ha detenido satisfactoriamente"), salida);
        assertTrue(salida.contains("BAJAR: No se especifico ninguna opcion"), salida);
        assertTrue(salida.contains("PAUSEALL: Toda la atencion ha pausado"), salida);
        assertTrue(salida.contains("MB usados"), salida);
        assertTrue(salida.contains("Version del Servidor : 1.0"), salida);
        assertTrue(salida.contains("Este comando no es reconocido"), salida);
        assertTrue(salida.contains("Sesion Terminada"), salida);
        assertEquals("0", estado(c, "SELECT ESTADO FROM STR_TRA_COLAS WHERE ID_COLA = 2"));
    }
}
