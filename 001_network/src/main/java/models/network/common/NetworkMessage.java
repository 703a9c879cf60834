package models.network.common;

import gsim.sim.communication.Message;

/**
 * The type of message used in my model
 * 
 *
 */


public class NetworkMessage extends Message {
	private static final long serialVersionUID = 1L;
	/**
	 * The ACTION values are message type strings. Requests and replies come in pairs, such as
	 * getnet and sendnet.
	 */
	public final static String ACTION_GETNET = "getnet";
	public final static String ACTION_SENDNET = "sendnet";
	public final static String ACTION_GETDENSITY = "getdensity";
	public final static String ACTION_SENDDENSITY = "senddensity";
	public final static String ACTION_GETNETVAL = "getnetval";
    public final static String ACTION_SENDNETVAL = "sendnetval";
    public final static String ACTION_INTERACTION = "interaction";
    public final static String ACTION_INTERACTION_REPLY = "interaction ack";

	/**
	 * The CONTENT values are keys for message content. Sender and reader must use the same string.
	 */
	public final static String CONTENT_DENSITY = "current net state density";
	public final static String CONTENT_NET = "current net state";
	public final static String CONTENT_PLAYERNAME = "player who wants to interact";


	/**
	 * Create a new Message with the given parameters
	 * 
	 * @param from is the name of the agent that sends the message
	 * @param to is the name of the agent that receives the message
	 * @param type tells the receiving agent what type of message was sent
	 */
	public NetworkMessage(String from, String to, String type) {
		super(from,to,type);
	}
}
