/*
 * Fetches the live linescore for each game listed by lclGame from the MLB stats API and turns
 * every inning into a row of game id, inning, live state and home/away totals. loadAll publishes
 * each row to two RabbitMQ channels through one shared Send. loadAll2 parses the same way but
 * writes each row with Linescore.insert instead. Both walk the games in order with one HttpClient,
 * and a failing game is printed and skipped so later games are still processed.
 */
package com.torrinex.pickthestick.services.local;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Linescore;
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

public class lclLinescore {
    public ArrayList<gameRec> todaysGames;
    private String _gameDate;
    
    private Send _sender;
   
    /**
     * The game id is substituted with %d, so it must be an integral value; the host comes from
     * setup.MLB_API.
     */
    public static String URL = setup.MLB_API + "/api/v1/game/%d/linescore";
    
    
    public lclLinescore() {
        _sender = new Send();
    }
    
    /**
     * A null gameDate loads every game from lclGame and any other value loads today's games; the
     * string itself is only tested for null.
     */
    public void loadAll(String gameDate) {
        ArrayList<gameRec> games;
        if (gameDate == null) games = new lclGame().getAll();
        else games = new lclGame().getToday();
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request;
        
        for(gameRec g : games) {
            request = HttpRequest.newBuilder()
                        .uri(URI.create(String.format(URL, g.gameId())))
                        .GET()
                        .build();
            // The try wraps one game, so a network or JSON failure prints its message and moves on
            // to the next game. Innings of that game published before the failure stay published.
            try {
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String jsonBody = response.body();
                JSONObject jsonObject = new JSONObject(jsonBody);
                JSONArray innings = jsonObject.getJSONArray("innings");
                // Games with no innings yet produce no rows.
                if (innings.isEmpty()) continue;
                JSONObject inning;
                for(int a=0;a < innings.length();++a) {
                    inning = innings.getJSONObject(a);
                    // Inning numbers are 1-based, so array index 0 is inning 1.
                    int i=a+1;
                    int ci=jsonObject.getInt("currentInning");
                    String is;
                    int it;
                    // inning state and top/bottom only apply to the current inning
                    if (i != ci) {
                        // For example, with currentInning 3 and three innings, innings 1 and 2 get
                        // "---" and 0, and inning 3 gets the live inningState with 1 if the top
                        // half is under way.
                        is="---";
                        it=0;
                    } else {
                        is=jsonObject.getString("inningState");
                        it=jsonObject.getBoolean("isTopInning") ? 1 : 0;
                    }
                    String desc=inning.getString("ordinalNum");
                    // A missing runs, hits, errors or leftOnBase key counts as 0, so an unplayed
                    // half-inning still yields a full row; a missing home or away object throws
                    // and ends this game.
                    int hr=inning.getJSONObject("home").has("runs") ? inning.getJSONObject("home").getInt("runs") : 0;
                    int hh=inning.getJSONObject("home").has("hits") ? inning.getJSONObject("home").getInt("hits") : 0;
                    int he=inning.getJSONObject("home").has("errors") ? inning.getJSONObject("home").getInt("errors") : 0;
                    int hlob=inning.getJSONObject("home").has("leftOnBase") ? inning.getJSONObject("home").getInt("leftOnBase") : 0;
                    int ar=inning.getJSONObject("away").has("runs") ? inning.getJSONObject("away").getInt("runs") : 0;
                    int ah=inning.getJSONObject("away").has("hits") ? inning.getJSONObject("away").getInt("hits") : 0;
                    int ae=inning.getJSONObject("away").has("errors") ? inning.getJSONObject("away").getInt("errors") : 0;
                    int alob=inning.getJSONObject("away").has("leftOnBase") ? inning.getJSONObject("away").getInt("leftOnBase") : 0;
                    // The arguments run game id, inning, current inning, ordinal label, state and
                    // top flag, then home runs, hits, errors and left on base, then the same four
                    // for away.
                    linescoreRec lsr = new linescoreRec(g.gameId(), i, ci, desc, is, it, hr, hh, he, hlob, ar, ah, ae, alob);
                    _sender.publishMessageToChannel("linescore", lsr.message(), _sender.linescore_channel);
                    // Each row is sent twice, to the linescore channel and to the general
                    // pickTheStick channel.
                    _sender.publishMessageToChannel("pickTheStick", lsr.message(), _sender.channel);
                }
            } catch(IOException | JSONException | InterruptedException e) {
                System.out.println(e.getMessage());
            }
        }
    }
    
    /**
     * Same fetch and parsing as loadAll, including the null gameDate rule and per-game error
     * handling, but each inning is stored through Linescore rather than published.
     */
    public void loadAll2(String gameDate) {
        ArrayList<gameRec> games;
        if (gameDate == null) games = new lclGame().getAll();
        else games = new lclGame().getToday();
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request;
        
        for(gameRec g : games) {
            request = HttpRequest.newBuilder()
                        .uri(URI.create(String.format(URL, g.gameId())))
                        .GET()
                        .build();
            try {
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String jsonBody = response.body();
                JSONObject jsonObject = new JSONObject(jsonBody);
                JSONArray innings = jsonObject.getJSONArray("innings");
                if (innings.isEmpty()) continue;
                JSONObject inning;
                for(int a=0;a < innings.length();++a) {
                    inning = innings.getJSONObject(a);
                    int i=a+1;
                    int ci=jsonObject.getInt("currentInning");
                    String is;
                    int it;
                    // inning state and top/bottom only apply to the current inning
                    if (i != ci) {
                        is="---";
                        it=0;
                    } else {
                        is=jsonObject.getString("inningState");
                        it=jsonObject.getBoolean("isTopInning") ? 1 : 0;
                    }
                    String desc=inning.getString("ordinalNum");
                    int hr=inning.getJSONObject("home").has("runs") ? inning.getJSONObject("home").getInt("runs") : 0;
                    int hh=inning.getJSONObject("home").has("hits") ? inning.getJSONObject("home").getInt("hits") : 0;
                    int he=inning.getJSONObject("home").has("errors") ? inning.getJSONObject("home").getInt("errors") : 0;
                    int hlob=inning.getJSONObject("home").has("leftOnBase") ? inning.getJSONObject("home").getInt("leftOnBase") : 0;
                    int ar=inning.getJSONObject("away").has("runs") ? inning.getJSONObject("away").getInt("runs") : 0;
                    int ah=inning.getJSONObject("away").has("hits") ? inning.getJSONObject("away").getInt("hits") : 0;
                    int ae=inning.getJSONObject("away").has("errors") ? inning.getJSONObject("away").getInt("errors") : 0;
                    int alob=inning.getJSONObject("away").has("leftOnBase") ? inning.getJSONObject("away").getInt("leftOnBase") : 0;
                    // A new Linescore is made for every inning row.
                    Linescore ls = new Linescore();
                    ls.insert(g.gameId(), i, ci, desc, is, it, hr, hh, he, hlob, ar, ah, ae, alob);
                    
                }
            } catch(IOException | JSONException | InterruptedException e) {
                System.out.println(e.getMessage());
            }
        }
    }
    
    public static void main(String args[]) {
        lclLinescore ls = new lclLinescore();
        
    }
    
    
}
