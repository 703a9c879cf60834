/*
 * Runs GA_Simulation through main and checks its finished scenarios and rows in the local
 * PostgreSQL network database. It then drives executeLocal into a missing definition and an
 * unreachable database, to check that a local run still returns. Last, it checks the private
 * fitness average against hand-inserted rows. deploy must run before any GA_Simulation is built,
 * and each test's namespace carries the current time in milliseconds so rows from earlier runs are
 * not counted.
 */
package models.network.optimisation;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import gsim.util.GSimProperties;

import org.junit.Test;

/**
 * The GA simulation through its main method, in the deployment layout its constructors read, and
 * the fitness that the GA search takes from the rows of its simulations.
 */
public class GATest {

	/**
	 * Reads the first column of the first row; every query passed here is an aggregate, so there
	 * is always one row.
	 */
	private static double value(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		rs.next();
		return rs.getDouble(1);
	}

	private static void deploy() throws Exception {
		Path home = Paths.get("/home/gsim/netsim/conf");
		Files.createDirectories(home);
		Files.copy(Paths.get("conf/remote.properties"), home.resolve("remote.properties"), StandardCopyOption.REPLACE_EXISTING);
		// resolveSibling puts the definition beside the conf directory, not inside it;
		// REPLACE_EXISTING lets repeated runs overwrite both files.
		Files.copy(Paths.get("conf/net_3.definition"), home.resolveSibling("net.definition"), StandardCopyOption.REPLACE_EXISTING);
	}

	private static Field field(String name) throws Exception {
		Field f = GA_Simulation.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void simulationRunsOneCostInEachBandAndFinishesItsRows() throws Exception {
		deploy();
		String ns = "GAx" + System.currentTimeMillis();
		GA_Simulation.main(new String[] { "1", "100", "2", ns });

		Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/network", "gsim", "");
		String finished = "select count(*) from simulation_management where running=0 and duration>=0 and ns like '" + ns + "(%'";
		// Polls every 200 ms for up to 600 rounds, about two minutes, and stops early once three
		// scenarios are finished.
		for (int i = 0; i < 600 && value(c, finished) < 3; i++) {
			Thread.sleep(200);
		}
		assertEquals(3, value(c, finished), 0);
		// In PostgreSQL LIKE the backslash escapes the underscore, so only a literal underscore
		// after the namespace matches, not any single character.
		String rows = " from simulation_global where ns like '" + ns + "\\_%'";
		// The factor 100 is the second argument given to main above.
		assertEquals(3 * GA_Simulation.RUNS * 100, value(c, "select count(*)" + rows), 0);
		// delta 0.5: low below 0.25, medium from 0.25 to 0.5, high from 0.5
		assertEquals(1, value(c, "select count(distinct cost)" + rows + " and cost < 0.25"), 0);
		assertEquals(1, value(c, "select count(distinct cost)" + rows + " and cost >= 0.25 and cost < 0.5"), 0);
		assertEquals(1, value(c, "select count(distinct cost)" + rows + " and cost >= 0.5"), 0);
		c.close();
	}

	@SuppressWarnings("unchecked")
	@Test(timeout = 60000)
	public void localRunGoesOnWhenASampleFailsToStartOrCrashes() throws Exception {
		deploy();
		// no environment can be created without the model definition
		GA_Simulation noModel = new GA_Simulation("GAy" + System.currentTimeMillis(), 0.1, 1, 1);
		field("DEF").set(noModel, "conf/missing.definition");
		// Must return despite the failure; the 60 s timeout fails the test if the run blocks
		// instead.
		noModel.executeLocal();
		// every scenario crashes, since its database cannot be reached
		GA_Simulation noDatabase = new GA_Simulation("GAz" + System.currentTimeMillis(), 0.1, 1, 1);
		((HashMap<String, Object>) field("props").get(noDatabase)).put(GSimProperties.DB_NAME, "no_such_database");
		noDatabase.executeLocal();
	}

	@Test
	public void fitnessIsTheMeanM2OfTheLastHundredStepsOfItsSimulations() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/network", "gsim", "");
		String base = "GA_OPTx" + System.currentTimeMillis();
		PreparedStatement s = c.prepareStatement("insert into simulation_global (ns, time, m2_new) values (?, ?, ?)");
		// The expected average 0.3 is (0.2 + 0.4) / 2: it holds only if the row at time 3899 and
		// the row whose ns merely contains the base are left out, and the rows at 3900 and 4000 of
		// both simulations are kept.
		Object[][] rows = { { base + "_1/1", 3899, 9.0 }, { base + "_1/1", 3900, 0.2 }, { base + "_2/3", 4000, 0.4 },
				{ "x" + base + "_1/1", 4000, 9.0 } };
		for (Object[] row : rows) {
			s.setString(1, (String) row[0]);
			s.setInt(2, (Integer) row[1]);
			s.setDouble(3, (Double) row[2]);
			s.executeUpdate();
		}
		c.close();
		Method average = TestFitnessFunction.class.getDeclaredMethod("getFitnessAverage", String.class, int.class);
		average.setAccessible(true);
		assertEquals(0.3, (Double) average.invoke(new TestFitnessFunction(), base, 100), 1e-9);
		// A base with no rows gives 0.
		assertEquals(0, (Double) average.invoke(new TestFitnessFunction(), base + "_none", 100), 0);
	}
}
