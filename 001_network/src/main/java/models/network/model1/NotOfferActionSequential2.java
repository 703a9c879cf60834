/*
 * Declines the link offer an agent was asked about. The first link-offers child whose
 * interaction-requested equals 1.0 gets its Offer set to the single entry 0, is stored back, and
 * then has that flag reset to 0.0.
 */
package models.network.model1;

import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.Context;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class NotOfferActionSequential2 extends SimAction {
	private static final Logger logger=Logger.getLogger(NotOfferActionSequential2.class);
	private static final long serialVersionUID = 1L;
	public Object execute() {
		try{
			Context fct=super.getContext();
			RuntimeAgent rai=fct.getAgent();
			Instance linkObj=findCurrentLinkOfferObj(rai);
			// If no child is flagged, linkObj is null, this line throws, and the catch prints the
			// trace with nothing changed.
			logger.debug(fct.getAgent().getTime()+":"+fct.getAgent().getName()+" is setting offer to 0 for link-object: "+linkObj.getName());
			SetAttribute saif=(SetAttribute)linkObj.getAttribute("Offer");
			saif.removeAllEntries();
			saif.addEntry("0");
			linkObj.setAttribute(saif);
			fct.getAgent().setChildInstance("link-offers", linkObj);
			resetAttrs(rai,linkObj);
		}catch(Exception g){
			g.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void setContext(Context fct)
	{
		super.setContext(fct);
	}
	
	/**
	 * Returns the first flagged link offer, or null when none is flagged or the agent has none.
	 */
	private Instance findCurrentLinkOfferObj(RuntimeAgent rai){
		Instance[] linkObjects=rai.getChildInstances("link-offers");
		Instance ret=null;
		NumericalAttribute nif=null;
		for(Instance curObj:linkObjects){
			nif=(NumericalAttribute)curObj.getAttribute("interaction-requested");
			if(nif.getValue()==1.0)
			{
				ret=curObj;
				break;
			}
		}
		return ret;
	}
	
	private void resetAttrs(RuntimeAgent rai, Instance curObj){
		NumericalAttribute nif=(NumericalAttribute)curObj.getAttribute("interaction-requested");
		nif.setValue(0.0);
		curObj.setAttribute("link-offers",nif);
		rai.setChildInstance(curObj);
	}
}
