/*
 * Reads and changes the favorites table, which pairs user ids with team ids. The two-argument
 * constructor looks up one pair and keeps it in fr. isFavorite and toJson read fr, so they depend
 * on that constructor, because the no-argument one leaves fr null. put and del add or remove a
 * pair. getAll and getForTeam list a user's teams or a team's users as JSON. Errors are appended
 * to the static txt text.
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.favoriteRec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favorite extends Server {

    public static String txt = "";
    public static final String tblName = "favorites";
    public favoriteRec fr;

    public Favorite() {
        txt = "";
    }

    /**
     * Calling this() first clears the shared error text before the lookup.
     */
    public Favorite(int uid, int tid) {
        this();
        connect();
        String sql = String.format("SELECT * FROM `%s` WHERE teamId = %d AND userId = %d", tblName, tid, uid);
        try {
            openStatement(sql);
            select();
            if (rs.next()) {
                fr = new favoriteRec(
                        rs.getInt("teamId"),
                        rs.getInt("userId")
                );
            }
            else
            {
                // When the pair is absent, fr keeps the user id and uses -1 as the team. toJson
                // then reports teamId -1, and isFavorite counts rows for team -1.
                fr = new favoriteRec(
                        -1,
                        uid
                );
            }
        } catch (Exception sx) {
            txt += "Error::Favorite(" + uid + ", " + uid + ")->" + sx.getMessage();
            System.out.println(txt);
        }
        finally
        {
            close();
        }
        
    }
    
    public Boolean put(int u, int t) {
        String sql = String.format("INSERT INTO `%s` (userId,teamId) VALUES (%d,%d)", tblName, u, t);
        connect();
        Boolean retVal;
        try
        {
            openStatement(sql);
            // The result comes from upsert, and an exception turns it into false.
            retVal = upsert();
        }
        catch (Exception sx) {
            txt += "Error::put(" + u + ", "+ t +")->" + sx.getMessage() ;
            System.out.println(txt);
            retVal = false;
        }
        finally
        {
            close();
        }
        return retVal;
    }

    public Boolean del(int u, int t) {
        // Every row matching the pair is deleted, so duplicate pairs go together.
        String sql = String.format("DELETE FROM `%s` WHERE userId=%d AND teamId=%d", tblName, u, t);
        connect();
        Boolean retVal;
        try
        {
            openStatement(sql);
            retVal = upsert();
        }
        catch (Exception sx) {
            txt += "Error::del(" + u + ", "+ t +")->" + sx.getMessage() ;
            System.out.println(txt);
            retVal = false;
        }
        finally
        {
            close();
        }
        return retVal;
    }
    
    public Boolean isFavorite()
    {
        Boolean retVal = false;
        connect();
        try
        {
            // Counts rows matching the pair held in fr, and any count above zero gives true. If an
            // exception is thrown, the result stays false.
            retVal = (count(tblName,String.format("userId = %d AND teamId = %d", fr.userId(), fr.teamId())) > 0);
        }
        catch (Exception sx)
        {
            txt += "Error::isFavorite()->" + sx.getMessage();
            System.out.println(txt);
        }
        finally
        {
            close();
        }
        return retVal;
    }
    
    public JSONObject toJson()
    {
        JSONObject team = new JSONObject();
        team.put("teamId",fr.teamId());
        // The key is spelled "UserId" with a capital U, unlike "teamId", and clients must match it
        // exactly.
        team.put("UserId",fr.userId());
        return team;
    }
    
    public JSONObject getAll(int uid) {
        JSONObject retVal = new JSONObject();
        JSONArray favs = new JSONArray();
        String sql = String.format("SELECT teamId FROM `%s` WHERE userId = %d", tblName, uid);
        try {
            connect();
            openStatement(sql);
            select();
            while (rs.next()){JSONObject fv = new JSONObject();
                // Team ids are emitted as strings, so 12 becomes "12", whereas getForTeam emits
                // user ids as numbers.
                fv.put("teamId", Integer.toString(rs.getInt("teamId")));
                favs.put(fv);
            }
            // If the query fails, the returned object has no "favorites" key at all.
            retVal.put("favorites", favs);
        }
        catch (Exception sx) {
            txt += "Error::getAll(" + uid + ", "+ uid +")->" + sx.getMessage() ;
            System.out.println(txt);
        }
        finally
        {
            close();
        }
        return retVal;
    }
    
    public JSONObject getForTeam(int tid) {
        JSONObject retVal = new JSONObject();
        // The table name is written literally here rather than taken from tblName.
        String s = "SELECT userId FROM favorites WHERE teamId = " + tid;
        JSONArray favs = new JSONArray();
        try {
            connect();
            openStatement(s);
            select();
            while (rs.next()){
                favs.put(rs.getInt("userId"));
            }
            // If the query fails, the "users" key is missing from the result.
            retVal.put("users", favs);
        }
        catch (Exception sx) {
            txt += "Error::team:getForTeam(" + tid + ")->" + sx.getMessage() ;
            System.out.println(txt);
        }
        finally
        {
            close();
        }
        return retVal;
    }
    

    public static void main(String[] args) {
    }
    
}
