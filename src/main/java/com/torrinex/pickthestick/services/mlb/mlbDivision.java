/*
 * Fetches AL and NL standings from the URLs in setup and publishes one teamRec per team to the
 * team channel. Each record carries only id, wins, losses, winning percentage and games back; name
 * fields are empty and league and division are 0. _AL and _NL do the same work on different URLs,
 * each with its own try, and load runs AL first.
 */
package com.torrinex.pickthestick.services.mlb;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Record.teamRec;
import com.torrinex.rabbitMQ.Send;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mlbDivision {
    /**
     * Static, so one Send serves every mlbDivision instance.
     */
    private static final Send _sender = new Send();
    
    public mlbDivision() {
        
    }
    
    public void load() {
        _AL();
        _NL();
    }
    
    private void _AL() {
        HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(setup.AL_RECORD_URL))
                    .GET()
                    .build();
        // A failure prints its message and stops the rest of this league. Teams already published
        // stay sent, and load still goes on to the NL.
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            JSONObject jsonObject = new JSONObject(jsonBody);
            JSONArray records = jsonObject.getJSONArray("records");
            JSONArray trs;
            JSONObject team;
            for(int a=0;a<records.length();++a) {
                trs = records.getJSONObject(a).getJSONArray("teamRecords");
                for(int b=0;b<trs.length();++b) {
                    team = trs.getJSONObject(b);
                    int id = team.getJSONObject("team").getInt("id");
                    int w = team.getInt("wins");
                    int l = team.getInt("losses");
                    // gamesBack and winningPercentage are read as strings and passed through
                    // unchanged.
                    String gb = team.getString("gamesBack");
                    String pct = team.getString("winningPercentage");
                    teamRec tmr = new teamRec(id, "", "", "", "", 0, 0, w, l, pct, gb);
                    _sender.publishMessageToChannel("team", tmr.message(), _sender.team_channel);
                }
            }
        } catch(IOException | JSONException | InterruptedException e) {
            System.out.println(e.getMessage());
        } 
    }
    
    /**
     * Same as _AL apart from the URL; its failures do not affect teams the AL pass already
     * published.
     */
    private void _NL() {
        HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(setup.NL_RECORD_URL))
                    .GET()
                    .build();
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            JSONObject jsonObject = new JSONObject(jsonBody);
            JSONArray records = jsonObject.getJSONArray("records");
            JSONArray trs;
            JSONObject team;
            for(int a=0;a<records.length();++a) {
                trs = records.getJSONObject(a).getJSONArray("teamRecords");
                for(int b=0;b<trs.length();++b) {
                    team = trs.getJSONObject(b);
                    int id = team.getJSONObject("team").getInt("id");
                    int w = team.getInt("wins");
                    int l = team.getInt("losses");
                    String gb = team.getString("gamesBack");
                    String pct = team.getString("winningPercentage");
                    teamRec tmr = new teamRec(id, "", "", "", "", 0, 0, w, l, pct, gb);
                    _sender.publishMessageToChannel("team", tmr.message(), _sender.team_channel);
                }
            }
        } catch(IOException | JSONException | InterruptedException e) {            
            System.out.println(e.getMessage());
        }       
    }
}
