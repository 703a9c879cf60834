/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.communication;

import gsim.sim.agent.SimAgent;

import java.io.Serializable;

/** The responding side of a conversation, run at the partner (an agent, application agent or data handler). */
public abstract class CommunicationProtocolRespond implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The partner when it is an agent or application agent. */
	protected SimAgent agent;
	private Object party;
	private String ownName;

	public Object getAgent() {
		return party;
	}

	public String getOwnName() {
		return ownName;
	}

	public void setAgent(Object party, String ownName) {
		this.party = party;
		this.ownName = ownName;
		agent = party instanceof SimAgent ? (SimAgent) party : null;
	}

	/** Answers a message; null ends the conversation. */
	public abstract Message respond(Message message);
}
