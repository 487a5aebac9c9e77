/*
 * Serves the application's root page to a logged-in user. doGet redirects to login when there is
 * no session or no userName attribute. Otherwise it loads the pickthestick.html resource, fills
 * its four user placeholders from session attributes and writes the result. The static render path
 * builds a different page in code, writing header, main body and footer. doGet stores the
 * request's writer and session in static fields: mainPage reads that session, and the no-argument
 * header and footer print to whatever writer pw last held, so render sets pw before calling them.
 */
package com.torrinex.pickthestick.webapp;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** 
 * Home Controller that renders the main web page.
 * PickTheStick
 */
@WebServlet(urlPatterns={""})
public class Home extends HttpServlet {
  private static final long serialVersionUID = 1L;
  // Holds the session from the latest doGet and is shared by every request and thread; mainPage
  // reads its uid attribute from here.
  public static HttpSession session;
  private static String user, isAdmin;
  private static int uid, isActive;

  // Writer used by the no-argument _pageHeader and _pageFooter; doGet and render both overwrite
  // it.
  private static PrintWriter pw;
  public static String base;
  public static String userName;
  
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException {
    
    this.base = "";
    PrintWriter out = response.getWriter();
    pw = out;
    // getSession(false) never creates a session, so a visitor who has not logged in gets null here
    // and is redirected instead of being given an empty new session.
    HttpSession session = request.getSession(false);
    Home.session = session;

    if (null == session) {
      // The target has no leading slash, so it resolves relative to the request URL. The return
      // keeps any body from being written after the redirect.
      response.sendRedirect("login");
      return;
    }
    String content;
    // The template is read whole from the classpath root and decoded as UTF-8; try-with-resources
    // closes the stream even if reading fails.
    try (InputStream in = Home.class.getClassLoader().getResourceAsStream("pickthestick.html")) {
      content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // A session without a userName attribute is treated as not logged in and sent to the login
    // page.
    if (null == session || null == session.getAttribute("userName")){
      response.sendRedirect("login");
      return;
    }
    // Each marker is matched together with the space before it, so that space is replaced along
    // with the marker. All four attributes must be present, because toString on a missing one
    // throws NullPointerException before anything is written.
    content = content.replace(" %%USER%%", session.getAttribute("userName").toString());
    content = content.replace(" %%USERID%%", session.getAttribute("userId").toString());
    content = content.replace(" %%ISADMIN%%", session.getAttribute("isAdmin").toString());
    content = content.replace(" %%ISACTIVE%%", session.getAttribute("isActive").toString());
    // The filled template is the whole response body; println adds a line separator after it.
    out.println(content);
    session.setAttribute("Fred", "DERF");
    session.setAttribute("QWERTY", "asdfgh");
  }
  
  /**
   * Construct and send the HTML that comprises the main page.
   * @param pw
   */
  public static void render(PrintWriter pw){
    // The writer is stored first because _pageHeader and _pageFooter take no argument and print to
    // Home.pw. mainPage also needs Home.session, which an earlier doGet has set.
    Home.pw = pw;
    _pageHeader();
    pw.println( mainPage() );
    _pageFooter();
  } 
  
  public static void _pageHeader(PrintWriter pw) {
    // Writes through the static pw, not the argument, so output goes to the writer last stored by
    // doGet or render.
    _pageHeader();
  }

  public static void _pageFooter(PrintWriter pw){
    // Like the header overload, the argument is not used and the footer goes to Home.pw.
    _pageFooter();
  }
  
  public static void _pageHeader(){
    // Opens html, head, body and the theme div. _pageFooter closes the theme div, body and html,
    // so the two calls must surround the page content.
    pw.println("<!DOCTYPE html>");
    pw.println("<html lang=\"en\">");
    pw.println("  <head>");
    pw.println("    <meta charset=\"UTF-8\">");
    pw.println("    <title>PickTheStick</title>");
    pw.println("    <link rel='stylesheet' href='css/style.css' type='text/css'>");
    pw.println("    <link rel='stylesheet' href='css/menubar.css' type='text/css' >");
    pw.println("    <script type='text/javascript' src='https://code.jquery.com/jquery-3.7.1.js'></script>");
    pw.println("    <script type='text/javascript' src='js/functions.js'></script>");
    pw.println("    <script type='text/javascript' src='js/menubar.js'></script>");
    pw.println("    <script type='text/javascript' src='js/account.js'></script>");
    pw.println("  </head>");
    pw.println("  <body>");
    pw.println("    <div class=\"theme theme-dark\">");
    pw.println("       <div id='pts' class='pts'>pts</div> ");
  }
  
  public static void _pageFooter(){
    // Each string already ends in \n and println adds another line separator, so every footer line
    // is followed by a blank line.
    pw.println("      <div class='alert alert-success' id='alertDiv'></div>\n");
    pw.println("      <div id='updateGame' class='updateGame'></div>\n");
    pw.println("    </div><!--Theme -->\n");
    pw.println("  </body>\n");
    pw.println("</html>\n");
  }
  
      /**
   * renderMenubar Generate the global menubar
   * @return String
   */
  public static String renderMenubar() {
    // Returns fixed markup. Each checkbox paired with a label whose for value names it is the
    // toggle that opens that menu level. The links call JavaScript functions such as
    // updateDisplay, rankings and logout that this class does not define.
    return " <nav>\n"
            +"     <div id=\"logo\"></div>\n"
            +"     <label for=\"drop\" class=\"toggle\">Menu</label>\n"
            +"     <input type=\"checkbox\" id=\"drop\" />\n"
            +"     <ul class=\"menu\">\n"
            +"         <li> \n"
            +"             <!-- First Tier Drop Down -->\n"
            +"             <label for=\"drop-1\" class=\"toggle\">Schedule</label>\n"
            +"             <a href=\"javascript:updateDisplay('A');\">Schedule</a>\n"
            +"             <input type=\"checkbox\" id=\"drop-1\"/>\n"
            +"             <ul>\n"
            +"                 <li><a href=\"javascript:updateDisplay('F');\">Final</a></li>\n"
            +"                 <li><a href=\"javascript:updateDisplay('P');\">In Progress</a></li>\n"
            +"                 <li><a href=\"javascript:updateDisplay('S');\">Scheduled</a></li>\n"
            +"             </ul>\n"
            +"         </li>\n"
            +"        <li><a href=\"javascript:rankings();\">Rankings</a></li>\n"
            +"         <li> \n"
            +"             <label for=\"drop-2\" class=\"toggle\">Tournament</label>\n"
            +"             <a href=\"javascript:renderTournament();\">Tournament</a>\n"
            +"             <input type=\"checkbox\" id=\"drop-2\"/>\n"
            +"         </li>\n"
            +"         <li> \n"
            +"             <label for=\"drop-2\" class=\"toggle\">Account</label>\n"
            +"             <a href=\"#\">Account</a>\n"
            +"             <input  type=\"checkbox\" id=\"drop-2\"/>\n"
            +"             <ul id=\"userAccount\">\n"
            +"                 <li><a href=\"javascript:doLogin();\">Login</a></li>\n"
            +"                 <li><a href=\"javascript:makePicks();\">MyPicks</a></li>\n"
            +"                 <li><a href=\"javascript:doRegister();\">Register</a></li>\n"
            +"                 <li><a href=\"javascript:edit();\">Edit</a></li>\n"
            +"                 <li><a href=\"javascript:logout();\">Logout</a></li>\n"
            +"             </ul>\n"
            +"         </li>\n"
            +"     </ul>\n"
            +"     <div style=\"color='yellow';\" id='page'>Games (All)</div>\n"
            +" </nav>\n ";
  }


  // Builds the body that goes between header and footer: a Game 1/Game 2 selector, an empty
  // refresh area and a lineup table. The table's 20 headers carry a stat field name in their title
  // attribute, and one placeholder row numbered 1 to 20 matches those columns.
  private static String mainPage(){
      StringBuilder str = new StringBuilder();
      str.append("<div class=col-left>");
      str.append("</div>");
      str.append("<div id='mainPage' class='mainPage'>\n");
      str.append("    <div style='display: block;' id='multiGameDiv'>\n");
      // Hidden input holding the selected game, starting at 1; its change handler passes the new
      // value to setGame.
      str.append("      <input onChange='setGame(this.value)' type='hidden' id='gameSel' value='1'>\n");
      // Setting value from script does not fire change in the browser. The handler therefore
      // dispatches a change event itself, after bordering this label and clearing the other one's
      // border.
      str.append("      <label id='game1' onclick=\"document.getElementById('game1').style.border='1px solid grey';document.getElementById('game2').style.border=''; document.getElementById('gameSel').value=1;document.getElementById('gameSel').dispatchEvent(new Event('change'));\">Game 1</label>\n");
      str.append("      <label id='game2' onclick=\"document.getElementById('game2').style.border='1px solid grey';document.getElementById('game1').style.border=''; document.getElementById('gameSel').value=2;document.getElementById('gameSel').dispatchEvent(new Event('change'));\">Game 2</label>\n");
      str.append("    </div>\n");
      str.append("   <div id='refreshDiv'>\n");
      str.append("   \t  \n");
      str.append("   </div>\n");
      str.append("   <div id='lineup'>\n");
      str.append("      <table id='tblLineup' class='checkable odds'>\n");
      str.append("         <thead>\n");
      str.append("            <tr>\n");
      str.append("               <th title='fullName'>NAME</th>\n");
      str.append("               <th title='atBats'>AB</th>\n");
      str.append("               <th title='battingOrder'>BO</th>\n");
      str.append("                <th title='summary'>SUM</th>\n");
      str.append("                <th title='pos'>POS</th>\n");
      str.append("                <th title='hits'>1B</th>\n");
      str.append("                <th title='doubles'>2B</th>\n");
      str.append("                <th title='triples'>3B</th>\n");
      str.append("                <th title='homeRuns'>HR</th>\n");
      str.append("                <th title='walks'>BOB</th>\n");
      str.append("                <th title='runs'>R</th>\n");
      str.append("                <th title='rbi'>RBI</th>\n");
      str.append("                <th title='sacrifices'>SAC</th>\n");
      str.append("                <th title='stolenBases'>SB</th>\n");
      str.append("                <th title='strikeOuts'>SO</th>\n");
      str.append("                <th title='caughtStealing'>CS</th>\n");
      str.append("                <th title='doublePlay'>DP</th>\n");
      str.append("                <th title='triplePlay'>TP</th>\n");
      str.append("                <th title='errors'>ERR</th>\n");
      str.append("                <th title='points'>PTS</th>\n");
      str.append("            </tr>\n");
      str.append("        </thead>\n");
      str.append("        <tbody>\n");
      str.append("            <tr>\n");
      str.append("            <td>1</td>\n");
      str.append("            <td>2</td>\n");
      str.append("            <td>3</td>\n");
      str.append("            <td>4</td>\n");
      str.append("            <td>5</td>\n");
      str.append("            <td>6</td>\n");
      str.append("            <td>7</td>\n");
      str.append("            <td>8</td>\n");
      str.append("            <td>9</td>\n");
      str.append("            <td>10</td>\n");
      str.append("            <td>11</td>\n");
      str.append("            <td>12</td>\n");
      str.append("            <td>13</td>\n");
      str.append("            <td>14</td>\n");
      str.append("            <td>15</td>\n");
      str.append("            <td>16</td>\n");
      str.append("            <td>17</td>\n");
      str.append("            <td>18</td>\n");
      str.append("            <td>19</td>\n");
      str.append("            <td>20</td>\n");
      str.append("            </tr>\n");
      str.append("        </tbody>\n");
      str.append("      </table>\n");
      str.append("   </div> <!--  lineup -->\n");
      str.append("</div><!--  mainPage -->\n"); 
      // Reads uid from the static session stored by doGet; if that attribute is absent, string
      // concatenation writes the text null into the value.
      str.append("<input type='text' value='" + session.getAttribute("uid") + "' id='uid'>");
      return str.toString();
   }
}
