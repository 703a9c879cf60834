/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.agent;

import gsim.core.objects.AgentInstanceIF;

/** A party of a simulation: a player agent or an application agent. */
public interface SimAgent {
	String getName();

	boolean isAgent();

	AgentInstanceIF toAgent() throws ClassCastException;

	ApplicationAgent toAppAgent() throws ClassCastException;
}
