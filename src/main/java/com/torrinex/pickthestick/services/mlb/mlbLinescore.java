/*
 * Fetches one game's linescore from the MLB API and publishes one linescoreRec per inning on the
 * linescore channel. Only the inning matching currentInning carries the live inning state and top
 * or bottom flag; every other inning is sent with placeholder state. Run, hit, error and
 * left-on-base counts default to zero when a side has no value yet.
 */
package com.torrinex.pickthestick.services.mlb;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Record.gameRec;
import com.torrinex.pickthestick.database.Record.linescoreRec;
import com.torrinex.rabbitMQ.Send;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mlbLinescore {

    /**
     * The %d is filled with the gameId by String.format in load.
     */
    public static String URL = setup.MLB_API + "/api/v1/game/%d/linescore";
    private static final Send _sender = new Send();
    public ArrayList<gameRec> todaysGames;
    private String _gameDate;

    public void load(int gameId){

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(String.format(URL, gameId)))
                .GET()
                .build();
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            JSONObject jsonObject = new JSONObject(jsonBody);
            JSONArray innings = jsonObject.getJSONArray("innings");
            // A game with no innings yet publishes nothing.
            if(innings.isEmpty()){
                return;
            }
            for (int idx = 0; idx < innings.length(); idx++) {
                JSONObject inning = innings.getJSONObject(idx);
                // Innings are numbered from one, so array index 0 is inning 1.
                int i = idx + 1;
                int ci = jsonObject.getInt("currentInning");
                String inningState;
                int topInning;
                // Example: with currentInning 3 and three innings listed, innings 1 and 2 get
                // "---" and topInning 0, while inning 3 gets the reported inningState and
                // topInning 1 when isTopInning is true.
                if (i!=ci){
                    inningState = "---";
                    topInning = 0;
                }else {
                    inningState = jsonObject.getString("inningState");
                    topInning = jsonObject.getBoolean("isTopInning")? 1 : 0;
                }
                String desc = inning.getString("ordinalNum");
                // A half not yet played may lack these keys, so each count falls back to 0 when
                // its key is absent.
                int hr =  inning.getJSONObject("home").has("runs")? inning.getJSONObject("home").getInt("runs") : 0;
                int hh = inning.getJSONObject("home").has("hits")? inning.getJSONObject("home").getInt("hits") : 0;
                int he = inning.getJSONObject("home").has("errors")? inning.getJSONObject("home").getInt("errors") : 0;
                int hlob = inning.getJSONObject("home").has("leftOnBase")? inning.getJSONObject("home").getInt("leftOnBase") : 0;
                int ar = inning.getJSONObject("away").has("runs")? inning.getJSONObject("away").getInt("runs") : 0;
                int ah = inning.getJSONObject("away").has("hits")? inning.getJSONObject("away").getInt("hits") : 0;
                int ae = inning.getJSONObject("away").has("errors")? inning.getJSONObject("away").getInt("errors") : 0;
                int alob = inning.getJSONObject("away").has("leftOnBase")? inning.getJSONObject("away").getInt("leftOnBase") : 0;
                linescoreRec lsr = new linescoreRec(gameId, i, ci, desc, inningState, topInning, hr,hh,he,hlob,ar,ah,ae,alob);
                // Each inning is sent as its own message, so a linescore listing five innings
                // produces five messages per load.
                _sender.publishMessageToChannel("linescore", lsr.message(),Send.linescore_channel);
            }
        }catch (IOException | JSONException | InterruptedException e){
            // Failures are printed; innings published before the failure stay published.
            System.out.println(e.getMessage());
        }

    }

    public static void main(String[] args){
        mlbLinescore g = new mlbLinescore();
        // Runs a single load against a fixed game id.
        g.load(12345);
    }
}
