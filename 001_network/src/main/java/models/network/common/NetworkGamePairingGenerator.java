/*
 * Schedules one game per simulation step by picking two agents at random and starting a pairing
 * conversation for each of them, while avoiding repeat pairs within an episode. All the logic is
 * in pre. It reads the agent names from the coordinator and draws candidates without replacement.
 * It checks the partner history, and on success records the pair and starts two
 * PairingProtocolSender conversations. The history is kept across calls and is wiped once the
 * number of pairs made equals the number of distinct pairs, which starts a new episode.
 */
package models.network.common;

import cern.jet.random.Uniform;

import gsim.core.objects.AgentInstanceIF;
import gsim.sim.agent.ApplicationAgent;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class NetworkGamePairingGenerator extends ApplicationAgent {

    static Logger logger = Logger.getLogger(NetworkGamePairingGenerator.class);

    /**
     * Partner history for the current episode: each agent name maps to every agent it has been
     * paired with since the last reset. An agent whose list holds agentCount - 1 names is skipped
     * as a first or second pick.
     */
    HashMap<String, ArrayList<String>> pairingsLastRoundList = new HashMap<String, ArrayList<String>>();
    ArrayList<String> pairingsThisRoundList = new ArrayList<String> ();
    int pairsSoFar = 0;
    
    int step = 0;

    /**
     * Most recent partner of each agent, written in both directions for every pair and not cleared
     * on episode reset.
     */
    protected HashMap<String, String> pairingsLastRound = new HashMap<String, String>();
    protected HashMap<String, String> pairingsThisRound = new HashMap<String, String>();

    @Override
    public CommunicationProtocol createProtocol(String target) {
        return null;
    }

    /**
     * Returns null for an agent that has not been paired yet.
     */
    public String getLastPartner(String agentName) {
        return pairingsLastRound.get(agentName);
    }

    @Override
    public String getName() {
        return "PairingGenerator";
    }

    @Override
    public void post() {

    }

    @Override
    public void pre(HashMap parameters) {
        try {

            step++;

            String[] agentNames = super.getCoordinatorRef().getAgentNames();
            int agentCount = agentNames.length;
            // Distinct unordered pairs, n(n-1)/2: with 4 agents this is 6, so after 6 pairs the
            // next call clears the history before pairing. With 0 or 1 agents it is 0, so the
            // reset runs every step and no pair is formed.
            int maxCombinations = agentCount * (agentCount - 1) / 2;

            // episode end? reset everything
            if (pairsSoFar == maxCombinations) {
                logger.debug("episode end, step="+step);
                pairingsLastRoundList.clear();
                pairsSoFar = 0;
            }

            // Mutable copy, because drawn candidates are removed so no agent is tried twice in one
            // call.
            List<String> agentList = new ArrayList<String>(Arrays.asList(agentNames));

            // randomly select first agent (candidate)
            boolean quit = false;
            while (agentList.size() > 1 && !quit) {
                // staticNextIntFromTo includes both bounds, so any remaining entry can be drawn.
                String candidate = agentList.remove(Uniform.staticNextIntFromTo(0, agentList.size() - 1));
                ArrayList<String> firstPartners = pairingsLastRoundList.get(candidate);
                if (firstPartners != null && firstPartners.size() >= agentCount - 1) {
                    logger.info(candidate+" had all partners");
                    continue;
                }
                String firstAgent = candidate;

                boolean foundMatch = false;
                while (agentList.size() > 0 && !foundMatch) {
                    // pick second agent, try to find one that is not first agent or
                    // already paired with it
                    candidate = agentList.remove(Uniform.staticNextIntFromTo(0, agentList.size() - 1));
                    // Second candidates come from the same list, so agents rejected here are also
                    // gone as first picks for the rest of this call; if the list runs out, the
                    // outer loop ends with no pair made.
                    if (candidate.equals(firstAgent) || firstPartners != null && firstPartners.contains(candidate))
                        continue;

                    // skip second candidate if it already had all partners
                    ArrayList<String> secondPartners = pairingsLastRoundList.get(candidate);
                    if (secondPartners != null && secondPartners.size() >= agentCount - 1)
                        continue;
                    else {

                        logger.debug("Agent " + firstAgent + " plays with agent " + candidate);

                        PairingProtocolSender pp = new PairingProtocolSender(this, firstAgent, candidate);
                        PairingProtocolSender pp2 = new PairingProtocolSender(this, candidate, firstAgent);

                        // add the two agent ids to the pairings map
                        if (firstPartners == null) firstPartners = new ArrayList<String>();
                        if (secondPartners == null) secondPartners = new ArrayList<String>();
                        
                        // Each side records the other, so the pair is excluded from both agents'
                        // picks until the episode resets.
                        firstPartners.add(candidate);
                        secondPartners.add(firstAgent);
                        
                        pairingsLastRoundList.put(firstAgent, firstPartners);
                        pairingsLastRoundList.put(candidate, secondPartners);
                        pairingsLastRound.put(firstAgent, candidate);
                        pairingsLastRound.put(candidate, firstAgent);

                        // send message
                        super.getMessengerRef().getCommunicationInterface().createConversation(pp).start();
                        super.getMessengerRef().getCommunicationInterface().createConversation(pp2).start();

                        quit = true; // pairing done, end outer loop
                        foundMatch = true; //found second candidate for pair
                        // Counted only when a pair is actually made, so steps that find no pair do
                        // not bring the episode end closer.
                        pairsSoFar++;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void receiveBroadcast(Message message) {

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

    protected HashMap<String, String> getPairings() {
        return pairingsThisRound;
    }

}
