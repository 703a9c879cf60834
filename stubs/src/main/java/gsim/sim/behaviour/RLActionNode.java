/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.behaviour;

import gsim.core.objects.ConditionIF;
import gsim.core.objects.RLActionNodeIF;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.agent.RuntimeAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Chooses one of its actions when the agent has an object in the node's list whose attribute has
 * the node's value (a pending offer). The action with the highest value is taken, a random one
 * with probability EXPLORATION. After the step the chosen action's value moves toward the reward
 * (the reward attribute divided by the maximum reward) plus the discounted best value, by the
 * learning rate alpha that the evaluator holds as text.
 */
public class RLActionNode implements RLActionNodeIF, Serializable {
	private static final long serialVersionUID = 1L;
	static final double EXPLORATION = 0.1;
	private ConditionIF evaluator;
	private double discount;
	private final String reward, list, attribute;
	private final double value;
	private final ArrayList<String> actions = new ArrayList<String>();
	private double[] values;
	private int chosen = -1;

	public RLActionNode(String alpha, double discount, String reward, String list, String attribute, double value) {
		evaluator = new Evaluator(alpha);
		this.discount = discount;
		this.reward = reward;
		this.list = list;
		this.attribute = attribute;
		this.value = value;
	}

	public void addAction(String className) {
		actions.add(className);
	}

	public double getDiscount() {
		return discount;
	}

	public ConditionIF getEvaluator() {
		return evaluator;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setEvaluator(ConditionIF evaluator) {
		this.evaluator = evaluator;
	}

	void act(RuntimeAgent agent) {
		if (!pending(agent)) {
			return;
		}
		if (values == null) {
			values = new double[actions.size()];
		}
		ThreadLocalRandom random = ThreadLocalRandom.current();
		chosen = random.nextDouble() < EXPLORATION ? random.nextInt(values.length) : best();
		Behaviour.execute(actions.get(chosen), agent);
	}

	RLActionNode copy() {
		RLActionNode copy = new RLActionNode(evaluator.getParameterValue(), discount, reward, list, attribute, value);
		copy.actions.addAll(actions);
		return copy;
	}

	void learn(RuntimeAgent agent, double maxReward) {
		if (chosen < 0) {
			return;
		}
		double r = ((NumericalAttribute) agent.getAttribute(reward)).getValue() / maxReward;
		double alpha = Double.parseDouble(evaluator.getParameterValue());
		values[chosen] += alpha * (r + discount * values[best()] - values[chosen]);
		chosen = -1;
	}

	/** The action with the highest value; equal values are broken at random. */
	private int best() {
		int best = ThreadLocalRandom.current().nextInt(values.length);
		for (int i = 0; i < values.length; i++) {
			if (values[i] > values[best]) {
				best = i;
			}
		}
		return best;
	}

	private boolean pending(RuntimeAgent agent) {
		for (Instance object : agent.getChildInstances(list)) {
			Attribute a = object.getAttribute(attribute);
			if (a instanceof NumericalAttribute && ((NumericalAttribute) a).getValue() == value) {
				return true;
			}
		}
		return false;
	}

	static class Evaluator implements ConditionIF, Serializable {
		private static final long serialVersionUID = 1L;
		private String parameter;

		Evaluator(String parameter) {
			this.parameter = parameter;
		}

		public String getParameterValue() {
			return parameter;
		}

		public void setParameterValue(String value) {
			parameter = value;
		}
	}
}
