/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.communication;

import java.io.Serializable;

/** The initiating side of a conversation; its responder runs at the partner. */
public abstract class CommunicationProtocol implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String ownName, partnerName;
	private final CommunicationProtocolRespond responder;

	public CommunicationProtocol(String ownName, String partnerName, CommunicationProtocolRespond responder) {
		this.ownName = ownName;
		this.partnerName = partnerName;
		this.responder = responder;
	}

	public String getOwnName() {
		return ownName;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public CommunicationProtocolRespond getResponder() {
		return responder;
	}

	public abstract Message getStartMessage();

	/** Answers the partner's reply; null ends the conversation. */
	public abstract Message respond(Message message);
}
