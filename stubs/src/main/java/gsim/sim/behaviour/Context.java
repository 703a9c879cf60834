/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.behaviour;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.agent.RuntimeAgent;

/** The agent an action runs for. */
public class Context {
	private final RuntimeAgent agent;

	public Context(RuntimeAgent agent) {
		this.agent = agent;
	}

	public RuntimeAgent getAgent() {
		return agent;
	}

	public AgentInstanceIF getAgentIF() {
		return agent;
	}
}
