/*
 * Runs each local loader, lclTeam, lclDivision, lclGame, lclBoxscore and lclLinescore, and reads
 * back the rows it stores through TestDb. Each test first empties the table its loader fills, or
 * deletes one row, so the counts it checks come from that loader alone. Checks that need days
 * before today are skipped in January and February.
 */
package com.torrinex.pickthestick.services.local;

import static com.torrinex.pickthestick.TestDb.count;
import static com.torrinex.pickthestick.TestDb.exec;
import static com.torrinex.pickthestick.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torrinex.pickthestick.TestDb;
import com.torrinex.pickthestick.database.BoxScore;
import com.torrinex.pickthestick.database.Game;
import com.torrinex.pickthestick.database.Linescore;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class lclLoadersTest {
    static final String today = LocalDate.now().toString();

    @BeforeAll
    static void ready() throws Exception { TestDb.ready(); }

    @Test
    void lclTeamMainStoresTeamsWithNames() throws Exception {
        // Deleting 806 first shows that main stores the team anew rather than leaving setup's row
        // in place.
        exec("DELETE FROM team WHERE teamId = 806");
        lclTeam.main(new String[0]);
        // CONCAT_WS joins the columns with |, so one string checks name, codes, league, division
        // and standing at once; pct and gb read back as 0.00 and --.
        assertEquals("Granite City Bison|gcb|GCB|Granite City|104|203|0.00|--",
                value("SELECT CONCAT_WS('|', teamName, teamCode, teamAbbr, shortName, league, division, pct, gb) FROM team WHERE teamId = 806"));
    }

    @Test
    void lclDivisionMainStoresTheDivisions() throws Exception {
        exec("DELETE FROM division");
        lclDivision.main(new String[0]);
        // After the delete, exactly the two divisions main stores are left.
        assertEquals(2, count("division"));
        assertEquals("National League West|NLW|NL West|104",
                value("SELECT CONCAT_WS('|', divisionName, divisionAbbr, shortName, league) FROM division WHERE divisionId = 203"));
    }

    @Test
    void lclGameMainLoadsTodayOrTheSeasonSoFar() throws Exception {
        exec("DELETE FROM game");
        // "T" loads today's games only: three, none on another date.
        lclGame.main(new String[] {"T"});
        assertEquals(3, count("game WHERE gameDate = ?", today));
        assertEquals(0, count("game WHERE gameDate <> ?", today));
        // Game 7002 is live, started 15:05, home 804 against away 805.
        assertEquals("I|15:05|804|805", value("SELECT CONCAT_WS('|', gameStatus, startTime, homeTeam, awayTeam) FROM game WHERE gameId = 7002"));

        // every day without games answers an empty list and adds nothing
        assumeTrue(LocalDate.now().getMonthValue() >= 3, "the season so far starts on March 1");
        lclGame.main(new String[0]);
        // The season-so-far load keeps today's three and adds only 7001, so every day without
        // games adds nothing.
        assertEquals(4, count("game"));
        assertEquals("F", value("SELECT gameStatus FROM game WHERE gameId = 7001"));
    }

    @Test
    void lclBoxscoreMainStoresTodaysBattersOnly() throws Exception {
        exec("DELETE FROM boxscore");
        // main stores the batters of today's games.
        lclBoxscore.main(new String[0]);
        // three batters a side in the final and the live game; the pitchers have no batting order,
        // and the scheduled game's lineups have not batted
        assertEquals(12, count("boxscore"));
        // Neither game 7003 nor any playerId ending in 3 was stored.
        assertEquals(0, count("boxscore WHERE gameId = 7003 OR playerId % 10 = 3"));
        // toHtml answers game 12345's batters of team 801; index 1 is the second in the list.
        JSONArray batters = new BoxScore().toHtml(12345, 801).getJSONArray("batters");
        JSONObject second = batters.getJSONObject(1);
        // Comparing the six values as one list shows them all when any differs.
        assertEquals(List.of(8011, "Eli Quill", "2-4 | 2 RBI", 1, 1, 1), List.of(second.getInt("playerId"),
                second.getString("fullName"), second.getString("summary"), second.getInt("singles"), second.getInt("doubles"), second.getInt("stolenBases")));

        // another day: that day's games only
        assumeTrue(LocalDate.now().getMonthValue() >= 3, "the season so far starts on March 1");
        // loadAll stores the season so far, so game 7001 from an earlier day is there for the load
        // by date.
        new lclGame().loadAll();
        exec("DELETE FROM boxscore");
        // Given a date, loadAll stores that day's batters only: six, all in game 7001.
        new lclBoxscore().loadAll(LocalDate.now().minusDays(1).toString());
        assertEquals(6, count("boxscore WHERE gameId = 7001"));
        assertEquals(6, count("boxscore"));
    }

    @Test
    void lclLinescoreLoadAll2StoresTodaysInningsAndSkipsUnknownGames() throws Exception {
        exec("DELETE FROM linescore");
        Game unknown = new Game();
        // Game 999 is stored for today, and loadAll2 must store no innings for it.
        unknown.fill(999, "S", "19:05", 801, 802, today, "R", "");
        unknown.insert();
        new lclLinescore().loadAll2("T");
        // Nine inning rows for game 12345.
        assertEquals(9, count("linescore WHERE gameId = 12345"));
        assertEquals(0, count("linescore WHERE gameId IN (7003, 999)"));
        // Inning 5 is game 7002's current one, in its top half, with the away side at 2 runs and 3
        // hits.
        assertEquals("1|Top|1|2|3", value("SELECT CONCAT_WS('|', currentInning, inningState, isTop, awayRuns, awayHits) FROM linescore WHERE gameId = 7002 AND inning = 5"));
        assertEquals("0|---|0|1|2", value("SELECT CONCAT_WS('|', currentInning, inningState, isTop, homeRuns, homeHits) FROM linescore WHERE gameId = 7002 AND inning = 1"));
        // inningJson answers the current inning and the state joined to the ordinal, here 5 and
        // "Top 5th".
        assertEquals(List.of("5", "Top 5th"), new Linescore(7002).inningJson());
        // Removing 999 keeps it out of later counts of today's games.
        exec("DELETE FROM game WHERE gameId = 999");
    }
}
