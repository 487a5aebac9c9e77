/*
 * Loads per-player batting lines from the stats service into the BoxScore table. loadAll takes the
 * games already stored through lclGame, optionally keeps only those on one date, and calls
 * getBoxscore for each. getBoxscore fetches that game's boxscore and keeps the home and away
 * player maps in fields. It then inserts one BoxScore row for each player who has a batting order
 * and non-empty batting stats, home side first. main runs this for the current date.
 */
package com.torrinex.pickthestick.services.local;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.BoxScore;
import com.torrinex.pickthestick.database.Record.gameRec;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class lclBoxscore {
	public static String URL = setup.MLB_API + "/api/v1/game/%s/boxscore";
	private JSONObject _awayTeam;
	private JSONObject _homeTeam;
	private JSONObject _homeTeamPlayers;
	private JSONObject _awayTeamPlayers;

	public void loadAll(String date) {
		// A new lclGame has a blank date, so getAll returns every stored game and the date filter
		// is applied here in memory.
		ArrayList<gameRec> games = new lclGame().getAll();
		if (date != null) {
			// Matching is an exact string compare against the stored gameDate, so date must match
			// the stored text exactly; main passes LocalDate.toString, which is the yyyy-MM-dd
			// form.
			games.removeIf(g -> !g.gameDate().equals(date));
		}
		for (gameRec g : games) {
			getBoxscore(g.gameId());
		}
	}

	public void getBoxscore(int gameId) {
		String url = String.format(URL, gameId);
		System.out.println(url);
		HttpClient client = HttpClient.newHttpClient();
		HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).GET().build();

		try {
			// Send the request and get the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			String jsonBody = response.body();
			JSONObject jsonObject = new JSONObject(jsonBody);

			// A response without teams.away.players or teams.home.players throws JSONException,
			// which the catch logs before returning with nothing inserted.
			_awayTeamPlayers = jsonObject.getJSONObject("teams").getJSONObject("away").getJSONObject("players");
			_homeTeamPlayers = jsonObject.getJSONObject("teams").getJSONObject("home").getJSONObject("players");

		} catch (IOException | InterruptedException | JSONException e) {
			System.out.println("BOXSCORE::" + e.getMessage());
			return;
		}
		// The keys are copied into a list so the same list can be cleared and refilled with the
		// away side below.
		ArrayList<String> playerIds = new ArrayList<String>(_homeTeamPlayers.keySet());

		for (String playerId : playerIds) {
			JSONObject p = _homeTeamPlayers.getJSONObject(playerId);
			// Players with no battingOrder key are skipped, as are those whose batting stats
			// object is empty.
			if (!p.has("battingOrder")) {
				continue;
			}
			JSONObject batting = p.getJSONObject("stats").getJSONObject("batting");
			if (batting.isEmpty()) {
				continue;
			}
			BoxScore bx = new BoxScore();
			// Several columns are sums: walks plus hit-by-pitch (2 and 1 give 3), and sacrifice
			// flies plus bunts. jerseyNumber falls back to "0" when absent. This block is outside
			// the try above, so a missing stat key or a non-numeric battingOrder throws out of
			// getBoxscore. When called from loadAll, that also stops the remaining games.
			bx.fill(p.getInt("parentTeamId"), gameId, p.getJSONObject("person").getInt("id"),
					batting.getString("summary"), Integer.parseInt(p.getString("battingOrder")),
					p.getJSONObject("person").getString("fullName"), Integer.parseInt(p.optString("jerseyNumber", "0")),
					p.getJSONObject("position").getString("abbreviation"), p.getJSONObject("stats").getJSONObject("batting").getInt("runs"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("doubles"),p.getJSONObject("stats").getJSONObject("batting").getInt("triples"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("homeRuns"), p.getJSONObject("stats").getJSONObject("batting").getInt("strikeOuts"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("baseOnBalls")+
					p.getJSONObject("stats").getJSONObject("batting").getInt("hitByPitch")
					,p.getJSONObject("stats").getJSONObject("batting").getInt("hits"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("atBats"),p.getJSONObject("stats").getJSONObject("batting").getInt("caughtStealing"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("pickoffs"),p.getJSONObject("stats").getJSONObject("batting").getInt("stolenBases"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoDoublePlay"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoTriplePlay"),p.getJSONObject("stats").getJSONObject("batting").getInt("rbi"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("sacFlies")+p.getJSONObject("stats").getJSONObject("batting").getInt("sacBunts"),
					p.getJSONObject("stats").getJSONObject("fielding").getInt("errors")
					);

			bx.insert();

		}
		playerIds.clear();
		playerIds.addAll(_awayTeamPlayers.keySet());
		for (String playerId : playerIds) {
			JSONObject p = _awayTeamPlayers.getJSONObject(playerId);
			if (!p.has("battingOrder")) {
				continue;
			}
			JSONObject batting = p.getJSONObject("stats").getJSONObject("batting");
			if (batting.isEmpty()) {
				continue;
			}
			BoxScore bx = new BoxScore();

			// Same field mapping as the home loop, so a change to one loop needs the same change
			// here.
			bx.fill(p.getInt("parentTeamId"), gameId, p.getJSONObject("person").getInt("id"),
					batting.getString("summary"), Integer.parseInt(p.getString("battingOrder")),
					p.getJSONObject("person").getString("fullName"), Integer.parseInt(p.optString("jerseyNumber", "0")),
					p.getJSONObject("position").getString("abbreviation"), p.getJSONObject("stats").getJSONObject("batting").getInt("runs"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("doubles"),p.getJSONObject("stats").getJSONObject("batting").getInt("triples"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("homeRuns"), p.getJSONObject("stats").getJSONObject("batting").getInt("strikeOuts"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("baseOnBalls")+
					p.getJSONObject("stats").getJSONObject("batting").getInt("hitByPitch")
					,p.getJSONObject("stats").getJSONObject("batting").getInt("hits"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("atBats"),p.getJSONObject("stats").getJSONObject("batting").getInt("caughtStealing"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("pickoffs"),p.getJSONObject("stats").getJSONObject("batting").getInt("stolenBases"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoDoublePlay"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoTriplePlay"),p.getJSONObject("stats").getJSONObject("batting").getInt("rbi"),
					p.getJSONObject("stats").getJSONObject("batting").getInt("sacFlies")+p.getJSONObject("stats").getJSONObject("batting").getInt("sacBunts"),
					p.getJSONObject("stats").getJSONObject("fielding").getInt("errors")
					);

			bx.insert();

		}

	}

	public static void main(String[] args) {
		lclBoxscore r = new lclBoxscore();
		// Only games already stored with today's date get boxscores, so they must be in the game
		// table first.
		r.loadAll(LocalDate.now().toString());
	}

}
