package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.linescoreRec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per game and inning in the linescore table. The row with currentInning = 1 marks the
 * game's current inning, and toJson sums the other columns over all rows of a game.
 */
public class Linescore extends Server {
    /**
     * Static and shared by every instance. Each constructor clears it, so building a new object
     * wipes errors logged by any other instance.
     */
    public static String txt = "";
    public static final String tblName = "linescore";
    private int gameId;
    private linescoreRec lsr = null;

    public Linescore() { txt = ""; }
    public Linescore(int g) { this(); gameId = g; }   
    
    public int getGameId() { return gameId; }
    public void setGameId(int gameId) { this.gameId = gameId; }

    /**
     * get the inningstate and inning ofr the current game.
     *
     * @return the inning and state of inning as an arraylist
     */
    public ArrayList<String> inningJson() {
        Game gm = new Game(gameId);
        // no current inning yet: return the game date and start time instead
        ArrayList<String> retVal = new ArrayList<>();
        connect();        
        // Counting first means a game with no current row falls back to date and start time
        // instead of failing on rs.first(). Every path returns exactly two entries, and toJson
        // reads index 0 and 1.
        if (count(tblName, "gameId = " + getGameId() + " AND currentInning = 1") > 0) {
            String sql = "SELECT * FROM " + tblName + " where gameId = " + getGameId() + " AND currentInning = 1";
            System.out.println("[LINESCORE] " + sql);
            try {
                openStatement(sql);
                select();
                // If several rows are flagged current, only the first one returned is used.
                rs.first();
                retVal.add(Integer.toString(rs.getInt("inning")));
                retVal.add(rs.getString("inningState") + " " + rs.getString("description"));
            } catch (Exception sx) {
                retVal.add("---");
                retVal.add("------");
                txt += "Error::lineScore:inningJson("+gameId+")->" + sx.getMessage();
                System.out.println(txt);
            } finally {close();}
        }
        else {
            retVal.add(gm.gr.gameDate());
            retVal.add(gm.gr.startTime());            
            // The finally below covers only the other branch, so the connection opened above for
            // count is closed here.
            close();
        }
        System.out.println("RRRRR-->" + retVal);
        return retVal;
    }
    /**
     * 
     * @param gameId the gameId for this game
     * @param inning the inning to be inserted
     * @param currentInning the current inning of the game; the row is marked current when it equals inning
     * @param description of the inning
     * @param inningState state of the inning
     * @param isTop 1 if top of the inning
     * @param homeRuns - total number of homeRuns
     * @param homeHits - total number of homeHits
     * @param homeErrs - total number of homeErrs
     * @param homeLob - total number of homeLob
     * @param awayRuns - total number of awayRuns
     * @param awayHits - total number of awayHits
     * @param awayErrs - total number of awayErrs
     * @param awayLob- total number of awayLob
     * @return result of insert/update
     */
    public Boolean insert(int gameId,int inning,int currentInning,String description,String inningState,int isTop,int homeRuns,int homeHits,int homeErrs,int homeLob,int awayRuns,int awayHits,int awayErrs,int awayLob) {
        int ci = 0;
        // Only the row whose inning equals the game's current inning is flagged 1. An earlier
        // inning's flag is cleared only when that row is upserted again with the newer
        // currentInning.
        if (currentInning == inning) { ci = 1; }
        connect();
        // Store per-inning figures, not running totals: toJson sums these columns, so innings with
        // runs 1, 0, 2 show 3. gameId and inning appear only in VALUES, so an update never changes
        // them.
        String sql = String.format("INSERT INTO `%s` (`gameId`,inning, `currentInning`,`description`,`inningState`,`isTop`,`homeRuns`,`homeHits`,`homeErrs`,`homeLob`,`awayRuns`,`awayHits`,`awayErrs`,`awayLob`)"
                + "  VALUES (%d,%d,%d,?,?,%d,%d,%d,%d,%d,%d,%d,%d,%d)"
                + " ON DUPLICATE KEY UPDATE `currentInning`='%s',`description`=?,`isTop`=%d,inningState=?,`homeRuns`=%d,`homeHits`=%d,`homeErrs`=%d,`homeLob`=%d, `awayRuns`=%d,`awayHits`=%d,`awayErrs`=%d,`awayLob`=%d", 
                tblName,
                gameId, inning, ci, isTop,homeRuns,homeHits,homeErrs,homeLob,awayRuns, awayHits, awayErrs, awayLob,
                ci,isTop,homeRuns,homeHits,homeErrs,homeLob,awayRuns, awayHits, awayErrs, awayLob);        
        System.out.println(sql);
        // Strings are listed in the order of the ? placeholders: description and inningState for
        // the insert, then again for the update.
        openStatement(sql, description, inningState, description, inningState);
        Boolean retVal = upsert();
        close();
        return retVal;
    }
  
