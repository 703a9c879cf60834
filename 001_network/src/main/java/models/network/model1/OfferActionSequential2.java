/*
 * Marks one of the executing agent's link offers as offered and clears its request flag. execute
 * takes the agent from the context and scans its "link-offers" children for a flagged offer. It
 * sets that offer's "Offer" set to the single entry "1" and stores the instance back on the agent.
 * resetAttrs then sets "interaction-requested" to 0 and stores the instance again.
 * PairingProtocolAgent is what sets that flag to 1.
 */
package models.network.model1;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.Context;
import gsim.sim.behaviour.SimAction;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Expected -
 * 
 * on each link-offer, find the one with attribute
 * "interaction-requested" == 1
 * 
 * once found, set its "Offer" attribute to the single entry "1" and reset
 * "interaction-requested" to 0
 */
public class OfferActionSequential2 extends SimAction {

	private static final long serialVersionUID = -5412728134911927120L;
	private static final Logger logger =
			Logger.getLogger(OfferActionSequential2.class);
	
	@Override
	public Object execute() {
		try {
			final RuntimeAgent agent = super.getContext().getAgent();

			Instance link =
					findCurrentLinkOfferObj(agent);
			
			logger.debug( agent.getTime() + ":" + agent.getName()
					+ " is setting offer to 1 for link-object: " + link.getName());

			// The set is emptied before "1" is added so it ends with exactly one entry, whatever
			// it held before.
			SetAttribute offer = (SetAttribute) link.getAttribute("Offer");
			offer.removeAllEntries();
			offer.addEntry("1");
			link.setAttribute( offer);

			// The changed instance is written back under "link-offers" so the agent's stored child
			// carries the new offer.
			agent.setChildInstance("link-offers", link);
			// Clearing the flag after the offer is stored means a later run will not match this
			// offer again.
			resetAttrs( agent, link);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
	}
	
	/**
	 * Returns the first offer in array order whose flag equals exactly 1.0, or null when no offer
	 * matches or the list is empty.
	 */
	private Instance findCurrentLinkOfferObj(RuntimeAgent a) {
		
		final Instance[] linkOffers = 
			a.getChildInstances("link-offers");

		for (Instance inst: linkOffers) {

			NumericalAttribute interactionRequested =
				(NumericalAttribute) inst.getAttribute("interaction-requested");

			if (interactionRequested.getValue() == 1.0)
				return inst;
		}
		
		return null;
	}
	
	/**
	 * The flag becomes 0, and then both the attribute and the instance are written back to the
	 * agent.
	 */
	private void resetAttrs( RuntimeAgent a, Instance linkObj) {
		final NumericalAttribute interactionRequested =
			(NumericalAttribute) linkObj.getAttribute("interaction-requested");
		interactionRequested.setValue(0);
		linkObj.setAttribute( interactionRequested);
		a.setChildInstance("link-offers", linkObj);
	}
}
