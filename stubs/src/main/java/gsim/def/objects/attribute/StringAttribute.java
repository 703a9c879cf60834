/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects.attribute;

public class StringAttribute extends Attribute {
	private static final long serialVersionUID = 1L;
	private String value;

	public StringAttribute(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toValueString() {
		return value;
	}
}
