/*
 * Loads every row of the division table into an in-memory list when constructed, then builds JSON
 * from that list. loadDivision selects one record by id, and toJson then returns that division
 * with its teams, read from the team table and rendered through Team. When no division is
 * selected, toJson instead returns every division with its teams. insert adds a division row.
 * Errors are appended to the static txt text, which is shared by all instances and cleared by each
 * constructor.
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.divisionRec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Division extends Server {

    public static String txt = "";
    public static final String tblName = "division";
    /**
     * Null means no division is selected, which makes toJson return all divisions instead of one.
     */
    private divisionRec dr = null;
    ArrayList<divisionRec> allDivisions;

    public Division() {
        txt = "";
        allDivisions = new ArrayList<>();
        // The load runs eagerly, so the list is filled before loadDivision searches it.
        _loadAll();
    }

    private void _loadAll() {
        connect();
        String sql = "SELECT * FROM `division`";
        openStatement(sql);
        select();
        try {
            while (rs.next()) {
                allDivisions.add(new divisionRec(
                rs.getInt("divisionId"),
                rs.getString("divisionName"),
                rs.getString("divisionAbbr"),
                rs.getString("shortName"),
                rs.getInt("league")
                ));
            }
        } catch (Exception sx) {
            // On failure the list keeps whatever rows were read before the exception.
            txt += "Error::division()._loadAll()->" + sx.getMessage();
            System.out.println(txt);
        }
        finally
        {
            close();
        }
        
    }

    /**
     * Linear scan that keeps the first match. An id with no match leaves dr null, so a later
     * toJson falls back to listing every division.
     */
    public void loadDivision(int d) {
        dr = null;
        for (divisionRec dv : allDivisions) {
            if (dv.divisionId() == d)
            {
                dr = dv;
                break;
            }
        }
    }
    
    public JSONObject toJson()
    {
        if (dr == null)
        {
            return _toJson2();
        }
        // The connection opens only after the null check, because _toJson2 opens and closes its
        // own connection for each division.
        connect();
        JSONObject retVal = new JSONObject();
        JSONObject div = new JSONObject();
        div.put("name", dr.divisionName());
        div.put("id", dr.divisionId());
        div.put("abbr", dr.divisionAbbr());
        div.put("league", dr.league());
        retVal.put("division",div);
        JSONArray teams = new JSONArray();
        // Casting gb to a decimal sorts teams numerically. For example, 2.0 comes before 10.5,
        // which plain text ordering would reverse.
        String sql = "SELECT * FROM `team` WHERE division = " + dr.divisionId() + " ORDER BY  CAST(gb AS DECIMAL(4,1))";
        try {
            openStatement(sql);
            select();
            while (rs.next()) {
                Team tm = new Team();
                teams.put(tm.toJson(rs.getInt("teamId")));
            }
            retVal.put("teams",teams);
        } catch (Exception sx) {
            txt += "XError::division:toJson(" + dr.divisionId() + ")->" + sx.getMessage();
            System.out.println(txt);
            // On any failure the caller receives null rather than a partial object.
            retVal = null;
        }
        finally
        {
            close();
        }
        return retVal;
    }
    
    /**
     * An error in one division is logged and that division is left out, while the loop continues
     * with the next one. The teams key is set only when at least one team row exists.
     */
    private JSONObject _toJson2()
    {
        JSONObject retVal = new JSONObject();
        JSONArray divisions = new JSONArray(); 
        for (divisionRec dv : allDivisions) {
            
            connect();
            try {
                JSONObject div = new JSONObject();
                div.put("name", dv.divisionName());
                div.put("id", dv.divisionId());
                div.put("abbr", dv.divisionAbbr());
                div.put("league", dv.league());
                div.put("shortName", dv.shortName());
                String sql = "SELECT * FROM `team` WHERE division = " + dv.divisionId() + " ORDER BY  CAST(gb AS DECIMAL(4,1))";
                JSONArray teams = new JSONArray();
                openStatement(sql);
                select();
                while (rs.next()) {
                    Team tm = new Team(rs.getInt("teamId"));
                    teams.put(tm.toJson());
                    div.put("teams",teams);
                }
                divisions.put(div);
            } catch (Exception sx) {
                txt += "YYError::division:_toJson2()->" + sx.getMessage();
                System.out.println(txt);
            }
            finally
            {
                close();
            }
        }
        // Here the "division" key holds an array, whereas toJson puts a single object under the
        // same key.
        retVal.put("division",divisions);
        return retVal;
    }

    public Boolean insert(int divisionId, String divisionName, String divisionAbbr, String shortName, int league) {
        connect();
        // divisionId and league are formatted into the text, with league quoted. The three ?
        // placeholders are bound, in order, to name, abbreviation and short name.
        String sql = String.format("INSERT INTO `%s` (`divisionId`, `divisionName`,`divisionAbbr`,`shortName`,`league`)  VALUES (%d, ?,?,?,'%d')", tblName, divisionId, league);
        System.out.println(sql);
        openStatement(sql, divisionName, divisionAbbr,shortName);
        Boolean retVal = upsert();
        close();
        return retVal;
    }

    public static void main(String[] args) {

        // Constructing the object is enough to run the full table load.
        Division u = new Division();

    }

}
