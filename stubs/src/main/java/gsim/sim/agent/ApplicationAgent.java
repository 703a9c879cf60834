/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.agent;

import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;
import gsim.sim.communication.Messenger;
import gsim.sim.engine.SimulationInstance;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

/** An agent of the application that acts before (pre) and after (post) the player agents of each step. */
public abstract class ApplicationAgent implements SimAgent, Serializable {
	private static final long serialVersionUID = 1L;
	private transient SimulationInstance coordinator;
	private transient Messenger messenger;

	public CommunicationProtocol createProtocol(String target) {
		return null;
	}

	public SimulationInstance getCoordinatorRef() {
		return coordinator;
	}

	public Messenger getMessengerRef() {
		return messenger;
	}

	public void init(SimulationInstance coordinator, Messenger messenger) {
		this.coordinator = coordinator;
		this.messenger = messenger;
	}

	public boolean isAgent() {
		return false;
	}

	public abstract void post();

	public abstract void pre(HashMap properties);

	public void receiveBroadcast(Message message) {
	}

	public abstract void save(Connection connection);
}
