/*
 * Fetches every division from the stats service and keeps those whose sport id is 1. Each one
 * becomes a divisionRec in allDivisions, and each record is then inserted through Division and
 * printed. Network and JSON errors are only logged.
 */
package com.torrinex.pickthestick.services.local;

import com.torrinex.pickthestick.config.setup;
import com.torrinex.pickthestick.database.Division;
import com.torrinex.pickthestick.database.Record.divisionRec;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lclDivision {
	public static String URL = setup.MLB_API + "/api/v1/divisions";
	public ArrayList<divisionRec> allDivisions;
	public divisionRec Division;
	public void load() {
		// The list is reset on each call, so repeated loads do not collect duplicate records.
		allDivisions = new ArrayList<divisionRec>();
		System.out.println(URL);
		HttpClient client = HttpClient.newHttpClient();
		HttpRequest request = HttpRequest.newBuilder().uri(URI.create(URL)).GET().build();
		
		try {
			// Send the request and get the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			String jsonBody = response.body();
			JSONObject jsonObject = new JSONObject(jsonBody);

			JSONArray divisions = jsonObject.getJSONArray("divisions");
			
			for (int index1 = 0; index1 < divisions.length(); index1++) {
				if (divisions.getJSONObject(index1).getJSONObject("sport").getInt("id")==1) { // we only want MLB
					JSONObject division = divisions.getJSONObject(index1);
					int divisionId = division.getInt("id");
					String divisionName = division.getString("name");
					String abbreviation = division.getString("abbreviation");
					// Any division with sport 1 that lacks id, name, abbreviation, nameShort or
					// league.id throws JSONException here.
					String shortName = division.getString("nameShort");
					int league = division.getJSONObject("league").getInt("id");
					divisionRec dr = new divisionRec(divisionId,divisionName,abbreviation,shortName,league);
					allDivisions.add(dr);
				}
			}
			// Inserts start only after the whole array is parsed, so one malformed division means
			// no row is inserted at all.
			for (divisionRec d: allDivisions) {
				Division dv = new Division();
				dv.insert(d.divisionId(),d.divisionName(),d.divisionAbbr(),d.shortName(),d.league());
				System.out.println(d);
			}
		} catch (IOException | JSONException | InterruptedException e) {
			System.out.println(e.getMessage());
		}
	
	}
	public static void main(String[] args) {
		lclDivision t = new lclDivision();
		t.load();
	}
}
