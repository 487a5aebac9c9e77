/*
 * Servlet for signing in: GET renders the login form and makes sure a session exists, and POST
 * checks the name and password and copies the user's identity and flags into that session.
 * checkSignedIn lets other code confirm that the session belongs to a given user id. A POST
 * arriving without a session is sent to /Logout, so the form must be fetched through GET first.
 */
package com.torrinex.pickthestick.user;

import com.torrinex.pickthestick.database.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;

@WebServlet(name = "Login", urlPatterns = "login")
public class Login extends HttpServlet
{
    private static final long serialVersionUID = 523L;
    public static HttpSession session;

    /**
     * Error text shown under the form; being static, it carries from a failed POST to the doGet
     * that renders it and is cleared at the start of each POST.
     */
    private static String txt = "";

    public Login() { super(); }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Passing false means no session is created here; only doGet creates one.
        HttpSession session = request.getSession(false);
        if(session == null)
            { response.sendRedirect("/Logout"); return; }
        txt = "";
        User usr = new User();
        String name     = request.getParameter("name");
        String pass     = request.getParameter("pass");
        if(!usr.validate(name,pass)){
            txt = "Invalid UserName or Password.";
            // A failed check re-renders the form with the error text instead of redirecting.
            doGet(request,response);
        }else{
            usr.get(name);
            String act = "Inactive";
            String admin = "false";
            // The numeric flags are stored as strings: 1 becomes true or Active, any other value
            // false or Inactive.
            if(usr.ur.isAdmin() == 1){ admin = "true"; }
            if(usr.ur.isActive() == 1){ act = "Active"; }
            session.setAttribute("userName", usr.ur.userName());
            session.setAttribute("userId", usr.ur.userId());
            session.setAttribute("isActive", act);
            session.setAttribute("isAdmin", admin);
            response.sendRedirect("");
        }
    }

    /**
     * Throws unless the request's session is signed in as user.
     */
    public static void checkSignedIn(HttpServletRequest request, int user) throws ServletException {
        HttpSession session = request.getSession(false);
        // Integer.valueOf(user).equals passes only when the userId attribute is an Integer with
        // the same value; a missing session, a missing attribute or a value of another type all
        // throw.
        if (session == null || !Integer.valueOf(user).equals(session.getAttribute("userId"))) {
            throw new ServletException("Not the signed-in user.");
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Creates the session if needed, so the POST from this form finds one.
        request.getSession();
    	PrintWriter pw=response.getWriter();
    	pw.println("<div id='login' class=login>");
    	pw.println("<img src='" + request.getContextPath() + "/images/torrinex.png' height='100'>");
    	pw.println("<form action='' method ='post'>");
        pw.println("<table><tr><td colspan='2'><div id='lgnTxt' name='lgnTxt'></div></td></tr>");
    	pw.println("<tr><td>User Name:</td><td><input type='text' value='' id='loginUser' name='name'/></td></tr>");
    	pw.println("<tr><td>Password:</td><td><input type='password' value='' id='loginPwd' name='pass'/></td></tr>");
        // txt is empty unless the last POST failed validation.
        pw.println("<tr><td></td><td><label class='error'>" + txt + "</label></td></tr>");
    	pw.println("<tr><td><input type='submit' value='login' class='metroBtn'></td><td><a class='metroBtn' href='/CreateUser'>New</a></td> ");
    	pw.println("</table>");
    	pw.println("</form>");
        pw.println("</div>");
    	pw.println("</html>");
    }
}
