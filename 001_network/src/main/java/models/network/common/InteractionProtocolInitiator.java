package models.network.common;

import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

/**
 * A class to represent the protocol that an agent follows to request an
 * interaction with another agent.
 * 
 */
public class InteractionProtocolInitiator extends CommunicationProtocol
{
	private static final long serialVersionUID = 1L;
	private RuntimeAgent self;
		
	public InteractionProtocolInitiator(RuntimeAgent mySelf, String partner)
	{
		// Installs the receiver so the partner side can handle the start message.
		super(mySelf.getName(), partner, new InteractionProtocolReceiver());
		self=mySelf;
	}

	/**
	 * Returns the interaction message that will initialise the protocol.
	 */
	public Message getStartMessage()
	{
		// InteractionProtocolReceiver acts only on this "interaction" type.
		return new NetworkMessage(self.getName(), this.getPartnerName(), NetworkMessage.ACTION_INTERACTION);
	}

	public Message respond(Message response)
	{
		// Replies are ignored. The exchange ends after the start message.
		return null;
	}
}
