/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core.objects;

public interface RLActionNodeIF {
	ConditionIF getEvaluator();

	void setEvaluator(ConditionIF evaluator);

	double getDiscount();

	void setDiscount(double discount);
}
