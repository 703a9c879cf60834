/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

/** The evaluator of a reinforcement-learning node; its parameter is the learning rate as text. */
public interface ConditionIF {
	String getParameterValue();

	void setParameterValue(String value);
}
