package models.network.model1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Jobs 1 to 3 through their main methods, on PostgreSQL (and HSQLDB for the local sweep): each
 * scenario is finished in simulation_management and has written its rows.
 */
public class NetworkJobsTest {

	private static Connection postgres() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost/network", "gsim", "");
	}

	private static double value(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		rs.next();
		return rs.getDouble(1);
	}

	/** The main methods return once the last scenario has started: waits until the query counts at least n. */
	private static double await(Connection c, String sql, double n) throws Exception {
		for (int i = 0; i < 900 && value(c, sql) < n; i++) {
			Thread.sleep(200);
		}
		return value(c, sql);
	}

	/** Three scenarios (low, medium and high cost), steps rows each, with offers, measures and the diff caches. */
	private static void checkSweep(Connection c, String ns, int steps) throws Exception {
		assertEquals(3, await(c, "select count(*) from simulation_management where running=0 and duration>=0 and ns like '" + ns + "(0.5,%'", 3), 0);
		String rows = " from simulation_global where ns like '" + ns + "_%'";
		assertEquals(3 * steps, value(c, "select count(*)" + rows), 0);
		assertEquals(3, value(c, "select count(distinct cost)" + rows + " and delta=0.5 and alpha=0.1 and gini=0.75"), 0);
		assertEquals(steps, value(c, "select max(time)" + rows), 0);
		assertEquals(3 * steps, value(c, "select count(*)" + rows + " and pattern like '%,%,%' and stability_new between 0 and 1"), 0);
		assertTrue(value(c, "select count(*) from simulation_single where offers in ('0','1') and ns like '" + ns + "_%'") > 0);
		// every agent starts with an offer to each other agent, so each has a row from the first step
		assertEquals(3 * 3, value(c, "select count(*) from simulation_single where time=1 and ns like '" + ns + "_%'"), 0);
		assertTrue(value(c, "select count(*) from diff_1 where to_pattern='2|2|2'") > 0);
		assertTrue(value(c, "select count(*) from diff_2 where stable_pattern='2|2|2'") > 0);
	}

	@Test
	public void sweepWritesItsRowsToPostgres() throws Exception {
		String ns = "J1x" + System.currentTimeMillis();
		// main reads the definition file it names, not the model URL of the other entry points
		System.setProperty("model.url", "file:missing.definition");
		try {
			NetworkModel2Executable.main(new String[] { "0.1", "0.1", "0.01", "0.75", "4", "1", "3", ns });
		} finally {
			System.clearProperty("model.url");
		}
		Connection c = postgres();
		checkSweep(c, ns, 4);
		c.close();
	}

	@Test
	public void localSweepWritesItsRowsToHsqldb() throws Exception {
		System.setProperty("db", "HSQL");
		String ns = "J2x" + System.currentTimeMillis();
		NetworkModel2ExecutableLocal.main(new String[] { "0.1", "0.1", "0.01", "0.75", "4", "1", "3", ns });
		Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/network", "sa", "");
		checkSweep(c, ns, 4);
		c.close();
	}

	@Test
	public void batchRunsNineScenariosOfTenSteps() throws Exception {
		Connection c = postgres();
		double finished = value(c, "select count(*) from simulation_management where running=0 and ns like 'test(%'");
		double rows = value(c, "select count(*) from simulation_global where ns like 'test_%'");
		models.network.common.Test.main(new String[0]);
		assertTrue(await(c, "select count(*) from simulation_management where running=0 and ns like 'test(%'", finished + 9) >= finished + 9);
		assertTrue(await(c, "select count(*) from simulation_global where ns like 'test_%'", rows + 90) >= rows + 90);
		c.close();
	}

	/** Scenarios that fail to start (no definition at the default path) or crash (no such database) give their permit back. */
	@Test(timeout = 300000)
	public void failedScenariosGiveTheirPermitBack() throws Exception {
		GSimProperties props = SetupUtils.createDefaultServerModelProperties("network-ds");
		props.put(GSimProperties.DB_HOST, "localhost");
		props.put(GSimProperties.DB_NAME, "missing");
		for (String def : new String[] { null, "conf/net_3.definition" }) {
			Object[] sweeps = { new NetworkModel2Executable("J4x", 0.1, 0.1, 1, 0.5, 0.5, 0.01, 3, 2, 1, 0.75, props),
					new NetworkModel2ExecutableLocal("J4x", 0.1, 0.1, 1, 0.5, 0.5, 0.01, 3, 2, 1, 0.75, props) };
			for (Object sweep : sweeps) {
				Field field = sweep.getClass().getDeclaredField("DEF");
				field.setAccessible(true);
				field.set(sweep, def);
				sweep.getClass().getMethod("executeLocal").invoke(sweep);
			}
		}
	}
}
