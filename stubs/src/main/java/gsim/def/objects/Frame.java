/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects;

import gsim.core.objects.AgentClassIF;
import gsim.core.objects.ObjectClassIF;
import gsim.def.objects.attribute.Attribute;
import gsim.sim.behaviour.Behaviour;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An agent or object class: attribute lists with their defaults, the object lists with the class
 * of their entries and, for agents, the behaviour. A class starts with everything of its parent.
 */
public class Frame implements AgentClassIF, ObjectClassIF, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Frame parent;
	final LinkedHashMap<String, LinkedHashMap<String, Attribute>> lists = new LinkedHashMap<String, LinkedHashMap<String, Attribute>>();
	final LinkedHashMap<String, Frame> listTypes = new LinkedHashMap<String, Frame>();
	private Behaviour behaviour;

	public Frame(String name, Frame parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null) {
			lists.putAll(Instance.copyAttributes(parent.lists));
			listTypes.putAll(parent.listTypes);
			behaviour = parent.behaviour == null ? null : parent.behaviour.copy();
		}
	}

	public void addAttribute(String list, Attribute attribute) {
		lists.computeIfAbsent(list, k -> new LinkedHashMap<String, Attribute>()).put(attribute.getName(), attribute);
	}

	public void addListType(String list, Frame type) {
		listTypes.put(list, type);
	}

	public Attribute getAttribute(String name) {
		for (Map<String, Attribute> list : lists.values()) {
			if (list.containsKey(name)) {
				return list.get(name);
			}
		}
		return null;
	}

	public Behaviour getBehaviour() {
		return behaviour;
	}

	public Frame getListType(String list) {
		return listTypes.get(list);
	}

	public String getName() {
		return name;
	}

	/** True for this class and every class above it. */
	public boolean isA(String className) {
		return name.equals(className) || parent != null && parent.isA(className);
	}

	public void setBehaviour(Behaviour behaviour) {
		this.behaviour = behaviour;
	}

	public String toString() {
		return name;
	}
}
