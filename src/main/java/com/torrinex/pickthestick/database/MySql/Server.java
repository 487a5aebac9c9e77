/*
 * Wraps one shared JDBC connection, plus one prepared statement and result set per instance, so
 * callers can run parameterised SQL. The connection lives in a static field, so every instance
 * shares it. connect() opens it once, from the container's JNDI data source or else directly
 * through DriverManager, and reuses it while it stays open. Callers run connect(), then
 * openStatement(), then upsert() or select() and read rs, then close(). Most failures are logged
 * and reported through a false result or the static txt rather than thrown.
 */
package com.torrinex.pickthestick.database.MySql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Server {

    /**
     * Holds the last status or error message from connect, close and the statement helpers;
     * because it is static, it shows whichever instance wrote it last.
     */
    public static String txt;
    /**
     * Shared by all instances; close() leaves it open, so the next connect() can reuse it.
     */
    protected static java.sql.Connection conn = null;
    /**
     * Holds the rows from the latest select() or count(); it is public so callers read rows from
     * it directly.
     */
    public ResultSet rs = null;
    /**
     * Used only when the JNDI lookup fails; the pts.db.url system property overrides the built-in
     * default.
     */
    public static final String dbUserUrl
            = System.getProperty("pts.db.url", "jdbc:mysql://localhost:3306/nerdy_pts?user=pts&password=CHANGE_ME");
    
    PreparedStatement ps = null;

    public Boolean connect() {
        txt = "";
        boolean connected = false;
        try {
            // A new connection is opened only when none exists or the shared one has been closed;
            // otherwise connect reports success at once.
            if (conn == null || conn.isClosed()) {
                try {
                    InitialContext ctx = new InitialContext();
                    DataSource ds = (DataSource) ctx.lookup("java:comp/env/nerdy_sql");
                    conn = ds.getConnection();
                    System.out.println("Connected=>java:comp/env/nerdy_sql");
                    connected = true;
                } catch (NamingException | SQLException ex) {
                    // fall back to a direct JDBC connection when the JNDI data source is unavailable
                    try {
                        conn = DriverManager.getConnection(dbUserUrl);
                        // Sets the nerdy_pts catalog explicitly, so unqualified table names
                        // resolve there whatever catalog the URL names.
                        conn.setCatalog("nerdy_pts");
                        // The regex masks the password value up to the next '&' before logging;
                        // for example, user=pts&password=p1&ssl=true becomes
                        // user=pts&password=***&ssl=true.
                        txt = "Connected=>-database.Server-connect[" + dbUserUrl.replaceAll("password=[^&]*", "password=***") + "]---";
                        System.out.println(txt);
                        connected = true;
                    } catch (Exception ex2) {
                        txt = "ERROR::database.Server-connect[" + dbUserUrl.replaceAll("password=[^&]*", "password=***") + "]---" + ex2.getMessage();
                        System.out.println(txt);
                    }
                }
            }
            else { connected = true; }
            return connected;
        } catch (SQLException ex) {
            // Reached when isClosed() fails on the existing connection.
            txt = "ERROR::database.Server-connect2[]---" + ex.getMessage();
            System.out.println(txt);
            return false;
        }
    }

    /**
     * Closes the result set, then the statement, each in its own try, so a null or a failure in
     * the first still lets the second run; the connection is left open.
     */
    public void close() {
        txt = "";
        try {            
            rs.close();
            txt = "rs-[database.Server-close()]---" + conn.toString();
            System.out.println(txt);
        } catch (Exception e) {           
            txt = "rs-[database.Server-close() - FAIL]---" + conn.toString();
            System.out.println(txt);
        }
        try {
            ps.close();          
            txt = "ps-[database.Server-close()]---" + conn.toString() + "@" + Calendar.getInstance().getTime();
            System.out.println(txt);
        } catch (Exception e) {
            txt = "ps-[database.Server-close() - FAIL]---" + conn.toString();
            System.out.println(txt);
        }
    }

    /**
     * Prepares a scroll-insensitive, read-only statement so callers can move back and forth over
     * rs, then binds params in order with setObject; returns false and logs to txt if preparing or
     * binding fails.
     */
    public Boolean openStatement(String sql, Object... params) {
        try {
            ps = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            // JDBC parameter indexes start at 1, so argument i is bound to placeholder i + 1.
            for (int i = 0; i < params.length; i++) { ps.setObject(i + 1, params[i]); }
            return true;
        } catch (SQLException sqlEx) {
            txt = "ERROR::[Server]statement()::" + sqlEx.getMessage();
            System.out.println(txt);
            return false;
        }
    }

    /**
     * Runs the prepared statement as an update; the affected-row count is discarded and only
     * success or failure is returned.
     */
    public Boolean upsert() {
        try {
            ps.executeUpdate();
            return true;
        } catch (SQLException sqlEx) {
            txt = "ERROR::[Server]statement()::" + sqlEx.getMessage();
            System.out.println(txt);
            return false;
        }
    }

    /**
     * On failure rs is not reassigned and only txt records the error, because this method returns
     * nothing the caller can check.
     */
    public void select() {
        try {
            rs = ps.executeQuery();
        } catch (SQLException sqlEx) {
            txt = "ERROR::[Server]query()::" + sqlEx.getMessage();
            System.out.println(txt);
        }
    }

    /**
     * Splices table and where directly into the SQL text, and where is a bare condition without
     * the WHERE keyword; for example, count("favorites", "userId=7") runs SELECT COUNT(*) cnt FROM
     * favorites WHERE userId=7.
     */
    public int count(String table, String where) {
        int retVal = 0;
        String sql = "SELECT COUNT(*) cnt FROM " + table + " WHERE " + where;
        try {
            this.openStatement(sql);
            rs = ps.executeQuery();
            // COUNT(*) returns exactly one row, so a single next() moves onto it.
            rs.next();
            retVal = rs.getInt(1);
        } catch (SQLException sqlEx) {
            txt = String.format("ERROR<%s>::[Server]count(%s,WHERE %s)", sqlEx.getMessage(),table,where);
            System.out.println(sql);
            System.out.println(txt);
        }
        // Stays 0 when the query fails, so a failure looks the same as a count of zero.
        return retVal;
    }
}
