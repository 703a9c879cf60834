/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

import gsim.def.objects.attribute.Attribute;
import gsim.sim.behaviour.Behaviour;

/** An agent as the definition environment and the actions see it. */
public interface AgentInstanceIF {
	String getName();

	Attribute getAttribute(String list, String name);

	void setAttribute(String list, Attribute attribute);

	ObjectInstanceIF[] getObjects(String list);

	void addOrSetObject(String list, ObjectInstanceIF object);

	void removeObject(String list, ObjectInstanceIF object);

	void removeAllObjects(String list);

	Behaviour getBehaviour();
}
