package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.pickRec;

import org.json.JSONObject;

/**
 * One row per user, team and game, holding the chosen player id in pid.
 */
public class Pick extends Server {
    public static String txt = "";
    public final static String tblName = "pick";
    private pickRec pr = null;
    public Pick() { txt = ""; }
  
    /**
     * Reloads the pick on every call. With no stored pick pid() is -1.
     */
    public boolean isPicked(int u,int t, int g,int p) {
        get(u,t,g);
        return pr.pid() == p;
    }
    
    /**
     * Create default entry for a favorite if one does not exist.
     * @param u the user
     * @param t the team
     * @param g the game
     * @return json with the pick, game, team and user
     */
    public JSONObject setFav(int u,int t, int g) {
        get(u,t,g);
        int p = pr.pid();
        // -1 is the sentinel from get. Storing the randomly chosen batter makes later calls return
        // the same pick.
        if (pr.pid() ==-1) {
            BoxScore bs = new BoxScore();
            p = bs.randomBatter(g, t);
            insert(u,t,g,p);
        }
        return new JSONObject().put("Pick",p).put("game", g).put("team", t).put("user",u);
    }
    
    /**
     * get single pick (if any) for a given user/game/team
     * @param u the user we want picks for
     * @param t the team we want player from
     * @param g the game in which the pick will participate
     */
    public void get(int u,int t, int g) {
        connect();
        String sql = String.format("SELECT pid FROM `%s`  WHERE uid = %d AND tid = %d AND gid = %d",
                        tblName,u,t,g);
        System.out.println(sql);
        openStatement(sql);
        select();
        try { 
            // An empty result makes getInt throw, so both "no row" and a query error leave pid -1.
            rs.next();
            pr = new pickRec(u,t,g,rs.getInt("pid")); 
        }
        catch(Exception ex) { txt = "ERROR::[pickRec.get()]"+ex.getMessage();
                              pr = new pickRec(u,t,g, -1); 
                              System.out.println(txt); } 
        finally {close();}
    }
    
    public Boolean insert(int u,int t, int g, int p) {
        pr = new pickRec(u,t,g,p);
        connect();
        String sql = String.format("INSERT INTO `%s` (`uid`,`tid`,`gid`,`pid`) "
                        +" VALUES (%d,%d,%d,%d)"
                        +"ON DUPLICATE KEY UPDATE pid=%d",
                        tblName,u,t,g,p,p);
        System.out.println(sql);
        openStatement(sql);
        Boolean retVal = upsert();
        close();
        return retVal;
    }
    
    /**
     * Requires get, insert or setFav to have run first. Otherwise pr is null.
     */
    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        retVal.put("UserId", pr.uid());
        retVal.put("TeamId", pr.tid());
        retVal.put("GameId", pr.gid());
        retVal.put("PlayerId", pr.pid());
        return retVal;
    }

    
}
