/*
 * Opens a Swing window with a line chart of two hiring rates, purple and green, from the
 * `discrimination.rate` table for one id prefix. Each point is a moving average over 11 steps.
 * `main` builds the frame, adds the chart panel and shows it. Closing the window ends the process
 * with status -1.
 */
package models.network.plot;

import gsim.sim.engine.common.DatabaseManagerPostgres;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Test extends JFrame {
		private JPanel currentPanel;
		
		public Test() {
			init();
		}
		
	    /**
	     * On any error it prints the trace and returns the collection without series, because the
	     * series are added only after the loop completes.
	     */
	    private static XYDataset createDataset( ) {

	    	XYSeriesCollection result = new XYSeriesCollection();
	    	
			Connection connection = null;
			Statement statement = null;
			ResultSet resultSet = null;	
			
			try {
			    // Reads from the "discrimination" database, not the "network" one used elsewhere.
			    connection = DatabaseManagerPostgres.getInstance().getConnection(System.getProperty("db.host", "localhost"), "discrimination", "gsim",  "YOUR_DB_PASSWORD");
			    statement = connection.createStatement();
			    // The self-join averages each row's rates with rows of the same id whose time lies
			    // from time-10 to time, which gives a moving average over 11 steps. For example, time 10
			    // averages times 0 to 10. time>9 drops the first steps, whose window would reach
			    // below 0.
			    String query = "SELECT T1.time, T1.\"hiredRateGreen\", avg(T2.\"hiredRateGreen\") as green, T1.\"hiredRatePurple\", avg(T2.\"hiredRatePurple\") as purple FROM discrimination.rate T1 INNER JOIN discrimination.rate T2 ON T2.id = T1.id AND T2.time BETWEEN T1.time-10 AND T1.time where T1.id like 'dicrimination01_2.definition104%' and T1.time>9 group by T1.time,T1.\"hiredRateGreen\",T1.\"hiredRatePurple\" order by time";
				// Series are added in this order, so purple is the first series and appears first
				// in the legend.
				XYSeries series1 = new XYSeries("purple");
				XYSeries series2 = new XYSeries("green");
			    
			    resultSet = statement.executeQuery(query);
			    while (resultSet.next()) {
			    	
					// Time is read as an integer and widened to a double for the x value.
					double time = resultSet.getInt("time");
			    	double p = resultSet.getDouble("purple");
			    	double g = resultSet.getDouble("green");
			    	
					series1.add(time, p);
					series2.add(time, g);		    	
			    }
				result.addSeries(series1);	
				result.addSeries(series2);	
			    
			    
			} catch (Exception e) {
				
				e.printStackTrace();
				
			    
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
	    
	    /**
	     * Zero margins make the x-axis run exactly from the first to the last time point; the zero
	     * baselines mark y=0 and x=0 when they fall in range.
	     */
	    private static JFreeChart createChart(final XYDataset dataset) {
	        
	        // create the chart...
	        final JFreeChart chart = ChartFactory.createXYLineChart(
	            "Discrimination Game",      // chart title
	            "X",                      // x axis label
	            "Y",                      // y axis label
	            dataset,                  // data
	            PlotOrientation.VERTICAL,
	            true,                     // include legend
	            true,                     // tooltips
	            false                     // urls
	        );

	        final XYPlot plot = (XYPlot) chart.getPlot();
	        plot.setDomainPannable(true);
	        plot.setRangePannable(true);
			
	        plot.getDomainAxis().setLowerMargin(0.0);
	        plot.getDomainAxis().setUpperMargin(0.0);
			
	        plot.setDomainZeroBaselineVisible(true);
	        plot.setRangeZeroBaselineVisible(true); 
	        
	        return chart;
	        
	    }
	    
	    public static JPanel createDemoPanel() {
	    	
	    	
	        JFreeChart chart = createChart(createDataset());
	        chart.createBufferedImage(100,100);
	        
	        // With the mouse wheel enabled, the user can zoom, and panning is allowed on both
	        // axes.
	        ChartPanel panel = new ChartPanel(chart);
	        panel.setMouseWheelEnabled(true);
	        return panel;
	    }
	    
		private void addChart(){
			JPanel p = createDemoPanel();
			// Added without a constraint, so with `BorderLayout` the panel fills the centre of the
			// frame.
			super.getContentPane().add(p);
	    }

		private  void init() {
			super.setBounds(100, 100, 580, 670);
			super.getContentPane().setLayout(new BorderLayout());
			
			// Both `windowClosing` and `windowClosed` exit the JVM with status -1, whichever event
			// arrives first.
			WindowListener wl = new WindowListener(){
		
				
				public void windowActivated(WindowEvent e) {
					
				}
				public void windowClosed(WindowEvent e) {
					System.out.println("exit"); System.exit(-1);
				}
				public void windowClosing(WindowEvent e) {
					System.out.println("exit"); System.exit(-1);
				}
				public void windowDeactivated(WindowEvent e) {
					
				}
				public void windowDeiconified(WindowEvent e) {
					
				}
				public void windowIconified(WindowEvent e) {
					
				}
				public void windowOpened(WindowEvent e) {
					
				}
			};
			
			super.addWindowListener(wl);			
			
		}

	    
	    /**
	     * The chart is added before `setVisible`, so it is laid out when the window first appears.
	     */
	    public static void main(String[] args) {
	    	Test t = new Test();
	    	t.addChart();
			t.setVisible(true);
			
		}
	    
}
