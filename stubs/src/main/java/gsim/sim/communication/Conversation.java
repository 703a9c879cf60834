/* Stand-in for the gsim host framework: written for this project from its callers, not the framework's code; runs everything in this process. */
package gsim.sim.communication;

import org.apache.log4j.Logger;

/**
 * Sends the protocol's start message to the partner, runs the protocol's responder there and
 * hands each reply back to the protocol, until one side answers null.
 */
public class Conversation {
	private static final Logger logger = Logger.getLogger(Conversation.class);
	private final CommunicationProtocol protocol;
	private final Messenger messenger;

	Conversation(CommunicationProtocol protocol, Messenger messenger) {
		this.protocol = protocol;
		this.messenger = messenger;
	}

	public void start() {
		Object partner = messenger.getParty(protocol.getPartnerName());
		if (partner == null) {
			logger.warn("No party named " + protocol.getPartnerName());
			return;
		}
		CommunicationProtocolRespond responder = protocol.getResponder();
		responder.setAgent(partner, protocol.getPartnerName());
		Message message = protocol.getStartMessage();
		while (message != null) {
			Message reply = responder.respond(message);
			message = reply == null ? null : protocol.respond(reply);
		}
	}
}
