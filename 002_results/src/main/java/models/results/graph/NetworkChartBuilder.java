/*
 * Builds line charts of three network measures, density, fit and stability, from the network
 * database. Each public createChart overload pairs with a createDataset overload and a private
 * createChart of the same shape. The two-argument path averages rows of avg_allsteps per alpha and
 * plots them against alpha. The three-argument path averages rows of avg_perstep per time step for
 * one alpha and plots them against time. Query failures are printed and yield an empty dataset, so
 * a chart with no lines is still returned.
 */
package models.results.graph;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import models.results.common.DatabaseFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class NetworkChartBuilder
{
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a chart of the network measures against alpha.
     * 
     * @param betaParam
     *            the beta parameter to be used.
     * @param costRangeParam
     *            the costRange parameter to be used.
     * 
     */
    public JFreeChart createChart(String betaParam, String costRangeParam)
    {
        return createChart(betaParam, createDataset(betaParam, costRangeParam));
    }

    /**
     * Creates a chart of the network measures over time.
     * 
     * @param alphaParam
     *            the alpha parameter to be used.
     * @param betaParam
     *            the beta parameter to be used.
     * @param costRangeParam
     *            the costRange parameter to be used.
     * 
     */
    public JFreeChart createChart(String betaParam, String alphaParam, String costRangeParam)
    {
        return createChart(betaParam, alphaParam, createDataset(betaParam, alphaParam,
                costRangeParam));
    }

    /**
     * Creates a chart.
     * 
     * @param dataset
     *            the dataset.
     * 
     * @return A chart.
     */
    private JFreeChart createChart(String betaParam, XYDataset dataset)
    {
        // No space follows the equals sign, so beta 0.5 gives the title "Network measures for beta
        // =0.5". The y-axis label is empty because the three series share one axis.
        JFreeChart chart = ChartFactory.createXYLineChart("Network measures for beta ="
                + betaParam, "alpha", "", dataset, PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        // Zero margins end the alpha axis at the smallest and largest alpha returned.
        plot.getDomainAxis().setLowerMargin(0.0);
        plot.getDomainAxis().setUpperMargin(0.0);
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    /**
     * Creates a chart.
     * 
     * @param dataset
     *            the dataset.
     * 
     * @param alphaParam
     *            the alpha parameter to be used.
     * @param betaParam
     *            the beta parameter to be used.
     * 
     * @return A chart.
     */
    private JFreeChart createChart(String betaParam, String alphaParam, XYDataset dataset)
    {
        // For beta 0.5 and alpha 0.1 the title reads "Network measures for beta =0.5, alpha=0.1".
        JFreeChart chart = ChartFactory.createXYLineChart("Network measures for beta ="
                + betaParam + ", alpha=" + alphaParam, "time", "", dataset,
                PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        plot.getDomainAxis().setLowerMargin(0.0);
        plot.getDomainAxis().setUpperMargin(0.0);
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    /**
     * Creates the dataset of the measures averaged over all steps, per alpha.
     * 
     * @return The dataset.
     */
    private XYDataset createDataset(String betaParam, String costRangeParam)
    {
        XYSeriesCollection dataset = new XYSeriesCollection();
        Connection connection = null;
        try
        {
            connection = DatabaseFactory.getInstance().getConnection("network", "gsim", "gsim1");

            // Rows for the given beta and cost range are averaged into one point per alpha,
            // ordered by alpha so each series receives its points in increasing x.
            String query = "Select alpha, avg(density) as density, avg(fit) as fit, avg(stability) as stability from avg_allsteps where beta="
                    + "?" + " and cost_range=" + "?" + " group by alpha order by alpha";
            System.out.println(query);
            PreparedStatement statement = connection.prepareStatement(query);
            // A non-numeric beta such as abc makes new BigDecimal throw. The catch below then
            // leaves the dataset empty.
            statement.setBigDecimal(1, new BigDecimal(betaParam));
            statement.setString(2, costRangeParam);

            XYSeries densitySeries = new XYSeries("density");
            XYSeries fitSeries = new XYSeries("fit");
            XYSeries stabilitySeries = new XYSeries("stability");

            ResultSet result = statement.executeQuery();
            while (result.next())
            {
                // Alpha is read as a double, while the per-step query reads time as an int.
                double X = result.getDouble("alpha");
                double densityY = result.getDouble("density");
                double fitY = result.getDouble("fit");
                double stabilityY = result.getDouble("stability");
                densitySeries.add(X, densityY);
                fitSeries.add(X, fitY);
                stabilitySeries.add(X, stabilityY);
            }

            // Series are added only after all rows are read, so an exception leaves the collection
            // empty rather than half filled.
            dataset.addSeries(densitySeries);
            dataset.addSeries(fitSeries);
            dataset.addSeries(stabilitySeries);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The connection is null when getConnection threw or returned null. The close runs
            // whether the query succeeded or not.
            if (connection != null)
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
        }
        return dataset;
    }

    /**
     * Creates the dataset of the measures averaged per time step.
     * 
     * @return The dataset.
     */
    private XYDataset createDataset(String betaParam, String alphaParam, String costRangeParam)
    {
        XYSeriesCollection dataset = new XYSeriesCollection();
        Connection connection = null;
        try
        {
            connection = DatabaseFactory.getInstance().getConnection("network", "gsim", "gsim1");

            // Gives one point per time step: rows for the given beta, alpha and cost range are
            // averaged within each time, e.g. all rows at time 3 give the point at x = 3.
            String query = "Select time, avg(density) as density, avg(fit) as fit, avg(stability) as stability from avg_perstep where beta="
                    + "?" + " and alpha=" + "?" + " and cost_range=" + "?" + " group by time order by time";
            System.out.println(query);
            PreparedStatement statement = connection.prepareStatement(query);
            // Both beta and alpha must parse as decimals. If either fails, the query never runs
            // and the dataset stays empty.
            statement.setBigDecimal(1, new BigDecimal(betaParam));
            statement.setBigDecimal(2, new BigDecimal(alphaParam));
            statement.setString(3, costRangeParam);

            XYSeries densitySeries = new XYSeries("density");
            XYSeries fitSeries = new XYSeries("fit");
            XYSeries stabilitySeries = new XYSeries("stability");

            ResultSet result = statement.executeQuery();
            while (result.next())
            {
                // Time is read as an int and widened to a double for the x value.
                double X = result.getInt("time");
                double densityY = result.getDouble("density");
                double fitY = result.getDouble("fit");
                double stabilityY = result.getDouble("stability");
                densitySeries.add(X, densityY);
                fitSeries.add(X, fitY);
                stabilitySeries.add(X, stabilityY);
            }

            // The order of addSeries sets series indexes 0, 1 and 2, and with them the legend
            // order: density, fit, stability.
            dataset.addSeries(densitySeries);
            dataset.addSeries(fitSeries);
            dataset.addSeries(stabilitySeries);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // A failed close is only printed, and the dataset built above is still returned.
            if (connection != null)
                try
                {
                    connection.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
        }
        return dataset;
    }

}
