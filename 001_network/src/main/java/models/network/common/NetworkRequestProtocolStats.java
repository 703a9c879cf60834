/*
 * Fetches the current node list from the "Network" agent for a NetworkStats observer and signals
 * its arrival through a semaphore. respond moves the observer's graphNodes into graphNodesTMinus1
 * and stores the new list. It then releases the semaphore that getSync exposes, so a caller
 * holding it can wait for the reply.
 */
package models.network.common;

import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * This is a communication protocol that is initiated by the developer/observer, if he wants to
 * display the current value of the evolving network
 *   
 */
public class NetworkRequestProtocolStats extends CommunicationProtocol {

	private static final Logger logger = Logger.getLogger(NetworkRequestProtocolStats.class);
	
	private static final long serialVersionUID = 1L;
	private NetworkStats agent;

	/**
	 * Transient, so it is not serialized; only the constructor creates it, with one permit. A
	 * waiter blocks only once that first permit has been taken.
	 */
	private transient Semaphore waitForNetwork;

	public NetworkRequestProtocolStats(NetworkStats agent, String ownName, String target, CommunicationProtocolRespond respond) {
		super(ownName, target, respond);
		this.agent = agent;
        waitForNetwork  = new Semaphore(1);
	}

	@Override
	public Message getStartMessage() {		
		return new NetworkMessage(super.getOwnName(), "Network", NetworkMessage.ACTION_GETNET);
	}

	public Semaphore getSync() {
		return this.waitForNetwork;
	}

	@Override
	public Message respond(Message m) {
		logger.debug("message:"+m);
		if (m instanceof NetworkMessage) {
			NetworkMessage message = (NetworkMessage) m;
			if (message.getType().equals(NetworkMessage.ACTION_SENDNET)) {
				// set t-1 nodes before overwriting
				agent.graphNodesTMinus1 = agent.graphNodes;
				agent.graphNodes = (ArrayList) message.getMessageContent(NetworkMessage.CONTENT_NET);
			}
		}
        logger.debug("Sema instance is "+this.waitForNetwork);
        logger.debug("sema, queue="+this.waitForNetwork.getQueueLength()+",available:"+this.waitForNetwork.availablePermits() );

        // Released after every message, including ones that are not SENDNET, so each reply adds
        // one permit.
        this.waitForNetwork.release();
        logger.debug("sema-release, queue="+this.waitForNetwork.getQueueLength()+", available:"+this.waitForNetwork.availablePermits() );

        return null;			
	}

}
