/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects;

import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object or agent of a frame: copies of the frame's attribute lists and, per object list, its
 * child instances. Attributes are found by name in any list, or by list and name.
 */
public class Instance implements ObjectInstanceIF, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Frame frame;
	private LinkedHashMap<String, LinkedHashMap<String, Attribute>> lists;
	private LinkedHashMap<String, ArrayList<Instance>> children = new LinkedHashMap<String, ArrayList<Instance>>();

	public Instance(String name, Frame frame) {
		this.name = name;
		this.frame = frame;
		lists = copyAttributes(frame.lists);
		for (String list : frame.listTypes.keySet()) {
			children.put(list, new ArrayList<Instance>());
		}
	}

	static LinkedHashMap<String, LinkedHashMap<String, Attribute>> copyAttributes(Map<String, LinkedHashMap<String, Attribute>> lists) {
		LinkedHashMap<String, LinkedHashMap<String, Attribute>> copy = new LinkedHashMap<String, LinkedHashMap<String, Attribute>>();
		for (Map.Entry<String, LinkedHashMap<String, Attribute>> e : lists.entrySet()) {
			LinkedHashMap<String, Attribute> list = new LinkedHashMap<String, Attribute>();
			for (Attribute a : e.getValue().values()) {
				list.put(a.getName(), a.clone());
			}
			copy.put(e.getKey(), list);
		}
		return copy;
	}

	public void addChildInstance(String list, Instance child) {
		children(list).add(child);
	}

	public Attribute getAttribute(String name) {
		for (Map<String, Attribute> list : lists.values()) {
			if (list.containsKey(name)) {
				return list.get(name);
			}
		}
		return null;
	}

	public Attribute getAttribute(String list, String name) {
		Map<String, Attribute> attributes = lists.get(list);
		return attributes == null ? null : attributes.get(name);
	}

	public Instance getChildInstance(String list, String name) {
		int i = indexOf(children(list), name);
		return i < 0 ? null : children(list).get(i);
	}

	public Instance[] getChildInstances(String list) {
		return children(list).toArray(new Instance[0]);
	}

	public Frame getDefinition() {
		return frame;
	}

	public String getName() {
		return name;
	}

	public double getNumericalAttribute(String list, String name) {
		return ((NumericalAttribute) getAttribute(list, name)).getValue();
	}

	public Instance[] getObjects(String list) {
		return getChildInstances(list);
	}

	public String[] getSetAttributeValues(String list, String name) {
		return ((SetAttribute) getAttribute(list, name)).getEntries().toArray(new String[0]);
	}

	public String getStringAttribute(String list, String name) {
		return getAttribute(list, name).toValueString();
	}

	public void addOrSetObject(String list, ObjectInstanceIF object) {
		setChildInstance(list, (Instance) object);
	}

	public void removeAllObjects(String list) {
		children(list).clear();
	}

	public void removeChildInstance(String list, String name) {
		int i = indexOf(children(list), name);
		if (i >= 0) {
			children(list).remove(i);
		}
	}

	public void removeObject(String list, ObjectInstanceIF object) {
		children(list).remove(object);
	}

	/** Replaces the attribute of that name in whichever list holds it. */
	public void setAttribute(Attribute attribute) {
		for (Map<String, Attribute> list : lists.values()) {
			if (list.containsKey(attribute.getName())) {
				list.put(attribute.getName(), attribute);
				return;
			}
		}
	}

	/** Puts the attribute into the named list; without such a list, as setAttribute(attribute). */
	public void setAttribute(String list, Attribute attribute) {
		if (lists.containsKey(list)) {
			lists.get(list).put(attribute.getName(), attribute);
		} else {
			setAttribute(attribute);
		}
	}

	/** Replaces the child of the same name in whichever list holds it. */
	public void setChildInstance(Instance child) {
		for (String list : children.keySet()) {
			if (indexOf(children.get(list), child.getName()) >= 0) {
				setChildInstance(list, child);
				return;
			}
		}
	}

	/** Replaces the child of the same name in the list, or adds it. */
	public void setChildInstance(String list, Instance child) {
		ArrayList<Instance> l = children(list);
		int i = indexOf(l, child.getName());
		if (i < 0) {
			l.add(child);
		} else {
			l.set(i, child);
		}
	}

	/** A deep copy: attributes and child instances are copied too. */
	public Instance clone() {
		try {
			Instance copy = (Instance) super.clone();
			copy.lists = copyAttributes(lists);
			copy.children = new LinkedHashMap<String, ArrayList<Instance>>();
			for (Map.Entry<String, ArrayList<Instance>> e : children.entrySet()) {
				ArrayList<Instance> list = new ArrayList<Instance>();
				for (Instance child : e.getValue()) {
					list.add(child.clone());
				}
				copy.children.put(e.getKey(), list);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return name;
	}

	private ArrayList<Instance> children(String list) {
		return children.computeIfAbsent(list, k -> new ArrayList<Instance>());
	}

	private static int indexOf(ArrayList<Instance> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
