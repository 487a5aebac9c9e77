/*
 * Builds the application's MySQL database over an administrator JDBC connection. It creates the
 * schema, reinstalls the validate_password plugin and relaxes its settings, recreates the pts
 * account on two hosts, grants privileges, runs the bundled SQL script, then calls the local team
 * and game loaders. All steps share the static connection conn, and each step switches catalog
 * through _setCatalog before it runs. runSetup fixes the step order and adds up each step's return
 * code. Messages pile up in the static txt, which main prints after the run.
 */
package com.torrinex.pickthestick.config;

import com.torrinex.pickthestick.services.local.lclGame;
import com.torrinex.pickthestick.services.local.lclTeam;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class setup 
{
	 /**
	  * Also names the classpath script that runSetup executes, built as databaseName plus ".sql".
	  */
	 public static final String databaseName = "nerdy_pts";
	 public static final String databaseUser = "pts";
	 public static final String databasePwd = "CHANGE_ME";
	 public static final String tblGame = "game";
	 public static final String tblBoxscore = "boxscore";
	 public static final String tblTeam = "team";
	 @Deprecated
	 public static final String tblDivision = "division";
	 @Deprecated
	 public static final String tblLineup = "linescore";
	 private static Connection conn = null;
	 /**
	  * One message log shared by every step and by main. Steps append to it with +=, but
	  * executeFile's outer catch replaces it with a single exception message.
	  */
	 public static String txt;
	 
	 /**
	  * These league and division IDs are static but not final. AL_RECORD_URL, NL_RECORD_URL and
	  * the division URL fields copy the values when they are built, so changing an ID later leaves
	  * those URLs unchanged.
	  */
	 public static int AMERICAN_LEAGUE = 103;
     public static int NATIONAL_LEAGUE = 104;
     public static int AL_WEST = 200;
     public static int AL_EAST = 201;
     public static int AL_CENTRAL = 202;
     public static int NL_WEST = 203;
     public static int NL_EAST = 204;
     public static int NL_CENTRAL = 205;
     /**
      * Read once, at class initialization, from the mlb.api system property, with the given base
      * as the fallback. Only AL_RECORD_URL and NL_RECORD_URL are built from it; the other
      * templates carry their host inline.
      */
     public static String MLB_API = System.getProperty("mlb.api", "https://statsapi.mlb.com");
     public static String GAMEDATE_URL = "https://statsapi.mlb.com/api/v1/schedule?sportId=1&date=%s";
     public static String BOXSCORE_URL = "http://statsapi.mlb.com/api/v1/game/%s/boxscore";	
     /**
      * The year fills both placeholders. %s accepts any argument, but %d needs an integral one, so
      * an Integer year fits both, while a String year makes String.format throw
      * IllegalFormatConversionException.
      */
     public static String SCHEDULE_URL = "https://statsapi.mlb.com/api/v1/schedule/games/?sportId=1&startDate=%s-01-01&endDate=%d-12-31";
     public static String LINESCORE_URL = "https://statsapi.mlb.com/api/v1/game/%d/linescore"; 
     public static String INNING_URL = "https://statsapi.mlb.com/api/v1/game/%d/linescore"; 
     public static String AL_RECORD_URL = MLB_API + "/api/v1/standings?leagueId=" + AMERICAN_LEAGUE;
     public static String NL_RECORD_URL = MLB_API + "/api/v1/standings?leagueId=" + NATIONAL_LEAGUE;
     public static String ROSTER_URL = "http://lookup-service-prod.mlb.com/json/named.roster_40.bam?team_id=%d";
     public static String TEAM_URL = "https://statsapi.mlb.com/api/v1/teams?sportId=1";
     public static String LEAGUE_URL = "https://statsapi.mlb.com/api/v1/leagues?sportId=1";
     /**
      * Instance fields, formatted each time a setup object is constructed, from the division IDs
      * as they stand at that moment.
      */
     private String NLEast = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", NL_EAST);
     private String NLCentral = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", NL_CENTRAL);
     private String NLWest = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", NL_WEST);
     private String ALEast = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", AL_EAST);
     private String ALCentral = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", AL_CENTRAL);
     private String ALWest = String.format("https://statsapi.mlb.com/api/v1/divisions/%d", AL_WEST);
			
	 /**
	  * _plugins uses these by index: 0 counts installed validate_password rows, 1 removes the
	  * plugin and 2 installs it. Reordering the array changes what runs.
	  */
	 private static final String[] validatePlugins = {                                                                                        
			 "SELECT count(*) as cnt FROM `PLUGINS` WHERE `PLUGIN_NAME` = 'validate_password'",                              
			    "uninstall plugin validate_password",						    		                                   
			    "install plugin validate_password soname 'validate_password.so'"
			 };                                                                 
			                                                                                                                          
			 /**
			  * _variables runs these after the plugin is reinstalled, because the
			  * validate_password_* globals exist only while the plugin is loaded.
			  * FOREIGN_KEY_CHECKS is set without GLOBAL, so it applies to conn's own session.
			  * executeFile later reuses that session, so the script can create tables regardless
			  * of the order in which they reference each other.
			  */
			 private static final String[] variables = {                                                     
			   "SET FOREIGN_KEY_CHECKS = 0;",
			   "SET GLOBAL validate_password_policy = 0;",                                                                          
			   "SET GLOBAL validate_password_length = 6;",                                                                                 
			   "SET GLOBAL validate_password_number_count = 0;"                                                                                 
			 };    
			 
			 /**
			  * Each account is dropped before it is created, so rerunning setup recreates both
			  * accounts instead of failing on an existing user.
			  */
			 private static final String[] users = 
			 {
				"DROP USER IF EXISTS 'pts'@'%';",
				"DROP USER IF EXISTS 'pts'@'nerdy_pts';",
			    "CREATE USER  'pts'@'%' IDENTIFIED BY 'CHANGE_ME';",
			    "CREATE USER  'pts'@'nerdy_pts' IDENTIFIED BY 'CHANGE_ME';"
			 };
			 
			 /**
			  * runSetup runs these after _users, so the accounts named here already exist. A
			  * failing grant does not stop the grants after it.
			  */
			 private static final String[] privileges = 
			 {
			    "GRANT ALL PRIVILEGES ON nerdy_pts.* TO 'pts'@'%';",
			    "GRANT ALL PRIVILEGES ON nerdy_pts.* TO 'pts'@'nerdy_pts'",
			    "GRANT ALL PRIVILEGES ON nerdy_pts TO 'pts'@'%' WITH GRANT OPTION",
			    "GRANT ALL PRIVILEGES ON nerdy_pts TO 'pts'@'nerdy_pts' WITH GRANT OPTION"
			 };
			 
			 
			 /**
			  * Returns 0 on success and -1 on any SQLException. IF NOT EXISTS lets a rerun against
			  * an existing schema still return 0. The prints A, B and C trace the create, the
			  * close and a failed close.
			  */
			 private int _createDatabase()
			 {
				String sql = String.format("CREATE DATABASE IF NOT EXISTS %s", databaseName);
				_setCatalog("mysql");
				int rs=0;
				try
				{
					PreparedStatement ps=conn.prepareStatement(sql);
					rs=ps.executeUpdate();
					System.out.println("A");
					try
					{
						ps.close();
						System.out.println("B");
						return 0;
					}
					catch(SQLException sqlEx)
					{
						System.out.println("C");
						// A failed close is rethrown as a new SQLException with no message. The
						// outer catch then prints "ERROR::CreateDatabase()::null" and returns -1.
						throw new SQLException();
					}	
				}
				catch(SQLException sqlEx)
				{
					System.out.println("ERROR::CreateDatabase()::" + sqlEx.getMessage());
					return -1;
				}
			 }
			 
			 /**
			  * Returns 1 when the count query and the install both succeed, and -2 on any
			  * SQLException, whose message also goes to txt.
			  */
			 private int _plugins()                                                                                                        
		     {               
				  String r = "";
		    	  _setCatalog("information_schema");
		       	  PreparedStatement ps;                                                                                               
		          ResultSet rs = null;                                                                                                
		                                                                                                                            
		          try                                                                                                                 
		          {                                                                                                                   
		             ps = conn.prepareStatement(validatePlugins[0]);                                                            
		             rs = ps.executeQuery();                                                                                          
		                                                                                                                  
		             //Check to see if validate_password plugin exists.                                                                 
		             rs.next();                                                                                                       
		             if(rs.getInt("cnt") == 1)                                                                                        
		             {                                                                                                                
		                //validate_password plugin exists and will be uninstalled.                                                    
		                ps = conn.prepareStatement(validatePlugins[1]);                                                         
		                ps.executeUpdate();                                                                                           
		             }                                                                                                                
		                                                                                                                              
		             //Install validate_password plugin.                                                                               
		             ps = conn.prepareStatement(validatePlugins[2]);                                                            
		             ps.executeUpdate();                                                                                              
		          }                                                                                                                   
		          catch(SQLException sqlEx)                                                                                           
		          {      
		            System.out.println("ERROR::plugins()::" + sqlEx.getMessage());
					txt += "ERROR::plugins()::" +sqlEx.getMessage();
					return -2;
				  }
				  return 1;
			 }
			 
			 /**
			  * Returns 2 when every statement succeeds, otherwise -4. A failure is printed and
			  * marked in retVal, but the loop goes on, so later settings are still tried.
			  */
			 private int _variables()                                                            
		     {                                                                                                        
				_setCatalog("mysql");
				int retVal = 2;
		        for(int i = 0; i < variables.length; i++)                                             
		        {                                                                                                     
	 		  		try
					{
		              PreparedStatement ps = conn.prepareStatement(variables[i]);
					  ps.executeUpdate();
					  ps.close();
		            }                                                                                                     
		          catch(SQLException sqlEx)                                                                                 
		          {             
					System.out.println("ERROR::plugins()::" + sqlEx.getMessage());  
		            retVal=-4;
				  }                                                                                                     
		        }
				return retVal;                                                                                          
			 }
			 
			 /**
			  * Returns 8 or -8 on the same pattern as _variables, except that failures are neither
			  * printed nor added to txt.
			  */
			 private int _users()                                                            
		     {                                                                                                        
				_setCatalog("mysql");
				int retVal = 8;
		        for(int i = 0; i < users.length; i++)                                             
		        {                                                                                                     
	 		  		try
					{
		              PreparedStatement ps = conn.prepareStatement(users[i]);
					  ps.executeUpdate();
					  ps.close();
		            }                                                                                                     
		          catch(SQLException sqlEx)                                                                                 
		          {             
		            retVal = -8;
				  }                                                                                                     
		        }
				return retVal;                                                                                          
			 }
			 
			 /**
			  * Returns 16 if every grant succeeds, otherwise -16, printing each failure.
			  */
			 private int _privileges()                                                            
		     {                                                                                                        
				_setCatalog("mysql");
				int retVal = 16;
		        for(int i = 0; i < privileges.length; i++)                                             
		        {                                                                                                     
	 		  		try
					{
		              PreparedStatement ps = conn.prepareStatement(privileges[i]);
					  ps.executeUpdate();
					  ps.close();
		            }                                                                                                     
		          catch(SQLException sqlEx)                                                                                 
		          {    
					System.out.println("ERROR::_privilges()::" + sqlEx.getMessage());         
		            retVal = -16;
				  }                                                                                                     
		        }
				return retVal;                                                                                          
			 }
			 
			 /**
			  * Opens conn from pts.admin.url when no step has yet. A failure is only added to txt and
			  * printed, so the next statement still runs against whatever catalog was active before.
			  */
			 private void _setCatalog(String catalog)                                                                           
		     {                                                                                                         
				try                                                                                                   
				{                                                                                                     
					if (conn == null) conn = DriverManager.getConnection(System.getProperty("pts.admin.url"));
					conn.setCatalog(catalog);                                                                                 
		   		}                                                                                                     
		   		catch(SQLException sqlEx)
		   		{
					 txt += sqlEx.getMessage();
		   			  System.out.println("ERROR::_setCatalog()::" + sqlEx.getMessage());
		   		}                                                                                                     
			 }
			 
          
			 private void _loadTeams()
			 {
				 lclTeam t = new lclTeam();
				 t.loadTeams();
				 t.load();
			 }
					  
			 private void _loadAllGames()
			 {
				 lclGame g = new lclGame();
				 g.loadAll();
			 }
			 
			 /**
			  * Opens conn from the administrator URL in the system property pts.admin.url, runs each
			  * setup step and adds up their return codes, then makes the tables and loads teams and
			  * games. Returns -1 when the administrator connection fails.
			  */
			 public int runSetup()                                                                                                     
		     {   
		    	 int retVal = 0;
		    	 try
		    	 {
		    		 // Opens a fresh connection even if one already exists. _setCatalog in the
		    		 // later steps then reuses it.
		    		 conn = DriverManager.getConnection(System.getProperty("pts.admin.url"));
		    	 }
		    	 catch(SQLException sqlEx)
		    	 {
		    		 txt += "ERROR::runSetup()::" + sqlEx.getMessage();
		    		 return -1;
		    	 }
		    	 // The step codes are kept apart. Full success sums to 0+1+2+8+16 = 27, and a
		    	 // failed plugin step alone gives 0-2+2+8+16 = 24. No mix of step results adds up
		    	 // to -1, so -1 always means the admin connection failed.
		    	 retVal += _createDatabase();
		    	 retVal += _plugins();
		    	 retVal += _variables();
		    	 retVal += _users();
		    	 retVal += _privileges();
		    	 // Finds nerdy_pts.sql on the classpath and turns its URL into a file path, with
		    	 // getPath decoding percent-escapes. If the resource is absent, getResource
		    	 // returns null and toString throws NullPointerException out of runSetup. The
		    	 // script's outcome shows only in txt and does not change retVal.
		    	 executeFile(URI.create(setup.class.getClassLoader().getResource(databaseName + ".sql").toString()).getPath());
		    	 // Both loaders run whatever the summed code is, even after failed steps.
		    	 _loadTeams();
		    	 _loadAllGames();
		    	 return retVal;
			 }
			 
			 // Executes each ';'-terminated statement of the file, skipping blank lines and '--' comments.
			 public void executeFile(String path) {
				 // The script runs against the new schema, on the same session whose foreign key
				 // checks were turned off.
				 _setCatalog("nerdy_pts");
		        try (FileReader reader = new FileReader(path)) {
		            try (BufferedReader bufferedReader = new BufferedReader(reader)) {
		                // A single Statement executes every command. The nested try-with-resources
		                // blocks close it, then the reader, then the file.
		                try (Statement statement = conn.createStatement()) {
		                    StringBuilder sqlBuilder = new StringBuilder();

		                    String line;
		                    int lineNumber = 0;
		                    int count=0;
		                    // Lines are joined with a line break, so a statement may span lines.
		                    while ((line = bufferedReader.readLine()) != null) {
		                        lineNumber++;
		                        // Trimming first means indented '--' comments are skipped and
		                        // trailing spaces after ';' do not hide a terminator. A '--'
		                        // comment that follows code on the same line stays in the
		                        // statement.
		                        line = line.trim();

		                        if (line.isEmpty() || line.startsWith("--")) {
		                            continue;
		                        }
		                        sqlBuilder.append(line).append('\n');

		                        // A statement ends only at a line ending in ';', including one
		                        // that ends inside a quoted string. Any text after the file's last
		                        // ';' is never executed.
		                        if (line.endsWith(";")) {
		                            try {
		                                statement.execute(sqlBuilder.toString());
		                                // count numbers successes from 1. The preview keeps at
		                                // most 15 characters, and Math.min guards statements
		                                // shorter than that. The whole txt is printed each time,
		                                // so each success repeats all earlier messages.
		                                txt += ++count + " Command successfully executed : " + sqlBuilder.substring(0, Math.min(sqlBuilder.length(), 15)) + "...";
		                                System.out.println(txt);
		                                sqlBuilder.setLength(0);
		                            } catch (SQLException e) {
		                                System.err.println("At line "+lineNumber+" : " + e.getMessage() + "\n");
		                                txt += "At line "+lineNumber+" : " + e.getMessage() + "\n";
		                            // The first failing statement stops the file: earlier
		                            // statements stay applied and later ones never run. lineNumber
		                            // also counts skipped lines, so it gives the file line where
		                            // the failing statement ended.
		                            return;
		                            }
		                        }
		                    }
		                }
		            }
		        } catch (Exception e) {
		        	// Catches failures outside statement execution, such as a null or unreadable
		        	// path or a failed createStatement. It overwrites txt and discards earlier
		        	// messages.
		        	txt = e.getMessage();
		            return;
		        }
			    }		

			 public static void main(String[] args) 
			 {
				 setup h = new setup();
				 // Prints the summed step code, then the message log, and exits with status 0
				 // whatever the result.
				 System.out.println(h.runSetup());
				 System.out.println(txt);
				 System.exit(0);
				 
			 }                                                                                                                          

	
	
}
