/*
 * Starts a messaging conversation whose protocol carries a new UtilityCalculation for the
 * executing agent. The protocol is built from the agent, the calculation, the agent's name, the
 * string "Network" and a NetworkRequestProtocolReceiver. The conversation is then created and
 * started through the agent's messaging component. Exceptions are printed, and the method returns
 * null.
 */
package models.network.model1;

import gsim.sim.behaviour.SimAction;
import gsim.sim.communication.Conversation;

import models.network.common.NetworkRequestProtocolAgent;
import models.network.common.NetworkRequestProtocolReceiver;
import models.network.common.NetworkStats;

import org.apache.log4j.Logger;

public class UpdateUtilityAction extends SimAction {

	private static final long serialVersionUID = 1L;

	public Object execute() {
		
		// The logger is taken for NetworkStats, so these messages appear under that category.
		final Logger log = Logger.getLogger( NetworkStats.class);
		
		log.debug( "UpdateUtilityAction");
		
		NetworkRequestProtocolAgent prot = new NetworkRequestProtocolAgent(
					getContext().getAgent(),
					new UtilityCalculation(getContext().getAgent()),
					getContext().getAgent().getName(),
					"Network",
					new NetworkRequestProtocolReceiver()
		);
		
		try {	
			
			// The conversation must be created from the protocol before it can be started.
			Conversation con = 
				getContext().getAgent().getMessagingComponent().createConversation(prot);
			
			getContext().getAgent().getMessagingComponent().startConversation(con);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
