/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.runtime;

import gsim.core.DefinitionEnvironment;
import gsim.sim.engine.SimulationInstance;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Runs a scenario on its own thread: runs instances one after another, each of steps steps, with
 * one database connection from the params (DB_MANAGER Postgres, the default, or HSQL).
 */
public class ScenarioManager extends Thread implements ScenarioConnector {
	private static final Logger logger = Logger.getLogger(ScenarioManager.class);
	private static final Map<String, ScenarioManager> running = new ConcurrentHashMap<String, ScenarioManager>();
	private final DefinitionEnvironment env;
	private final HashMap<?, ?> params;
	private final int steps, runs;
	private final List<ScenarioListener> listeners = new CopyOnWriteArrayList<ScenarioListener>();
	private volatile int finishedRuns = 0;

	public ScenarioManager(DefinitionEnvironment env, HashMap<?, ?> params, int steps, int runs) {
		super(env.getName());
		this.env = env;
		this.params = params;
		this.steps = steps;
		this.runs = runs;
	}

	public static ScenarioManager getRunning(String name) {
		return running.get(name);
	}

	public static String[] getRunningNames() {
		return running.keySet().toArray(new String[0]);
	}

	public String[] getInstances() {
		List<String> ids = new ArrayList<String>();
		for (int run = finishedRuns + 1; isAlive() && run <= runs; run++) {
			ids.add(getName() + "/" + run);
		}
		return ids.toArray(new String[0]);
	}

	public void registerSimulationListener(ScenarioListener listener) {
		listeners.add(listener);
	}

	public void run() {
		boolean finished = false;
		try (Connection connection = connect()) {
			for (int run = 1; run <= runs; run++) {
				SimulationInstance instance = new SimulationInstance(env, params, run);
				String id = instance.getSimulationID().toString();
				for (int step = 1; step <= steps; step++) {
					instance.step(connection);
					for (ScenarioListener listener : listeners) {
						listener.instanceStep(id, step);
					}
				}
				finishedRuns = run;
				for (ScenarioListener listener : listeners) {
					listener.instanceFinished(id);
				}
			}
			finished = true;
		} catch (Exception e) {
			logger.error("Simulation " + getName() + " crashed", e);
		} finally {
			running.remove(getName());
		}
		for (ScenarioListener listener : listeners) {
			if (finished) {
				listener.simulationFinished(getName());
			} else {
				listener.simulationCrashed(getName());
			}
		}
	}

	public synchronized void start() {
		running.put(getName(), this);
		super.start();
	}

	private Connection connect() throws SQLException, ClassNotFoundException {
		String host = value(GSimProperties.DB_HOST, "localhost");
		String database = value(GSimProperties.DB_NAME, "network");
		if (value(GSimProperties.DB_MANAGER, "Postgres").equalsIgnoreCase("HSQL")) {
			// The HSQLDB server takes the user sa without a password.
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
			return DriverManager.getConnection("jdbc:hsqldb:hsql://" + host + "/" + database, "sa", "");
		}
		return DatabaseManagerPostgres.getInstance().getConnection(host, database,
				value(GSimProperties.DB_USER, "gsim"), value(GSimProperties.DB_PASSWORD, ""));
	}

	private String value(String key, String fallback) {
		Object value = params.get(key);
		return value == null ? fallback : value.toString();
	}
}
