/*
 * Drives the user pages Login, Logout, CreateUser, ActivateUser and Home through Web with mocked
 * requests. It checks redirects, page text, session attributes and stored users. A GreenMail SMTP
 * server, started once for the class, catches the activation mail; the mail.* system properties
 * point Jakarta Mail's sending at it. One test nests one request inside another on a shared
 * servlet to show each keeps its own session and page.
 */
package com.torrinex.pickthestick.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torrinex.pickthestick.TestDb;
import com.torrinex.pickthestick.Web;
import com.torrinex.pickthestick.database.User;
import com.torrinex.pickthestick.webapp.Home;

import jakarta.mail.internet.MimeMessage;
import jakarta.servlet.http.HttpSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserPagesTest {
    /**
     * GreenMail's SMTP test setup, whose port is passed on to mail.smtp.port below.
     */
    static final GreenMail mail = new GreenMail(ServerSetupTest.SMTP);

    @BeforeAll
    static void ready() throws Exception {
        TestDb.ready();
        mail.start();
        // Mail settings are read from the system properties when a message is sent, so they must
        // be set before any servlet mails.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        System.setProperty("mail.from", "pts@localhost");
    }

    @AfterAll
    static void stop() { mail.stop(); }

    @Test
    void createUserMailsTheActivationKeyAndActivateUserActivates() throws Exception {
        Web create = new Web(null, "name", "newbie", "firstName", "New", "lastName", "Bie", "email", "newbie@example.org",
                "pass", "secret1", "conf", "secret1");
        // The activation link is built from pts.app.url, whose value is checked below as the
        // form's action base.
        System.setProperty("pts.app.url", "http://pts.test:8181");
        new CreateUser().doPost(create.request, create.response);
        // After registering, the browser goes to ActivateUser with the user name.
        verify(create.response).sendRedirect("/ActivateUser?uname=newbie");
        // The password appears nowhere in the page.
        assertFalse(create.out.toString().contains("secret1"), create.out.toString());
        User usr = new User();
        usr.get("newbie");
        // A new user is stored inactive, isActive 0.
        assertEquals(0, usr.ur.isActive());
        MimeMessage sent = mail.getReceivedMessagesForDomain("newbie@example.org")[0];
        assertEquals("newbie@example.org", sent.getAllRecipients()[0].toString());
        // The mail holds a form whose action carries the user name and UUID; the groups capture
        // the base URL, the name and the UUID.
        Matcher action = Pattern.compile("action='([^']*)\\?uname=([^&]*)&UUID=([^']*)'").matcher((String) sent.getContent());
        assertTrue(action.find());
        assertEquals("http://pts.test:8181/ActivateUser", action.group(1));

        Web where = new Web(null, "uname", "newbie");
        new ActivateUser().doGet(where.request, where.response);
        // A GET with uname names the address the mail went to.
        assertTrue(where.out.toString().contains("An email has been sent to newbie@example.org."));
        Web activate = new Web(null, "uname", action.group(2), "UUID", action.group(3));
        // Posting the name and UUID from the mail sets isActive to 1.
        new ActivateUser().doPost(activate.request, activate.response);
        usr.get("newbie");
        assertEquals(1, usr.ur.isActive());

        // createUser answers the activation key, so a user with a quote in the name is activated
        // here without a mail.
        String key = new User().createUser("d'arcy", "secret1", "D", "Arcy", "darcy@example.org");
        Web quoted = new Web(null, "uname", "d'arcy", "UUID", key);
        new ActivateUser().doPost(quoted.request, quoted.response);
        usr.get("d'arcy");
        assertEquals(1, usr.ur.isActive());
    }

    @Test
    void loginChecksThePasswordAndFillsTheSession() throws Exception {
        new User().createUser("slugger", "secret1", "S", "Lugger", "slugger@example.org");
        HttpSession session = Web.session();
        Web form = new Web(session);
        new Login().doGet(form.request, form.response);
        // GET answers the login form with its pass field.
        assertTrue(form.out.toString().contains("name='pass'"));

        Web bad = new Web(session, "name", "slugger", "pass", "wrong1");
        new Login().doPost(bad.request, bad.response);
        // A wrong password answers the page with an error text.
        assertTrue(bad.out.toString().contains("Invalid UserName or Password."));
        Web good = new Web(session, "name", "slugger", "pass", "secret1");
        new Login().doPost(good.request, good.response);
        // A good password redirects to an empty path and fills userName and userId in the session.
        verify(good.response).sendRedirect("");
        User usr = new User();
        usr.get("slugger");
        assertEquals("slugger", session.getAttribute("userName"));
        assertEquals(usr.ur.userId(), session.getAttribute("userId"));
        // stored encrypted, read back decrypted
        assertNotEquals("secret1", TestDb.value("SELECT password FROM user WHERE userName = 'slugger'"));
        // toJsonDecrypted answers the stored password decrypted back to secret1.
        assertEquals("secret1", usr.toJsonDecrypted().getString("password"));

        // quotes are plain text in a name and a password, and a new password replaces the old one
        new User().createUser("o'neil", "it's-me1", "O", "Neil", "oneil@example.org");
        // updatePassword answers true when it has replaced the password.
        assertTrue(new User().updatePassword("o'neil", "it's-me2"));
        Web quoted = new Web(session, "name", "o'neil", "pass", "it's-me2");
        new Login().doPost(quoted.request, quoted.response);
        verify(quoted.response).sendRedirect("");
        // The same session now names o'neil, so a later login replaces the earlier user's
        // attributes.
        assertEquals("o'neil", session.getAttribute("userName"));
    }

    @Test
    void requestsAtTheSameTimeKeepTheirOwnSessionAndPage() throws Exception {
        new User().createUser("first", "secret1", "F", "Irst", "first@example.org");
        new User().createUser("second", "secret2", "S", "Econd", "second@example.org");
        // the second login runs while the first is between reading its session and filling it
        Login login = new Login();
        HttpSession one = Web.session(), two = Web.session();
        Web first = new Web(one, "name", "first"), second = new Web(two, "name", "second", "pass", "secret2");
        // The pass answer runs the second login inside the first, after the first has read its
        // name and before it reads its password; any state kept outside the request would carry
        // the second's values into the first.
        when(first.request.getParameter("pass")).thenAnswer(a -> { login.doPost(second.request, second.response); return "secret1"; });
        login.doPost(first.request, first.response);
        // Each session ends with its own user name.
        assertEquals("first|second", one.getAttribute("userName") + "|" + two.getAttribute("userName"));

        // a form is asked for while a registration is being written
        CreateUser create = new CreateUser();
        Web form = new Web(null), post = new Web(null, "name", "third", "email", "third@example.org", "pass", "secret3", "conf", "secret3");
        // Likewise for CreateUser: reading firstName runs a form GET, whose page must not show the
        // registration's mail address.
        when(post.request.getParameter("firstName")).thenAnswer(a -> { create.doGet(form.request, form.response); return "Third"; });
        create.doPost(post.request, post.response);
        assertFalse(form.out.toString().contains("third@example.org"), form.out.toString());
    }

    @Test
    void postWithoutSessionGoesToLogoutAndLogoutToLogin() throws Exception {
        Web post = new Web(null, "name", "slugger", "pass", "secret1");
        new Login().doPost(post.request, post.response);
        // A POST without a session redirects to /Logout.
        verify(post.response).sendRedirect("/Logout");
        HttpSession session = Web.session();
        Web logout = new Web(session);
        new Logout().doGet(logout.request, logout.response);
        // Logout invalidates the session it finds and then redirects to login.
        verify(session).invalidate();
        verify(logout.response).sendRedirect("login");
    }

    @Test
    void homeSendsToLoginWithoutSessionAndFillsThePageWithOne() throws Exception {
        Web anonymous = new Web(null);
        new Home().doGet(anonymous.request, anonymous.response);
        // Home without a session redirects to login.
        verify(anonymous.response).sendRedirect("login");
        HttpSession session = Web.session();
        session.setAttribute("userName", "slugger");
        session.setAttribute("userId", 42);
        // Home prints these attributes; userId is an Integer and isAdmin and isActive are strings.
        session.setAttribute("isAdmin", "false");
        session.setAttribute("isActive", "Active");
        Web home = new Web(session);
        new Home().doGet(home.request, home.response);
        // Name, id and status each appear in their own dd element.
        assertTrue(home.out.toString().contains("<dd>slugger</dd>"));
        assertTrue(home.out.toString().contains("<dd>42</dd>"));
        assertTrue(home.out.toString().contains("<dd>Active</dd>"));
    }
}
