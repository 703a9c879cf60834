/*
 * Serves as the base for per-agent utility calculations. A subclass supplies calculateUtility over
 * a network list, and this class reads what it needs from the agent's attributes and child
 * instances: delta, the cost parameter, link offers and link intrinsic values. It also holds the
 * interaction counter, a creation time stamp and the last utility stored, which is -1 until
 * setUtility is called.
 */
package models.network.common;

import graphs.network.DefaultNode;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.sim.agent.RuntimeAgent;

import java.util.ArrayList;

public abstract class AbstractUtilityCalculation {
	protected int interactions;
	protected RuntimeAgent agent;
	protected int linkCount = 0;
	/**
	 * Taken once at construction, as milliseconds since the epoch held in a double.
	 */
	protected double timeStamp = System.currentTimeMillis(); 
	protected double utility = -1;
	
	
	/**
	 * Constructor. 
	 * @param agent
	 */
	public AbstractUtilityCalculation(RuntimeAgent agent){
		this.agent = agent;
	}
	
	/**
	 * Abstract method to calculate the utility constituent. 
	 * @param network
	 */
	public abstract double calculateUtility(ArrayList<?> network);
	
	/**
	 * Accessor method 
	 */
	public double getDelta(){
		NumericalAttribute delta = (NumericalAttribute) agent.getAttribute("delta");
		// Falls back to 0 when the agent has no "delta" attribute.
		if(delta != null) return delta.getValue();
		else return 0;
	}
	
	/**
	 * Return the number of interactions made. 
	 */
	public int getInteractions(){
		return interactions;
	}
	
	/**
	 * Accessor method. 
	 * @return
	 * linkCount
	 */
	public double getLinkCount(){
		return linkCount;
	}
	
	public double getOfferCosts(){
		Instance[] linkOffers = agent.getChildInstances("link-offers");
		double result = 0;
		for (Instance offer:linkOffers){
			// Each offer adds the first entry of its "Offer" set, parsed as a double. For example,
			// two offers with entries "1" and "0" sum to 1.0, and with no offers the result is 0.
			result += Double.parseDouble(((SetAttribute)offer.getAttribute("Offer")).getEntries().get(0));
		}
		return result;
	}
	
	/**
	 * Accessor method 
	 * @return
	 * Intrinsic value of the agent.
	 */
	public double getOwnValue(){
		return 0;
	}

	public double getTimeStamp() {
		return timeStamp;
	}

	public double getUtility() {
		return utility;
	}

	/**
	 * Increase the number of interactions made with other members 
	 * of the network. 
	 */
	public void increaseInteractions(){
		this.interactions++;
	}

	public void setUtility(double utility) {
		this.utility = utility;
	}
	
	protected double getCostParam(){
		return ((NumericalAttribute) agent.getAttribute("properties", "cost")).getValue();
	}
	
	protected double getIntrinsicValue(String partnerName){
		Instance[] links = agent.getChildInstances("links");
		
		for(Instance link:links){
			// The first link whose partner matches wins. If no link matches, the default intrinsic
			// value from the agent definition's "links" list type is parsed and returned instead.
			if(link.getAttribute("partner").toValueString().equals(partnerName)) return ((NumericalAttribute) link.getAttribute("intrinsic-value")).getValue();
		}
		return Double.parseDouble(agent.getDefinition().getListType("links").getAttribute("intrinsic-value").getDefaultValue());
	}
	
	protected DefaultNode getMyNode(ArrayList<?> network){
		// Returns null when no node is labelled with this agent's name.
		for(DefaultNode nd: (ArrayList<DefaultNode>)network) if(nd.getNodeLabel().equals(agent.getName())) return nd;
		return null;
	}
}
