/*
 * Fills the gp_model_2, network and discrimination databases with small known data, then calls
 * DisplayChart and MaintenanceServlet through the proxy request and response built by call. It
 * checks the PNG size, the chart datasets and the returned HTML. gpRows runs once before all tests
 * and both GP tests read its six simulations; the other tests delete and reinsert their own rows,
 * marked by beta 0.987 or a junit namespace, so reruns start from the same data. sql is the only
 * write path, and the manager passed to it decides which database is hit.
 */
package models.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.results.common.DatabaseFactory;
import models.results.common.DatabaseManager;
import models.results.common.DatabaseManagerPostgres;
import models.results.graph.DiscriminationChartBuilder;
import models.results.graph.DisplayChart;
import models.results.graph.GPChartBuilder;
import models.results.graph.GPChartBuilder.CHOICE_MODE;
import models.results.graph.GPChartBuilder.PAYMENT_MODE;
import models.results.graph.NetworkChartBuilder;
import models.results.maintainance.MaintenanceServlet;

import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the servlets through small fake requests against the databases started by db/start.sh
 * (PostgreSQL, or HSQLDB with -Ddb=HSQL; the maintenance servlet always uses PostgreSQL).
 */
public class ResultsServletsTest
{
    /** Runs SQL with parameters on a database; rows of values for an INSERT, one execution per row. */
    private static void sql(DatabaseManager m, String db, String sql, Object[]... rows) throws Exception
    {
        try (Connection c = m.getConnection(db, "gsim", "");
                PreparedStatement ps = c.prepareStatement(sql))
        {
            // With no rows, one empty row is used, so a DELETE without parameters still runs once;
            // otherwise parameters are bound 1-based and each row is executed in turn.
            for (Object[] row : rows.length == 0 ? new Object[][] {{}} : rows)
            {
                for (int i = 0; i < row.length; i++)
                    ps.setObject(i + 1, row[i]);
                ps.executeUpdate();
            }
        }
    }

    /** Calls the servlet with the given parameter names and values and returns the response body. */
    private static byte[] call(HttpServlet servlet, String... params) throws Exception
    {
        // The callable does nothing, so the servlet simply gets the output stream.
        return call(() -> null, servlet, params);
    }

