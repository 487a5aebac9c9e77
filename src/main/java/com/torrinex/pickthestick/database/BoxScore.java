/*
 * Reads and writes one batting line per player in the boxscore table. Each method uses the
 * inherited connect, openStatement, select or upsert, and close sequence, and reads rows from the
 * inherited rs. toHtml turns one team's rows for a game into a JSON object holding a per-player
 * "batters" array and an HTML lineup grid. randomBatter draws one playerId from the same rows, and
 * fill stores values in br for insert to write as an upsert. Errors go to the static txt and to
 * standard output.
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.boxscoreRec;
import com.torrinex.pickthestick.user.ActivateUser;

import org.json.JSONObject;

public class BoxScore extends Server 
{
    /**
     * Static, so all instances share one log. Each constructor empties it, which drops errors that
     * another instance recorded.
     */
    public static String txt = "";
    public static final String tblName = "boxscore";
    private final String uri = "http://localhost:8080/rest/User?loggedIn=true";
    
    public BoxScore()
    {
    	txt = "";
    }

    /**
     * Set by fill and read by insert, so fill must run first. Otherwise insert dereferences null
     * and throws NullPointerException.
     */
    public boxscoreRec br;
	                            
    /**
     * Returns an object whose "batters" key holds one JSON entry per row, each carrying its HTML
     * row under "container". Its own "container" key holds the header plus all rows.
     */
    public JSONObject toHtml(int gameId, int teamId)    
    {   
        connect();  
        JSONObject retVal = new JSONObject();  
        // gameId and teamId are ints, so only digits and a sign reach the SQL text. Sorting by
        // battingOrder sets the order of both the array and the grid rows.
        String sql = "SELECT * FROM `" +tblName+ "` WHERE gameId = "+gameId+" AND teamId = "+teamId+" ORDER BY battingOrder";
        openStatement(sql);                                                                                                                  
        select();  
        StringBuilder container = new StringBuilder();
        // The 21 header cells follow the same column order as the cells built for each player
        // below. A column added to one must be added to the other at the same position.
        container.append("<div id='tblLineup' class='checkable odds lineup-hdr'>");
		container.append("  <div title='fullName'>NAME</div>");
		container.append("  <div title='atBats'>AB</div>");
		container.append("  <div title='battingOrder'>BO</div>");
		container.append("  <div title='summary'>Summary</div>");
		container.append("  <div title='pos'>Pos</div>");
		container.append("  <div title='hits'>1B</div>");
		container.append("  <div title='doubles'>2B</div>");
		container.append("  <div title='triples'>3B</div>");
		container.append("  <div title='homeRuns'>HR</div>");
		container.append("  <div title='walks'>BOB</div>");
		container.append("  <div title='runs'>R</div>");
		container.append("  <div title='rbi'>RBI</div>");
		container.append("  <div title='sacrifices'>SAC</div>");
		container.append("  <div title='stolenBases'>SB</div>");
		container.append("  <div title='StrikeOuts'>SO</div>");
		container.append("  <div title='caughtStealing'>CS</div>");
		container.append("  <div title='pickOffs'>PO</div>");
		container.append("  <div title='doublePlay'>DP</div>");
		container.append("  <div title='triplePlay'>TP</div>");
		container.append("  <div title='errors'>ERR</div>");
		container.append("  <div title='points'>PTS</div>");
		container.append("</div>");
        try                                                                                                                       
        {                                                                                                                         
            while (rs.next())  
            {     
            	// hits counts every kind of hit, so singles is what remains after subtracting
            	// extra-base hits. For example, 3 hits with 1 double, 0 triples and 1 home run
            	// gives 1 single.
            	int singles = rs.getInt("hits") - rs.getInt("doubles") - rs.getInt("triples") - rs.getInt("homeRuns");
            	StringBuilder sb = new StringBuilder();
            	JSONObject j = new JSONObject();  
            	j.put("teamId", rs.getInt("teamId"));
            	j.put("gameId", rs.getInt("gameId"));
            	j.put("playerId", rs.getInt("playerId"));
            	j.put("summary", rs.getString("summary"));
            	j.put("gameDate", rs.getString("gameDate"));
            	j.put("battingOrder", rs.getInt("battingOrder"));
            	j.put("fullName", rs.getString("fullName"));
            	j.put("jerseyNumber", rs.getInt("jerseyNumber"));
            	j.put("pos", rs.getString("pos"));
            	j.put("runs", rs.getInt("runs")); 
            	j.put("singles", singles);
            	j.put("doubles", rs.getInt("doubles"));
            	j.put("triples", rs.getInt("triples"));
            	j.put("homeRuns", rs.getInt("homeRuns"));
            	j.put("strikeOuts", rs.getInt("strikeOuts"));  
            	j.put("walks", rs.getInt("walks"));  
            	j.put("hits", rs.getInt("hits"));  
            	j.put("atBats", rs.getInt("atBats"));  
            	j.put("caughtStealing", rs.getInt("caughtStealing"));  
            	j.put("stolenBases", rs.getInt("stolenBases"));
            	j.put("doublePlay", rs.getInt("doublePlay"));
            	j.put("triplePlay", rs.getInt("triplePlay"));
            	j.put("rbi", rs.getInt("rbi"));
            	j.put("sacrifices", rs.getInt("sacrifices"));    
            	j.put("errors", rs.getInt("errors"));  
            	j.put("points", rs.getInt("points"));  
            	sb.append("<div class='lineup-container'>");
            	// fullName, summary and pos go into the HTML escaped.
            	sb.append(String.format("<div id='fn-%d' rowtype='+'><span name='player' playerId='%d' gameid='%d' teamid='%d' class='notpicked' onclick='pick(this)' >%s</span></div>", rs.getInt("playerId"), rs.getInt("playerId"), rs.getInt("gameId"), rs.getInt("teamId"), ActivateUser.escapeHtml(rs.getString("fullName"))));
            	// Each cell id joins a column prefix to playerId, so playerId 7 gives ab-7. The %s
            	// here prints the int just as %d would.
            	sb.append(String.format("<div id='ab-%s' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("atBats")));
            	sb.append(String.format("<div id='bo-%d' rowtype='+'>%s</div>", rs.getInt("playerId"), rs.getString("battingOrder")));
            	sb.append(String.format("<div id='sum-%d' rowtype='+'>%s</div>", rs.getInt("playerId"), ActivateUser.escapeHtml(rs.getString("summary"))));
            	sb.append(String.format("<div id='pos-%d' rowtype='+'>%s</div>", rs.getInt("playerId"), ActivateUser.escapeHtml(rs.getString("pos"))));
            	// Counting cells carry class 'plus' or 'minus', which splits the stats into two
            	// groups; the strikeout, caught-stealing, pick-off, double-play, triple-play and
            	// error cells are 'minus'.
            	sb.append(String.format("<div id='1b-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), singles));
            	sb.append(String.format("<div id='2b-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("doubles")));
            	sb.append(String.format("<div id='3b-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("triples")));
            	sb.append(String.format("<div id='hr-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("homeRuns")));
            	sb.append(String.format("<div id='walks-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("walks")));
            	sb.append(String.format("<div id='runs-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("runs")));
            	sb.append(String.format("<div id='rbi-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("rbi")));
            	sb.append(String.format("<div id='sac-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("sacrifices")));
            	sb.append(String.format("<div id='sb-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("stolenBases")));
            	sb.append(String.format("<div id='so-%d' class='minus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("StrikeOuts")));
            	sb.append(String.format("<div id='cs-%d' class='tooltip minus' rowtype='+'>%d<span class='tooltiptext'>Caught Stealing</span></div>", rs.getInt("playerId"), rs.getInt("caughtStealing")));
            	sb.append(String.format("<div id='po-%d' class='tooltip minus' rowtype='+'>%d<span class='tooltiptext'>Pick Offs</span></div>", rs.getInt("playerId"), rs.getInt("pickOffs")));
            	sb.append(String.format("<div id='dp-%d' class='minus' class='minus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("doublePlay")));
            	sb.append(String.format("<div id='tp-%d' class='minus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("triplePlay")));
            	sb.append(String.format("<div id='err-%d' class='minus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("errors")));
            	sb.append(String.format("<div name='points' id='pts-%d' class='plus' rowtype='+'>%d</div>", rs.getInt("playerId"), rs.getInt("points")));	
            	sb.append("</div>");
            	// Each player's HTML is stored both in its own JSON entry and in the combined
            	// grid.
            	j.put("container",sb.toString());
            	container.append(sb.toString());
            	// JSONObject.append creates a JSONArray under "batters" on the first row and adds
            	// to it afterwards. With no rows the key is absent, while "container" still holds
            	// the header.
            	retVal.append("batters", j);
            }
            retVal.put("container", container.toString());
        }                                                                                                                         
        catch(Exception sx)         
        {                                                                                                                         
        	// A failure mid-loop keeps the batters appended so far but leaves out the top-level
        	// "container", because the put above is skipped. finally still closes the connection
        	// before the return.
        	txt+="Error::BoxScore:getBoxScore("+ gameId+","+ teamId+")->" +sx.getMessage();
            System.out.println(txt);
            return retVal;                                                                                                 
        }                                                                                                                         
        finally                                                                                                                   
        {                                                                                                                         
            close();                                                                                                              
        }                                                                                                                         
        
        return retVal;                                                                                          
    }                      
    
    /**
     * Returns the playerId of one row chosen uniformly at random from the team's rows for the
     * game, or -1 on any error.
     */
    public int randomBatter(int gid, int tid)
    {
    	connect();  
    	 
        String sql = "SELECT * FROM `" +tblName+ "` WHERE gameId = "+gid+" AND teamId = "+tid+" ORDER BY battingOrder";
        openStatement(sql);
        select();
        int size = 0;
    	
        try                                                                                                                       
        {      
        	// Counting by moving to the last row and reading its number needs a scrollable result
        	// set. With a forward-only one, last() throws and the method returns -1.
        	rs.last();
            size = rs.getRow();
            rs.beforeFirst();

    		// Math.random is in [0, 1), so rec runs from 0 to size-1: with 9 rows it is 0..8,
    		// which becomes rows 1..9 after the +1. With no rows, size is 0 and absolute(1) leaves
    		// no current row, so getInt throws and -1 is returned.
    		int rec =(int)Math.floor(Math.random() * size);
    		// ResultSet rows are 1-based
    		rs.absolute(rec + 1);
    		return rs.getInt("playerId");

        }
    	catch(Exception sx)         
        {                                                                                                                         
        	txt+="Error::BoxScore:getForTeam("+ gid+","+ tid+")->" +sx.getMessage();
            System.out.println(txt);
            return -1;                                                                                                 
        }        
        finally
        {
        	close();
        }
    	 
    }
    
    // Escapes a value placed inside a single-quoted SQL string literal.
    private static String escape(String value)
    {
    	// Backslashes are doubled and each quote becomes two quotes, so O'Neil becomes O''Neil
    	// inside the literal. A null value stays null, which String.format writes as the text null
    	// between the quotes.
    	return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Writes br as a new row. When the insert hits a duplicate key, it instead overwrites the
     * existing row's summary and counting stats, leaving team, game, player, battingOrder,
     * fullName, jerseyNumber and pos as they were. The points column is not written. Returns
     * upsert's result.
     */
    public Boolean insert()
    {
    	connect();     
        // The arguments must line up with the placeholders: 24 for the VALUES list, then 17
        // (summary and 16 counts) for the update list. The %d fields take the record's ints
        // directly; only the three strings pass through escape.
        String sql = String.format("INSERT INTO `%s` (`teamId`, `gameId`,`playerId`,`summary`,`battingOrder`,`fullName`,`jerseyNumber`,`pos`,`runs`,`doubles`,`triples`,`homeRuns`,`strikeOuts`,`walks`,`hits`,`atBats`,`caughtStealing`,`pickoffs`,`stolenBases`,`doublePlay`,`triplePlay`,`rbi`,`sacrifices`,`errors`) " +
        		" VALUES (%d,%d,%d,'%s',%d,'%s',%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d)" +
        		"ON DUPLICATE KEY UPDATE summary='%s',`runs`=%d,`doubles`=%d,`triples`=%d,`homeRuns`=%d, `strikeOuts`=%d,`walks`=%d,`hits`=%d,`atBats`=%d,`caughtStealing`=%d,`pickoffs`=%d,`stolenBases`=%d," +
        		"  `doublePlay`=%d,`triplePlay`=%d,`rbi`=%d,`sacrifices`=%d,`errors`=%d", 
        		tblName, br.teamId(), br.gameId(), br.playerId(), escape(br.summary()), br.battingOrder(), escape(br.fullName()), br.jerseyNumber(), escape(br.pos()), br.runs(), 
        		br.doubles(), br.triples(), br.homeRuns(), br.strikeOuts(), br.walks(), br.hits(), br.atBats(), br.caughtStealing(), br.pickOffs(), br.stolenBases(),
        		br.doublePlay(), br.triplePlay(), br.rbi(), br.sacrifices(), br.errors(), 
        		escape(br.summary()), br.runs(), 
        		br.doubles(), br.triples(), br.homeRuns(), br.strikeOuts(), br.walks(), br.hits(), br.atBats(), br.caughtStealing(), br.pickOffs(), br.stolenBases(),
        		br.doublePlay(), br.triplePlay(), br.rbi(), br.sacrifices(), br.errors());
        
        System.out.println(sql);
        openStatement(sql);     
        Boolean retVal =  upsert();                                                                          
        close();                                                                                      
        return retVal;                  
    }
    
    static void main(String []args)
    {
    	
    	
    }
    
            
    /**
     * Replaces br with a new record built from the arguments in the same order. Nothing is written
     * until insert is called.
     */
    public void fill(int teamId, int gameId, int playerId, String summary,int battingOrder,String fullName,int jerseyNumber,String pos,int runs, int doubles, int triples, int homeRuns, int strikeOuts,
    		int walks, int hits, int atBats, int caughtStealing, int pickOffs, int stolenBases,
    		int doublePlay, int triplePlay, int rbi, int sacrifices, int errors)
    {
    	br = new boxscoreRec(teamId, gameId, playerId, summary, battingOrder,fullName,jerseyNumber,pos,runs, doubles, triples, homeRuns, strikeOuts,
        		walks, hits, atBats, caughtStealing, pickOffs, stolenBases,
        		doublePlay, triplePlay, rbi, sacrifices, errors);
    	
    }
    
    
}
