/*
 * Ends the user's session and sends the browser to the login page; getSession(false) keeps a
 * request without a session from getting a new one only to invalidate it.
 */
package com.torrinex.pickthestick.user;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

@WebServlet(name = "Logout", urlPatterns = "Logout")
public class Logout extends HttpServlet
{
    private static final long serialVersionUID = 524L;

    public Logout() { super(); }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession(false);
        if(session != null){ session.invalidate(); }
        // The target has no leading slash, so the browser resolves it against the current
        // request's path.
        response.sendRedirect("login");
    }
}
