/*
 * Answers GET /rest/Linescore. With a gameId it returns that game's Linescore.toJson(); without
 * one it returns Linescore.toJson2() from an instance with no game id set.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Linescore;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.json.JSONObject;

@WebServlet("/rest/Linescore")
public class rstLinescore extends HttpServlet {

    private static final long serialVersionUID = 219L;
    public static HttpSession session;
    public static String base;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        int gid = -1;

        response.setContentType("application/json");
        // Parsed before the try, so a non-numeric gameId leaves doGet as a NumberFormatException;
        // a missing one becomes -1.
        gid = request.getParameter("gameId") == null ? -1 : Integer.parseInt(request.getParameter("gameId"));
        try {
            JSONObject json;
            // Only -1 selects toJson2(); any other number, including 0 or other negatives, goes
            // through setGameId.
            if (gid == -1) {
                json = _getAllGamesForToday();
            } else {
                json = _getLinescore(gid);
            }
            response.getWriter().println(json);
        } catch (Exception e) {
            response.getWriter().write("{\"ERROR\":\"rest/_getLinescore==>" + e.toString() + "\"}");
            System.out.println("ERROR::rest/_getLinescore::" + gid + ":" + e.toString());
        }
    }

    private JSONObject _getLinescore(int gid) {
        Linescore ls = new Linescore();
        // The id must be set before toJson(), because the no-argument constructor receives none.
        ls.setGameId(gid);
        return ls.toJson();
    }

    private JSONObject _getAllGamesForToday() {
        Linescore ls = new Linescore();
        return ls.toJson2();
    }
}
