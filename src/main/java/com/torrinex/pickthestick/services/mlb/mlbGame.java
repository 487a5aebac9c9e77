/*
 * Fetches the MLB schedule over HTTP, turns each listed game into a gameRec and publishes it on
 * the game channel, then triggers the linescore and boxscore loads for that game. An optional date
 * set through set_gameDate narrows the schedule request, so it must be set before load runs.
 * loadGame reads one stored game back from the database table game instead of the API. Errors in
 * either path are printed and swallowed, so callers see an early return or a null rather than an
 * exception.
 */
package com.torrinex.pickthestick.services.mlb;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Game;
import com.torrinex.pickthestick.database.Linescore;
import com.torrinex.pickthestick.database.Record.gameRec;
import com.torrinex.rabbitMQ.Send;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mlbGame {

    /**
     * Base schedule query; load appends a date parameter when one has been set.
     */
    public static String URL = setup.MLB_API + "/api/v1/schedule/games/?sportId=1";

    public ArrayList<gameRec> todaysGames;

    private String _gameDate = "";

    /**
     * One sender shared by all instances, used to publish each game record.
     */
    private  static final Send _sender = new Send();

    public void set_gameDate(String _gameDate) {
        this._gameDate = _gameDate;
    }

    public void load(){
        todaysGames = new ArrayList<>();
        String url = URL;
        // A blank date, the default, sends the query with no date parameter.
        if(!_gameDate.isBlank()) {
            url += ("&date=" + _gameDate);
        }
        System.out.println(url);
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build();

        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            // An empty body ends the load with nothing published.
            if(jsonBody.isBlank()){
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonBody);
            // Only the first entry of dates is read; if dates is empty this throws JSONException,
            // which the catch below prints.
            JSONArray allGames = jsonObject.getJSONArray("dates").getJSONObject(0).getJSONArray("games");
            for (int idx = 0; idx < allGames.length(); idx++) {
                JSONObject game = allGames.getJSONObject(idx);
                if(game.isEmpty() == false) {
                    String s = game.getString("gameDate");
                    Instant instant = Instant.parse(s);
                    // Start time is reported in New York local time: an instant of 23:05 UTC while
                    // New York is four hours behind becomes 19:05, and LocalTime.toString drops
                    // the seconds when they are zero.
                    ZonedDateTime nyTime = instant.atZone(ZoneId.of("America/New_York"));
                    int gameId = game.getInt("gamePk");
                    String gameType = game.getString("gameType");
                    String startTime = nyTime.toLocalTime().toString();
                    int homeTeam = game.getJSONObject("teams").getJSONObject("home").getJSONObject("team").getInt("id");
                    int awayTeam = game.getJSONObject("teams").getJSONObject("away").getJSONObject("team").getInt("id");
                    String gameDate = game.getString("officialDate");
                    String gameStatus = game.getJSONObject("status").getString("statusCode");
                    String innTxt = game.getJSONObject("status").getString("detailedState");
                    // Games in progress take their inning text from the stored linescore
                    if(gameStatus.equals("I")){
                        Linescore ls = new Linescore();
                        ls.setGameId(gameId);
                        innTxt = ls.description();
                    }
                    System.out.println("~~~~~" + innTxt + "~~~~~");
                    gameRec gm = new gameRec(gameId,gameStatus,startTime,homeTeam, awayTeam, gameDate, gameType, innTxt);
                    // Each listed game is published before its linescore and boxscore are loaded,
                    // so one load call makes at least one further request per game through
                    // mlbLinescore.
                    _sender.publishMessageToChannel("game", gm.message(),Send.game_channel);

                    mlbLinescore ls = new mlbLinescore();
                    ls.load(gameId);

                    mlbBoxscore bs = new mlbBoxscore();
                    bs.load(gameId);
                }
            }
        } catch (IOException | JSONException | InterruptedException e) {
            // Network, parse and interrupt failures are only printed; games handled before the
            // failure have already been published.
            System.out.println(e.getMessage());
        }
    }

    public gameRec loadGame(int gameId) {
        Game gm = new Game();
        gm.connect();
        String sql = String.format("SELECT `gameStatus`, `startTime`,`homeTeam`,`awayTeam`,`gameDate`,`gameType`, `innTxt`  FROM `%s` WHERE gameId=%d", "game", gameId);
        // Game must be connected, given the statement and selected, in this order, before its
        // result set rs can be read.
        gm.openStatement(sql);
        gm.select();
        try {
            // Only the first matching row is used.
            gm.rs.next();
            return new gameRec(gameId, gm.rs.getString("gameStatus"), gm.rs.getString("startTime"), gm.rs.getInt("homeTeam"),
                    gm.rs.getInt("awayTeam"), gm.rs.getString("gameDate"), gm.rs.getString("gameType"), gm.rs.getString("innTxt"));
        }catch(SQLException sqlEx){
            System.out.println(sqlEx.getMessage());
            System.out.println(sql);
        }finally {
            // Runs whether a record is returned or an SQLException was caught, so the connection
            // is closed on both paths.
            gm.close();
        }
        // Reached only after an SQLException, in which case callers get null.
        return null;
    }

    public static void main(String[] args){
        mlbGame g = new mlbGame();
        g.load();

    }
}
