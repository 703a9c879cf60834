/*
 * Answers network requests on behalf of the Network agent that owns this protocol.
 */
package models.network.common;

import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import java.util.ArrayList;

/**
 * CommunicationProtocol that handles requests from Agents who want to read the
 * state of the network
 * 
 * 
 */
public class NetworkRequestProtocolReceiver extends CommunicationProtocolRespond {

	private static final long serialVersionUID = 1L;
	

	@Override
	public Message respond(Message m) {
		try {
			if (m.getType().equals(NetworkMessage.ACTION_GETNET)) {			
				Network net = (Network) this.getAgent();
                // The network is rebuilt before every GETNET reply. The reply carries a new
                // ArrayList holding its nodes, so the requester gets its own list, though the node
                // objects themselves are shared.
                net.createNetwork();
                NetworkMessage reply = new NetworkMessage(this.getOwnName(), m.getSender(), NetworkMessage.ACTION_SENDNET);
                reply.addMessageContent(NetworkMessage.CONTENT_NET, new ArrayList(net.getNodes()));
                return reply;
			} else if (m.getType().equals(NetworkMessage.ACTION_GETNETVAL)) {

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
