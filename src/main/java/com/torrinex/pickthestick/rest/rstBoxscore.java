/*
 * Answers GET /rest/Boxscore with the JSON that BoxScore.toHtml builds for one game and team. Both
 * ids are required query parameters, and other failures are returned as a single ERROR field.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.BoxScore;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.json.JSONObject;

@WebServlet("/rest/Boxscore")
public class rstBoxscore extends HttpServlet {

    private static final long serialVersionUID = 70L; 

    public static String base;

    private String gameId;
    private String errTxt;
    private String userName;

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // A missing parameter throws ServletException before any JSON is written, so the
        // container, not this method, produces that error response.
        if (request.getParameter("gameId") == null) {
            throw new ServletException("gameId is a required parameter.");
        }
        if (request.getParameter("teamId") == null) {
            throw new ServletException("teamId is a required parameter.");
        }

        String gameId = request.getParameter("gameId");
        String teamId = request.getParameter("teamId");

        response.setContentType("application/json");
        try {
            BoxScore bs = new BoxScore();
            // Both ids are parsed inside the try, so a non-numeric value throws
            // NumberFormatException and ends in the ERROR body.
            JSONObject json = bs.toHtml(Integer.parseInt(gameId), Integer.parseInt(teamId));

            response.getWriter().println(json);
        } catch (Exception e) {
            // Puts BoxScore's static txt before the exception message, so the body also shows the
            // last status that class recorded.
            response.getWriter().write("{\"ERROR\":\"rest/BoxscoreApi==>[" + BoxScore.txt + "]==>" + e.getMessage() + "\"}");
        }
    }
}
