/*
 * Downloads one game's boxscore from the MLB stats API and publishes a boxscoreRec for each player
 * who has a batting order and non-empty batting stats, home team first, then away. load stores
 * both teams' player maps in fields, then reads them in two loops that build identical records, so
 * a change to the record layout must be made in both. All messages go to the boxscore channel
 * through one static Send shared by every instance.
 */
package com.torrinex.pickthestick.services.mlb;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Record.boxscoreRec;
import com.torrinex.rabbitMQ.Send;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class mlbBoxscore {
    private JSONObject _awayTeam;
    private JSONObject _homeTeam;
    private JSONObject _homeTeamPlayers;
    private JSONObject _awayTeamPlayers;
    private static final Send _sender = new Send();
    /**
     * %s accepts the int game id as well as a string.
     */
    public static String URL = setup.MLB_API + "/api/v1/game/%s/boxscore";
    
    public mlbBoxscore() {
        
    }
    
    public void load(int gameId) {
        String url = String.format(URL, gameId);
        System.out.println(url);
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .GET()
                    .build();
        // Only the fetch and the lookup of both players objects are guarded. On failure the error
        // is printed with a BOXSCORE:: prefix and nothing is published.
        try {
            HttpResponse<String> response =
                  client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            JSONObject jsonObject = new JSONObject(jsonBody);
            _awayTeamPlayers = jsonObject.getJSONObject("teams").getJSONObject("away").getJSONObject("players");
            _homeTeamPlayers = jsonObject.getJSONObject("teams").getJSONObject("home").getJSONObject("players");
        } catch(IOException | InterruptedException | JSONException e) {
            System.out.println("BOXSCORE::" + e.getMessage());
            return;
        }
        // Player ids are copied into a list so the same list can be cleared and reused for the
        // away team.
        ArrayList<String> playerIds = new ArrayList<String>(_homeTeamPlayers.keySet());
        JSONObject p;
        for(String a : playerIds) {
            p = _homeTeamPlayers.getJSONObject(a);
            // Players with no battingOrder key are skipped, as are those whose batting stats
            // object is empty.
            if (!p.has("battingOrder")) continue;
            JSONObject batting = p.getJSONObject("stats").getJSONObject("batting");
            if (batting.isEmpty()) continue;
            // JSONException and NumberFormatException from here on are outside the try, so they
            // propagate out of load and stop any remaining players. battingOrder arrives as a
            // string and is parsed to int, and a missing jerseyNumber becomes 0. Walks and
            // hit-by-pitch are summed into one value, so 2 walks and 1 HBP give 3; sacFlies and
            // sacBunts are summed the same way.
            boxscoreRec bx = new boxscoreRec(p.getInt("parentTeamId"), gameId,p.getJSONObject("person").getInt("id"),
                                    batting.getString("summary"), 
                                    Integer.parseInt(p.getString("battingOrder")),
                                    p.getJSONObject("person").getString("fullName"), 
                                    Integer.parseInt(p.optString("jerseyNumber", "0")), 
                                    p.getJSONObject("position").getString("abbreviation"),
                                    batting.getInt("runs"),
                                    batting.getInt("doubles"),
                                    batting.getInt("triples"),
                                    batting.getInt("homeRuns"),
                                    batting.getInt("strikeOuts"),
                                    batting.getInt("baseOnBalls") + batting.getInt("hitByPitch"),
                                    batting.getInt("hits"),
                                    batting.getInt("atBats"),
                                    batting.getInt("caughtStealing"),
                                    batting.getInt("pickoffs"),
                                    batting.getInt("stolenBases"),
                                    batting.getInt("groundIntoDoublePlay"),
                                    batting.getInt("groundIntoTriplePlay"),
                                    batting.getInt("rbi"),
                                    batting.getInt("sacFlies") + batting.getInt("sacBunts"),
                                    p.getJSONObject("stats").getJSONObject("fielding").getInt("errors"));
            _sender.publishMessageToChannel("boxscore", bx.message(), _sender.boxscore_channel);
        }
        // Clearing first matters: leftover home ids would be looked up in the away map, and
        // getJSONObject throws for a key that is not there.
        playerIds.clear();
        playerIds.addAll(_awayTeamPlayers.keySet());
        for(String a : playerIds) {
            p = _awayTeamPlayers.getJSONObject(a);
            if (!p.has("battingOrder")) continue;
            JSONObject batting = p.getJSONObject("stats").getJSONObject("batting");
            if (batting.isEmpty()) continue;           
            // Reads the same fields as the home loop, looking each one up again through
            // stats.batting instead of the batting local; the values are the same.
            boxscoreRec bx = new boxscoreRec(p.getInt("parentTeamId"), gameId,p.getJSONObject("person").getInt("id"),
                                    batting.getString("summary"), 
                                    Integer.parseInt(p.getString("battingOrder")),
                                    p.getJSONObject("person").getString("fullName"), 
                                    Integer.parseInt(p.optString("jerseyNumber", "0")), 
                                    p.getJSONObject("position").getString("abbreviation"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("runs"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("doubles"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("triples"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("homeRuns"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("strikeOuts"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("baseOnBalls") + 
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("hitByPitch"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("hits"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("atBats"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("caughtStealing"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("pickoffs"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("stolenBases"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoDoublePlay"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("groundIntoTriplePlay"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("rbi"),
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("sacFlies") +
                                    p.getJSONObject("stats").getJSONObject("batting").getInt("sacBunts"),
                                    p.getJSONObject("stats").getJSONObject("fielding").getInt("errors"));
            _sender.publishMessageToChannel("boxscore", bx.message(), _sender.boxscore_channel);
        }
    }
    
    /**
     * Loads a fixed game id against the live API.
     */
    public static void main(String args[]) {
        mlbBoxscore r = new mlbBoxscore();
        r.load(12345);
    }
}
