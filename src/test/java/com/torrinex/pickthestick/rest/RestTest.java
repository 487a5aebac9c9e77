/*
 * Runs each rst servlet through Web as signed-in user 9701, and checks the JSON it answers against
 * rows stored once in rows(). Those rows are division 9601 with teams 9602 to 9604, today's games
 * 9801 and 9802 between 9602 and 801, two batters in 9801 and three innings of its linescore.
 * Tests share these rows and the one session. Favourites and picks written by one test therefore
 * stay for the others.
 */
package com.torrinex.pickthestick.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrinex.pickthestick.TestDb;
import com.torrinex.pickthestick.Web;
import com.torrinex.pickthestick.config.encryption;
import com.torrinex.pickthestick.database.BoxScore;
import com.torrinex.pickthestick.database.Division;
import com.torrinex.pickthestick.database.Game;
import com.torrinex.pickthestick.database.Linescore;
import com.torrinex.pickthestick.database.Team;
import com.torrinex.pickthestick.database.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpSession;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each endpoint answers with rows stored here through the project's own classes. */
class RestTest {
    /**
     * Today's ISO date, under which the games are stored, and which rstInning answers as the
     * inning of a game not yet begun.
     */
    static final String today = LocalDate.now().toString();
    /**
     * One session for every request, holding only userId 9701; the favourite and pick guards
     * compare the user parameter with it.
     */
    static final HttpSession signedIn = Web.session();

