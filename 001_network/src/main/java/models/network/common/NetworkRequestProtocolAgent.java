/*
 * Asks the agent named "Network" for its current node list and turns the reply into the owning
 * agent's utility attributes. The start message requests the network. respond handles the SENDNET
 * reply by passing the list to the AbstractUtilityCalculation callback. It then stores the result,
 * and its change from the previous value, on the RuntimeAgent.
 */
package models.network.common;

import gsim.def.objects.attribute.NumericalAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import java.util.ArrayList;

/**
 * This is a communication protocol that is initiated by the agent, if it wants
 * to know the current value of the evolving network
 * 
 *
 */
public class NetworkRequestProtocolAgent extends CommunicationProtocol {
	
	private static final long serialVersionUID = 1L;

	private RuntimeAgent agent;
	private AbstractUtilityCalculation callback;
	
	public NetworkRequestProtocolAgent(RuntimeAgent agent,AbstractUtilityCalculation callback, String ownName, String target, CommunicationProtocolRespond respond) {	
		super(ownName, target, respond);
		this.callback = callback;
		this.agent = agent;
	}

	@Override
	public Message getStartMessage() {
		return new NetworkMessage(this.getOwnName(), "Network", NetworkMessage.ACTION_GETNET);		
	}

	@Override
	public Message respond(Message m) {	
		if (m instanceof NetworkMessage) {
			NetworkMessage message = (NetworkMessage) m;
			if (message.getType().equals(NetworkMessage.ACTION_SENDNET)) {
				// CONTENT_NET is the key under which the receiver stores the node list.
				ArrayList netList = (ArrayList) message.getMessageContent(NetworkMessage.CONTENT_NET);
				double utility = callback.calculateUtility(netList);
				
				NumericalAttribute attUtility = (NumericalAttribute) this.agent.getAttribute("Network-utility");
                NumericalAttribute attUtilityDevelopment = (NumericalAttribute) this.agent.getAttribute("Network-utility-development");
				
				double oldUtil = attUtility.getValue();
		        double diff = 0d;
		        // A previous utility of exactly 0 counts as no earlier value: the change is then
		        // the new utility if positive, else 0. For example 3 then 5 gives 2, while 0 then
		        // -2 gives 0.
		        if (oldUtil != 0d)
		        	diff = utility - oldUtil;
		        else
		        	if (utility > 0)
		        		diff = utility;
                
                attUtility.setValue(utility);
                attUtilityDevelopment.setValue(diff);
				// Both attribute objects are updated first and then written back to the agent.
				agent.setAttribute(attUtility);
				agent.setAttribute(attUtilityDevelopment);
			}
		}
		return null;
	}

	
}
