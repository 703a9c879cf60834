package models.results.graph;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.servlet.ServletUtilities;

/**
 * Servlet that renders one chart to a PNG in the temporary directory, sends it, and then deletes
 * it. The "model" parameter selects which chart is rendered.
 */
public class DisplayChart extends HttpServlet
{
    /** serial version uid */
    private static final long serialVersionUID = 1L;

    /**
     * Overrides service rather than doGet or doPost, so every HTTP method is handled the same way.
     * Recognised models are network, discrimination and gp; any other value leaves f null.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        String model = request.getParameter("model");
        System.out.println("Model:" + model);
        File f = null;

        if (model.equals("network"))
        {
            f = processNetworkParameters(request);
        }
        else if (model.equals("discrimination"))
        {
            f = processDiscriminationParameters(request);
        }
        else if (model.equals("gp"))
        {
            f = processGPParameters(request);
        }

        // The file is deleted once sent, also when sending fails.
        try
        {
            ServletUtilities.sendTempFile(f, response);
        }
        finally
        {
            f.delete();
        }
    }

    /**
     * Process the parameters for the network model.
     * 
     * @param request
     *            the http request.
     * 
     * @throws IOException
     */
    private File processNetworkParameters(HttpServletRequest request) throws IOException
    {
        // A type of "overall" plots the measures against alpha and ignores the alpha parameter. A
        // type of "time" plots them over time for one alpha. Any other type only prints a message
        // and returns null.
        String type = request.getParameter("type");
        String beta = request.getParameter("beta");
        String alpha = request.getParameter("alpha");
        String costRange = request.getParameter("cost");

        File f = null;
        if (type.equals("overall"))
        {
            f = createNetworkOverallChart(beta, costRange);
        }
        else if (type.equals("time"))
        {
            f = createNetworkTimeChart(beta, alpha, costRange);
        }
        else
        {
            System.err.println("unknown chart type");
        }

        return f;
    }

    /**
     * Process the parameters for the discrimination model.
     * 
     * @param request
     *            the http request.
     * 
     * @throws IOException
     */
    private File processDiscriminationParameters(HttpServletRequest request) throws IOException
    {
        String simParam = request.getParameter("sim");
        // A missing sim parameter concatenates to "null.png". Every file name passes through
        // tempFile, which rejects names that would not sit directly in the temporary directory.
        String filename = simParam + ".png";
        JFreeChart chart = new DiscriminationChartBuilder().createChart(simParam);

        File f = tempFile(filename);
        // All charts use the same 650 by 500 pixel size.
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        System.out.println("file:" + f);
        return f;
    }

