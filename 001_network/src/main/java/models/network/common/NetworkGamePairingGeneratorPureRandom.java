/*
 * Pairs two agents per simulation step with no memory of earlier pairings, so the same pair can be
 * drawn again on any later step. pre draws the first agent from a copy of the coordinator's agent
 * list and removes it. It then draws the second from what remains and starts one
 * PairingProtocolSender conversation for each ordering of the pair.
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

public class NetworkGamePairingGeneratorPureRandom extends ApplicationAgent {

    static Logger logger = Logger.getLogger(NetworkGamePairingGeneratorPureRandom.class);

    int step = 0;

    @Override
    public CommunicationProtocol createProtocol(String target) {
        return null;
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

            // randomly select two agents and match them
            List<String> agentList = new ArrayList<String>(Arrays.asList(agentNames));

            String agentName1 = agentList.remove(Uniform.staticNextIntFromTo(0, agentList.size() - 1));
            // Because the first pick was already removed, the loop below repeats only when two
            // list entries share a name.
            String agentName2 = "";

            // the selected agents must not be the same agent
            while ((agentName2 = agentList.remove(Uniform.staticNextIntFromTo(0, agentList.size() - 1)))
                    .equals(agentName1))
                ;

            logger.debug("Agent " + agentName1 + " plays with agent " + agentName2);
            
            PairingProtocolSender pp = new PairingProtocolSender(this, agentName1, agentName2);
            PairingProtocolSender pp2 = new PairingProtocolSender(this, agentName2, agentName1);
            
            // send message
            super.getMessengerRef().getCommunicationInterface().createConversation(pp).start();
            super.getMessengerRef().getCommunicationInterface().createConversation(pp2).start();

            
        } catch (Exception e) {
            // With fewer than two agents a removal hits an empty list and throws; the exception is
            // printed and no conversation is started for that step.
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

}
