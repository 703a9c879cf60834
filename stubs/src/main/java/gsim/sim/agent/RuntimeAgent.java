/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.agent;

import gsim.core.objects.AgentInstanceIF;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.sim.behaviour.Behaviour;
import gsim.sim.communication.Messenger;

/** A player agent: its attributes and objects, its own copy of the class's behaviour, its messenger. */
public class RuntimeAgent extends Instance implements AgentInstanceIF, RuntimeAgentState, SimAgent {
	private static final long serialVersionUID = 1L;
	private Behaviour behaviour;
	private transient Messenger messenger;
	private int time;

	public RuntimeAgent(String name, Frame frame) {
		super(name, frame);
		behaviour = frame.getBehaviour() == null ? new Behaviour() : frame.getBehaviour().copy();
	}

	public Behaviour getBehaviour() {
		return behaviour;
	}

	public Messenger getMessagingComponent() {
		return messenger;
	}

	public int getTime() {
		return time;
	}

	public boolean isAgent() {
		return true;
	}

	public void setMessagingComponent(Messenger messenger) {
		this.messenger = messenger;
	}

	/** Runs the agent's behaviour for one step. */
	public void step(int time, double maxReward) {
		this.time = time;
		behaviour.run(this, maxReward);
	}

	public AgentInstanceIF toAgent() {
		return this;
	}

	public ApplicationAgent toAppAgent() {
		throw new ClassCastException(getName() + " is a player agent");
	}

	public Instance toUnit() {
		return this;
	}

	public RuntimeAgent clone() {
		RuntimeAgent copy = (RuntimeAgent) super.clone();
		copy.behaviour = behaviour.copy();
		return copy;
	}
}
