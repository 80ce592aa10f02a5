package com.bellavel;

import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;

/** In-memory H2 database in SQL Server mode, made from run/schema.sql. */
public final class BaseDatosPrueba {

    private static int contador;

    private BaseDatosPrueba() {
    }

    public static synchronized String nuevaUrl() throws Exception {
        String url = "jdbc:h2:mem:prueba" + (++contador) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url); Reader r = new FileReader("run/schema.sql")) {
            RunScript.execute(c, r);
        }
        return url + ";SCHEMA=STRADMIN";
    }

    public static Connection nueva() throws Exception {
        return DriverManager.getConnection(nuevaUrl());
    }

    public static void ejecutar(Connection c, String... sentencias) throws SQLException {
        try (Statement s = c.createStatement()) {
            for (String sql : sentencias) {
                s.execute(sql);
            }
        }
    }
}