    /** As above; whileSending runs each time the servlet asks for the output stream. */
    private static byte[] call(Callable<?> whileSending, HttpServlet servlet, String... params) throws Exception
    {
        // Parameters come as name, value pairs; a repeated name keeps its last value, and an odd
        // count throws ArrayIndexOutOfBoundsException.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        // Every method other than getParameter returns null; a Proxy handler returning null for a
        // primitive return type throws NullPointerException, so a call to any such method would
        // fail.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? map.get(a[0]) : null);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each written byte goes to body; isReady always answers true, so no write waits.
        ServletOutputStream out = new ServletOutputStream() {
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
            public void write(int b) { body.write(b); }
        };
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
                HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
                (p, m, a) -> {
                    // Calls such as setContentType get null back and have no effect.
                    if (!m.getName().equals("getOutputStream"))
                        return null;
                    // whileSending runs before the stream is handed over, so a nested request it
                    // makes completes while this one has not yet written its body.
                    whileSending.call();
                    return out;
                });
        servlet.service(request, response);
        return body.toByteArray();
    }

    /**
     * GP simulations "<prefix>-77-<grouping>-<x>": k is written as waiting list, effort, referrals
     * and negated utility, so a chart's value tells which simulations it averaged.
     */
    @BeforeClass
    public static void gpRows() throws Exception
    {
        // Deletes by the '-77-' marker across all six tables first, so a rerun starts from the
        // same rows.
        DatabaseManager m = DatabaseFactory.getInstance();
        for (String t : new String[] {"doctor", "patient", "fees", "condition_treatment", "rt_doctor", "rt_patient"})
            sql(m, "gp_model_2", "DELETE FROM " + t + " WHERE simid LIKE '%-77-%'");
        // simid, doctors, patients, fee, k
        Object[][] sims = {{"BR-77-junit-a", 2, 4, 0, 1}, {"BR-77-junit-b", 2, 4, 5, 2},
                {"RL-77-junit-d", 2, 4, 0, 4}, {"BR-77-junit-c", 3, 4, 0, 100},
                {"BR-77-junit-e", 2, 5, 0, 300}, {"BR-77-other-f", 2, 4, 0, 500}};
        // Against the queried 2 doctors, 4 patients and grouping junit, a, b and d differ only in
        // fee or in the BR/RL prefix. c, e and f each differ in one other field and carry a large
        // k, so wrongly averaging any of them in moves the result.
        for (Object[] s : sims)
        {
            for (int i = 0; i < (Integer) s[1]; i++)
                sql(m, "gp_model_2", "INSERT INTO doctor VALUES (?, ?)", new Object[] {s[0], i});
            for (int i = 0; i < (Integer) s[2]; i++)
                sql(m, "gp_model_2", "INSERT INTO patient VALUES (?, ?)", new Object[] {s[0], i});
            sql(m, "gp_model_2", "INSERT INTO fees VALUES (?, ?)", new Object[] {s[0], s[3]});
            sql(m, "gp_model_2", "INSERT INTO condition_treatment VALUES (?, 0.5)", new Object[] {s[0]});
            int k = (Integer) s[4];
            // time 3 is not sampled (every 7th step only)
            for (int time : new int[] {0, 3, 7})
            {
                // For k = 2, rt_doctor gets 2, 2, 2 and 8 in its last four placeholders and
                // rt_patient gets -2.
                sql(m, "gp_model_2", "INSERT INTO rt_doctor VALUES (?, 0, ?, ?, ?, ?, 0, ?)",
                        new Object[] {s[0], time, k, k, k, 10 - k});
                sql(m, "gp_model_2", "INSERT INTO rt_patient VALUES (?, 0, ?, ?)", new Object[] {s[0], time, -k});
            }
        }
    }

    @Test
    public void chartsArePngsOfInsertedRows() throws Exception
    {
        DatabaseManager m = DatabaseFactory.getInstance();
        // Beta 0.987 marks this test's rows; deleting them first keeps reruns from adding
        // duplicates.
        sql(m, "network", "DELETE FROM avg_allsteps WHERE beta = 0.987");
        sql(m, "network", "DELETE FROM avg_perstep WHERE beta = 0.987");
        // Two alpha rows, 0.1 and 0.2, with densities 0.2 and 0.3 in the overall table.
        sql(m, "network", "INSERT INTO avg_allsteps VALUES (0.987, 'low', ?, ?, 0.5, 0.7)",
                new Object[] {0.1, 0.2}, new Object[] {0.2, 0.3});
        sql(m, "network", "INSERT INTO avg_perstep VALUES (0.987, 0.1, 'low', ?, ?, 0.5, 0.7)",
                new Object[] {1, 0.2}, new Object[] {2, 0.4});
        sql(m, "discrimination", "DELETE FROM discrimination.rate WHERE ns LIKE 'junit%'");
        // Times 0 to 12 with the first rate equal to t and the second fixed at 1, so the moving
        // averages below can be worked by hand.
        for (int t = 0; t <= 12; t++)
            sql(m, "discrimination", "INSERT INTO discrimination.rate VALUES ('junit1', 'x', ?, ?, 1)",
                    new Object[] {t, t});

        String[][] requests = {{"model", "network", "type", "overall", "beta", "0.987", "cost", "low"},
                {"model", "network", "type", "time", "beta", "0.987", "alpha", "0.1", "cost", "low"},
                {"model", "discrimination", "sim", "junitX"}};
        for (String[] r : requests)
            assertPng(call(new DisplayChart(), r));
        // 4 dimensions times 2 choice modes times 2 payment modes gives 16 GP requests, each
        // expected as a PNG.
        for (String dim : new String[] {"wait", "effort", "referrals", "welfare"})
            for (String cm : new String[] {"rc", "rl"})
                for (String pm : new String[] {"capitation", "ffs"})
                    assertPng(call(new DisplayChart(), "model", "gp", "dim", dim, "choice_mode", cm,
                            "payment_mode", pm, "net_size", "77", "doctors", "2", "patients", "4", "grouping", "junit"));

        XYDataset overall = new NetworkChartBuilder().createChart("0.987", "low").getXYPlot().getDataset();
        assertEquals(0.3, overall.getYValue(0, 1), 1e-9); // density at alpha 0.2
        XYDataset perStep = new NetworkChartBuilder().createChart("0.987", "0.1", "low").getXYPlot().getDataset();
        assertEquals(0.4, perStep.getYValue(0, 1), 1e-9); // density at time 2
        // "junitX" matches ns "junit..."; point t averages the rates of times t-10 .. t
        XYDataset rates = new DiscriminationChartBuilder().createChart("junitX").getXYPlot().getDataset();
        assertEquals(3, rates.getItemCount(1));
        // The mean of 0 to 10 is 5 and of 2 to 12 is 7; only times 10 to 12 have ten earlier
        // steps, so the series has three points.
        assertEquals(5.0, rates.getYValue(1, 0), 1e-9);
        assertEquals(7.0, rates.getYValue(1, 2), 1e-9);
    }

    private static void assertPng(byte[] body) throws Exception
    {
        // ImageIO.read returns null for bytes that are not an image, so a non-PNG body fails at
        // getWidth.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
        assertEquals(650, image.getWidth());
        assertEquals(500, image.getHeight());
    }

    /** Only simulations with the doctor and patient counts, the choice prefix, the grouping and the fee count. */
    @Test
    public void gpChartsAverageTheMatchingSimulations() throws Exception
    {
        // Capitation with RC matches only simulation a (k 1), ffs only b with its fee 5 (k 2), and
        // RL only d (k 4).
        Object[][] cases = {{PAYMENT_MODE.capitation, CHOICE_MODE.RC, 1.0}, {PAYMENT_MODE.ffs, CHOICE_MODE.RC, 2.0},
                {PAYMENT_MODE.capitation, CHOICE_MODE.RL, 4.0}};
        for (Object[] c : cases)
        {
            PAYMENT_MODE pm = (PAYMENT_MODE) c[0];
            CHOICE_MODE cm = (CHOICE_MODE) c[1];
            double k = (Double) c[2];
            GPChartBuilder b = new GPChartBuilder();
            XYDataset[] sets = {b.create_Wait("junit", "2", "4", "77", pm, cm).getXYPlot().getDataset(),
                    b.create_Effort("junit", "2", "4", "77", pm, cm).getXYPlot().getDataset(),
                    b.create_Welfare("junit", "2", "4", "77", pm, cm).getXYPlot().getDataset(),
                    b.create_Referrals("junit", "2", "4", "77", pm, cm).getXYPlot().getDataset()};
            // referral rate = k / (0 + (10 - k) + k) / (1 - 0.5)
            double[] expected = {k, k, k, k / 5};
            // For k = 2 the referral rate is 2 / (0 + 8 + 2) / 0.5 = 0.4, which is k / 5.
            for (int i = 0; i < sets.length; i++)
            {
                String what = pm + " " + cm + " chart " + i;
                // Two points, at times 0 and 7, both carrying the constant k.
                assertEquals(what, 2, sets[i].getItemCount(0));
                assertEquals(what, 7.0, sets[i].getXValue(0, 1), 0);
                assertEquals(what, expected[i], sets[i].getYValue(0, 0), 1e-9);
                assertEquals(what, expected[i], sets[i].getYValue(0, 1), 1e-9);
            }
        }
    }

    /** A GP chart asked for while another, differing only in the doctor count, is being sent. */
    @Test
    public void gpChartsAskedTogetherKeepTheirOwnData() throws Exception
    {
        String[] gp = {"model", "gp", "dim", "wait", "choice_mode", "rc", "payment_mode", "capitation",
                "net_size", "77", "patients", "4", "grouping", "junit", "doctors", "2"};
        String[] gp3 = gp.clone();
        // The last parameter is doctors, so this request selects simulation c, whose k is 100.
        gp3[gp.length - 1] = "3";
        // A one-slot array lets the lambda store the nested result.
        byte[][] three = new byte[1][];
        // The request for 3 doctors runs inside the request for 2, at the moment the latter asks
        // for its output stream.
        byte[] two = call(() -> three[0] = call(new DisplayChart(), gp3), new DisplayChart(), gp);
        assertPng(two);
        assertPng(three[0]);
        // Different k values must give different images; equal bytes would mean one request drew
        // the other's data.
        assertFalse(Arrays.equals(two, three[0]));
    }

    /** The averages script splits costs into low (< delta - delta^2), medium (< delta) and high. */
    @Test
    public void maintenanceRunsAveragesScript() throws Exception
    {
        // The maintenance servlet works on PostgreSQL, so rows go there directly rather than
        // through DatabaseFactory.
        DatabaseManager pg = DatabaseManagerPostgres.getInstance();
        sql(pg, "network", "DELETE FROM simulation_global WHERE ns = 'junit'");
        // time, cost, density; delta 0.5 gives the bands low < 0.25 <= medium < 0.5 <= high
        Object[][] rows = {{1, 0.1, 0.2}, {2, 0.2, 0.4}, {1, 0.25, 0.6}, {1, 0.4, 0.8}, {1, 0.5, 1.0}};
        // fitness_new and stability_new are density + 1 and density + 2, so the fit and stability
        // averages are the density average plus 1 and plus 2.
        for (Object[] r : rows)
            sql(pg, "network", "INSERT INTO simulation_global (ns, time, cost, density, gini, delta, alpha, "
                    + "fitness_new, stability_new) VALUES ('junit', ?, ?, ?, 0.987, 0.5, 0.1, ? + 1, ? + 2)",
                    new Object[] {r[0], r[1], r[2], r[2], r[2]});

        String page = new String(call(new MaintenanceServlet(), "db", "network", "script", "network_averages.sql",
                "referrer", "back.html"));
        assertTrue(page, page.contains("Script executed in ") && page.contains("<a href=\"back.html\">Back</a>"));

        StringBuilder got = new StringBuilder();
        try (Connection c = pg.getConnection("network", "gsim", "");
                ResultSet rs = c.createStatement().executeQuery("SELECT cost_range, density, fit, stability "
                        + "FROM avg_allsteps WHERE beta = 0.987 ORDER BY cost_range");
                ResultSet rs2 = c.createStatement().executeQuery("SELECT time, density FROM avg_perstep "
                        + "WHERE beta = 0.987 AND alpha = 0.1 AND cost_range = 'low' ORDER BY time"))
        {
            while (rs.next())
                got.append(String.format("%s %.2f %.2f %.2f; ", rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4)));
            while (rs2.next())
                got.append(String.format("%d %.2f; ", rs2.getInt(1), rs2.getDouble(2)));
        }
        // low averages 0.2 and 0.4 to 0.3, medium 0.6 and 0.8 to 0.7, and high is just 1.0; ORDER
        // BY sorts the range names alphabetically, and the per-step low rows keep times 1 and 2
        // apart.
        assertEquals("high 1.00 2.00 3.00; low 0.30 1.30 2.30; medium 0.70 1.70 2.70; 1 0.20; 2 0.40; ", got.toString());

        // A missing script still yields a page that reports the problem and keeps the Back link.
        page = new String(call(new MaintenanceServlet(), "db", "network", "script", "missing.sql", "referrer", "back.html"));
        assertTrue(page, page.contains("was not executed, problem: ") && page.contains("<a href=\"back.html\">Back</a>"));
    }

    /** The Back link is written only for http, https or relative addresses. */
    @Test
    public void maintenanceBackLinkIsAWebAddress() throws Exception
    {
        String page = new String(call(new MaintenanceServlet(), "db", "network", "script", "missing.sql",
                "referrer", "javascript:history.back()"));
        // A javascript: referrer is replaced by an empty href.
        assertTrue(page, page.contains("<a href=\"\">Back</a>"));
        page = new String(call(new MaintenanceServlet(), "db", "network", "script", "missing.sql",
                "referrer", "http://localhost:8080/"));
        assertTrue(page, page.contains("<a href=\"http://localhost:8080/\">Back</a>"));
    }
}
