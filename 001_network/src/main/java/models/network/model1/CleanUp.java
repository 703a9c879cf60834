/*
 * Moves an agent's pending "link-offers" objects into its "link-offers-2" list, merging by
 * partner. Each pending offer overwrites the Offer entries of every stored entry with the same
 * partner, or is added as it is when none matches. It is then removed, and the pending list is
 * cleared at the end. Any exception is printed and execute still returns null.
 */
package models.network.model1;

import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;
import gsim.sim.behaviour.Context;
import gsim.sim.behaviour.SimAction;

import org.apache.log4j.Logger;

public class CleanUp extends SimAction {
  private static final Logger logger = Logger.getLogger(CleanUp.class);
    private static final long serialVersionUID = 1L;

    public CleanUp() {
    }

    public Object execute() {
      try {
        AgentInstanceIF thisPlayer = this.getContext().getAgentIF();
        logger.debug("agent=" + thisPlayer.getName());

        for (ObjectInstanceIF offer : thisPlayer.getObjects("link-offers")) {
          //copy in the new list!
          if (thisPlayer.getObjects("link-offers-2").length > 0) {
            boolean partnerFound = false;
            // partnerFound records whether an entry with the same partner was found, so the offer is not
            // added twice.
            for (ObjectInstanceIF offer2 : thisPlayer.getObjects(
                "link-offers-2")) {
              logger.debug("partner:" +
                           offer.getAttribute("partner").toValueString());
              SetAttribute attribute = (SetAttribute) offer.
                  getAttribute("Offer");
              SetAttribute newAttribute = (SetAttribute) offer2.
                  getAttribute("Offer").clone();
              // vOrig is read before the entries are cleared, so it logs the stored value being
              // replaced.
              String vOrig = newAttribute.toValueString();
              logger.debug("new value (vorig):" + newAttribute +
                           ", old was " + vOrig);
              logger.debug(attribute + ":" + newAttribute);
              // Example: pending {1} for partner B over stored {0} for B leaves the stored entry
              // as {1}; an empty pending set is stored as {0} rather than left empty.
              if (offer.getAttribute("partner").toValueString().equals(offer2.
                  getAttribute("partner").toValueString())) {
                int before = attribute.getEntries().size();
                newAttribute.removeAllEntries();
                if (attribute.getEntries().size() == 0){
                  newAttribute.addEntry("0");
                  logger.warn("vOrig.entries was 0, before:" + before);
                }
                else{
                  for (String number : attribute.getEntries()){
                    newAttribute.addEntry(number);
                  }
                }
                offer2.setAttribute("list", newAttribute);
                thisPlayer.addOrSetObject("link-offers-2", offer2);
                partnerFound = true;
                logger.debug("v:" + newAttribute.toValueString());

              }
            }
            if (!partnerFound) {
              thisPlayer.addOrSetObject("link-offers-2", offer);
            }
          }
          else {
            // With an empty link-offers-2 list the pending offer is added without any comparison.
            thisPlayer.addOrSetObject("link-offers-2", offer);
          }
          thisPlayer.removeObject("link-offers", offer);
        }
        // Clears anything left in the pending list after the loop, so the next step starts with no
        // pending offers.
        thisPlayer.removeAllObjects("link-offers");

      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    public void setContext(Context c) {
        super.setContext(c);
    }

}
