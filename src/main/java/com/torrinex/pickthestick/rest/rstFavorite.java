/*
 * Handles GET /rest/Favorite for one user and team. A sign-in check runs first, and then the
 * action parameter chooses a helper that calls Favorite's isFavorite, put, del or count. Each
 * helper wraps the result in a one-key JSON object that is written back, and any exception in the
 * try becomes an ERROR body.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Favorite;
import com.torrinex.pickthestick.user.Login;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.json.JSONObject;

@WebServlet("/rest/Favorite")
public class rstFavorite extends HttpServlet {

    private static final long serialVersionUID = 221L;

    public static HttpSession session;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // user and team default to -1 when absent and action defaults to get; user and team are
        // parsed before the try, so a non-numeric value leaves doGet as a NumberFormatException.
        int user = request.getParameter("user") == null ? -1 : Integer.parseInt(request.getParameter("user"));
        int team = request.getParameter("team") == null ? -1 : Integer.parseInt(request.getParameter("team"));
        String action = request.getParameter("action") == null ? "get" : request.getParameter("action");

        response.setContentType("application/json");
        try {
            // Runs before any action, so an exception it throws skips the switch and ends in the
            // ERROR body.
            Login.checkSignedIn(request, user);
            JSONObject json;
            // An unknown action throws ServletException inside the try, so the client receives it
            // as ERROR JSON rather than a container error page.
            switch (action) {
                case "put":
                    json = _put(user, team);
                    break;
                case "del":
                    json = _del(user, team);
                    break;
                case "get":
                    json = _get(user, team);
                    break;
                case "chk":
                    json = _chk(user, team);
                    break;
                default:
                    throw new ServletException("Invalid Action entered.");
            }
            response.getWriter().println(json);
        } catch (Exception e) {
            response.getWriter().write("{\"ERROR\":\"rest/rstPick==>" + e.getMessage() + "\"}");
            System.out.println("ERROR::rest/rstPick::[user]" + user + ":[team]" + team + e.getMessage());
        }
    }

    /**
     * Returns {"isFavorite": true|false}; teamId reaches Favorite only through the constructor.
     */
    private JSONObject _get(int userId, int teamId) {
        JSONObject retVal = new JSONObject();
        Favorite fv = new Favorite(userId, teamId);
        boolean isFavorite = fv.isFavorite();
        retVal.put("isFavorite", isFavorite);
        return retVal;
    }

    /**
     * Both ids go to the constructor and again to put(); whatever put returns is stored under
     * Favorite.
     */
    private JSONObject _put(int userId, int teamId) {
        Favorite fv = new Favorite(userId, teamId);
        JSONObject retVal = new JSONObject();
        retVal.put("Favorite", fv.put(userId, teamId));
        return retVal;
    }

    /**
     * Mirrors _put: the ids go to the constructor and to del(), and del's result is stored under
     * Favorite.
     */
    private JSONObject _del(int userId, int teamId) {
        Favorite fv = new Favorite(userId, teamId);
        JSONObject retVal = new JSONObject();
        retVal.put("Favorite", fv.del(userId, teamId));
        return retVal;
    }

    /**
     * Counts rows in favorites whose userId equals the given user; teamId is not part of the
     * condition, so the count covers every row for that user and is stored under Count.
     */
    private JSONObject _chk(int userId, int teamId) {
        Favorite fv = new Favorite(userId, teamId);
        JSONObject retVal = new JSONObject();
        retVal.put("Count", fv.count("favorites", "userId=" + userId));
        return retVal;
    }
}
