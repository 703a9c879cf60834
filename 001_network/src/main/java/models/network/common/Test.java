/*
 * Starts one batch run of the network model on a local core, preceded by a database read of
 * simulation namespaces that runs only when debug is false.
 */
package models.network.common;

import gsim.core.Core;
import gsim.core.CoreFactory;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;

import models.network.model1.NetworkModel2Executable;

public class Test {
	private boolean debug = true;

	public void test() {
		Connection c = null;

		HashSet<String> namespacesRunning = new HashSet();
		HashSet<String> namespacesIdle = new HashSet();
		// With debug left true this block is skipped; otherwise each simulation_management row's
		// ns goes to the running set when running is 1 and to the idle set otherwise.
		if (!debug) {
			try {

				// creating connection to the database
				c = DatabaseManagerPostgres.getInstance()
						.getConnection("169.254.229.40", "network", "gsim",
								"DB_PASSWORD_PLACEHOLDER");
				Statement st0 = c.createStatement();
				ResultSet res0 = st0
						.executeQuery("Select * from simulation_management");

				while (res0.next()) {
					String current = res0.getString("ns");
					if (res0.getInt("running") == 1) {
						namespacesRunning.add(current);
					} else {
						namespacesIdle.add(current);
					}
				}

				res0.close();
				st0.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is returned to the manager in finally, even when the query fails.
				if (c != null) {
					DatabaseManagerPostgres.getInstance().releaseConnection(
							"169.254.229.40", c);
				}
			}
		}
		// The transport mode is set before the core is created from the factory.
		CoreFactory.setTransportationMode("local");
		Core gsim = CoreFactory.getInstance().createCore();
		GSimProperties modelProps = SetupUtils
				.createDefaultServerModelProperties("network-ds");

		NetworkModel2Executable exec = new NetworkModel2Executable("test",
				0.01, 0.02,
				3, 0.5, 0.5,
				0.1,
				5, 10,
				1, 1);

		// A failure to create or start the batch manager is printed, not rethrown.
		try {
			gsim.createBatchManager(exec, modelProps).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		Test t = new Test();
		t.test();
	}

}
