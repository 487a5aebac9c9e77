/*
 * Servlet that registers a new user and emails them an activation form. GET renders the sign-up
 * form; POST reads the fields, creates the user only when both passwords match, and on success
 * mails a form that posts the returned key to ActivateUser, then redirects to ActivateUser to tell
 * the user to check their mail. Outcome text is left in the static User.txt field, which the
 * sign-up form and the activation page both print.
 */
package com.torrinex.pickthestick.user;

import com.torrinex.pickthestick.database.User;
import com.torrinex.pickthestick.services.local.lclMailer;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

@WebServlet (name = "CreateUser", urlPatterns = "CreateUser")
public class CreateUser extends HttpServlet
{
    private static final long serialVersionUID = 4L;

    public CreateUser() {
        super();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter pw = response.getWriter();
        // Missing parameters become empty strings, so the equals and isBlank checks below never
        // meet null.
        String name     = request.getParameter("name") == null ? "": request.getParameter("name");
        String firstName= request.getParameter("firstName") == null ? "": request.getParameter("firstName");
        String lastName = request.getParameter("lastName") == null ? "": request.getParameter("lastName");
        String email    = request.getParameter("email") == null ? "": request.getParameter("email");
        String pass     = request.getParameter("pass") == null ? "": request.getParameter("pass");
        String conf     = request.getParameter("conf") == null ? "": request.getParameter("conf");
        // The submitted details, without the passwords, are written to the response before any
        // outcome.
        pw.println(name);
        pw.println(firstName);
        pw.println(lastName);
        pw.println(email);
        User usr = new User();
        // createUser runs only when the two passwords match; otherwise the key is empty and the
        // request falls through to the form below, the same path taken when createUser itself
        // returns a blank key.
        String activationKey = pass.equals(conf) ? usr.createUser(name, pass, firstName, lastName, email) : "";

        if(!activationKey.isBlank()) {
            String subject = "Pickthestick - Activate your account.";
            String message = "<i>Activation for " + name + "!</i><br>";
            String action = String.format("%s/ActivateUser?uname=%s&UUID=%s", System.getProperty("pts.app.url", "http://127.0.0.1:8080"), name, activationKey);
            message += "<form action='" + action + "' method='post'>";
            message += "<input type='hidden' name='name' value='" + name + "'>";
            message += "<input type='hidden' name='UUID' value='" + activationKey + "'>";
            message += "<input type='submit' name='activate' value='activate'>";
            message += "</form>";
            lclMailer mailer = new lclMailer();
            // Sending happens after the user record exists, so a mail failure leaves a created
            // user, the error text in User.txt and no redirect.
            try {
                mailer.send(email, subject, message);
                pw.println("Email sent.");
                User.txt = "Email sent.";
                response.setStatus(202);
                response.setHeader( "Location", "/ActivateUser?uname=" + name);
                // Leads to the activation page, which prints the user's email address and the text
                // just stored in User.txt.
                response.sendRedirect("/ActivateUser?uname=" + name);
            } catch (Exception ex) {
                pw.println("Failed to sent email.");
                pw.println(ex.toString());
                User.txt = "Email NOT sent." + ex.toString();
            }
        }
        else{
            doGet(request, response);
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter pw = response.getWriter();
        String txt = "<div id='login' class=login>";
        txt += "<img src='./images/torrinex.png' height='100' >";
        txt += "<form name='frmCreate' action='' method='post'>";
        txt += "\t<table>";
        txt += "    \t<tr><td>UserName:     </td><td><input type='text' id='name'     name='name'/></td></tr>";
        txt += "    \t<tr><td>First Name:</td><td><input type='text' id='firstName'    name='firstName'/></td></tr>";
        txt += "    \t<tr><td>last Name:</td><td><input type='text' id='lastName'    name='lastName'/></td></tr>";
        txt += "    \t<tr><td>email Address:</td><td><input type='text' id='email'    name='email'/></td></tr>";
        // Browser-side checks require at least six non-whitespace characters; once the password is
        // valid its value becomes the confirm field's pattern, so typing secret1 makes the confirm
        // field accept only secret1. doPost still compares the two itself.
        txt += "        <tr><td>Password:</td><td><input id='pass' name='pass' type='password' pattern=\"^\\S{6,}$\" onchange=\"this.setCustomValidity(this.validity.patternMismatch ? 'Must have at least 6 characters' : ''); if(this.checkValidity()) form.conf.pattern = this.value;\" placeholder='Password' required>";
        txt += "        <tr><td>Confirm: </td><td><input id='conf' name='conf'     type='password' pattern=\"^\\S{6,}$\" onchange=\"this.setCustomValidity(this.validity.patternMismatch ? 'Please enter the same Password as above' : '');\" placeholder='Verify Password' required>";
        txt += "        <tr><td><input id='btn' type='submit' class='metroBtn'></td> ";
        txt += "\t</table>";
        // Shows the latest User.txt, such as a mail error from an earlier POST.
        txt += "    <label id=\"txt\">----" + User.txt + "----</label>";
        txt += "</form>";
        txt += "</div>";
        pw.println(txt);
    }
}