    /**
     * rather than send the json from resource for one game, the todayes data for all games will be sent.
     * @return return all games for today in self json object 
     */
    public JSONObject toJson2() {
        Game    gm      = new Game();
        JSONObject retVal = new JSONObject();
        JSONArray gms = new JSONArray();
        ArrayList<Integer> games = gm.today();
        for(int g: games) {
            // This reuses the instance field, so after the loop gameId holds the last of today's
            // games.
            gameId = g;
            gms.put(toJson());
        }
        // With no games today the result is {"games":[]}.
        retVal.put("games",gms);
        return retVal;
    }
    
    /**
     * covert this lnescore to json data
     * note: that we do this piece by piece.
     * 1.) get the top level hierarchal objects: game,homeTeam, awayTeam
     * 2.) get the current inning
     * 3.) get the summary of the game by synposing the linescore
     * @return the root of json object
     */
    public JSONObject toJson() {
        // Returns null when the summary query fails.
        JSONObject retVal = new JSONObject();
        Game    g = new Game(getGameId());
        ArrayList<String> innings = inningJson();
        Team    ht = new Team(g.homeTeam());
        Team    at = new Team(g.awayTeam());
        String  gameStatus = convertMilitaryToAmPm(g.gr.startTime());
        retVal.put("game",g.toJson());
        retVal.put("homeTeam",ht.toJson());
        retVal.put("awayTeam",at.toJson());
        retVal.put("currentInning",innings.get(0));
        retVal.put("currentInningDescription",innings.get(1));   
        String startTime = convertMilitaryToAmPm(g.gr.startTime());
        gameStatus = (g.gr.innTxt().equals("Pre-Game") || g.gr.innTxt().equals("Scheduled")) ? startTime : g.gr.innTxt();
        // Only status "I" shows the inning text. Every other status shows the start time in
        // 12-hour form.
        gameStatus = g.gr.gameStatus().equals("I") ? g.gr.innTxt() : startTime; 
        // With no linescore rows the sums are SQL NULL, and getInt reads them as 0, so a game not
        // yet started shows zeros.
        String sql = "SELECT sum(homeRuns) hr ,sum(homeHits) hh,sum(homeErrs) he,sum(homelob) hlob, sum(awayRuns) ar ,sum(awayHits) ah,sum(awayErrs) ae,sum(awaylob) alob " +
"\tfrom linescore where gameId = "+gameId;
        connect();
        try {
            openStatement(sql);
            select();
            rs.next();
            retVal.put("runsHome", rs.getInt("hr"));
            retVal.put("runsAway", rs.getInt("ar"));
            retVal.put("HitsHome", rs.getInt("hh"));
            retVal.put("HitsAway", rs.getInt("ah"));
            retVal.put("errHome", rs.getInt("he"));
            retVal.put("errAway", rs.getInt("ae"));
            retVal.put("lobHome", rs.getInt("hlob"));
            retVal.put("lobAway", rs.getInt("alob"));
            retVal.put("startTime", g.gr.startTime());
            String html = "";
            html = String.format("<div  id='game-%s' class='boxscore-hdr'><div>%s</div><div>R</div><div>H</div><div>E</div><div>LOB</div></div>",
                        gameId,
                        gameStatus);
            // The away row comes first, then the home row. Cell ids are the game id plus side and
            // stat, e.g. game 42 gives 42-ar, 42-ah, 42-ae, 42-al and 42-hr and so on.
            html += String.format("<div class='boxscore-container'>"
                                +"  <div onclick='setGameAndTeam(%d,%d)'>%s</div>"  //1-GID,2-TID,3-TeamAbbr
                                +"  <div id='%d-ar'>%d</div>"
                                +"  <div id='%d-ah'>%d</div>"
                                +"  <div id='%d-ae'>%d</div>"
                                +"  <div id='%d-al'>%d</div>"
                                +"</div>"
                                ,
                    g.gr.gameId(),at.tr.teamId(),at.tr.teamAbbr(),
                    g.gr.gameId(),rs.getInt("ar"),
                    g.gr.gameId(),rs.getInt("ah"),
                    g.gr.gameId(),rs.getInt("ae"),
                    g.gr.gameId(),rs.getInt("alob"));
            html += String.format("<div class='boxscore-container'>"
                                +"  <div onclick='setGameAndTeam(%d,%d)'>%s</div>"  //1-GID,2-TID,3-TeamAbbr
                                +"  <div id='%d-hr'>%d</div>"
                                +"  <div id='%d-hh'>%d</div>"
                                +"  <div id='%d-he'>%d</div>"
                                +"  <div id='%d-hl'>%d</div>"
                                +"</div>"
                                ,
                    g.gr.gameId(),ht.tr.teamId(),ht.tr.teamAbbr(),
                    g.gr.gameId(),rs.getInt("hr"),
                    g.gr.gameId(),rs.getInt("hh"),
                    g.gr.gameId(),rs.getInt("he"),
                    g.gr.gameId(),rs.getInt("hlob"));
            retVal.put("html",html);            
        } catch (Exception sx) {
            txt += "XError::lineScore:toJson("+gameId+")->" + sx.getMessage();
            System.out.println(txt);
            retVal = null;
        } finally {close();}
        return retVal;
    }
    
