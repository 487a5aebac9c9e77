/*
 * Loads MLB team data into the Team table from two kinds of API responses. loadTeams reads the
 * team list and inserts identity fields (names, codes, league and division ids) with placeholder
 * standings. load reads the AL and NL standings URLs from setup and inserts win/loss data with
 * blank names. Each Team is filled and then inserted right away, one per team entry.
 */
package com.torrinex.pickthestick.services.local;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Record.teamRec;
import com.torrinex.pickthestick.database.Team;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lclTeam {
    
    public ArrayList<teamRec> allTeams;
    public ArrayList<String> teamUrls;
    public static String URL = setup.MLB_API + "/api/v1/teams?sportId=1";
    
    public lclTeam() {
        
    }
    
    public void load() {
        // The leagues are read one after the other; an AL failure is caught inside _load, so the
        // NL call still runs.
        _load(setup.AL_RECORD_URL);
        _load(setup.NL_RECORD_URL);
    }
    
    public void loadTeams() {
        teamUrls = new ArrayList<String>();        
        System.out.println(URL);
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(URL))
                    .GET()
                    .build();
        // The try covers the whole loop, so the first failing team stops the rest, while teams
        // already inserted remain.
        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String jsonBody = response.body();
            JSONObject jsonObject = new JSONObject(jsonBody);
            JSONArray Teams = jsonObject.getJSONArray("teams");
            JSONObject team;
            for(int a=0;a<Teams.length();++a) {
                team = Teams.getJSONObject(a);                
                Team tm = new Team();
                // Wins and losses start at 0, percentage at "0.00" and games back at "--" until
                // standings are loaded.
                tm.fill(team.getInt("id"), team.getString("name"), team.getString("teamCode"), team.getString("abbreviation"),
                        team.getString("shortName"),team.getJSONObject("league").getInt("id"),
                        team.getJSONObject("division").getInt("id"),0,0,"0.00","--");
                tm.insert();
            }
        } catch(IOException | JSONException | InterruptedException e) {
                System.out.println(e.getMessage());
        }       
        
    }
    
    /**
     * Each standings record group supplies the league and division ids given to every team in its
     * teamRecords. A failure stops the rest of this URL only.
     */
    private void _load(String url) {
        HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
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
                int league=records.getJSONObject(a).getJSONObject("league").getInt("id");
                int division=records.getJSONObject(a).getJSONObject("division").getInt("id");
                trs = records.getJSONObject(a).getJSONArray("teamRecords");
                for(int b=0;b<trs.length();++b) {
                    team = trs.getJSONObject(b);
                    int id = team.getJSONObject("team").getInt("id");
                    int w = team.getInt("wins");
                    int l = team.getInt("losses");
                    String gb = team.getString("gamesBack");
                    String pct = team.getString("winningPercentage");
                    Team tm = new Team();
                    // Name and code fields are passed as empty strings; only id, league, division
                    // and standings values come from this response.
                    tm.fill(id, "", "", "", "", league, division, w, l, pct, gb);
                    tm.insert();
                }
            }
            
            
        }  catch(IOException | JSONException | InterruptedException e) {
            System.out.println(e.getMessage());
        } 
    }
    
    /**
     * Runs only loadTeams, against the live API.
     */
    public static void main(String args[]) {
        lclTeam t = new lclTeam();
        t.loadTeams();
    }
    
    
    
    
}
