/*
 * Builds, as the "Network" application agent, a graph of the simulation's players from their link
 * offers. createNodes makes one CloneNode per agent in the coordinator's global state, keyed by
 * agent name. createNetwork then adds an edge pair for each offer of 1 that the partner returns
 * with 1 for this player. getNodes needs createNetwork to have run first, because nodes is null
 * before then.
 */
package models.network.common;

import graphs.network.DefaultEdge;
import graphs.network.Node;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.agent.RuntimeAgentState;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import models.dynamicprocess.main.CloneNode;

import org.apache.log4j.Logger;

public class Network extends ApplicationAgent {
	private HashMap<String, CloneNode> nodes;
	private static Logger logger = Logger.getLogger(Network.class);
	
	public void createNetwork() throws Exception{
		logger.debug("create network...");
		createNodes();//Create Nodes
		
		//update nodes and links
		for(RuntimeAgentState player:super.getCoordinatorRef().getGlobalState()){
			ObjectInstanceIF[] linkOffers = player.getObjects("link-offers-2"); 
			logger.debug("Computing network for player " + player.getName() + ", offers.length=" + (linkOffers == null ? 0 : linkOffers.length));
			for(int i=0;linkOffers!=null && i < linkOffers.length;i++){
				// The player's offer is read from the attribute's value string, while the
				// partner's offer is read from the first set entry further down.
				double offer = Double.parseDouble(((SetAttribute)linkOffers[i].getAttribute("Offer")).toValueString());
				
				if(offer == 1){
					StringAttribute partner = ((StringAttribute)linkOffers[i].getAttribute("partner"));
					logger.debug(player.getName() + " offered link to " + partner);
					RuntimeAgentState partnerState = super.getCoordinatorRef().getAgentState(partner.getValue());
					ObjectInstanceIF[] partnerOffers = partnerState.getObjects("link-offers-2");
					for(ObjectInstanceIF partnerOffer:partnerOffers){
						StringAttribute name= (StringAttribute)partnerOffer.getAttribute("partner");
						// Only the partner's offer that is aimed back at this player counts.
						if(name.getValue().equals(player.getName())){
							List<?> entries = ((SetAttribute)partnerOffer.getAttribute("Offer")).getEntries();
							
							double linkValue = Double.parseDouble((String) entries.get(0));
							
							logger.debug(partnerState.getName() + ", link-value to " + name + ":" + linkValue);
							if(linkValue==1){
								logger.debug("adding node to network...");
								// n1 is the partner's node and n2 is the player's node.
								Node n1 = nodes.get(partner.getValue());
								Node n2 = nodes.get(name.getValue());

								DefaultEdge cedge = new DefaultEdge(n1, n2);
								DefaultEdge opcedge = new DefaultEdge(n2, n1);
								cedge.setStrength(1);
								opcedge.setStrength(1);
								// The pair is attached only to n1. The player's node gets its own
								// pair on the pass where the partner is the player, provided both
								// offers again read as 1.
								n1.addInEdge(opcedge);
								n1.addOutEdge(cedge);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public String getName() {
		return "Network";
	}

	public Collection<CloneNode> getNodes(){
		return nodes.values();
	}
	
	@Override
	public void post() {		
	}

	@Override
	public void pre(HashMap properties) {
		
	}
	
	@Override
	public void save(Connection conn) {		
	}

	@Override
	public AgentInstanceIF toAgent() throws ClassCastException {
		return null;
	}

	@Override
	public ApplicationAgent toAppAgent() throws ClassCastException {
		return null;
	}

	private void createNodes() throws Exception{
		// The map is recreated on every createNetwork call, so links from an earlier call are not
		// carried over.
		nodes = new HashMap<String, CloneNode>();
		for(RuntimeAgentState ras:super.getCoordinatorRef().getGlobalState()){		
			CloneNode n = new CloneNode();
			n.setNodeLabel(ras.getName());
			nodes.put(ras.getName(), n);
		}
	}	
}
