/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.engine;

import gsim.sim.agent.RuntimeAgentState;

import java.util.List;

/** What a data handler saves from: the player agents of one simulation instance. */
public interface Saveable {
	List<RuntimeAgentState> getGlobalState();

	/** "<environment name>/<run>". */
	Object getSimulationID();
}
