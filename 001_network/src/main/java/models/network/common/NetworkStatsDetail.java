/*
 * Builds a graph of mutual link agreements among all agent states, then writes one row per agent
 * to a database table on each save. save() increments a step counter and rebuilds graphNodes from
 * each agent's "link-offers-2" objects, keeping the prior graph in graphNodesTMinus1. It then
 * inserts one simulation_single row per agent that has an offer, carrying a propensity updated
 * from that agent's latest earlier row. calcDensity and pathDataPoint read graphNodes, so they
 * reflect the latest save.
 */
package models.network.common;

import graphs.network.DefaultEdge;
import graphs.network.NetUtilities;
import graphs.network.Node;

import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.engine.Saveable;
import gsim.sim.engine.common.DataHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import models.dynamicprocess.main.CloneNode;

import org.apache.log4j.Logger;

public class NetworkStatsDetail
implements DataHandler {
	private static final Logger logger = Logger.getLogger(NetworkStatsDetail.class);

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Graph rebuilt on every save; null until the first save.
	 */
	public ArrayList<CloneNode> graphNodes;
	public ArrayList<CloneNode> graphNodesTMinus1=null;
	/**
	 * Step counter incremented at the start of each save, so the first saved rows carry time 1.
	 */
	private double time = 0;
	private long tStamp = System.currentTimeMillis();


	public NetworkStatsDetail() {
		super();
		logger.debug("construct");
	}

    /**
     * Sums out-edges and divides by n(n-1) ordered pairs; since a mutual link gives one out-edge
     * at each end, 3 nodes with one link give 2/6 = 0.333, the share of linked pairs. With no
     * nodes the result is 0/0.0 = NaN.
     */
    public double calcDensity(List nodes) {
        double d = 0.0D;
        int nodeCount = nodes.size();
        int linkCount = 0;
        double orderedPairs = nodes.size() * (nodes.size() - 1);
        for (int i = 0; i < nodeCount; i++) {
            Node n = (Node) nodes.get(i);
            linkCount += n.getOutEdges().size();
        }

        d = linkCount / orderedPairs;
        return d;
    }

	public String getName() {
		return "InformationCollector2";
	}
	
	/**
	 * An infinite average path length is reported as 0 so the data point stays finite.
	 */
	public double pathDataPoint(){
		double val =NetUtilities.calcAvgPathLength(graphNodes);
		if (Double.isInfinite(val))
			val=0.0d;
		return val;
	}

	public void save(Saveable eng, Connection connection) {
		insertAgentRows(eng, connection);
	}

	/**
	 * Returns the number of connections in the provided list
	 */
	private double calcNumLinks(List nodes) {
		if (nodes == null)
			return 0;
		int nodeCount = nodes.size();
		int linkCount = 0;
		for (int i = 0; i < nodeCount; i++) {
			Node n = (Node) nodes.get(i);
			linkCount += n.getOutEdges().size();
		}
		// Each mutual link adds an out-edge at both ends, hence the halving; integer division
		// drops an odd remainder, so 5 edges give 2.0.
		return linkCount / 2;
	}

	/**
	 * For each agent X and each of X's offers whose value parses to exactly 1, looks up partner P
	 * and scans P's offers for one naming X; if its first entry is also 1, P gets an edge to X.
	 * The pass with P as outer agent adds the reverse edge to X, so only mutual offers produce
	 * edges.
	 */
	private Collection<CloneNode> createNetwork(
			List<RuntimeAgentState> remoteGlobalStates) throws Exception {
		logger.debug("create network...");
		HashMap<String, CloneNode> nodeMap = createNodes(remoteGlobalStates);

		for (RuntimeAgentState remoteGlobalState : remoteGlobalStates) {

			ObjectInstanceIF[] objs = remoteGlobalState
					.getObjects("link-offers-2");

			logger.debug("Computing network for player "
					+ remoteGlobalState.getName());

			for (int i = 0; objs != null && i < objs.length; i++) {
				if (Double.parseDouble(((SetAttribute) objs[i]
						.getAttribute("Offer")).toValueString()) == 1) {
					StringAttribute player1Name = (StringAttribute) objs[i]
							.getAttribute("partner");

					logger.debug(remoteGlobalState.getName()
							+ " offered link to " + player1Name);

					// Relies on every offered partner being among the given states; getAgentState
					// returns null otherwise.
					RuntimeAgentState player1 = getAgentState(
							remoteGlobalStates, player1Name.getValue());

					ObjectInstanceIF[] player1Offers = player1
							.getObjects("link-offers-2");

					for (ObjectInstanceIF player1Offer : player1Offers) {
						StringAttribute player2Name = (StringAttribute) player1Offer
								.getAttribute("partner");

						if (player2Name.getValue().equals(
								remoteGlobalState.getName())) {
							double linkValue = Double.parseDouble(((SetAttribute) player1Offer
									.getAttribute("Offer")).getEntries().get(0));
							logger.debug(player1.getName() + ", link-value to "
									+ player2Name + ":" + linkValue);
							if (linkValue == 1) {
								logger.debug("adding node to network...");
								Node n1 = nodeMap.get(player1Name.getValue());
								Node n2 = nodeMap.get(player2Name.getValue());
								// Only n1 is updated here; n2's edges are added on the pass where
								// n1's agent is the outer agent.
								DefaultEdge edge = new DefaultEdge(n1, n2);
								DefaultEdge edge2 = new DefaultEdge(n2, n1);
								edge.setStrength(1);
								edge2.setStrength(1);
								n1.addInEdge(edge2);
								n1.addOutEdge(edge);

							}

						}
					}

				}
			}

		}
		return nodeMap.values();
	}

	/**
	 * One CloneNode per agent, labelled and keyed by name; agents sharing a name keep only the
	 * last node.
	 */
	private HashMap<String, CloneNode> createNodes(
			List<RuntimeAgentState> players) throws Exception {
		HashMap<String, CloneNode> nodeMap = new HashMap();

		Iterator<RuntimeAgentState> it = players.iterator();
		while (it.hasNext()) {
			RuntimeAgentState gs = it.next();
			CloneNode n = new CloneNode();
			n.setNodeLabel(gs.getName());
			nodeMap.put(gs.getName(), n);
		}
		return nodeMap;
	}

	/**
	 * Linear search returning the first agent with the given name, or null if none matches or a
	 * GSimObjectException is thrown during the scan.
	 */
	private RuntimeAgentState getAgentState(
			List<RuntimeAgentState> agentStateList, String agentName) {
		try {
			Iterator<RuntimeAgentState> it = agentStateList.iterator();
			while (it.hasNext()) {

				RuntimeAgentState agentState = it.next();
				if (agentState.getName().equals(agentName)) {
					return agentState;
				}

			}
		} catch (GSimObjectException e) {

			e.printStackTrace();
		}
		return null;
	}

	private void insertAgentRows(Saveable eng, Connection connection) {

		logger.debug("save() After acquire()");
		logger.debug("save() After release()");
		this.time+=1;
		PreparedStatement ps = null;
		try {
			// Get all player agents
			List<RuntimeAgentState> globalStates = eng.getGlobalState();

			// delta and cost come from the first agent only and go into every row; an empty list
			// throws here, is caught below, and nothing is written.
			double delta=globalStates.get(0).getNumericalAttribute("properties", "delta");
			double cost=globalStates.get(0).getNumericalAttribute("properties", "cost");
			
			graphNodesTMinus1=graphNodes;
			graphNodes = new ArrayList(createNetwork(globalStates));

			// Placeholders in order: namespace, time, name, alpha, delta, cost, discount, partner,
			// utility, propensity, offers, wall-clock millis.
			String preparedStatement = "Insert into simulation_single values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			logger.debug("Prepare statement");
			ps = connection.prepareStatement(preparedStatement);

			logger.debug("After Prepare statement");

			// - Save player-agent data -
			Iterator<RuntimeAgentState> it = globalStates.iterator();
			double alpha = 0;
			double discountPropensity = 0;
			while (it.hasNext()) {
				RuntimeAgentState remoteGlobalState = it
						.next();
				// alpha is parsed from the evaluator parameter of the first RL action node; that
				// node's discount is the propensity step size, stored as gamma.
				alpha = Double.parseDouble(remoteGlobalState.getBehaviour().getRLActionNodes()[0].getEvaluator()
				.getParameterValue());
				
				discountPropensity = remoteGlobalState.getBehaviour().getRLActionNodes()[0].getDiscount();
				ObjectInstanceIF linkoffers = null;
				// Only the first link-offers-2 object is used; without one, offers stays null and
				// the agent gets no row.
				if (remoteGlobalState
						.getObjects("link-offers-2").length > 0) {
					linkoffers = remoteGlobalState
							.getObjects("link-offers-2")[0];
				}
				
				String offers = null;
				double utility = 0;
				String partner = null;
				if(linkoffers != null){
					offers=linkoffers.getSetAttributeValues("list", "Offer")[0];
					utility = remoteGlobalState.getNumericalAttribute(
							"internal-state", "Network-utility");
					partner = linkoffers.getStringAttribute(
							"list", "partner");
				}
				
				String namespace = "no namespace available";
				try {
					namespace = eng.getSimulationID().toString();
				} catch (Exception e) {
				}
				
				double propensity = 0;
				double reward = 0;
				// From the second save on, fetches the propensity of this agent's latest earlier
				// row with matching namespace, partner, cost, alpha and gamma, then moves it
				// toward utility: prior 0.4, utility 1.0, discount 0.5 gives 0.4 + 0.5*0.6 = 0.7.
				// With no earlier row the prior is 0.
				if (time > 1) {

					String s = "Select propensity,time from simulation_single A where A.ns=? and A.name=? and A.partner=? and A.cost=? and A.alpha=? and A.gamma=? and time = (select max(time) from simulation_single B where B.ns=A.ns"
							+ " and a.name=b.name and a.partner=b.partner"
							+ " and a.cost=b.cost and a.alpha=b.alpha and a.gamma=b.gamma and b.time<?)";
					System.out.println(s);
					
					PreparedStatement statement = connection.prepareStatement(s);
					statement.setString(1, namespace);
					statement.setString(2, remoteGlobalState.getName());
					statement.setString(3, partner);
					statement.setDouble(4, cost);
					statement.setDouble(5, alpha);
					statement.setDouble(6, discountPropensity);
					statement.setDouble(7, time);
					ResultSet rs = statement.executeQuery();

					if (rs.next()) {

						propensity = rs.getDouble(1);
					}
					rs.close();
					propensity += (discountPropensity * (utility - propensity));

					statement.close();
				}

				if (offers != null){
				
				ps.setString(1, namespace);
				ps.setDouble(2, time);
				ps.setString(3, remoteGlobalState.getName());
				ps.setDouble(4, alpha);
				ps.setDouble(5, delta);
				ps.setDouble(6, cost);
				ps.setDouble(7, discountPropensity);
				ps.setString(8, partner);
				ps.setDouble(9, utility);
				ps.setDouble(10, propensity);
				ps.setString(11, offers);
				ps.setDouble(12, System.currentTimeMillis());

				
				ps.executeUpdate();
				}
			}
			ps.close();

		}catch (SQLException e) {
			// On SQL failure the insert statement is closed before the trace is printed; other
			// exceptions are only printed.
			if (ps!=null){
			try {
				logger.debug(ps.getParameterMetaData().getParameterCount());
				ps.close();
			} catch (Exception f) {
				f.printStackTrace();
			}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
