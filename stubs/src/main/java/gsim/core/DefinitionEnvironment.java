/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.core;

import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.GSimDefException;
import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.Attribute;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.Behaviour;
import gsim.sim.behaviour.RLActionNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A model read from a definition: agent and object classes, the agents made from them, the
 * application agents and the data handlers. The definition is plain text, one declaration a line,
 * nested by leading tabs; '#' starts a comment line:
 *
 * <pre>
 * object-class NAME
 * 	attributes LIST
 * 		number|string|set NAME [DEFAULT...]
 * agent-class NAME [: PARENT]
 * 	attributes LIST  (as above)
 * 	objects LIST : OBJECT-CLASS
 * 	rl-node alpha A discount D reward ATTRIBUTE when LIST ATTRIBUTE VALUE
 * 		action CLASS
 * 	action CLASS
 * application-agent CLASS
 * data-handler CLASS
 * </pre>
 *
 * Classes are named before they are used; a class starts with everything of its parent.
 */
public class DefinitionEnvironment {
	private final String name;
	private final HashMap<String, Frame> agentClasses = new HashMap<String, Frame>();
	private final HashMap<String, Frame> objectClasses = new HashMap<String, Frame>();
	private final ArrayList<String> applicationAgents = new ArrayList<String>();
	private final ArrayList<String> dataHandlers = new ArrayList<String>();
	private final ArrayList<RuntimeAgent> agents = new ArrayList<RuntimeAgent>();

	public DefinitionEnvironment(String name) {
		this.name = name;
	}

	public static DefinitionEnvironment read(String name, InputStream definition) throws GSimDefException {
		DefinitionEnvironment env = new DefinitionEnvironment(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(definition, StandardCharsets.UTF_8));
		Frame frame = null;
		String list = null;
		RLActionNode node = null;
		int number = 0;
		try {
			for (String line; (line = reader.readLine()) != null;) {
				number++;
				String text = line.trim();
				if (text.isEmpty() || text.startsWith("#")) {
					continue;
				}
				int depth = 0;
				while (line.charAt(depth) == '\t') {
					depth++;
				}
				String key = text.split("\\s+")[0];
				String rest = text.substring(key.length()).trim();
				String[] words = rest.split("\\s+");
				String[] parts = rest.split(" : ");
				if (depth == 0 && key.equals("agent-class")) {
					frame = new Frame(parts[0], parts.length > 1 ? (Frame) env.getAgentClass(parts[1]) : null);
					env.agentClasses.put(parts[0], frame);
				} else if (depth == 0 && key.equals("object-class")) {
					frame = new Frame(rest, null);
					env.objectClasses.put(rest, frame);
				} else if (depth == 0 && key.equals("application-agent")) {
					env.applicationAgents.add(rest);
				} else if (depth == 0 && key.equals("data-handler")) {
					env.dataHandlers.add(rest);
				} else if (depth == 1 && key.equals("attributes")) {
					list = rest;
				} else if (depth == 1 && key.equals("objects")) {
					frame.addListType(parts[0], (Frame) env.getObjectClass(parts[1]));
				} else if (depth == 1 && key.equals("rl-node")) {
					node = new RLActionNode(words[1], Double.parseDouble(words[3]), words[5], words[7], words[8],
							Double.parseDouble(words[9]));
					behaviour(frame).addRLActionNode(node);
				} else if (depth == 1 && key.equals("action")) {
					behaviour(frame).addAction(rest);
				} else if (depth == 2 && key.equals("action")) {
					node.addAction(rest);
				} else if (depth == 2) {
					frame.addAttribute(list, attribute(key, words));
				} else {
					throw new GSimDefException("unknown declaration");
				}
			}
		} catch (GSimDefException | IOException | RuntimeException e) {
			throw new GSimDefException("Model definition, line " + number + ": " + e.getMessage());
		}
		return env;
	}

	private static Attribute attribute(String type, String[] words) throws GSimDefException {
		if (type.equals("number")) {
			return new NumericalAttribute(words[0], words.length > 1 ? Double.parseDouble(words[1]) : 0);
		} else if (type.equals("string")) {
			return new StringAttribute(words[0], words.length > 1 ? words[1] : "");
		} else if (type.equals("set")) {
			return new SetAttribute(words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		throw new GSimDefException("unknown attribute type " + type);
	}

	private static Behaviour behaviour(Frame frame) {
		if (frame.getBehaviour() == null) {
			frame.setBehaviour(new Behaviour());
		}
		return frame.getBehaviour();
	}

	public ObjectInstanceIF createObjectInstance(String name, ObjectClassIF objectClass) {
		return new Instance(name, (Frame) objectClass);
	}

	public AgentClassIF getAgentClass(String name) throws GSimDefException {
		return find(agentClasses, name);
	}

	public List<RuntimeAgent> getAgentList() {
		return agents;
	}

	/** The agents of the class and of every class below it. */
	public AgentInstanceIF[] getAgents(String className) {
		List<AgentInstanceIF> found = new ArrayList<AgentInstanceIF>();
		for (RuntimeAgent agent : agents) {
			if (agent.getDefinition().isA(className)) {
				found.add(agent);
			}
		}
		return found.toArray(new AgentInstanceIF[0]);
	}

	public List<String> getApplicationAgents() {
		return applicationAgents;
	}

	public List<String> getDataHandlers() {
		return dataHandlers;
	}

	public String getName() {
		return name;
	}

	public ObjectClassIF getObjectClass(String name) throws GSimDefException {
		return find(objectClasses, name);
	}

	/** Creates count agents of the class, named prefix and a number; the other two figures are not used here. */
	public void instanciateAgents(AgentClassIF agentClass, String prefix, int unused, double unusedRate, int count) {
		for (int i = 0; i < count; i++) {
			agents.add(new RuntimeAgent(prefix + (agents.size() + 1), (Frame) agentClass));
		}
	}

	private static Frame find(HashMap<String, Frame> classes, String name) throws GSimDefException {
		Frame frame = classes.get(name);
		if (frame == null) {
			throw new GSimDefException("No class " + name);
		}
		return frame;
	}
}