    /**
     * Returns "Bot" or "Mid" for Bottom and Middle, other states unchanged, followed by the
     * description. Returns "UNK" when no row is current, because reading from an empty result
     * throws.
     */
    public String description() {
        String retVal = "";
        connect();
        String sql = "SELECT description, inningState from "+tblName+" where gameId = "+gameId+" AND `currentInning` = 1";
        try {
            openStatement(sql);
            select();
            rs.next();
            String state = rs.getString("inningState");
            if (state.equals("Bottom")) state = "Bot";
            if (state.equals("Middle")) state = "Mid";            
            retVal = String.format("%s %s",state, rs.getString("description"));
        } catch (Exception sx) {
            txt += "XError::lineScore:toJson("+gameId+")->" + sx.getMessage();
            System.out.println(txt);
            retVal = "UNK";
        }
        finally {close();}
        return retVal;
        
    }
    
    /**
     * Expects "H:MM" with at least two colon-separated parts, and anything after the minutes is
     * ignored. "13:05" gives " 1:05PM" and "00:30" gives "12:30AM". %2d pads one-digit hours with
     * a space.
     */
    private String convertMilitaryToAmPm(String militaryTime) {
        String[] parts = militaryTime.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);

        String amPm;

        if (hour == 0) {
            hour = 12;
            amPm = "AM";
        } 
        else if (hour < 12) {
            amPm = "AM";
        } 
        else if (hour == 12) {
            amPm = "PM";
        } 
        else {
            hour -= 12;
            amPm = "PM";
        }

        return String.format("%2d:%02d%s", hour, minute, amPm);
    }    
    
    
    public static void main(String[] args) {
        Linescore ls = new Linescore();
    }
}