    /**
     * Process the parameters for the GP model.
     * 
     * @param request
     *            the http request.
     * 
     * @throws IOException
     */
    private File processGPParameters(HttpServletRequest request) throws IOException
    {
        String choiceMode = request.getParameter("choice_mode");
        String dim = request.getParameter("dim");
        String paymentMode = request.getParameter("payment_mode");
        String netSize = request.getParameter("net_size");
        String doctors = request.getParameter("doctors");
        String patients = request.getParameter("patients");
        String grouping = request.getParameter("grouping");

        // Only choice_mode, dim, payment_mode and net_size form the name, e.g.
        // "rc_wait_ffs_10.png". Requests that differ only in doctors, patients or grouping get the
        // same name, but tempFile gives each request its own file.
        String filename = choiceMode + "_" + dim + "_" + paymentMode + "_" + netSize + ".png";

        File f = null;
        // dim selects the chart kind: wait, effort, referrals or welfare. Within each kind,
        // choice_mode "rc"/"rl" and payment_mode "capitation"/"ffs" map to the builder's enum
        // constants. Any other combination returns null.
        if (dim.equals("wait"))
        {
            if (choiceMode.equals("rc") && paymentMode.equals("capitation"))
            {
                f = createGPWaitChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && paymentMode.equals("ffs"))
            {
                f = createGPWaitChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("capitation"))
            {
                f = createGPWaitChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RL);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("ffs"))
            {
                f = createGPWaitChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RL);
            }
        }
        else if (dim.equals("effort"))
        {
            if (choiceMode.equals("rc") && paymentMode.equals("capitation"))
            {
                f = createGPEffortChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && paymentMode.equals("ffs"))
            {
                f = createGPEffortChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("capitation"))
            {
                f = createGPEffortChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RL);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("ffs"))
            {
                f = createGPEffortChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RL);
            }
        }
        else if (dim.equals("referrals"))
        {
            if (choiceMode.equals("rc") && paymentMode.equals("capitation"))
            {
                f = createGPReferralChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && paymentMode.equals("ffs"))
            {
                f = createGPReferralChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("capitation"))
            {
                f = createGPReferralChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RL);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("ffs"))
            {
                f = createGPReferralChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RL);
            }
        }
        else if (dim.equals("welfare"))
        {
            if (choiceMode.equals("rc") && paymentMode.equals("capitation"))
            {
                f = createGPWelfareChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rc") && paymentMode.equals("ffs"))
            {
                f = createGPWelfareChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RC);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("capitation"))
            {
                f = createGPWelfareChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.capitation, GPChartBuilder.CHOICE_MODE.RL);
            }
            else if (choiceMode.equals("rl") && paymentMode.equals("ffs"))
            {
                f = createGPWelfareChart(grouping, doctors, patients, netSize, filename,
                        GPChartBuilder.PAYMENT_MODE.ffs, GPChartBuilder.CHOICE_MODE.RL);
            }
        }

        return f;
    }

    /**
     * Create a wait chart for a GP model according with the parameters.
     * 
     * @param grouping
     *            the type of grouping.
     * @param doctors
     *            the number of doctors in the simulation.
     * @param patients
     *            the number of patients in the simulation.
     * @param netSize
     *            the network size.
     * @param filename
     *            the name of the file to be generated.
     * @param paymentMode
     *            the payment mode.
     * @param choiceMode
     *            the choice mode.
     * 
     * @return the generated GP wait chart
     * 
     * @throws IOException
     */
    private File createGPWaitChart(String grouping, String doctors, String patients,
            String netSize, String filename, GPChartBuilder.PAYMENT_MODE paymentMode,
            GPChartBuilder.CHOICE_MODE choiceMode)
            throws IOException
    {
        // A new builder is created for each request, so nothing is shared between charts.
        JFreeChart chart = new GPChartBuilder().create_Wait(grouping, doctors, patients, netSize,
                paymentMode, choiceMode);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Create a effort chart for a GP model according with the parameters.
     * 
     * @param grouping
     *            the type of grouping.
     * @param doctors
     *            the number of doctors in the simulation.
     * @param patients
     *            the number of patients in the simulation.
     * @param netSize
     *            the network size.
     * @param filename
     *            the name of the file to be generated.
     * @param paymentMode
     *            the payment mode.
     * @param choiceMode
     *            the choice mode.
     * 
     * @return the generated GP effort chart
     * 
     * @throws IOException
     */
    private File createGPEffortChart(String grouping, String doctors, String patients,
            String netSize, String filename, GPChartBuilder.PAYMENT_MODE paymentMode,
            GPChartBuilder.CHOICE_MODE choiceMode)
            throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Effort(grouping, doctors, patients,
                netSize, paymentMode, choiceMode);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Create a referral chart for a GP model according with the parameters.
     * 
     * @param grouping
     *            the type of grouping.
     * @param doctors
     *            the number of doctors in the simulation.
     * @param patients
     *            the number of patients in the simulation.
     * @param netSize
     *            the network size.
     * @param filename
     *            the name of the file to be generated.
     * @param paymentMode
     *            the payment mode.
     * @param choiceMode
     *            the choice mode.
     * 
     * @return the generated GP referral chart
     * 
     * @throws IOException
     */
    private File createGPReferralChart(String grouping, String doctors, String patients,
            String netSize, String filename, GPChartBuilder.PAYMENT_MODE paymentMode,
            GPChartBuilder.CHOICE_MODE choiceMode)
            throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Referrals(grouping, doctors, patients,
                netSize, paymentMode, choiceMode);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Create a welfare chart for a GP model according with the parameters.
     * 
     * @param grouping
     *            the type of grouping.
     * @param doctors
     *            the number of doctors in the simulation.
     * @param patients
     *            the number of patients in the simulation.
     * @param netSize
     *            the network size.
     * @param filename
     *            the name of the file to be generated.
     * @param paymentMode
     *            the payment mode.
     * @param choiceMode
     *            the choice mode.
     * 
     * @return the generated GP welfare chart
     * 
     * @throws IOException
     */
    private File createGPWelfareChart(String grouping, String doctors, String patients,
            String netSize, String filename, GPChartBuilder.PAYMENT_MODE paymentMode,
            GPChartBuilder.CHOICE_MODE choiceMode)
            throws IOException
    {
        JFreeChart chart = new GPChartBuilder().create_Welfare(grouping, doctors, patients,
                netSize, paymentMode, choiceMode);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Creates a chart for network to show the statistics throughout the
     * simulation.
     * 
     * @param betaParam
     *            the beta parameter.
     * @param costRangeParam
     *            the cost range parameter.
     * 
     * @return the generated network chart.
     * 
     * @throws IOException
     */
    private File createNetworkOverallChart(String betaParam, String costRangeParam)
            throws IOException
    {
        // Name is built from beta and cost range, e.g. beta 0.5 and cost low give
        // "networks_0.5_low.png".
        String filename = "networks_" + betaParam + "_" + costRangeParam + ".png";
        JFreeChart chart = new NetworkChartBuilder().createChart(betaParam, costRangeParam);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Creates a chart of the network measures over time.
     * 
     * @param betaParam
     *            the beta parameter.
     * @param alphaParam
     *            the alpha parameter.
     * @param costRangeParam
     *            the cost range parameter.
     * 
     * @return the generated network chart.
     * 
     * @throws IOException
     */
    private File createNetworkTimeChart(String betaParam, String alphaParam, String costRangeParam)
            throws IOException
    {
        // Alpha is appended last, e.g. beta 0.5, cost low and alpha 0.1 give
        // "networks_0.5_low_0.1.png", which differs from the overall chart's name for the same beta
        // and cost.
        String filename = "networks_" + betaParam + "_" + costRangeParam + "_" + alphaParam
                + ".png";
        JFreeChart chart = new NetworkChartBuilder().createChart(betaParam, alphaParam,
                costRangeParam);
        File f = tempFile(filename);
        ChartUtilities.saveChartAsPNG(f, chart, 650, 500);
        return f;
    }

    /**
     * Creates a new empty file directly inside the temporary directory, named
     * after the given name plus a random part, so no two calls share a file.
     * 
     * @param filename
     *            the name of the file.
     * 
     * @return the new file in the temporary directory.
     * 
     * @throws IOException
     *             if the name does not denote a file directly inside the
     *             temporary directory.
     */
    private static File tempFile(String filename) throws IOException
    {
        // Resolves the name against java.io.tmpdir.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File f = new File(dir, filename);
        // Canonical paths resolve "..", separators and symbolic links. Names such as "../x.png" or
        // "a/b.png" therefore have a different parent and are rejected with an IOException.
        if (!dir.getCanonicalFile().equals(f.getCanonicalFile().getParentFile()))
            throw new IOException("invalid file name: " + filename);
        // "chart_" keeps the prefix at least three characters long, as createTempFile requires.
        return File.createTempFile("chart_" + filename.replaceFirst("\\.png$", "_"), ".png", dir);
    }
}
