/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.runtime;

/** Told about a scenario's instances (by simulation id) and about the scenario (by name). */
public interface ScenarioListener {
	void instanceCancelled(String name);

	void instanceFinished(String name);

	void instanceStep(String name, int step);

	void simulationCrashed(String name);

	void simulationFinished(String name);

	void simulationRestarted(String name);
}
