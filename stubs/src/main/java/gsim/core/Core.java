/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core;

import gsim.core.runtime.BatchManager;
import gsim.core.runtime.ScenarioConnector;
import gsim.core.runtime.ScenarioListener;
import gsim.core.runtime.ScenarioManager;
import gsim.def.GSimDefException;
import gsim.sim.engine.Executable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

/** Reads model definitions and creates scenario and batch managers, all in this process. */
public class Core {

	public DefinitionEnvironment create(String name, InputStream definition, HashMap<?, ?> properties) throws GSimDefException {
		return DefinitionEnvironment.read(name, definition);
	}

	public BatchManager createBatchManager(Executable executable, HashMap<?, ?> properties) {
		return new BatchManager(executable);
	}

	public ScenarioManager createScenarioManager(DefinitionEnvironment env, HashMap<?, ?> params, int steps, int runs) {
		return new ScenarioManager(env, params, steps, runs);
	}

	public ScenarioConnector connectScenarioManager(String name, HashMap<?, ?> properties) {
		ScenarioConnector running = ScenarioManager.getRunning(name);
		// a scenario that finished meanwhile has no instances left
		return running != null ? running : new ScenarioConnector() {
			public String[] getInstances() {
				return new String[0];
			}

			public void registerSimulationListener(ScenarioListener listener) {
			}
		};
	}

	public InputStream getModelDefinition(String path) throws GSimException {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new GSimException("No model definition at " + path);
		}
	}

	public String[] getRunningSimulations(HashMap<?, ?> properties) {
		return ScenarioManager.getRunningNames();
	}
}
