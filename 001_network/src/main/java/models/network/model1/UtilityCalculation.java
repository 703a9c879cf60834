/*
 * Computes an agent's utility from a list of DefaultNode objects and keeps its "links" children
 * matched to its direct neighbours. calculateUtility finds the agent's node and builds shortest
 * paths from it, then visits each other node. An unreachable node loses any stored link and adds
 * nothing to the utility. A node at the end of a two-node path counts as a direct link: it costs
 * getCostParam, joins the partner set and gets a "links" instance. A farther node loses any stored
 * link. Each reachable node adds delta to the power of its distance, times its intrinsic value.
 * Finally the partner set goes to "properties", linkCount gets the number of direct links, and the
 * method returns own value plus the discounted sum minus the cost.
 */
package models.network.model1;

import graphs.network.DefaultNode;
import graphs.network.NetworkPath;
import graphs.network.ShortestNetworkPath;

import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgent;

import java.util.ArrayList;
import java.util.List;

import models.network.common.AbstractUtilityCalculation;

import org.apache.log4j.Logger;

/**
 * Utility = own value + distance-discounted intrinsic values of all
 * reachable nodes - cost per direct link.
 */
public class UtilityCalculation extends AbstractUtilityCalculation {
	
	Logger logger = Logger.getLogger( UtilityCalculation.class);
	
	public UtilityCalculation( RuntimeAgent agent) {
		super( agent);
	}
	
	@Override
	public double calculateUtility( ArrayList<?> network) {
		
		// A fresh empty set is built on each call, so partners from an earlier run are replaced,
		// not kept.
		final SetAttribute partnerlist = 
			new SetAttribute( "partners", new String[0]);
		
		double dw = 0.0;
		double costTotal = 0.0;
		int nodes = 0;
		
		final DefaultNode me = getMyNode( network);
		logger.debug("Node in network:" + me);
		
		ShortestNetworkPath path =
			new ShortestNetworkPath( (List) network, me);
		
		final double delta = getDelta();
		
		for (Object o : network) {
			DefaultNode other = (DefaultNode)o;
			
			// The agent's own node is recognised by a label equal to the agent's name and is
			// skipped.
			if (other.getNodeLabel().equals( agent.getName()))
				continue;
			
			NetworkPath p = path.getPath(other);
			logger.debug( this.agent.getName() + ", path:" + p);
			
			if (p == null) {
				logger.debug( "Path was null from " + this.agent.getName() 
						+ other.getNodeLabel());
				Instance link = this.agent.getChildInstance("links", other.getNodeLabel());
				if (link != null) {
					this.agent.removeChildInstance("links", link.getName());
				}
				continue;
			}
			
			// A path of two nodes means a direct link to the other node
			if (p.size() == 2) {
				nodes++;
				costTotal += getCostParam();
				partnerlist.addEntry(other.getNodeLabel());

				Instance link = 
					this.agent.getChildInstance("links", other.getNodeLabel());
				// An existing link is removed and then re-added after its partner is updated; a
				// missing one is created from the "links" list type.
				if (link == null) {
					final Frame def =  agent.getDefinition().getListType("links");
					link = new Instance(other.getNodeLabel(), def);
				} else
					this.agent.removeChildInstance("links", link.getName());

				StringAttribute partnerAtt = (StringAttribute) link.getAttribute("partner");
				partnerAtt.setValue(other.getNodeLabel());
				
				link.setAttribute(partnerAtt);
				this.agent.addChildInstance("links", link);
			} else {
				// Delete the link if it existed on previous run				
				Instance link = this.agent.getChildInstance("links", other.getNodeLabel());
				if (link != null) {
					this.agent.removeChildInstance("links", link.getName());
				}
			}
			
			double wi = getIntrinsicValue( other.getNodeLabel());
			// For example, delta 0.5, distance 2 and intrinsic value 10 give 0.25 × 10 = 2.5;
			// direct neighbours are discounted the same way.
			double dwi = 
				Math.pow( delta, p.getDistance()) * wi;
			
			dw += dwi;
			logger.debug( this.agent.getName() + ", path to:"
					+ other.getNodeLabel() + "=" + p.size()
					+ ", discountSum" + dw + ",dw=" + dwi);
		}
		
		this.agent.setAttribute("properties", partnerlist);
		
		// This count matches the number of partners added in the loop.
		linkCount = nodes;
		
		// For example, own value 1, a discounted sum of 2.5 and two direct links at cost 1 each
		// give 1 + 2.5 − 2 = 1.5.
		double utility = getOwnValue() + dw - costTotal;
		
		return utility;
	}
}
