/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.engine;

import gsim.core.DefinitionEnvironment;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.communication.Messenger;
import gsim.sim.engine.common.DataHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One run of a scenario: fresh copies of the environment's agents, its application agents and
 * data handlers, all reachable by name through one messenger. Application agents use it as their
 * coordinator.
 */
public class SimulationInstance implements Saveable {
	private final String id;
	private final HashMap<?, ?> params;
	private final double maxReward;
	private final ArrayList<RuntimeAgent> agents = new ArrayList<RuntimeAgent>();
	private final ArrayList<ApplicationAgent> applicationAgents = new ArrayList<ApplicationAgent>();
	private final ArrayList<DataHandler> dataHandlers = new ArrayList<DataHandler>();
	private int time;

	public SimulationInstance(DefinitionEnvironment env, HashMap<?, ?> params, int run) throws ReflectiveOperationException {
		id = env.getName() + "/" + run;
		this.params = params;
		Object max = params.get("MAX_REWARD");
		maxReward = max == null || Double.parseDouble(max.toString()) <= 0 ? 1 : Double.parseDouble(max.toString());
		HashMap<String, Object> parties = new HashMap<String, Object>();
		Messenger messenger = new Messenger(parties);
		for (RuntimeAgent agent : env.getAgentList()) {
			RuntimeAgent copy = agent.clone();
			copy.setMessagingComponent(messenger);
			agents.add(copy);
			parties.put(copy.getName(), copy);
		}
		for (String className : env.getApplicationAgents()) {
			ApplicationAgent agent = (ApplicationAgent) Class.forName(className).getDeclaredConstructor().newInstance();
			agent.init(this, messenger);
			applicationAgents.add(agent);
			parties.put(agent.getName(), agent);
		}
		for (String className : env.getDataHandlers()) {
			DataHandler handler = (DataHandler) Class.forName(className).getDeclaredConstructor().newInstance();
			dataHandlers.add(handler);
			parties.put(handler.getName(), handler);
		}
	}

	public String[] getAgentNames() {
		String[] names = new String[agents.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = agents.get(i).getName();
		}
		return names;
	}

	public RuntimeAgentState getAgentState(String name) {
		for (RuntimeAgent agent : agents) {
			if (agent.getName().equals(name)) {
				return agent;
			}
		}
		return null;
	}

	public List<RuntimeAgentState> getGlobalState() {
		return new ArrayList<RuntimeAgentState>(agents);
	}

	public Object getSimulationID() {
		return id;
	}

	/**
	 * One step: the application agents' pre, each agent's behaviour, the application agents'
	 * post, then every data handler saves.
	 */
	public void step(Connection connection) {
		time++;
		for (ApplicationAgent agent : applicationAgents) {
			agent.pre(params);
		}
		for (RuntimeAgent agent : agents) {
			agent.step(time, maxReward);
		}
		for (ApplicationAgent agent : applicationAgents) {
			agent.post();
		}
		for (DataHandler handler : dataHandlers) {
			handler.save(this, connection);
		}
	}
}
