/*
 * Loads one team row by id into the shared record tr, writes tr back to the team table as an
 * upsert, and renders tr as JSON that includes an HTML standings row and the team's favorites. All
 * readers go through the inherited connect, openStatement, select and close sequence, with rs
 * holding the current result. The no-argument toJson and insert read tr without loading it, so tr
 * must first be set by the id constructor, fill or toJson(int).
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.teamRec;

import org.json.JSONObject;

public class Team extends Server {
    public static String txt = "";
    public static final String tblName = "team";
    public teamRec tr ;
    
    public Team() { txt = ""; }

    public Team(int tid) {
        this();
        connect();
        String sql = "SELECT * FROM `team` WHERE teamId = "+tid;
        try {
            openStatement(sql);
            select();
            rs.next();
            // If no row matches, rs.next() leaves the cursor off any row, reading the columns
            // throws, and the catch leaves tr unset.
            tr = new teamRec(rs.getInt("teamId"),rs.getString("teamName"), rs.getString("teamCode"),rs.getString("teamAbbr"), rs.getString("shortName"), rs.getInt("league"),rs.getInt("division"), rs.getInt("wins"), rs.getInt("losses"), rs.getString("pct"),rs.getString("gb"));
        } catch (Exception sx) {
            txt += "Error::team("+tid+")->" + sx.getMessage();
            System.out.println(txt);
        } finally {
            close();
        }
    }
    
    /**
     * if team exists, update win/loss, percentage, games back
     */
    public Boolean insert() {
        connect();
        // On a duplicate teamId only wins, losses, pct and gb change; name, codes, league and
        // division keep their first inserted values. Numbers are formatted in, while the text
        // fields are bound to the question marks in order: teamName, teamCode, teamAbbr,
        // shortName, pct, gb for the insert, then pct and gb again for the update.
        String sql = String.format("INSERT INTO `%s` (`teamId`, `teamName`,`teamCode`,`teamAbbr`,`shortName`,`league`, `division`,`wins`,`losses`,`pct`,`gb`) "
                + " VALUES (%d, ?,?,?,?,%d,%d,%d,%d,?,?)"
                +"ON DUPLICATE KEY UPDATE `wins` = %d,`losses` = %d,`pct` = ?,`gb` = ?"
                ,tblName,
                tr.teamId(), tr.league(),tr.division(), tr.wins(), tr.losses(),
                tr.wins(), tr.losses());
        System.out.println(sql);
        openStatement(sql, tr.teamName(), tr.teamCode(),tr.teamAbbr(), tr.shortName(), tr.pct(),tr.gb(), tr.pct(),tr.gb());
        Boolean retVal = upsert();
        close();
        return retVal;
    }
    
    /**
     * Sets tr from the given values without touching the database, which is the way to prepare tr
     * for insert.
     */
    public void fill(int teamId,String teamName, String teamCode,String teamAbbr, String shortName, int league,int division, int wins, int losses, String pct,String gb) {
        tr = new teamRec(teamId,teamName, teamCode,teamAbbr, shortName, league,division, wins, losses, pct,gb);
    }
    
    public JSONObject toJson() {
        JSONObject team = new JSONObject();
        team.put("teamId", tr.teamId());
        team.put("teamName", tr.teamName());
        team.put("teamCode", tr.teamCode());
        team.put("teamAbbr", tr.teamAbbr());
        team.put("shortName", tr.shortName());
        team.put("league", tr.league());
        team.put("division", tr.division());
        team.put("wins", tr.wins());
        team.put("losses", tr.losses());
        team.put("pct", tr.pct());
        team.put("gb", tr.gb());
        // Each call builds a new Favorite and queries it for this team's favorites, so producing
        // the JSON is not limited to the fields of tr.
        team.put("html",_html());
        team.put("favorites",_favorites(tr.teamId()));
        return team;
    }
    
    public JSONObject toJson(int teamId) {
        connect();
        String sql = "SELECT * FROM `team` WHERE teamId = "+teamId;
        try {
            openStatement(sql);
            select();
            rs.next();
            tr = new teamRec(rs.getInt("teamId"),rs.getString("teamName"), rs.getString("teamCode"),rs.getString("teamAbbr"), rs.getString("shortName"), rs.getInt("league"),rs.getInt("division"), rs.getInt("wins"), rs.getInt("losses"), rs.getString("pct"),rs.getString("gb"));
            // The JSON is built while this connection is still open; the finally block closes it
            // after toJson returns. On failure the method returns null instead of a partial
            // object.
            return toJson();
        } catch (Exception sx) {
            txt += "Error::team:toJson("+teamId+")->" + sx.getMessage();
            System.out.println(txt);
            return null;
        } finally {
            close();
        }
    }

    private String _html() {
       // The literal token ${CHECKED} is placed inside the input tag as it is; nothing in this
       // class replaces it.
       String chk = "${CHECKED}";
       String t = "<input type='checkbox'"+chk+" onClick='updateFavorite(this)' class='fav' teamId='"+tr.teamId()+"' id='favcb-"+tr.teamId()+"' />"+
                  "<label for='favcb-"+tr.teamId()+"' id ='fav"+tr.teamId()+"' teamId='"+tr.teamId()+"' ></label>"; 
       // Builds six cells in order: logo and abbreviation, wins, losses, pct, gb, then the
       // checkbox with its label. The image path comes from teamCode, so a teamCode of "xyz" gives
       // images/xyz.png.
       return "<div class='grid-division'><div><img src='images/"+tr.teamCode()+".png'>"+tr.teamAbbr()+"</div><div>"+tr.wins()+"</div><div>"+tr.losses()+"</div><div>"+tr.pct()+"</div><div>"+tr.gb()+"</div><div>"+t+"</div></div>";
    }
    private String _html(int tid) {       
        String sql = "SELECT * FROM `team` WHERE teamId = "+tid;
        try {
            connect();
            openStatement(sql);
            select();
            rs.next();
            tr = new teamRec(rs.getInt("teamId"),rs.getString("teamName"), rs.getString("teamCode"),rs.getString("teamAbbr"), rs.getString("shortName"), rs.getInt("league"),rs.getInt("division"), rs.getInt("wins"), rs.getInt("losses"), rs.getString("pct"),rs.getString("gb"));
         } catch (Exception sx) {
            txt += "Error::team:_html("+tid+")->" + sx.getMessage();
            System.out.println(txt);
         } finally {close();}
         // Renders even after a failed load, using whatever tr already held.
         return _html();
    }
    /**
     * construct the favorites (as an object) for a given team
     * @return the outer object with the html json data for all players in favorites
     */
    private JSONObject _favorites(int tid) {
        Favorite fav = new Favorite();
        return fav.getForTeam(tid);
    }
    
    public static void main(String[] args) {
        Team team = new Team();
     }
}
