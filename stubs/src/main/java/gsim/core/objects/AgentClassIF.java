/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

import gsim.sim.behaviour.Behaviour;

public interface AgentClassIF {
	String getName();

	Behaviour getBehaviour();
}
