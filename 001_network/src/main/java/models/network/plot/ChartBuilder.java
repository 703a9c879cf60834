package models.network.plot;

import gsim.sim.engine.common.DatabaseManagerPostgres;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds an XY line chart of density, fit and stability for the rows whose gini equals the given
 * value.
 */
public class ChartBuilder {

	private static final long serialVersionUID = 1L;

	public JFreeChart createChart(String beta) {
		// The same value is used both in the title and as the query filter.
		return createChart(beta, createDataset(beta));
	}
	
	/**
	 * @param dataset is the dataset with different time series.
	 * @return the chart
	 */
	private JFreeChart createChart(String beta,final XYDataset dataset) {
		JFreeChart result = ChartFactory.createXYLineChart(
				"Network measures for beta "+beta, 
				"time", // x axis label
				"rate", // y axis label
				dataset, // data
				PlotOrientation.VERTICAL, 
				true, // include legend
				true, // tooltips
				false // urls
		);

		XYPlot xyPlot = (XYPlot) result.getPlot();
		xyPlot.setDomainPannable(true);
		xyPlot.setRangePannable(true);
		

		// Zero margins make the lines touch both edges of the plot.
		xyPlot.getDomainAxis().setLowerMargin(0.0);
		xyPlot.getDomainAxis().setUpperMargin(0.0);
		
		xyPlot.setDomainZeroBaselineVisible(true);
		xyPlot.setRangeZeroBaselineVisible(true);

		return result;
	}

	
	/**
	 * A failed query, connection or a non-numeric value throws, so no blank chart is served.
	 */
	private XYDataset createDataset(String beta) {
		
		XYSeriesCollection result = new XYSeriesCollection();

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		
		try {
		    connection = DatabaseManagerPostgres.getInstance().getConnection(System.getProperty("db.host", "localhost"), "network", "gsim", "YOUR_DB_PASSWORD");
		    
		    String query = "Select time, avg(density) as density, avg(fitness_new) as fit, avg(stability_new) as stability from simulation_global where gini=? group by time order by time";
		    statement = connection.prepareStatement(query);
		    // the request value is bound as a number instead of being pasted into the SQL
		    statement.setObject(1, beta, Types.NUMERIC);
	    
		    
		    System.out.println(query);		    
		    
			// JFreeChart series sort by x by default, so points are ordered by time.
			XYSeries series1 = new XYSeries("density");
			XYSeries series2 = new XYSeries("fit");
			XYSeries series3 = new XYSeries("stability");	
		    resultSet = statement.executeQuery();
		    
		    while (resultSet.next()) {
		    	
				int time = resultSet.getInt("time");
				double density = resultSet.getDouble("density");
				double fit = resultSet.getDouble("fit");
				double stab = resultSet.getDouble("stability");	
		    	
				series1.add(time, density);
				series2.add(time, fit);
				series3.add(time, stab);
		    }

			result.addSeries(series1);
			result.addSeries(series2);
			result.addSeries(series3);			    
		    
		    
		} catch (Exception e) {
			
			e.printStackTrace();
			throw new IllegalStateException("Cannot read the chart data for beta " + beta, e);
		    
		} finally {
		    if (connection != null) {
		        try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		    }
		}
	
		return result;
	}	

}
