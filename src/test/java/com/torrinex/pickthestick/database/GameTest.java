package com.torrinex.pickthestick.database;

import static com.torrinex.pickthestick.TestDb.count;
import static com.torrinex.pickthestick.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrinex.pickthestick.TestDb;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GameTest {

    @BeforeAll
    static void ready() throws Exception { TestDb.ready(); }

    @Test
    void aGameTurningInProgressPicksABatterForEachFanOfItsTeams() throws Exception {
        int fan = _user("fan"), other = _user("other"), late = _user("late");
        new Favorite().put(fan, 802);
        new Favorite().put(other, 805);
        // Three batters with ids 90011 to 90013 for team 802 in game 9001, so any pick must be one
        // of them.
        for (int p = 1; p <= 3; p++) {
            BoxScore bs = new BoxScore();
            bs.fill(802, 9001, 90010 + p, "0-0", p * 100, "Batter " + p, p, "SS", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            bs.insert();
        }
        _game("S");
        // Status S, scheduled, makes no pick.
        assertEquals(0, count("pick WHERE gid = 9001"));
        _game("I");
        // Only fan gets a pick: other favours 805, which does not play in game 9001.
        assertEquals(1, count("pick WHERE gid = 9001"));
        int pid = Integer.parseInt(value("SELECT pid FROM pick WHERE uid = ? AND tid = 802 AND gid = 9001", fan));
        // The bounds admit exactly 90011, 90012 and 90013.
        assertTrue(pid > 90010 && pid <= 90013, "picked " + pid);

        // already in progress: a new fan gets no pick
        new Favorite().put(late, 801);
        _game("I");
        assertEquals(1, count("pick WHERE gid = 9001"));
    }

    private static void _game(String status) {
        Game g = new Game();
        g.fill(9001, status, "19:05", 801, 802, LocalDate.now().toString(), "R", "");
        // insert must answer true also for the second and third call on the same gameId 9001.
        assertTrue(g.insert());
    }

    private static int _user(String name) {
        User usr = new User();
        usr.createUser(name, "secret", name, name, name + "@example.org");
        usr.get(name);
        // get loads the row by userName, so ur holds the id createUser gave.
        return usr.ur.userId();
    }
}
