/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.engine;

/** A program that a batch manager runs. */
public interface Executable {
	void execute();
}
