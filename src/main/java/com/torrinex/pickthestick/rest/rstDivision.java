/*
 * Answers GET /rest/Division with a Division serialised to JSON, loaded by id when a positive
 * division parameter is given. Failures inside the try become an ERROR body and a console line.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.Division;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.json.JSONObject;

@WebServlet("/rest/Division")
public class rstDivision extends HttpServlet {

    private static final long serialVersionUID = 211L;
    public static HttpSession session;
    public static String base;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        int div = -1;

        response.setContentType("application/json");
        // Lets pages from any origin read the response.
        response.addHeader("Access-Control-Allow-Origin", "*");
        // Parsed before the try, so a non-numeric value leaves doGet as a NumberFormatException
        // instead of producing the ERROR body; a missing parameter becomes -1.
        div = request.getParameter("division") == null ? -1 : Integer.parseInt(request.getParameter("division"));
        try {
            JSONObject json = _getDivision(div);

            response.getWriter().println(json);
        } catch (Exception e) {
            response.getWriter().write("{\"ERROR\":\"rest/Division==>" + e.toString() + "\"}");
            System.out.println("ERROR::rest/Division::" + div + ":" + e.toString());
        }
    }

    /**
     * Calls loadDivision only for ids above 0; for -1 or 0 the JSON comes from a Division that
     * nothing has loaded.
     */
    public JSONObject _getDivision(int divisionId) {
        Division dv=new Division();
        if (divisionId>0) dv.loadDivision(divisionId);
        return dv.toJson();
    }
}
