/*
 * Answers GET /rest/Inning for one game with the first and last entries of Linescore.inningJson(),
 * under the keys inning and description. Every failure, including a missing gameId, becomes an
 * ERROR body built from the exception's toString.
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

@WebServlet("/rest/Inning")
public class rstInning extends HttpServlet {

    private static final long serialVersionUID = 911L;
    public static HttpSession session;
    public static String base;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("application/json");
        int gid = -1;
        try {
            // A missing gameId becomes -1 and is rejected just below, an explicit gameId=-1 is
            // rejected the same way, and a non-numeric one throws NumberFormatException; all of
            // this runs inside the try, so each case ends as the ERROR JSON.
            gid = request.getParameter("gameId") == null ? -1 : Integer.parseInt(request.getParameter("gameId"));
            if (gid == -1) {
                throw new ServletException("GameId is a mandatory parameter");
            }
            JSONObject json = _get(gid);
            response.getWriter().println(json);
        } catch (Exception e) {
            response.getWriter().write("{\"ERROR\":\"rest/Inning==>" + e.toString() + "\"}");
            System.out.println("ERROR::rest/Inning::" + gid + ":" + e.toString());
        }
    }

    private JSONObject _get(int gameId) {
        Linescore ls=new Linescore(gameId);
        JSONObject retVal = new JSONObject();
        // inningJson() is called once for each key, with the first element going under inning and
        // the last under description; a one-element result puts the same value in both.
        retVal.put("inning",ls.inningJson().getFirst());
        retVal.put("description",ls.inningJson().getLast());
        return retVal;
    }
}
