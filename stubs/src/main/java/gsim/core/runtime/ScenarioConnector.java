/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.runtime;

/** A handle on a running scenario. */
public interface ScenarioConnector {
	/** The simulation ids of the runs not finished yet. */
	String[] getInstances();

	void registerSimulationListener(ScenarioListener listener);
}
