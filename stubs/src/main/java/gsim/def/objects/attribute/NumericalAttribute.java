/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def.objects.attribute;

public class NumericalAttribute extends Attribute {
	private static final long serialVersionUID = 1L;
	private double value;

	public NumericalAttribute(String name, double value) {
		super(name);
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String toValueString() {
		return String.valueOf(value);
	}
}
