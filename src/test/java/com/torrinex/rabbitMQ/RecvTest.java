/*
 * Integration tests that trigger the MLB publishers and a local loader, which send over RabbitMQ,
 * then check what the one shared Recv writes to the database. Each test first deletes the rows it
 * will count, then triggers sending. It then polls with waitFor, because storage happens on the
 * receiver's side after the send returns. One test points the rabbitmq.host property at another
 * address and restores it afterwards.
 */
package com.torrinex.rabbitMQ;

import static com.torrinex.pickthestick.TestDb.count;
import static com.torrinex.pickthestick.TestDb.exec;
import static com.torrinex.pickthestick.TestDb.value;
import static com.torrinex.pickthestick.TestDb.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrinex.pickthestick.TestDb;
import com.torrinex.pickthestick.services.local.lclGame;
import com.torrinex.pickthestick.services.local.lclLinescore;
import com.torrinex.pickthestick.services.mlb.mlbBoxscore;
import com.torrinex.pickthestick.services.mlb.mlbGame;
import com.torrinex.pickthestick.services.mlb.mlbLinescore;
import com.torrinex.pickthestick.services.mlb.mlbScheduler;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.impl.StdSchedulerFactory;

/** The publishers send over RabbitMQ and Recv, started once here, stores what they send. */
class RecvTest {
    /**
     * ISO date such as 2024-05-01, the form LocalDate.toString gives, compared with gameDate.
     */
    static final String today = LocalDate.now().toString();

    @BeforeAll
    static void start() throws Exception {
        // The database is made ready before the receiver starts, so the first stored messages land
        // in it.
        TestDb.ready();
        new Recv().start();
    }

    @Test
    void schedulerRunsGameJobForTodayAndTeamJob() throws Exception {
        exec("DELETE FROM game");
        exec("DELETE FROM linescore");
        exec("DELETE FROM boxscore");
        // Clearing standings means the gb = '1.5' rows counted below can only come from the team
        // job.
        exec("UPDATE team SET wins = 0, losses = 0, pct = '', gb = ''");
        mlbScheduler.main(new String[0]);
        try {
            assertTrue(waitFor(() -> count("game WHERE gameDate = ?", today) == 3 && count("linescore WHERE gameId = 12345") == 9
                    && count("boxscore") == 12 && count("team WHERE gb = '1.5'") == 2));
        } finally {
            // In finally so the Quartz threads stop even if the wait fails; true waits for running
            // jobs to finish.
            StdSchedulerFactory.getDefaultScheduler().shutdown(true);
        }
        // Only today's games may be stored, not other dates.
        assertEquals(0, count("game WHERE gameDate <> ?", today));
        assertEquals("2-5 | 1 RBI", value("SELECT summary FROM boxscore WHERE playerId = 8010 AND gameId = 12345"));
        // standings arrive without names, league or division: those stay as they were
        assertEquals("Bayport Herons|103|201|2|0|1.000|-",
                value("SELECT CONCAT_WS('|', teamName, league, division, wins, losses, pct, gb) FROM team WHERE teamId = 801"));
    }

    @Test
    void publisherMainsSendWhatRecvStores() throws Exception {
        exec("DELETE FROM linescore WHERE gameId = 12345");
        exec("DELETE FROM boxscore WHERE gameId = 12345");
        exec("DELETE FROM game WHERE gameId = 7003");
        mlbLinescore.main(new String[0]);
        mlbBoxscore.main(new String[0]);
        // Waits for both publishers at once, because their messages may be stored in either order.
        assertTrue(waitFor(() -> count("linescore WHERE gameId = 12345") == 9 && count("boxscore WHERE gameId = 12345") == 6));
        assertEquals("1|End|0", value("SELECT CONCAT_WS('|', currentInning, inningState, homeRuns) FROM linescore WHERE gameId = 12345 AND inning = 9"));
        mlbGame.main(new String[0]);
        assertTrue(waitFor(() -> "S|Scheduled|806|802".equals(
                value("SELECT CONCAT_WS('|', gameStatus, innTxt, homeTeam, awayTeam) FROM game WHERE gameId = 7003"))));
    }

    @Test
    void recvSkipsAMessageItCannotReadAndReadsEmptyLastFieldsAsZero() throws Exception {
        exec("DELETE FROM boxscore WHERE gameId = 9901");
        Send send = new Send();
        // The third field is not a number, so this message must be skipped without stopping the
        // receiver.
        send.publishMessageToChannel("boxscore", "801^9901^not a number", null);
        // Trailing fields are empty and must be read as zero, giving walks and errors 0 below.
        send.publishMessageToChannel("boxscore", "801^9901^8019^0-3^100^Ed Hara^9^C^1^0^0^0^2^^^^^^^^^^^", null);
        // Exactly one row proves the unreadable message wrote nothing.
        assertTrue(waitFor(() -> count("boxscore WHERE gameId = 9901") == 1));
        assertEquals("1|2|0|0", value("SELECT CONCAT_WS('|', runs, strikeOuts, walks, errors) FROM boxscore WHERE gameId = 9901"));
    }

    @Test
    void recvGivesUpWhenTheBrokerStaysUnreachable() {
        System.setProperty("rabbitmq.host", "127.0.0.2");
        try {
            // The 200-second bound fails the test if Recv keeps retrying instead of throwing.
            assertTimeoutPreemptively(Duration.ofSeconds(200), () -> assertThrows(IllegalStateException.class, Recv::new));
        } finally {
            // Restored so later tests reach the broker again.
            System.setProperty("rabbitmq.host", "127.0.0.1");
        }
    }

    @Test
    void sendStartStopsWhenInterrupted() throws Exception {
        Thread sender = new Thread(() -> new Send().start());
        sender.start();
        // Gives start time to begin its loop before the interrupt.
        Thread.sleep(1000);
        sender.interrupt();
        sender.join(10000);
        // Still alive after ten seconds would mean start ignored the interrupt.
        assertFalse(sender.isAlive());
    }

    @Test
    void lclLinescoreLoadAllPublishesTodaysInnings() throws Exception {
        // Loads today's games first, then clears linescore so only loadAll's messages are counted.
        new lclGame().loadToday();
        exec("DELETE FROM linescore");
        new lclLinescore().loadAll("T");
        assertTrue(waitFor(() -> count("linescore WHERE gameId = 7002") == 5 && count("linescore WHERE gameId = 12345") == 9));
        assertEquals("Top", value("SELECT inningState FROM linescore WHERE gameId = 7002 AND currentInning = 1"));
    }
}
