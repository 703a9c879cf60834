/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

import gsim.core.GSimException;

public class GSimObjectException extends GSimException {
	private static final long serialVersionUID = 1L;

	public GSimObjectException(String message) {
		super(message);
	}
}
