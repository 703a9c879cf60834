/*
 * Builds a line chart of hiring rates over time for one simulation from the discrimination
 * database. The public createChart calls createDataset, which runs a windowed average query and
 * fills a purple and a green series. It then passes that collection to the private createChart,
 * which titles and configures the plot. A query failure is printed and yields an empty dataset, so
 * a chart is still returned.
 */
package models.results.graph;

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

/**
 * DiscriminationChartBuilder builds a chart displaying the results of the
 * discrimination analysis.
 * 
 */
public class DiscriminationChartBuilder
{
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the hiring rate chart for the given simulation.
     * 
     */
    public JFreeChart createChart(String simParam)
    {
        return createChart(simParam, createDataset(simParam));
    }

    /**
     * Creates a chart.
     * 
     * @param dataset
     *            the dataset.
     * 
     * @return A chart.
     */
    private JFreeChart createChart(String simParam, XYDataset dataset)
    {
        // The trailing flags turn on the legend and tooltips and turn off URLs.
        JFreeChart chart = ChartFactory.createXYLineChart("Hiring rates in simulation "
                + simParam, "time", "rate", dataset, PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        // Zero margins make the time axis end at the first and last data points.
        plot.getDomainAxis().setLowerMargin(0.0);
        plot.getDomainAxis().setUpperMargin(0.0);
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        return chart;
    }

    /**
     * Creates the dataset from the hiring rates stored in the database.
     * 
     * @return The dataset.
     */
    private XYDataset createDataset(String simParam)
    {
        XYSeriesCollection dataset = new XYSeriesCollection();
        Connection connection = null;
        try
        {
            connection = DatabaseFactory.getInstance().getConnection("discrimination", "gsim", "gsim1");

            // The last character is dropped and a wildcard is appended, so sim run12 becomes the
            // LIKE pattern run1%, which matches every ns starting with run1. A one-character value
            // is kept whole.
            if (simParam.length() > 1)
                simParam = simParam.substring(0, simParam.length() - 1);

            // The self-join gives one row per time from 10 on, averaging both rates over times
            // time-10 to time within the same ns and pooling all matching ns values; e.g. time 15
            // averages rows at times 5 through 15.
            String query = "SELECT T1.time, " + "avg(T2.\"hiredRateGreen\") as green, "
                    + "avg(T2.\"hiredRatePurple\") as purple " + "FROM rate T1, rate T2 "
                    + "where T1.ns like ? " + "and T2.ns = T1.ns and T1.time>9 "
                    + "and T2.time between T1.time-10 AND T1.time " + "group by T1.time "
                    + "order by time";
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, simParam + "%");

            XYSeries seriesPurple = new XYSeries("purple");
            XYSeries seriesGreen = new XYSeries("green");

            ResultSet result = statement.executeQuery();
            while (result.next())
            {
                double X = result.getInt("time");
                double YPurple = result.getDouble("purple");
                double YGreen = result.getDouble("green");
                seriesPurple.add(X, YPurple);
                seriesGreen.add(X, YGreen);

            }

            // Series are added only after the loop ends, so if the query throws, the returned
            // collection is empty.
            dataset.addSeries(seriesPurple);
            dataset.addSeries(seriesGreen);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on both paths; the connection is null only when getConnection threw or returned
            // null.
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
