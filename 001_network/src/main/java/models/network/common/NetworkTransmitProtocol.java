/*
 * Answers a density request with the density of the owning agent's current graph, or a null
 * density before a graph exists; other message types get a null reply.
 */
package models.network.common;

import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

public class NetworkTransmitProtocol
    extends CommunicationProtocolRespond {
  private static final long serialVersionUID = 1L;

  public Message respond(Message message) {
    if (message.getType().equals(NetworkMessage.ACTION_GETDENSITY)) {
      // The owning agent must be a NetworkStats, since getAgent() is cast to it.
      NetworkStats networkStats = (NetworkStats) super.getAgent();
      NetworkMessage reply = new NetworkMessage(getOwnName(), message.getSender(), NetworkMessage.ACTION_SENDDENSITY);


      if (networkStats.graphNodes != null) {
        double val = networkStats.calcDensity(networkStats.graphNodes);
        reply.addMessageContent(NetworkMessage.CONTENT_DENSITY, new Double(val));
      } else {
        reply.addMessageContent(NetworkMessage.CONTENT_DENSITY, null);
      }

      return reply;
    } else if(message.getType().equals(NetworkMessage.ACTION_GETNETVAL)) {
       
    }

    return null;

  }
}
