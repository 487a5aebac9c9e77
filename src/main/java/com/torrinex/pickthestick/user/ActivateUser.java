/*
 * Servlet that activates a user account from a user name and activation key, and shows the page
 * telling the user that an activation email was sent. GET requests carrying a UUID parameter are
 * handed to the activation path, so the emailed link can be followed either way. Status text
 * travels between requests through the static User.txt field.
 */
package com.torrinex.pickthestick.user;

import com.torrinex.pickthestick.database.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

@WebServlet(name = "ActivateUser", urlPatterns = "ActivateUser")
public class ActivateUser extends HttpServlet {

    private static final long serialVersionUID = 2L;

    public ActivateUser() {
        super();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        User usr = new User();
        PrintWriter pw = response.getWriter();
        String uname = request.getParameter("uname");
        String aKey = request.getParameter("UUID");
        // On failure the submitted values are echoed back escaped, followed by the error text held
        // in User.txt.
        if(!usr.activate(uname,aKey)){
            pw.println("uname "+escapeHtml(uname));
            pw.println("aKey "+escapeHtml(aKey));
            pw.println("ERR " + User.txt);
        }else{
            // Stores the success text in the shared User.txt so the next page that prints it shows
            // the result.
            User.txt = "User " + escapeHtml(uname) + " Actiated Successfully, you can login now.";
            response.setStatus(202);
            response.setHeader("Location", "Login");
            response.sendRedirect("");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter pw = response.getWriter();
        User usr = new User();
        String uname = request.getParameter("uname");
        // A present UUID means an activation attempt; without it the page only looks up the user
        // to name their email address.
        if(null != request.getParameter("UUID")){
            doPost(request,response);
        }else {
            usr.get(uname);
            String txt = "<div id='activate' class=login>";
            txt += "<img src='./images/torrinex.png' height='100' >";
            txt += "<form enctype='multipart/form-data' name='frmActivate' action='pickTheStick'>";
            txt += "An email has been sent to " + usr.ur.emailAddress() + ".<br>";
            txt += "Please check your email and follow the instructions to activate your user.<br>";
            txt += User.txt + "<br>";
            txt += "<input type='submit' name='OK' value='OK'>";
            txt += "</form>";
            txt += "</div>";
            pw.println(txt);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and returns null for null input; for
     * example x<y & 'z' becomes x&lt;y &amp; &#39;z&#39;.
     */
    public static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
