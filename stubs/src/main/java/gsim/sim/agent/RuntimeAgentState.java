/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.agent;

import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.Attribute;
import gsim.sim.behaviour.Behaviour;

/** An agent as the global state shows it to application agents and data handlers. */
public interface RuntimeAgentState {
	String getName() throws GSimObjectException;

	Attribute getAttribute(String name);

	double getNumericalAttribute(String list, String name);

	ObjectInstanceIF[] getObjects(String list);

	Behaviour getBehaviour();

	Instance toUnit();
}
