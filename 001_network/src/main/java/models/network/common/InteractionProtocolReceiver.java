/*
 * Handles an incoming interaction request. When a NetworkMessage of interaction type arrives, the
 * receiving agent sets its "isRespondent" attribute to 1 and marks each link offer whose partner
 * is the sender as interaction-requested. Other messages are ignored, and no path sends a reply,
 * since each one returns null.
 */
package models.network.common;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

/**
 * A class to represent the receiving side of the protocol that an agent
 * follows to request an interaction with another agent.
 * 
 */
public class InteractionProtocolReceiver extends CommunicationProtocolRespond
{
	private static final long serialVersionUID = 1L;

	public Message respond(Message message)
	{
		if(message==null || !(message instanceof NetworkMessage)) return null;
		RuntimeAgent mySelf = (RuntimeAgent) super.getAgent();
		NetworkMessage request = (NetworkMessage)message;
		if(request.getType().equals(NetworkMessage.ACTION_INTERACTION)){
			String sender = request.getSender();
			NumericalAttribute respondent = (NumericalAttribute)mySelf.getAttribute("isRespondent");
			respondent.setValue(1);
			mySelf.setAttribute(respondent);
			Instance[] offers = mySelf.getChildInstances("link-offers");
			// More than one offer can match the sender, and each match is flagged and written back
			// to the agent.
			for(Instance offer : offers)
			{
				if(offer.getAttribute("partner").toValueString().equals(sender))
				{
					NumericalAttribute requested = (NumericalAttribute)offer.getAttribute("interaction-requested");
					requested.setValue(1);
					offer.setAttribute(requested);
					mySelf.setChildInstance(offer);
				}				
			}
			return null;
		}
		return null;
	}
}
