/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.util;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;

public class Utils {

	/** The value of the unit's numerical attribute of that name, in any of its lists. */
	public static double numericalValue(Instance unit, String attribute) {
		return ((NumericalAttribute) unit.getAttribute(attribute)).getValue();
	}
}
