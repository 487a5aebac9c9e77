/*
 * Drives one servlet request with Mockito mocks. The constructor stubs the request's parameters,
 * method and session, and sends the response writer into out. session() gives a mock session whose
 * attributes are kept in a map. get runs the servlet's service and parses what it wrote as JSON.
 * Because out keeps everything written to it, each Web serves one request.
 */
package com.torrinex.pickthestick;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** One request to a servlet: Mockito mocks of request, response and session; the page written goes to out. */
public class Web {
    public final HttpServletRequest request = mock(HttpServletRequest.class);
    public final HttpServletResponse response = mock(HttpServletResponse.class);
    public final StringWriter out = new StringWriter();

    /** @param params name, value, name, value... */
    public Web(HttpSession session, String... params) throws Exception {
        // Parameters come as name-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name; a name not listed gets null from the
        // mock.
        for (int i = 0; i < params.length; i += 2) when(request.getParameter(params[i])).thenReturn(params[i + 1]);
        // service dispatches on the method, so every request made through get reaches doGet.
        when(request.getMethod()).thenReturn("GET");
        when(request.getSession()).thenReturn(session);
        // Both getSession forms answer the same session, so passing null makes the servlet see a
        // request without one either way.
        when(request.getSession(false)).thenReturn(session);
        when(response.getWriter()).thenReturn(new PrintWriter(out, true));
    }

    /** A session that keeps its attributes. */
    public static HttpSession session() {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = mock(HttpSession.class);
        // setAttribute stores into the map and getAttribute reads it back, so values set in one
        // servlet call are seen by the next; other session methods keep Mockito's defaults.
        doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
        when(session.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
        return session;
    }

    public JSONObject get(HttpServlet servlet) throws Exception {
        servlet.service(request, response);
        // The whole output is parsed from its start as one JSON object, so a servlet that answers
        // HTML makes this throw JSONException.
        return new JSONObject(out.toString());
    }
}
