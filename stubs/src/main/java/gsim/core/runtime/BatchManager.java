/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.runtime;

import gsim.sim.engine.Executable;

/** Runs an executable in the caller's thread. */
public class BatchManager {
	private final Executable executable;

	public BatchManager(Executable executable) {
		this.executable = executable;
	}

	public void start() {
		executable.execute();
	}
}