    @BeforeAll
    static void rows() throws Exception {
        TestDb.ready();
        signedIn.setAttribute("userId", 9701);
        new Division().insert(9601, "Test's Division", "TD", "Test", 103);
        Team tm = new Team();
        // Team 9602 stands 5-4, .556, with "-" games back, and leads the sort checked in
        // divisionAnswersOneOrAll.
        tm.fill(9602, "Test's Nine", "tn", "TN", "Test", 103, 9601, 5, 4, ".556", "-");
        tm.insert();
        // Game 9801 is in progress and 9802 scheduled; 9802's start time and inning text hold an
        // apostrophe to show it comes back as plain text.
        _game(9801, "I", "19:05", "Bottom");
        _game(9802, "S", "20:10", "Umpire's Review");
        BoxScore bs = new BoxScore();
        // Test Batter's line, which the boxscore answer reads back as one single and one home run.
        bs.fill(9602, 9801, 96021, "3-4 | HR", 100, "Test Batter", 7, "LF", 2, 1, 0, 1, 0, 0, 3, 4, 0, 0, 0, 0, 0, 2, 0, 0);
        bs.insert();
        // The name and summary hold an apostrophe, an ampersand and angle brackets, so the lineup
        // HTML must escape each.
        bs.fill(801, 9801, 8019, "1-3 <2B>", 100, "Ed O'Hara & Son", 9, "C", 0, 1, 0, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        bs.insert();
        // Two teams ten or more games back: 9604 at 10.5 must list before 9603 at 12.0, both after
        // 9602 at "-".
        tm.fill(9603, "Test Far", "tf", "TF", "Test", 103, 9601, 1, 12, ".077", "12.0");
        tm.insert();
        tm.fill(9604, "Test Near", "tr", "TR", "Test", 103, 9601, 2, 10, ".167", "10.5");
        tm.insert();
        Linescore ls = new Linescore();
        // Three innings of game 9801, where inning 3 is current and in its bottom half, as
        // rstInning reports.
        ls.insert(9801, 1, 3, "1st", "---", 0, 1, 2, 0, 1, 0, 1, 0, 0);
        ls.insert(9801, 2, 3, "2nd", "---", 0, 0, 1, 1, 2, 2, 2, 0, 1);
        ls.insert(9801, 3, 3, "3rd", "Bottom", 0, 1, 1, 0, 0, 0, 0, 1, 0);
    }

    /**
     * Every game here is today's, between 9602 and 801, with only status, start time and inning
     * text varying.
     */
    private static void _game(int gid, String status, String start, String innTxt) {
        Game gm = new Game();
        gm.fill(gid, status, start, 9602, 801, today, "R", innTxt);
        gm.insert();
    }

    /**
     * A new Web per call, so no answer mixes with an earlier one.
     */
    private static JSONObject get(HttpServlet servlet, String... params) throws Exception {
        return new Web(signedIn, params).get(servlet);
    }

    /**
     * Values are compared as strings, so an int finds a key stored as number or text; with no
     * match it answers null.
     */
    private static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    @Test
    void boxscoreListsTheTeamsBattersAndNeedsAGame() throws Exception {
        // Batter 0 is Test Batter, the only one stored for 9602 in game 9801.
        JSONObject batter = get(new rstBoxscore(), "gameId", "9801", "teamId", "9602").getJSONArray("batters").getJSONObject(0);
        assertEquals("Test Batter", batter.getString("fullName"));
        assertEquals(1, batter.getInt("singles"));
        assertEquals(1, batter.getInt("homeRuns"));
        // Without gameId the servlet throws ServletException rather than answering an error
        // object.
        assertThrows(ServletException.class, () -> get(new rstBoxscore(), "teamId", "9602"));
        String lineup = get(new rstBoxscore(), "gameId", "9801", "teamId", "801").getString("container");
        // The HTML lineup escapes ' & < > as &#39;, &amp;, &lt; and &gt;.
        assertTrue(lineup.contains(">Ed O&#39;Hara &amp; Son</span>") && lineup.contains(">1-3 &lt;2B&gt;</div>"), lineup);
    }

    @Test
    void divisionAnswersOneOrAll() throws Exception {
        JSONObject one = get(new rstDivision(), "division", "9601");
        assertEquals("Test's Division", one.getJSONObject("division").getString("name"));
        assertEquals("Test's Nine", one.getJSONArray("teams").getJSONObject(0).getString("teamName"));
        // Without a division parameter all divisions come back, so find looks for 9601 among them.
        JSONObject all = find(get(new rstDivision()).getJSONArray("division"), "id", 9601);
        assertEquals("TD", all.getString("abbr"));
        // ten and more games back still sort by games back
        for (JSONArray teams : new JSONArray[] {one.getJSONArray("teams"), all.getJSONArray("teams")}) {
            // Checked in both the one-division and the all-divisions answer, which must list teams
            // in the same order.
            assertEquals("9602|9604|9603", teams.getJSONObject(0).getInt("teamId") + "|" + teams.getJSONObject(1).getInt("teamId") + "|" + teams.getJSONObject(2).getInt("teamId"));
        }
    }

    @Test
    void favoritePutsAsksCountsAndDeletes() throws Exception {
        // put, get and del answer under different keys; chk counts 9701's favourites of 9602, one
        // after the put.
        assertTrue(get(new rstFavorite(), "user", "9701", "team", "9602", "action", "put").getBoolean("Favorite"));
        assertTrue(get(new rstFavorite(), "user", "9701", "team", "9602", "action", "get").getBoolean("isFavorite"));
        assertEquals(1, get(new rstFavorite(), "user", "9701", "team", "9602", "action", "chk").getInt("Count"));
        assertTrue(get(new rstFavorite(), "user", "9701", "team", "9602", "action", "del").getBoolean("Favorite"));
        // With no action the servlet answers isFavorite, false after the del.
        assertEquals(false, get(new rstFavorite(), "user", "9701", "team", "9602").getBoolean("isFavorite"));
        // An unknown action answers an ERROR text rather than throwing.
        assertTrue(get(new rstFavorite(), "user", "9701", "team", "9602", "action", "swap").getString("ERROR").contains("Invalid Action entered."));
        // only the signed-in user's favourites
        assertTrue(get(new rstFavorite(), "user", "9702", "team", "9602", "action", "put").getString("ERROR").contains("Not the signed-in user."));
        assertTrue(get(new rstFavorite(), "user", "9702", "team", "9602", "action", "chk").getString("ERROR").contains("Not the signed-in user."));
        // No row was stored for 9702 though a put was asked.
        assertEquals(0, TestDb.count("favorites WHERE userId = 9702"));
    }

    @Test
    void gameAnswersTodayOrOneGameWithBoxscoresAndTeams() throws Exception {
        // Without gameId all of today's games come back under Games.
        JSONObject later = find(get(new rstGame()).getJSONArray("Games"), "gameId", 9802);
        assertEquals("20:10|Umpire's Review", later.getString("startTime") + "|" + later.getString("innTxt"));
        JSONObject one = get(new rstGame(), "gameId", "9801");
        assertEquals("I", one.getJSONObject("game").getString("gameStatus"));
        // home is 9602 and away 801, the first and second team Game.fill was given.
        assertEquals("Test's Nine", one.getJSONObject("home").getString("teamName"));
        assertEquals("Bayport Herons", one.getJSONObject("away").getString("teamName"));
        // The first boxscore's first batter is 96021, 9602's only batter.
        assertEquals(96021, one.getJSONArray("boxscore").getJSONObject(0).getJSONArray("batters").getJSONObject(0).getInt("playerId"));
    }

    @Test
    void inningAnswersTheCurrentInningOrTheStartAndNeedsAGame() throws Exception {
        JSONObject live = get(new rstInning(), "gameId", "9801");
        // Both fields are strings; 9801's current inning 3 comes from its linescore rows.
        assertEquals("3", live.getString("inning"));
        assertEquals("Bottom 3rd", live.getString("description"));
        JSONObject later = get(new rstInning(), "gameId", "9802");
        // A game without linescore rows answers its date as inning and its start time as
        // description.
        assertEquals(today, later.getString("inning"));
        assertEquals("20:10", later.getString("description"));
        // A missing gameId answers an ERROR text here, whereas rstBoxscore throws.
        assertTrue(get(new rstInning()).getString("ERROR").contains("GameId is a mandatory parameter"));
        // Game 9803 has a linescore row but no game row; the description joins state and ordinal
        // with a space, quotes kept.
        new Linescore().insert(9803, 10, 10, "10th 'Extra'", "Top", 1, 0, 0, 0, 0, 0, 0, 0, 0);
        JSONObject extra = get(new rstInning(), "gameId", "9803");
        assertEquals("10|Top 10th 'Extra'", extra.getString("inning") + "|" + extra.getString("description"));
    }

    @Test
    void linescoreAddsUpOneGameOrAllOfToday() throws Exception {
        JSONObject one = get(new rstLinescore(), "gameId", "9801");
        // The four numbers after the half field in each insert sum to the home line, e.g. runs 1 +
        // 0 + 1 = 2. The last four sum to the away line, e.g. hits 1 + 2 + 0 = 3.
        assertEquals("2|4|1|3", one.getInt("runsHome") + "|" + one.getInt("HitsHome") + "|" + one.getInt("errHome") + "|" + one.getInt("lobHome"));
        assertEquals("2|3|1|1", one.getInt("runsAway") + "|" + one.getInt("HitsAway") + "|" + one.getInt("errAway") + "|" + one.getInt("lobAway"));
        // The html carries the div with id 9801-hr holding 2, the runs total.
        assertTrue(one.getString("html").contains("<div id='9801-hr'>2</div>"));
        // Checked in JSON string form, where org.json writes the / after < as \/, so the closing
        // tag reads <\/div>.
        assertTrue(get(new rstLinescore()).getJSONArray("games").toString().contains("<div id='9801-hr'>2<\\/div>"));
    }

    @Test
    void pickStoresChecksDefaultsAndReads() throws Exception {
        // A put answers "Success" under the key "Pick Inserted".
        assertEquals("Success", get(new rstPick(), "user", "9701", "team", "9602", "game", "9801", "pick", "5", "action", "put").getString("Pick Inserted"));
        // With no action the servlet answers the stored pick under PlayerId.
        assertEquals(5, get(new rstPick(), "user", "9701", "team", "9602", "game", "9801").getInt("PlayerId"));
        assertTrue(get(new rstPick(), "user", "9701", "team", "9602", "game", "9801", "pick", "5", "action", "isPicked").getBoolean("isPicked"));
        // no pick yet: a random batter of the team, here its only one
        assertEquals(8019, get(new rstPick(), "user", "9701", "team", "801", "game", "9801", "action", "fav").getInt("Pick"));
        // The random pick made by fav was stored, since a plain read now answers it.
        assertEquals(8019, get(new rstPick(), "user", "9701", "team", "801", "game", "9801").getInt("PlayerId"));
        // only the signed-in user picks
        assertTrue(get(new rstPick(), "user", "9702", "team", "9602", "game", "9801", "pick", "5", "action", "put").getString("ERROR").contains("Not the signed-in user."));
        assertTrue(get(new rstPick(), "user", "9702", "team", "9602", "game", "9801", "action", "fav").getString("ERROR").contains("Not the signed-in user."));
        // Neither refused request stored a pick for 9702.
        assertEquals(0, TestDb.count("pick WHERE uid = 9702"));
        // a pick already made stays and is the one answered
        assertEquals(5, get(new rstPick(), "user", "9701", "team", "9602", "game", "9801", "action", "fav").getInt("Pick"));
    }

    @Test
    void teamAnswersOneOrAll() throws Exception {
        JSONObject one = get(new rstTeam(), "team", "9602");
        // One team answers at the top level, not inside an array.
        assertEquals("Test's Nine|5|.556", one.getString("teamName") + "|" + one.getInt("wins") + "|" + one.getString("pct"));
        JSONArray all = get(new rstTeam()).getJSONArray("teams");
        assertEquals("Test's Nine", find(all, "teamId", 9602).getString("teamName"));
        assertEquals("Bayport Herons", find(all, "teamId", 801).getString("teamName"));
    }

    @Test
    void userAnswersOneAllOrTheSessionsUser() throws Exception {
        new User().createUser("resty", "secret1", "Res", "Ty", "resty@example.org");
        User usr = new User();
        usr.get("resty");
        JSONObject one = get(new rstUser(), "act", "get", "userId", String.valueOf(usr.ur.userId()));
        assertEquals("resty", one.getString("userName"));
        // The answer is secret1 encrypted twice; encrypt gives the same text for the same input
        // under the one key, so the expected value can be rebuilt.
        assertNotEquals("secret1", one.getString("password"));
        assertEquals(encryption.encrypt(encryption.encrypt("secret1")), one.getString("password"));
        // No session for the all-users request.
        Web all = new Web(null, "act", "all");
        all.get(new rstUser());
        // Only the first output line is parsed as JSON; whatever the servlet writes after it is
        // ignored.
        JSONArray users = new JSONObject(all.out.toString().lines().findFirst().get()).getJSONArray("users");
        assertEquals("resty@example.org", find(users, "userName", "resty").getString("emailAddress"));
        HttpSession session = Web.session();
        session.setAttribute("userId", usr.ur.userId());
        session.setAttribute("userName", "resty");
        // With no act parameter the servlet answers the session's user, under the capitalised keys
        // UserName and UserId.
        JSONObject mine = new Web(session).get(new rstUser());
        assertEquals("resty", mine.getString("UserName"));
        assertEquals(usr.ur.userId(), mine.getInt("UserId"));
    }
}
