/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.behaviour;

import gsim.core.objects.RLActionNodeIF;
import gsim.sim.agent.RuntimeAgent;

import java.io.Serializable;
import java.util.ArrayList;

/** An agent's behaviour: reinforcement-learning nodes, then plain actions in order. */
public class Behaviour implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<RLActionNode> nodes = new ArrayList<RLActionNode>();
	private final ArrayList<String> actions = new ArrayList<String>();

	public void addAction(String className) {
		actions.add(className);
	}

	public void addRLActionNode(RLActionNode node) {
		nodes.add(node);
	}

	public Behaviour copy() {
		Behaviour copy = new Behaviour();
		for (RLActionNode node : nodes) {
			copy.nodes.add(node.copy());
		}
		copy.actions.addAll(actions);
		return copy;
	}

	public RLActionNodeIF[] getRLActionNodes() {
		return nodes.toArray(new RLActionNodeIF[0]);
	}

	/** One step: the nodes act, the plain actions run, then the nodes learn from the outcome. */
	public void run(RuntimeAgent agent, double maxReward) {
		for (RLActionNode node : nodes) {
			node.act(agent);
		}
		for (String action : actions) {
			execute(action, agent);
		}
		for (RLActionNode node : nodes) {
			node.learn(agent, maxReward);
		}
	}

	static void execute(String className, RuntimeAgent agent) {
		try {
			SimAction action = (SimAction) Class.forName(className).getDeclaredConstructor().newInstance();
			action.setContext(new Context(agent));
			action.execute();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot run action " + className, e);
		}
	}
}
