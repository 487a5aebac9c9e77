/*
 * Holds one game row in gr and moves it between the game table and JSON. Game(int) loads a game by
 * id, and fill builds one from supplied values. Both turn the inning words Top, Bottom/Bot and
 * Middle/Mid into arrow HTML entities. insert upserts gr after reading the stored status. When
 * that status changes to "I", it records picks for every user who favours the home or away team.
 * today lists the ids of the current date's games by start time, and getToday loads each of them
 * into a JSON list. toJson combines box scores, both teams and the game itself.
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.gameRec;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game extends Server {

    public static String txt = "";
    public static final String tblName = "game";
    /**
     * Null until a constructor, fill or getToday succeeds. toJson, homeTeam, awayTeam and insert
     * all dereference it.
     */
    gameRec gr = null;
    private int ht;
    private int at;

    public Game() {
        txt = "";
    }

    public Game(int g) {
        String sql = "SELECT * FROM `game` WHERE gameId = " + g;
        connect();
        openStatement(sql);
        select();
        try {
            // The return value of next is ignored. If no row matches, the reads below throw, and
            // the catch leaves gr null.
            rs.next();
            // Longer words are replaced before their prefixes. For example, "Bottom 7" becomes
            // "&#8595; 7", while replacing "Bot" first would leave "&#8595;tom 7".
            String it = rs.getString("innTxt").replace("Top", "&#8593;").replace("Bottom", "&#8595;").replace("Middle", "&#8596;").replace("Bot", "&#8595;").replace("Mid", "&#8596;");
            gr = new gameRec(
                    rs.getInt("gameId"),
                    rs.getString("gameStatus"),
                    rs.getString("startTime"),
                    rs.getInt("homeTeam"),
                    rs.getInt("awayTeam"),
                    rs.getString("gameDate"),
                    rs.getString("gameType"),
                    it
            );
        } catch (Exception sx) {
            gr = null;
            txt += "Error::Game:Game(" + g + ")->" + sx.getMessage();
            System.out.println(txt);
        } finally {
            close();
        }
    }

    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        JSONArray boxScoreArr = new JSONArray();
        BoxScore bs = new BoxScore();
        // The box score array always holds the home team's entry first and the away team's entry
        // second.
        boxScoreArr.put(bs.toHtml(gr.gameId(), gr.homeTeam()));
        boxScoreArr.put(bs.toHtml(gr.gameId(), gr.awayTeam()));
        retVal.put("boxscore", boxScoreArr);
        Team ht = new Team(gr.homeTeam());
        Team at = new Team(gr.awayTeam());
        retVal.put("home", ht.toJson());
        retVal.put("away", at.toJson());
        retVal.put("game", gr.toJson());
        return retVal;
    }

    public int homeTeam() {
        return gr.homeTeam();
    }

    public int awayTeam() {
        return gr.awayTeam();
    }

    public ArrayList<Integer> today() {
        ArrayList<Integer> retVal = new ArrayList<>();
        // d1 is used only in the error message.
        Date d1 = new Date();
        Calendar currentCal = Calendar.getInstance();
        Date currentDate = currentCal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date comes from the system clock in yyyy-MM-dd form. STR_TO_DATE with %H:%i orders
        // start times as clock times, so "9:05" sorts before "13:10", which text ordering would
        // reverse.
        String sql = "SELECT gameId FROM `game` WHERE gameDate  = '" + sdf.format(currentDate) + "' ORDER BY STR_TO_DATE(startTime, \"%H:%i\");";
        connect();
        openStatement(sql);
        select();
        try {
            System.out.println(sql);
            while (rs.next()) {
                retVal.add(rs.getInt("gameId"));
            }
        } catch (Exception sx) {
            txt += "Error::Game:today(" + d1 + ")->" + sx.getMessage();
            System.out.println(txt);
        } finally {
            close();
        }
        return retVal;
    }

    public Boolean insert() {
        
        connect();
        // The stored status must be read before the upsert overwrites it. For a game not yet in
        // the table, the read throws, and the returned message plus "X" never equals "I", so a
        // game first inserted with status "I" still triggers picks.
        String prevStatus = _previousStatus();
        System.out.println("[ZZZ]--><prev>"+prevStatus);
        // For an existing game, only gameStatus and innTxt are updated. The seven placeholders are
        // bound in order: status, startTime, date, type and innTxt for the insert, then status and
        // innTxt for the update.
        String sql = String.format("INSERT INTO `%s` (`gameId`,`gameStatus`, `startTime`,`homeTeam`,`awayTeam`,`gameDate`,`gameType`, `innTxt`)  VALUES (%d,?,?,%d,%d,?,?,?)ON DUPLICATE KEY UPDATE `gameStatus`=?, `innTxt`=?", tblName, gr.gameId(), gr.homeTeam(), gr.awayTeam());
        System.out.println("[ZZZ]--><CURR>"+gr.gameStatus());
        openStatement(sql, gr.gameStatus(), gr.startTime(), gr.gameDate(), gr.gameType(), gr.innTxt(),gr.gameStatus(),gr.innTxt());
        Boolean retVal = upsert();

        //if the game has just gone to status 'I', set picks for users who favor either team
        if (retVal && gr.gameStatus().equals("I") && !prevStatus.equals("I"))
        {
            System.out.println("[ZZZ]--><IN>"+gr.gameStatus()+"::"+prevStatus);
            _setPick(gr.homeTeam());
            _setPick(gr.awayTeam());
        }
        // The connection closes only after both _setPick calls, since it was opened before
        // _previousStatus.
        close();

        return retVal;
    }

    public void fill(int gameId, String gameStatus, String startTime, int homeTeam, int awayTeam, String gameDate, String gameType, String innTxt) {
        // Applies the same entity substitution as the id constructor, so values saved by insert
        // hold arrows.
        String it = innTxt.replace("Top", "&#8593;").replace("Bottom", "&#8595;").replace("Middle", "&#8596;").replace("Bot", "&#8595;").replace("Mid", "&#8596;");
        gr = new gameRec(gameId, gameStatus, startTime, homeTeam, awayTeam, gameDate, gameType, it);

    }

    public JSONObject getToday() {
        JSONObject retVal = new JSONObject();
        JSONArray games = new JSONArray();
        ArrayList<Integer> t = today();
        // Each game opens and closes its own connection. innTxt is used as stored, without any
        // substitution.
        for (int g : t) {
            String sql = "SELECT * FROM `game` WHERE gameId = " + g;
            connect();
            openStatement(sql);
            select();
            try {
                rs.next();
                gr = new gameRec(
                        rs.getInt("gameId"),
                        rs.getString("gameStatus"),
                        rs.getString("startTime"),
                        rs.getInt("homeTeam"),
                        rs.getInt("awayTeam"),
                        rs.getString("gameDate"),
                        rs.getString("gameType"),
                        rs.getString("innTxt")
                );
            } catch (Exception sx) {
                // A failed game is left out of the list. Because gr is reused, it ends up holding
                // the last game processed, or null.
                gr = null;
                txt += "Error::Game:Game(" + g + ")->" + sx.getMessage();
                System.out.println(txt);
            } finally {
                close();
            }
            if (gr != null) games.put(gr.toJson());
        }
        retVal.put("Games", games);
        return retVal;

    }
    
    /**
     * Checks every user id returned by User.getAll against this team through Favorite. For each
     * favourite, Pick.setFav records a pick of tid for the current gr game.
     */
    private void _setPick(int tid)
    {
        User usr = new User();
        ArrayList<Integer> users = usr.getAll();
        for (int u : users) {
            Favorite fav = new Favorite(u,tid);
            if (fav.isFavorite()) {
                System.out.println("[ZZZZ]---->"+u+"::"+tid);
                Pick p = new Pick();
                JSONObject jo = p.setFav(u,tid,gr.gameId());
                System.out.println("[ZZZZ]===>"+jo.getInt("Pick")+"::"+jo.getInt("game")+"::"+jo.getInt("team")+"::"+jo.getInt("user"));
            }
            else
            {
                System.out.println("[ZZZZX]===>User->"+u+"; team->"+tid+" is not a favorite.");
            } 
        }
    }

    
    /**
     * Uses the connection that insert opened and does not close it. On an SQL error it returns the
     * message with "X" appended instead of a status.
     */
    private String _previousStatus()
    {
        String retVal;
        String sql = String.format("SELECT gameStatus FROM  `%s` WHERE gameId = %d", tblName, gr.gameId());
        openStatement(sql);
        select();
        try {
            rs.next();
            retVal = rs.getString("gameStatus");
            System.out.println("[ZZZZZ]-->"+retVal);
        } catch (SQLException ex) {
            retVal = ex.getMessage() + "X";
        }
        
        
        return retVal;
    }
    
    public static void main(String[] args) {

        Game g = new Game();
       
    }
}
