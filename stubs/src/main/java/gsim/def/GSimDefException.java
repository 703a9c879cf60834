/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.def;

import gsim.core.GSimException;

public class GSimDefException extends GSimException {
	private static final long serialVersionUID = 1L;

	public GSimDefException(String message) {
		super(message);
	}
}
