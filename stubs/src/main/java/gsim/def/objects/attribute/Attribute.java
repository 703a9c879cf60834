/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects.attribute;

import java.io.Serializable;

/** A named value of an instance; the frame's copy holds the default. */
public abstract class Attribute implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;

	protected Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String toValueString();

	/** On a frame's attribute this is the default that new instances start from. */
	public String getDefaultValue() {
		return toValueString();
	}

	public Attribute clone() {
		try {
			return (Attribute) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return name + "=" + toValueString();
	}
}
