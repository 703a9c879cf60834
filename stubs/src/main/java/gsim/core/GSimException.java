/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core;

public class GSimException extends Exception {
	private static final long serialVersionUID = 1L;

	public GSimException(String message) {
		super(message);
	}
}
