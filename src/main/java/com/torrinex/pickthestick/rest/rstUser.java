/*
 * Serves GET /rest/User as JSON, switching on act. "get" prints one user for userId and returns at
 * once, "all" prints every user and then carries on, and any other act (NOOP when absent) prints
 * nothing at first. After the switch, every act except "get" prints the session's userId and
 * userName. Any exception ends in an ERROR object built from the exception message.
 */
package com.torrinex.pickthestick.rest;

import com.torrinex.pickthestick.database.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/rest/User")
public class rstUser extends HttpServlet {
    private static final long serialVersionUID = 212L;
    public static String base;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String userName = "";
        response.setContentType("application/json");
        String act = "";
        if (null == request.getParameter("act")) {
            act = "NOOP";
        } else {
            act = request.getParameter("act");
        }
        try {
            switch (act) {
                case "get":
                    // Returning here skips the session block, so "get" answers without reading the
                    // session.
                    response.getWriter().println(_get(request.getParameter("userId")));
                    return;

                case "all":
                    response.getWriter().println(_all());
                    break;

                default:
                    break;

            }
            JSONObject j = new JSONObject();
            // Parsing throws when the session has no userId attribute or a non-numeric one, which
            // sends control to the catch. For act=all the users list is already written, so that
            // response holds both outputs.
            int uid = Integer.parseInt(request.getSession().getAttribute("userId").toString());
            j.put("UserId", request.getSession().getAttribute("userId"));
            j.put("UserName", request.getSession().getAttribute("userName"));
            response.getWriter().println(j);
        } catch (Exception e) {
            response.getWriter().write("{\"ERROR\":\"rest/User==>" + e.getMessage() + "\"}");
            System.out.println("ERROR::rest/User::" + userName + ":" + e.getMessage());
        }
    }

    public JSONObject _all() {
        JSONArray users = new JSONArray();
        for (int uid : new User().getAll()) {
            User usr = new User();
            usr.get(uid);
            users.put(usr.toJson());
        }
        return new JSONObject().put("users", users);
    }

    public JSONObject _get(String userId) {
        // A missing userId parameter reaches parseInt as null and throws NumberFormatException,
        // which doGet turns into the ERROR body.
        int uid = Integer.parseInt(userId);
        User usr = new User();
        usr.get(uid);
        JSONObject retVal = usr.toJson();
        return retVal;
    }
}
