package com.torrinex.pickthestick;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.MySql.Server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes the test database anew through setup once a run (the MLB stand-in must be up), and reads
 * it back over the pts account.
 */
public class TestDb {
    public static int setupResult;
    private static Connection conn;

    public static synchronized void ready() throws SQLException {
        if (conn != null) return;
        try (Connection admin = DriverManager.getConnection(System.getProperty("pts.admin.url"))) {
            // Dropping first makes setup start from nothing, so it returns the same result code
            // every run.
            admin.createStatement().execute("DROP DATABASE IF EXISTS nerdy_pts");
        }
        setupResult = new setup().runSetup();
        // This is opened only after setup, which makes the database this URL reads.
        conn = DriverManager.getConnection(Server.dbUserUrl);
    }

    private static PreparedStatement _prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        // JDBC parameters count from 1, so args[0] fills the first "?".
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    public static void exec(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = _prepare(sql, args)) { ps.execute(); }
    }

    /** @return the first column of the first row, null when there is no row */
    public static String value(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = _prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static int count(String where, Object... args) throws SQLException {
        // where is appended as it is: pass a table name with an optional WHERE clause, and pass
        // values through args.
        return Integer.parseInt(value("SELECT COUNT(*) FROM " + where, args));
    }

    public interface Check { boolean ok() throws Exception; }

    /** Waits up to 30 seconds for a consumer to store what the test published. */
    public static boolean waitFor(Check done) throws Exception {
        // 150 tries 200 ms apart make 30 seconds. The check after the loop gives the answer.
        for (int i = 0; i < 150 && !done.ok(); i++) Thread.sleep(200);
        return done.ok();
    }
}
