/*
 * Opens a pairing exchange: the constructor builds a "pairing" message from the sender to the
 * recipient carrying the partner name, which getStartMessage returns unchanged.
 */
package models.network.common;

import gsim.sim.agent.ApplicationAgent;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import models.network.model1.PairingProtocolAgent;

public class PairingProtocolSender extends CommunicationProtocol {
  private static final long serialVersionUID = 1L;
  private Message startMessage = null;

  public PairingProtocolSender(ApplicationAgent sender,
                               String recipient, String partner) {
    super(sender.getName(), recipient, new PairingProtocolAgent());
    Message m = new Message(sender.getName(), recipient, "pairing");
    m.addMessageContent("partner", partner);
    startMessage=m;
  }

  public String getName() {
    return "AssignmentProtocol";
  }
  
  public Message getStartMessage() {
	  return startMessage;
  }

/**
 * The sender side does not answer incoming messages, so every reply is null.
 */
public Message respond(Message message) {
	return null;
}

}
