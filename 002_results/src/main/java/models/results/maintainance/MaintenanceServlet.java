package models.results.maintainance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.results.common.DatabaseManagerPostgres;

public class MaintenanceServlet extends HttpServlet {


    private static final long serialVersionUID = 1L;

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String script = request.getParameter("script");
        String referrer = request.getParameter("referrer");
        String db = request.getParameter("db");

        long t1 = System.currentTimeMillis();
        boolean done = false;
        String problem = "";
        try {
            done = runScript(db, script);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            pw.close();
            problem  = escapeHtml(sStackTrace).replace("\n","<br>&nbsp;&nbsp;&nbsp;");

        }
        long t = (System.currentTimeMillis() - t1);

        // outputs done and the timing
        response.getOutputStream().println("<html><body>");
        if (done) {
            response.getOutputStream().println("Script executed in " + (t / 1000.0 / 60.0) + " minutes");
        } else {
            response.getOutputStream().println("Script  was not executed, problem: <p><code>" + problem + "</code>");
        }
        response.getOutputStream().println("<p>");
        response.getOutputStream().println("<a href=\"" + escapeHtml(webLink(referrer) ? referrer : "") + "\">Back</a>");
        response.getOutputStream().println("</body></html>");
    }

    /**
     * Escapes text for use inside HTML markup and attribute values.
     * @param text  the text to escape, may be null
     * @return the escaped text, or null if the text was null
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Tells whether a link may be written into href: http, https or without a scheme (relative).
     * Browsers drop control characters and spaces before reading the scheme, so they are dropped here too.
     * @param link  the link, may be null
     * @return true if the link is null, http, https or relative
     */
    private static boolean webLink(String link) {
        String s = link == null ? "" : link.replaceAll("[\\x00-\\x20\\x7f]", "").toLowerCase();
        return !s.matches("[a-z][a-z0-9+.-]*:.*") || s.startsWith("http:") || s.startsWith("https:");
    }

    /**
     * Read from a resource to execute the scripts
     * @param db  The database to connect to
     * @param fname  name of the (sql) script file
     * @return true if successfully executed the whole script
     * @throws SQLException
     * @throws IOException
     */
    private boolean runScript(String db, String fname) throws SQLException, IOException {
        System.out.println("running script " + fname + " on db " + db);
        String line = "";
        // all four are closed also when a line fails
        try (InputStream stream = MaintenanceServlet.class.getResourceAsStream(fname);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                Connection conn = DatabaseManagerPostgres.getInstance().getConnection( db,       "gsim",   "DB_PASSWORD");
                Statement s = conn.createStatement()) {
            while ((line = reader.readLine()) != null) {
                // disregards empty lines and comments
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("--")) {
                    System.out.println("Executing " + line);
                    s.execute(line);
                }
            }
        }
        return true;
    }
}
