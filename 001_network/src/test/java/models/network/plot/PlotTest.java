/*
 * Writes known rows under the namespace plot-test into the network and discrimination PostgreSQL
 * databases, then checks that the datasets of the built charts reproduce them. Each test deletes
 * its earlier plot-test rows first, so a rerun sees exactly the rows it inserted.
 */
package models.network.plot;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class PlotTest {

	private static Connection connect(String db) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost/" + db, "gsim", "");
	}

	@Test
	public void betaChartFollowsTheGlobalRowsOverTime() throws Exception {
		Connection c = connect("network");
		c.createStatement().execute("delete from simulation_global where ns = 'plot-test'");
		// The gini value 0.4321 is the same value later passed to createChart.
		PreparedStatement s = c.prepareStatement("insert into simulation_global (ns, time, density, gini, fitness_new, stability_new) values ('plot-test', ?, ?, 0.4321, ?, ?)");
		for (int t = 1; t <= 3; t++) {
			s.setInt(1, t);
			s.setDouble(2, 0.1 * t);
			s.setDouble(3, 0.2 * t);
			s.setDouble(4, 0.3 * t);
			s.executeUpdate();
		}
		c.close();

		XYDataset data = new ChartBuilder().createChart("0.4321").getXYPlot().getDataset();
		assertEquals(3, data.getSeriesCount());
		assertEquals("density", data.getSeriesKey(0));
		for (int t = 1; t <= 3; t++) {
			assertEquals(t, data.getXValue(0, t - 1), 0);
			for (int series = 0; series < 3; series++) {
				// Series i at time t holds 0.1 * (i + 1) * t, so the order is density, fitness,
				// stability; for example series 2 at time 3 is 0.9.
				assertEquals(0.1 * (series + 1) * t, data.getYValue(series, t - 1), 1e-9);
			}
		}
	}

	@Test
	public void windowShowsTheMovingAveragesOfBothRates() throws Exception {
		Connection c = connect("discrimination");
		c.createStatement().execute("delete from discrimination.rate where ns = 'plot-test'");
		PreparedStatement s = c.prepareStatement("insert into discrimination.rate (ns, id, time, \"hiredRateGreen\", \"hiredRatePurple\") values ('plot-test', 'dicrimination01_2.definition104/1', ?, ?, ?)");
		for (int t = 0; t <= 12; t++) {
			s.setInt(1, t);
			s.setDouble(2, t);
			s.setDouble(3, 2 * t);
			s.executeUpdate();
		}
		// a row of another run, inside the window of times 10 to 12, that must not count
		c.createStatement().execute("insert into discrimination.rate (ns, id, time, \"hiredRateGreen\", \"hiredRatePurple\") values ('plot-test', 'other-run/1', 5, 100, 100)");
		c.close();

		XYDataset data = ((ChartPanel) models.network.plot.Test.createDemoPanel()).getChart().getXYPlot().getDataset();
		assertEquals("purple", data.getSeriesKey(0));
		// times 10 to 12, each the mean over itself and the ten steps before it
		assertEquals(3, data.getItemCount(0));
		for (int i = 0; i < 3; i++) {
			// Series 1 carries the rate t: at time 10 the mean of 0 to 10 is 5, and each later
			// point adds one. Series 0 carries purple, 2t, so 10, 12 and 14.
			assertEquals(10 + i, data.getXValue(1, i), 0);
			assertEquals(5 + i, data.getYValue(1, i), 1e-9);
			assertEquals(10 + 2 * i, data.getYValue(0, i), 1e-9);
		}
	}
}
