/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.communication;

import java.util.Map;

/** Creates and runs conversations between the named parties of one simulation instance. */
public class Messenger {
	private final Map<String, Object> parties;

	public Messenger(Map<String, Object> parties) {
		this.parties = parties;
	}

	public Conversation createConversation(CommunicationProtocol protocol) {
		return new Conversation(protocol, this);
	}

	public Messenger getCommunicationInterface() {
		return this;
	}

	public Object getParty(String name) {
		return parties.get(name);
	}

	public void startConversation(Conversation conversation) {
		conversation.start();
	}
}
