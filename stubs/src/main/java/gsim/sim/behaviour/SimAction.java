/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.behaviour;

import java.io.Serializable;

/** An action of an agent's behaviour; the behaviour sets its context before execute. */
public abstract class SimAction implements Serializable {
	private static final long serialVersionUID = 1L;
	private Context context;

	public abstract Object execute();

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
