/*
 * Answers GET /rest/Game with the output of Game.getToday() when no gameId is sent, or with one
 * game's JSON when it is.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Game;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.json.JSONObject;

@WebServlet("/rest/Game")
public class rstGame extends HttpServlet {

    private static final long serialVersionUID = 72L;

    private String gameId;
    private String errTxt;
    private String userName;

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("application/json");

        // This branch lies outside the try, so an exception from getToday() does not become the
        // ERROR body.
        if (request.getParameter("gameId") == null) {
            Game gm = new Game();
            response.getWriter().println(gm.getToday());
        } else {

            try {
                // Parsing inside the try means a non-numeric gameId yields the ERROR JSON, which
                // also carries Game's static txt.
                int gameId = Integer.parseInt(request.getParameter("gameId"));
                Game gm = new Game(gameId);
                JSONObject json = gm.toJson();
                response.getWriter().println(json);
            } catch (Exception e) {
                response.getWriter().write("{\"ERROR\":\"rest/Game==>[" + Game.txt + "]==>" + e.getMessage() + "\"}");
            }
        }
    }
}
