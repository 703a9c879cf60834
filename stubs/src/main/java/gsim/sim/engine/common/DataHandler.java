/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.engine.common;

import gsim.sim.engine.Saveable;

import java.io.Serializable;
import java.sql.Connection;

/** Saves the state of a simulation instance after each step. */
public interface DataHandler extends Serializable {
	String getName();

	void save(Saveable saveable, Connection connection);
}
