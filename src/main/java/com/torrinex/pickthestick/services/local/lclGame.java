/*
 * Copies the game schedule from the stats service into the game table and reads it back as gameRec
 * lists. The private _gameDate is the shared state. loadAll and loadToday set it before each call
 * to load, which adds it as the date query parameter; getToday sets it before getAll, which then
 * filters rows by it. It stays set afterwards, so a later getAll on the same object keeps
 * filtering by that date, while a blank value means no date parameter and no filter. main loads
 * today only for the argument "T" and the whole season otherwise.
 */
package com.torrinex.pickthestick.services.local;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Game;
import com.torrinex.pickthestick.database.Record.gameRec;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lclGame {
	public static String URL = setup.MLB_API + "/api/v1/schedule/games/?sportId=1";
	public ArrayList<gameRec> todaysGames;
	private String _gameDate;

	public lclGame() {
		// Starts blank rather than null, since load and getAll call isBlank on it.
		_gameDate="";
	}
	public void loadAll() {
		// Load every day from March 1 of the current year up to today
        Calendar startCal = Calendar.getInstance();
        int yr;
		yr= startCal.get(Calendar.YEAR);
        // Only year, month and day change, so the time of day stays that of the getInstance call
        // made just before endCal, which keeps today inside the loop. Run before March 1, the
        // start is already after endCal, so no day is loaded.
        startCal.set(yr, Calendar.MARCH, 1);
        
        Calendar endCal = Calendar.getInstance();

        Calendar currentCal = (Calendar) startCal.clone(); // Use a clone to avoid modifying the original startCal object

        while (!currentCal.after(endCal)) { // Check if current date is before or equal to the end date
            Date currentDate = currentCal.getTime(); // Get the java.util.Date object from Calendar

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // load reads _gameDate, so it must be set before each call.
            _gameDate = sdf.format(currentDate);
            System.out.println("Current Date: " + _gameDate);

            load();

            currentCal.add(Calendar.DATE, 1); // Advance the calendar by one day for the next iteration
        }

	}
	
	public void loadToday() {
		Date currentDate = new Date();
		
		Calendar currentCal = Calendar.getInstance();
		currentDate = currentCal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        _gameDate = sdf.format(currentDate);
        System.out.println("Current Date: " + _gameDate);
         _gameDate = sdf.format(currentDate);
        System.out.println("Current Date: " + _gameDate);
        load();

	}
	
	public ArrayList<gameRec> getToday() {
		Date currentDate = new Date();
		
		Calendar currentCal = Calendar.getInstance();
		currentDate = currentCal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        _gameDate = sdf.format(currentDate);
        System.out.println("Current Date: " + _gameDate);
        

	    return getAll();
	}
	public ArrayList<gameRec> getAll() {
		Game g = new Game();
		ArrayList<gameRec> retval = new ArrayList<gameRec>();
		g.connect();
		String sql = String.format("SELECT `gameId`,`gameStatus`, `startTime`,`homeTeam`,`awayTeam`,`gameDate`,`gameType`, `innTxt`  FROM `%s`", "game");
		if (!(_gameDate.isBlank())) {
			sql = sql+ String.format(" WHERE `gameDate` = '%s'",_gameDate);
		}
		g.openStatement(sql);
		g.select();
		try {
			while(g.rs.next()) 
			{
				gameRec gr = new gameRec(g.rs.getInt("gameId"),g.rs.getString("gameStatus"),g.rs.getString("startTime"),g.rs.getInt("homeTeam"),g.rs.getInt("awayTeam"),g.rs.getString("gameDate"),g.rs.getString("gameType"),g.rs.getString("innTxt"));
				retval.add(gr);
			}				
		} catch (SQLException sqlEx) {
			System.out.println(sqlEx.getMessage());
			System.out.println(sql);
			// On a SQL error the rows read so far are dropped, so callers get an empty list rather
			// than a partial one.
			retval.clear();
		} finally {
			g.close();	
		}
		return retval;
	}
	
	public void load() {

		todaysGames = new ArrayList<gameRec>();

		String url = URL;
		if (!(_gameDate.isBlank())) {
			// URL already holds ?sportId=1, so the date is appended with &.
			url = URL + "&date="+_gameDate;
			System.out.println(url);
		}
		HttpClient client = HttpClient.newHttpClient();
		HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).GET().build();

		try {
			// Send the request and get the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			String jsonBody = response.body();
			if (jsonBody.isBlank()) return;
			JSONObject jsonObject = new JSONObject(jsonBody);
			// Only the first entry of dates is read. If dates is empty, getJSONObject(0) throws
			// JSONException, and the day is logged and skipped.
			JSONArray allGames = jsonObject.getJSONArray("dates").getJSONObject(0).getJSONArray("games");
			
			for (int index = 0; index < allGames.length(); index++) {
				JSONObject game = allGames.getJSONObject(index);
				if (!game.isEmpty()) {
					String s = game.getString("gameDate");
					Instant instant = Instant.parse(s);
					// The start instant is in UTC and is stored in New York local time; 23:05Z
					// during daylight time (UTC-4) gives 19:05.
					ZonedDateTime nyTime = instant.atZone(ZoneId.of("America/New_York"));
					int gameId = game.getInt("gamePk");
					String gameType = game.getString("gameType");
					String startTime = nyTime.toLocalTime().toString();
					int homeTeam = game.getJSONObject("teams").getJSONObject("home").getJSONObject("team").getInt("id");
					int awayTeam = game.getJSONObject("teams").getJSONObject("away").getJSONObject("team").getInt("id");
					// officialDate is stored rather than the UTC date of the start, which for a
					// late start can already be the next day.
					String gameDate = game.getString("officialDate");
					String gameStatus = game.getJSONObject("status").getString("statusCode");
					String innTxt = "";
					Game gm = new Game();
					gm.fill(gameId, gameStatus, startTime, homeTeam, awayTeam, gameDate, gameType, innTxt);
					System.out.println(String.format("Game <%d> inserted-->%s",gameId,gm.insert()));	
				}
			}
		} catch (IOException | JSONException | InterruptedException e) {
			System.out.println(e.getMessage());
		} 

	}

	static void main(String[] args) {
		lclGame g = new lclGame();
		if ((args!=null) && (args.length>0)) {
			if (args[0].equals("T")) {
				g.loadToday();
			} else {
				g.loadAll();
			} 
		} else {
			g.loadAll();
		}
		
	}

}
