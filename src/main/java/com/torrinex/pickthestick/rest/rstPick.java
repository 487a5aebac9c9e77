/*
 * Serves GET /rest/Pick as JSON. doGet reads user, team, game and pick as integers, each -1 when
 * absent, and an action that defaults to "get". It then sends the request to one of four helpers,
 * each of which builds a fresh Pick and returns its JSON. The put and fav actions first call
 * Login.checkSignedIn for the given user, while isPicked and the default lookup do not. Any
 * exception inside the try is written back as an ERROR object and logged with the four parameters.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Pick;
import com.torrinex.pickthestick.user.Login;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Servlet implementation class rstPick
 */
@SuppressWarnings("unused")
@WebServlet("/rest/Pick")
public class rstPick extends HttpServlet {
	private static final long serialVersionUID = 220L;
	public static HttpSession session;
    
    
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The four parses run before the try, so a non-numeric value raises NumberFormatException
		// out of doGet instead of producing the ERROR body.
		int    user = (request.getParameter("user")==null)?-1:Integer.parseInt(request.getParameter("user"));
		int    team = (request.getParameter("team")==null)?-1:Integer.parseInt(request.getParameter("team"));
		int    game = (request.getParameter("game")==null)?-1:Integer.parseInt(request.getParameter("game"));
		int    pick = (request.getParameter("pick")==null)?-1:Integer.parseInt(request.getParameter("pick"));
		String action = (request.getParameter("action")==null)?"get":request.getParameter("action");
		response.setContentType("application/json");
		try {
			JSONObject retVal;
			switch (action) {
			case "put":
				// The sign-in check runs before the insert, so if it throws, the catch below
				// answers with ERROR and no pick is written.
				Login.checkSignedIn(request, user);
				retVal=this._insertPick(user, team,game,pick);
				break;
			case "isPicked":
				retVal=this._isPicked(user, team,game,pick);
				break;
			case "fav":
				Login.checkSignedIn(request, user);
				retVal=this._pickFav(user, team,game);
				break;
			default:
				retVal=this._getPick(user, team,game);
				break;
			}
			
			response.getWriter().println(retVal);
		} catch (Exception e) {
			response.getWriter().write("{\"ERROR\":\"rest/rstPick==>" + e.toString() + "\"}");
			System.out.println("ERROR::rest/rstPick::[user]"+user+":[team]"+team+"[game]"+game+"[pick]"+pick+e.toString());
		}
	}

	private JSONObject _isPicked(int user, int team, int game, int pick) {
		JSONObject retVal = new JSONObject();
		Pick pk = new Pick();
		boolean picked = pk.isPicked(user,team,game,pick);
		retVal.put("isPicked", picked);
		return retVal;
	}

	private JSONObject _getPick(int user, int team, int game) {
		Pick pk = new Pick();
		pk.get(user,team,game);
		return pk.toJson();
	}

	private JSONObject _pickFav(int user, int team, int game) {
		Pick p = new Pick();
		return p.setFav(user, team, game);
	}

	private JSONObject _insertPick(int user, int team, int game, int pick) {
		Pick pk = new Pick();
		Boolean inserted = pk.insert(user, team, game,pick);
		JSONObject retVal =pk.toJson();
		// The status key is added to the Pick's own JSON, so the reply carries the pick fields
		// plus either "Pick Inserted" or "Pick NOT Inserted".
		if (!inserted) {
			retVal.put("Pick NOT Inserted", "ERROR");
		}else {
			retVal.put("Pick Inserted", "Success");
		}
		return retVal;
	}
}
