/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

import gsim.def.objects.attribute.Attribute;

public interface ObjectInstanceIF {
	String getName();

	Attribute getAttribute(String name);

	Attribute getAttribute(String list, String name);

	void setAttribute(String list, Attribute attribute);

	String getStringAttribute(String list, String name);

	String[] getSetAttributeValues(String list, String name);
}
