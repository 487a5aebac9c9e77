/*
 * Serves GET /rest/Team as JSON. With no team parameter it answers {"teams":[...]}, built from
 * every teamId in the team table; otherwise it answers with the single team for that id. Errors,
 * including a non-numeric team value, are written as an ERROR object and logged.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Team;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class rstTeam
 */
@WebServlet("/rest/Team")
public class rstTeam extends HttpServlet {
	private static final long serialVersionUID = 212L;
	public static HttpSession session;
	public static String base;
    
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		int tid=-1;
		response.setContentType("application/json");
		try {
			if (request.getParameter("team")==null ) {
				tid=-1;
				JSONObject f = this._getAllTeams();
				response.getWriter().println(f);
			} else {
				// If parseInt throws, tid keeps -1, so the log line shows -1 rather than the bad
				// value.
				tid = Integer.parseInt(request.getParameter("team"));
				response.getWriter().println(this._getTeam(tid));
			}

		} catch (Exception e) {
			response.getWriter().write("{\"ERROR\":\"rest/Team==>" + e.toString() + "\"}");
			System.out.println("ERROR::rest/Team::"+tid+":" + e.toString());
		}
	}

	public JSONObject _getAllTeams() {
		JSONArray teams = new JSONArray();
		Team tm = new Team();
		tm.connect();
		// Connect, openStatement and select must run in this order before tm.rs can be read. tm
		// serves only as the cursor, and each row gets its own Team built from the id.
		tm.openStatement("SELECT teamId FROM `team`");
		tm.select();
		try {
			while (tm.rs.next()) {
				teams.put(new Team(tm.rs.getInt("teamId")).toJson());
			}
		} catch (SQLException sx) {
			// On a SQL error the teams read so far are still returned, and the finally block
			// closes the connection either way.
			System.out.println("ERROR::rest/Team::_getAllTeams:" + sx.getMessage());
		} finally {
			tm.close();
		}
		return new JSONObject().put("teams", teams);
	}

	public JSONObject _getTeam(int team) {
		Team tm = new Team(team);
		return tm.toJson();
	}
}
