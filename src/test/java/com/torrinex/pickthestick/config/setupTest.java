/*
 * Checks the setup run that TestDb.ready makes once per run: its result code, the database and
 * account it creates, its tables, and the team and game rows it loads. The second test runs
 * executeFile alone on a script holding a broken statement. To do that it first clears setup's
 * static connection by reflection.
 */
package com.torrinex.pickthestick.config;

import static com.torrinex.pickthestick.TestDb.count;
import static com.torrinex.pickthestick.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torrinex.pickthestick.TestDb;
import com.torrinex.pickthestick.database.MySql.Server;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class setupTest {

    @BeforeAll
    static void ready() throws Exception { TestDb.ready(); }

    /**
     * The expected result 18 is the sum of the step codes: 0 − 2 − 4 + 8 + 16 = 18, so a change in
     * any one step's outcome changes the sum.
     */
    @Test
    void runSetupMakesTheDatabaseTheAccountTablesTeamsAndGames() throws Exception {
        // create 0, validate_password plugin -2 and variables -4 (MariaDB has neither), users 8, grants 16
        assertEquals(18, TestDb.setupResult);
        try (Connection c = DriverManager.getConnection(Server.dbUserUrl)) {
            // Connecting over the pts account's URL lands in nerdy_pts, the database ready()
            // dropped before setup made it anew.
            assertEquals("nerdy_pts", c.getCatalog());
        }
        // the pts account has its own database, and no global privileges
        assertTrue(value("SHOW GRANTS FOR CURRENT_USER").startsWith("GRANT USAGE ON *.* TO `pts`"), value("SHOW GRANTS FOR CURRENT_USER"));
        // Counting the eight names in information_schema shows that each of them exists in
        // nerdy_pts, whatever other tables are there.
        assertEquals(8, count("information_schema.tables WHERE table_schema = 'nerdy_pts' AND table_name IN "
                + "('game','boxscore','team','division','linescore','favorites','pick','user')"));
        // names come first, then the standings: the stand-in's 801 won both its final games
        assertEquals("Bayport Herons", value("SELECT teamName FROM team WHERE teamId = 801"));
        assertEquals("2", value("SELECT wins FROM team WHERE teamId = 801"));
        assertEquals("1.5", value("SELECT gb FROM team WHERE teamId = 802"));
        // assumeTrue aborts the test rather than failing it in January and February, when the
        // season-so-far load has no days to fetch.
        assumeTrue(LocalDate.now().getMonthValue() >= 3, "the season so far starts on March 1");
        assertEquals("I", value("SELECT gameStatus FROM game WHERE gameId = 7002"));
        // gameDate reads back in the yyyy-MM-dd form LocalDate.toString gives.
        assertEquals(LocalDate.now().toString(), value("SELECT gameDate FROM game WHERE gameId = 12345"));
    }

    @Test
    void executeFileRunsStatementsOverLinesAndStopsAtTheFirstFailingOne() throws Exception {
        // Dropping both tables first lets the counts below hold on a rerun.
        TestDb.exec("DROP TABLE IF EXISTS exec_a");
        TestDb.exec("DROP TABLE IF EXISTS exec_b");
        File script = File.createTempFile("script", ".sql");
        Files.writeString(script.toPath(), "-- a comment\nCREATE TABLE\nexec_a (id INT);\n\nCREATE TABLE (broken;\nCREATE TABLE exec_b (id INT);\n");
        // as on its own in a new run, before any other step
        Field conn = setup.class.getDeclaredField("conn");
        conn.setAccessible(true);
        // Setting the static conn to null puts setup in the state it has before any other step.
        conn.set(null, null);
        new setup().executeFile(script.getPath());
        assertEquals(1, count("information_schema.tables WHERE table_schema = 'nerdy_pts' AND table_name = 'exec_a'"));
        // exec_b comes after the broken statement, so its absence shows execution stopped there.
        assertEquals(0, count("information_schema.tables WHERE table_schema = 'nerdy_pts' AND table_name = 'exec_b'"));
        // The reported line is 5, counted in the file with the comment and blank lines included;
        // setup.txt is the failure message, so the log shows when this fails.
        assertTrue(setup.txt.contains("At line 5 : "), setup.txt);
    }
}
