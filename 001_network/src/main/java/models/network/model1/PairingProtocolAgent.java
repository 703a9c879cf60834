/*
 * Turns an incoming message into a new pending link offer on the receiving agent. respond reads
 * the message's "partner" content only when the protocol's agent is an agent, and it never sends a
 * reply. setCurrentPartnerLabel builds an Instance of the agent's "link-offers" list type named
 * after the partner. It fills in "partner", sets the label set to just the partner name and sets
 * "interaction-requested" to 1, then adds the instance as a child. OfferActionSequential2 later
 * searches for that flag.
 */
package models.network.model1;

import gsim.def.objects.Frame;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.communication.CommunicationProtocolRespond;
import gsim.sim.communication.Message;

public class PairingProtocolAgent extends CommunicationProtocolRespond {

	private static final long serialVersionUID = 1L;

	public Message respond(final Message msg) {
		
		if (super.agent.isAgent()) {
			// The content is cast to String, so a non-string value would throw here.
			final String partner = (String)msg.getMessageContent("partner");
			setCurrentPartnerLabel(partner);
		}

		return null;
	}
	
	private void setCurrentPartnerLabel(final String partner) {
		// A null partner prints a notice and adds no offer.
		if (partner == null) {
			System.out.println("Partner null!!!!");
			return;
		}
		
		final RuntimeAgent a = (RuntimeAgent) getAgent();
		
		final Frame linkDef = 
			a.getDefinition().getListType("link-offers");
		final Instance linkObj = 
			new Instance("Link offer for " + partner , linkDef);
		
		final StringAttribute partnerAtt = (StringAttribute) linkObj.getAttribute("partner");
		if (partnerAtt == null)
			System.out.println("partnerAtt=" + partnerAtt);		
		partnerAtt.setValue(partner);

		final NumericalAttribute interactionRequested =
			(NumericalAttribute) linkObj.getAttribute("interaction-requested");

		final SetAttribute labels = 
			(SetAttribute) linkObj.getAttribute("list", "label");
		if (labels == null)
			System.out.println("labels=" + labels);
		// The label set is cleared so it holds only this partner's name.
		labels.removeAllEntries();
		labels.addEntry(partner);
		
		// The value 1 is what marks this offer for OfferActionSequential2 to pick up.
		interactionRequested.setValue(1);
		
		linkObj.setAttribute(partnerAtt);
		linkObj.setAttribute(interactionRequested);
		linkObj.setAttribute(labels);
		a.addChildInstance("link-offers", linkObj);
	}
}
