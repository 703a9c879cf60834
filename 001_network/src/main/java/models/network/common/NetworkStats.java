package models.network.common;

import cern.jet.random.Uniform;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;
import graphs.network.NetUtilities;
import graphs.network.Node;

import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectInstanceIF;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgentState;
import gsim.sim.engine.Saveable;
import gsim.sim.engine.common.DataHandler;
import gsim.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import models.dynamicprocess.main.CloneNode;
import models.dynamicprocess.main.DynamicProcess;

import org.apache.log4j.Logger;

/**
 * Builds the agents' network from each saved period and writes one row of network measures and
 * fitness values into simulation_global per save.
 */
public class NetworkStats implements DataHandler {

	/** logging instance */
	private static final Logger logger = Logger.getLogger(NetworkStats.class);
	
	/** constant to support some serialization mechanisms */
	private static final long serialVersionUID = 1L;
	
	/** the graph's nodes */
	public ArrayList<CloneNode> graphNodes;
	
	/**
	 * The previous period's network. It is null until the second save.
	 */
	public ArrayList<CloneNode> graphNodesTMinus1 = null;
	
	GAMinimiser minimiser;
	
	/** gives alpha value for reward function */
	private double alpha = 0.0d;
	
	/** cost of link*/
	private double cost = 0.0d;
	
	/** delta */
	private double delta = 0.0d;
	
	private double time = 0d;
	
	/**
	 * Set once at construction, so every row written by this instance carries the same stamp.
	 */
	private long tStamp = System.currentTimeMillis();

	// default constructor
	public NetworkStats() {
		logger.debug("construct");
	}
	
	public double calcDensity(List<?> nodes) {
		double density = 0d;
		int nodesSize = nodes.size();
		int edgesCount = 0;
		// Out-edges over n(n-1) ordered pairs. For example, 4 nodes with 6 out-edges give 6/12 =
		// 0.5. Zero or one node gives NaN.
		double connectionsInNetwork = (nodes.size() * (nodes.size() - 1));
		for (int i = 0; i < nodesSize; i++) {
			edgesCount += ((Node) nodes.get(i)).getOutEdges().size();
		}
		density = edgesCount / connectionsInNetwork;
		return density;
	}
	
	/**
	 * calculates and returns the average clustering of the graph
	 * 
	 * @return the average clustering
	 */
	public double clusterDataPoint() {
		// Reads graphNodes, which stays null until save has run once.
		double result = calcAvgCluster(graphNodes);
		if (Double.isInfinite(result)) {
			result = 0d;
		}
		return result;
	}

	/**
	 * calculates and returns the density of the graph
	 * 
	 * @return the density
	 */
	public double densityDataPoint() {
		double result = calcDensity(graphNodes);
		if (Double.isInfinite(result)) {
			result = 0d;
		}
		return result;
	}

	public String getName() {
		return "InformationCollector";
	}
	
	/**
	 * calculate and return the average path length of the graph
	 * 
	 * @return the path length
	 */
	public double pathDataPoint() {
		double result = NetUtilities.calcAvgPathLength(graphNodes);

		if (Double.isInfinite(result)) {
			result = 0;
		}
		return result;
	}

	/**
	 * insert data value into DB
	 */
	public void save(Saveable saveable, Connection connection) {
		insertGlobalRow(saveable, connection);
    }
	
	/**
	 * Averages calcCluster over all nodes.
	 */
	private double calcAvgCluster(List<?> dataList) {
		double cluster = 0d;
		Iterator<?> it = dataList.iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();
			cluster += calcCluster(node, dataList.size());
		}
		// An empty list gives 0/0 = NaN, which the isInfinite checks of the callers do not
		// replace.
		cluster = cluster / dataList.size();
		return cluster;
	}

	private double calcCluster(Node node, int numberOfNodes) {
		List<Node> neighbours = new ArrayList<Node>();
		for (DefaultEdge edge : node.getOutEdges()) {
			neighbours.add(edge.getToNode());
		}
		// Links among the neighbours, each seen from both ends, over their k(k-1) ordered pairs. For
		// example, 3 neighbours with one link between two of them give 2/6. Fewer than 2 give 0.
		int numberOfLinks = 0;
		for (Node neighbour : neighbours) {
			for (DefaultEdge edge : neighbour.getOutEdges()) {
				if (neighbours.contains(edge.getToNode())) numberOfLinks++;
			}
		}
		double maximalNumberOfLinks = neighbours.size() * (neighbours.size() - 1d);
		return maximalNumberOfLinks > 0 ? numberOfLinks / maximalNumberOfLinks : 0d;
	}
	
	/**
	 * Calculate the euclidean distance between two network patterns (the result is equivocal when the two networks aren't stored in the same order)
	 * 
	 * @param one, a network pattern
	 * @param two, another network pattern
	 * @return the euclidean distance of networks one and two 
	 */
	private double calcDiff(int[] one, int[] two) {
		// Loops over `two`'s length, so `one` must be at least as long.
		double diff = 0d;

		for (int i = 0; i < two.length; i++) {
			double twoV = two[i];
			double oneV = one[i];
			diff += Math.sqrt((twoV - oneV) * (twoV - oneV));
		}

		diff = (diff > 0d) ? Math.sqrt(diff) : diff;

		return diff;
	}
	
	/**
	 * Calculates the simulated network's distance to an efficient network for the given parameters.
	 * 
	 * @param dbConn
	 * @param agentsSize
	 * @param cost
	 * @param delta
	 * @return 1 minus the ratio of steps to the efficient network and the maximum number of steps to it, -1 on error
	 */
	private double calcDistanceToEfficientNetwork(Connection dbConn, int agentsSize, double cost, double delta) {
		// Returns -1 when any step throws, including a parse of a "-1" pattern failing further on.
		double distToEfficientNetwork = -1d;
		
		try{
			String pipedSimNW = getPipedPattern(graphNodes);
			
			String efficientNW = getEfficient(dbConn, agentsSize, cost, delta);
			
			// parse
			String[] stablesS = efficientNW.replace('|', '#').split("#");
			int[] stable = new int[stablesS.length];
			for (int i = 0; i < stable.length; i++) {
				stable[i] = Integer.parseInt(stablesS[i]);
			}
			
			// find distance
			Statement st = dbConn.createStatement();
			// diff_1 caches the step count from one pattern to another. Only a miss runs the
			// minimiser, and the stored value is truncated to int.
			ResultSet rs = st.executeQuery("Select * from diff_1 where from_pattern='" + pipedSimNW + "' and to_pattern='" + efficientNW + "'");
			
			
			// minimiser
			GAMinimiser minim = new GAMinimiser(agentsSize,cost,delta);
			
			double d1 = -1d;
			if (rs.next()) {
				d1 = rs.getDouble("steps");
			} else {
				// calculate distance to the efficient network
				d1 = minim.getStepsToNetwork(graphNodes, stable);
				
				// store
				st.executeUpdate("Insert into diff_1 values('" + pipedSimNW + "','" + efficientNW + "'," + (int) d1 + ")");
			}
			
			double d2 = -1d;
			// diff_2 caches, per target pattern, the largest step count found and the pattern
			// reaching it. A miss runs 100 iterations of the search.
			ResultSet rs2 = st.executeQuery("Select * from diff_2 where stable_pattern='" + efficientNW + "'");
			if (rs2.next()) {
				d2 = rs2.getDouble("steps");
			} else {
				d2 = minim.findMaximumStepsToNetwork(stable,100);
				String maxNW = getPipedPattern(minim.getResult());

				st.executeUpdate("Insert into diff_2 values('" + efficientNW + "','" + maxNW + "'," + (int) d2 + ")");
			}
			rs2.close();
			st.close();

			// Scales to 1 when already at the target and to 0 at the largest distance found. For
			// example, d1 = 2 and d2 = 8 give 0.75. Any exception leaves the -1 set above.
			distToEfficientNetwork = 1d - (d1 / d2);

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return distToEfficientNetwork;
	}
	
	
	
	/**
	 * Calculates the simulated network's distance to the nearest stochastically stable network for the given parameters.
	 * 
	 * @param dbConn
	 * @param agentsSize
	 * @param cost
	 * @param delta
	 * 
	 * @return 1 minus the smallest ratio of steps to a stable network and the maximum number of steps to it, -1 on error 
	 */
	private double calcDistanceToStableNetwork(Connection dbConn, int agentsSize, double cost, double delta) {
		double distToNearestNetwork = -1d;
		
		try{
			String pipedSimNW = getPipedPattern(graphNodes);
			String stables = getStochStable(dbConn, agentsSize, cost, delta);
			
			// parse stables
			String[] stablesVs = stables.split(";");
			double currentDistance = Double.MAX_VALUE;
			// find network with least distance

			// reuse the minimiser unless cost or delta changed
			if (this.minimiser == null || (this.minimiser != null && (this.minimiser.getCost() != cost || this.minimiser.getDelta() != delta))) {
				this.minimiser = new GAMinimiser(agentsSize,cost,delta);
				this.minimiser.reset();
			} 
			
			
			for (String stablesV : stablesVs) {
				// parse
				String[] stablesS = stablesV.replace('|', '#').split("#");
				int[] stable = new int[stablesS.length];
				for (int j = 0; j < stable.length; j++) {
					stable[j] = Integer.parseInt(stablesS[j]);
				}
				// find distance
				Statement st = dbConn.createStatement();
				ResultSet rs = st.executeQuery("Select * from diff_1 where from_pattern='" + pipedSimNW + "' and to_pattern='" + stablesV + "'");
				
				
				double d1 = -1d;
				if (rs.next()) {
					d1 = rs.getDouble("steps");
				} else {
					// calculate distance to the stable network
					List<CloneNode> netNod = this.minimiser.findRefInTree(sortedOutDegrees(graphNodes)).get(0).getNetworkNodes();
					d1 = this.minimiser.getStepsToNetwork(netNod, stable);
					
					// store
					st.executeUpdate("Insert into diff_1 values('" + pipedSimNW + "','" + stablesV + "'," + (int) d1 + ")");
				}
				
				double d2 = -1d;

				ResultSet rs2 = st.executeQuery("Select * from diff_2 where stable_pattern='" + stablesV + "'");
				if (rs2.next()) {
					d2 = rs2.getDouble("steps");
				} else {
					d2 = this.minimiser.findMaximumStepsToNetwork(stable,100);
					String maxNW = getPipedPattern(this.minimiser.getResult());
	
					st.executeUpdate("Insert into diff_2 values('" + stablesV + "','" + maxNW + "'," + (int) d2 + ")");
				}
				rs2.close();
				st.close();
	
				double d3 = d1 / d2;
				if (d3 < currentDistance) {
					currentDistance = d3;
				}
			}

			// Uses the smallest steps ratio over all stable patterns, i.e. the nearest one.
			distToNearestNetwork = 1d - currentDistance;

		} catch(Exception e){
			e.printStackTrace();
		}

		return distToNearestNetwork;
	}
	
	private double calcEfficiencyFitness(double distToEffNW, double stability) {
		// Averages the distance with the distance scaled by stability. For example, 0.6 and
		// stability 1 give 0.6, while stability 0 gives 0.3.
		double fitness = (distToEffNW + (distToEffNW * stability)) / 2d;
		return fitness;
	}

	private double calcFitness_NEW(double distToStableNW, double stability) {
		double fitness = (distToStableNW + (distToStableNW * stability)) / 2d;
		
		if(fitness < 0){
			System.out.println("oh no!");
		}
		
		return fitness;
	}
	
	private double calcFitness_OLD(double distToStableNW) {
		double fitness = -99d;
		
		// The distance's error value -1 gives the fitness -99.
		if(distToStableNW == -1d){
			return fitness;
		}else{
			double stability = calcStability_OLD();
			fitness = (distToStableNW + stability) / 2d;
		}
		
		return fitness;
	}
	
	
	private double calcGini(List<RuntimeAgentState> dataList, double average) {
		try {
			double utilDiff = 0d;
			Iterator<RuntimeAgentState> it1 = dataList.iterator();
			Iterator<RuntimeAgentState> it2;
			while (it1.hasNext()) {
				RuntimeAgentState state1 = it1.next();
				it2 = dataList.iterator();
				while (it2.hasNext()) {
					RuntimeAgentState state2 = it2.next();
					if (!state1.getName().equals(state2.getName())) {
						double data1 = Utils.numericalValue(state1.toUnit(), "Utility");
						double data2 = Utils.numericalValue(state2.toUnit(), "Utility");
						utilDiff += Math.abs(data1 - data2);
					}
				}
			}
			// Sums |u_i - u_j| over ordered pairs and divides by 2·n²·mean. For example, utilities
			// 2 and 4 give 4 / (2·4·3) ≈ 0.167. Returns -1 on any exception.
			utilDiff = utilDiff / (2 * (dataList.size() * dataList.size()) * average);

			return utilDiff;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private double calcNumLinks(List<?> nwNodes) {
		int edges = 0;
		
		if(nwNodes == null){
			return 0d;
		}
		
		// count links
		int size = nwNodes.size();
		for (int i = 0; i < size; i++) {
			Node node = (Node) nwNodes.get(i);
			edges += node.getOutEdges().size();
		}
		// Each mutual link gives one out-edge at each endpoint, so halving counts links once.
		// Integer division truncates an odd total, e.g. 5 out-edges give 2.
		return edges / 2;
	}

	
	/**
	 * Measures stability of the current state over time (-> TMinus1)
	 * 
	 * @return
	 */
	private double calcStability_NEW() {
		double stability = 0.0;
		
		if (graphNodesTMinus1 == null) {
			return stability;
		}
		
		double edges = calcNumLinks(graphNodes);
		double edgesTMinus1 = calcNumLinks(graphNodesTMinus1);
		
		// stability
		// The change in links over the most there can be, n(n-1)/2, so the value lies in 0..1.
		stability = 1d - Math.abs(edges - edgesTMinus1) / (graphNodes.size() * (graphNodes.size() - 1d) / 2d);
		
		return stability;
	}
	private double calcStability_OLD() {
		double stability = 0.0;
		
		if (graphNodesTMinus1 == null) {
			return stability;
		}
		
		double edges = calcNumLinks(graphNodes);
		double edgesTMinus1 = calcNumLinks(graphNodesTMinus1);
		
		double nwSize = this.graphNodes.size();
		double maxLinks = (nwSize * (nwSize - 1d)) / 2d;
		
		// stability
		stability = Math.abs(edges - edgesTMinus1) / maxLinks;
		
		return stability;
	}
	
	/**
	 * Create network from globalState for current period
	 * 
	 * @param globalState
	 * @return Map of nodes
	 * @throws Exception
	 */
	private Collection<CloneNode> createNetwork(List<RuntimeAgentState> globalState) throws Exception{
		logger.debug("create network...");
		HashMap<String, CloneNode> nodes = createNodes(globalState);
		RuntimeAgentState currentState;
		for (Iterator<RuntimeAgentState> i = globalState.iterator(); i.hasNext();) {
			currentState = i.next();
			
			// get link offers made by and to current agent
			ObjectInstanceIF[] objects = currentState.getObjects("link-offers-2");

			logger.debug("Computing network for player " + currentState.getName());

			for (int j = 0; objects != null && j < objects.length; j++) {

				// check if link-offer
				double choice = Double.parseDouble(((SetAttribute) objects[j].getAttribute("Offer")).toValueString());
				// 1 marks an offer to this partner. Other values add nothing.
				if (choice == 1) {
					// find partner agent
					StringAttribute partner = (StringAttribute) objects[j].getAttribute("partner");
					logger.debug(currentState.getName() + " offered link to " + partner);

					// find partner's state in global state
					RuntimeAgentState neighbour = getAgentState(globalState, partner.getValue());
					
					ObjectInstanceIF[] neighbourOffers = neighbour.getObjects("link-offers-2");
					for (ObjectInstanceIF neighbourOffer : neighbourOffers) {
						StringAttribute other = (StringAttribute) neighbourOffer.getAttribute("partner");
						if (other.getValue().equals(currentState.getName())) {
							SetAttribute check = ((SetAttribute) neighbourOffer.getAttribute("Offer"));
							List<String> entries = check.getEntries();
							
							// The partner's answer is read from the first set entry, while this
							// agent's choice is read through toValueString.
							double choiceP = Double.parseDouble(entries.get(0));
							logger.debug(neighbour.getName() + ", link-value to " + other + ":" + choiceP);
							if (choiceP == 1) {
								logger.debug("adding node to network...");
								
								Node one, two;
								one = nodes.get(partner.getValue());
								two = nodes.get(other.getValue());
								DefaultEdge edge1 = new DefaultEdge(one, two);
								DefaultEdge edge2 = new DefaultEdge(two, one);
								edge1.setStrength(1);
								edge2.setStrength(1);
								
								// Only `one` (the partner's node) gets edges here. The reverse
								// edge on the other node is added when the partner's own state is
								// processed, so a link exists only when both sides offered it.
								one.addInEdge(edge2);
								one.addOutEdge(edge1);
							}
						}
					}
				}
			}
		}
		return nodes.values();
	}

	private HashMap<String, CloneNode> createNodes(List<RuntimeAgentState> globalState) throws Exception {
		HashMap<String, CloneNode> nodes = new HashMap<String, CloneNode>();
		CloneNode node;
		for (Iterator<RuntimeAgentState> i = globalState.iterator(); i.hasNext();) {
			RuntimeAgentState currentState = i.next();
			// create node
			node = new CloneNode();
			node.setNodeLabel(currentState.getName());
			nodes.put(currentState.getName(), node);
		}
		return nodes;
	}
	
	/**
	 * given the agent's name, return the agent's state
	 * 
	 * @param agentsState
	 * @param name
	 * @return
	 */
	private RuntimeAgentState getAgentState(List<RuntimeAgentState> agentsState, String name) {
		try {
			Iterator<RuntimeAgentState> it = agentsState.iterator();
			RuntimeAgentState state = null;
			while (it.hasNext()) {
				state = it.next();
				if (state.getName().equals(name)) {
					return state;
				}
			}

		} catch (GSimObjectException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Retrieves the efficient pattern for the given parameter set.
	 * 
	 * @param dbConn
	 * @param agentsSize
	 * @param cost
	 * @param delta
	 * @return network pattern, efficient for given parameters, "-1" on error
	 */
	private String getEfficient(Connection dbConn, int agentsSize, double cost, double delta){
		String result = "";
		try {
			DynamicProcess dp  = new DynamicProcess();
			dp.setDBConnection(dbConn);
			result = dp.getEfficientPattern(agentsSize, cost, delta);
		} catch (Exception e1) {
			logger.debug("exc: " + e1.getMessage());
			result = "-1";
		}
		return result;
	}
	
	
	/**
	 * Subtract stored last link count from current link count
	 * @return number of links created or deleted within last period (0 = no changes)
	 */
	private int getNumberOfChangedLinks(){
		// This is the absolute change in link count, so one link added and another removed in the
		// same period count as 0.
		return (int) Math.abs(calcNumLinks(graphNodes) - calcNumLinks(graphNodesTMinus1));
	}

	
	/**
	 * A network's key is its sorted out-degree sequence, so node order does not matter. Degrees 2,
	 * 0, 1 give "0,1,2" here and "0|1|2" from getPipedPattern. Different networks with equal
	 * degree sequences share a key.
	 */
	private String getPattern(List<? extends Node> nodes){
		// comma-separated result string
		int[] sorted = sortedOutDegrees(nodes);
		Arrays.sort(sorted);
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sorted.length; i++) {
			sb.append(sorted[i]);
			if (i < sorted.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Prints a network pattern as a piped string.
	 * 
	 * @param pattern
	 * @return the sorted values of the pattern, arranged as following : <i>v1|v2|v3|..|vn</i>
	 */
	private String getPipedPattern(int[] pattern){
		// Sorts the caller's array in place, so after logging the passed arrays stay sorted.
		Arrays.sort(pattern);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length; i++) {
			sb.append(pattern[i]);
			if (i < pattern.length - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Prints a network as a piped string of the sorted out-degrees of its nodes
	 * @param nodes
	 * @return pipe-separated network pattern
	 */
	private String getPipedPattern(List<? extends Node> nodes){
		int[] sorted = sortedOutDegrees(nodes);
		Arrays.sort(sorted);

		// pipe result string
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sorted.length; i++) {
			sb.append(sorted[i]);
			if (i < sorted.length - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Query stochastically stable networks for the given parameters
	 * @param dbConn
	 * @param agentsSize
	 * @param cost
	 * @param delta
	 * @return network pattern, stochastically stable for the given parameters, "0|0|0|0|0" if cost >= delta, "-1" on error
	 */
	private String getStochStable(Connection dbConn, int agentsSize, double cost, double delta){
		String result = null;
		try {
			// The fixed pattern always has five entries, whatever agentsSize is.
			if (cost >= this.delta) {
				// won't find anything
				result = "0|0|0|0|0";
			} else {
				DynamicProcess dp  = new DynamicProcess();
				if (dbConn == null) {
					logger.error("Connection is null!");
				}
				dp.setDBConnection(dbConn);
				result = dp.getStochStablePattern(agentsSize, cost, delta);
			}
		} catch (Exception e1) {
			logger.debug("exc: " + e1.getMessage());
			result = "-1";
		}
		return result;
	}
	
	
	/**
	 * Random search for a degree vector far from `stable`. It starts at random values in 0..len-2,
	 * adds moves in ±(len-2) clamped to 0..len-1, and keeps a step only when its distance grows.
	 * For example, length 5 starts in 0..3, moves by -3..3 and clamps to 0..4.
	 */
	private double maximiseDistance(int[] stable, int iterations) {

		double distToStable = -1d;
		double maxDistance = stable.length - 1;
		double distance = maxDistance + 1d; 

		int[] currentNW = new int[(int) distance];
		for (int i = 0; i < distance; i++) {
			currentNW[i] = Uniform.staticNextIntFromTo(0, (int) maxDistance - 1); 
		}

		for (int k = 0; k < iterations; k++) {
			int[] randomMove = new int[(int) distance];
			for (int i = 0; i < distance; i++) {
				randomMove[i] = Uniform.staticNextIntFromTo(-1 * ((int)maxDistance - 1), (int)maxDistance - 1); 
			}
	
			
			
			
			int[] randomSteppedNW = new int[currentNW.length];
			for (int i = 0; i < distance; i++) {
				randomSteppedNW[i] = currentNW[i] + randomMove[i];
				if(randomSteppedNW[i] > maxDistance) {
					randomSteppedNW[i] = (int) maxDistance;
					}
				if (randomSteppedNW[i] < 0) {
					randomSteppedNW[i] = 0;
					}
				}
			
			double dTStable = calcDiff(stable,randomSteppedNW);
			
			if(dTStable > distToStable){
				currentNW = randomSteppedNW;
				distToStable = dTStable;
			}
		}
		
		logger.debug("found max distance to stable network " + getPipedPattern(stable) + " with network " + getPipedPattern(currentNW));

		return distToStable;
	}

	private void insertGlobalRow(Saveable saveable, Connection dbConn) {
		logger.debug("save() After acquire()");

		logger.debug("save() After release()");
		// Counts calls, including ones whose insert later fails, and is written as the period
		// column.
		time+=1.0d;

		PreparedStatement pstmt = null;
		try {
			
			List<RuntimeAgentState> globalState = saveable.getGlobalState();
			
			// The parameters come from the first agent, so an empty global state throws here and
			// no row is written.
			this.delta = globalState.get(0).getNumericalAttribute("properties", "delta");
			this.cost = globalState.get(0).getNumericalAttribute("properties", "cost");
			this.alpha = Double.valueOf(globalState.get(0).getBehaviour().getRLActionNodes()[0].getEvaluator().getParameterValue());

			// Keep this before graphNodes is rebuilt: stability and changed-link counts compare
			// this period with the previous one. On the first save graphNodesTMinus1 becomes null,
			// so both stability values are 0 and the changed-link count equals the current link
			// count.
			this.graphNodesTMinus1 = this.graphNodes;
			this.graphNodes = new ArrayList<CloneNode>(createNetwork(globalState));

			String modNamespace = "";
			
			// set up statement (21 columns)
			String sqlStatement = "Insert into simulation_global"
					+ " values (?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, "
					+ "?)";
			
			logger.debug("Prepare statement");
			pstmt = dbConn.prepareStatement(sqlStatement);
			logger.debug("After Prepare statement");

			// iterate over all agents and sum up their values
			double netUtility = 0d;
			
			// TODO rethink writing [the discount rate Beta of anyone], for now we take the last agent's
			double discount = 0d;
			String valueText = "";
			int interactions = 0;
			for (Iterator<RuntimeAgentState> i = globalState.iterator(); i.hasNext();) {
				RuntimeAgentState currentState = i.next();

				discount = currentState.getBehaviour().getRLActionNodes()[0].getDiscount();

				netUtility += Utils.numericalValue(currentState.toUnit(), "Network-utility");
				
				String costVal = currentState.getAttribute("cost").toValueString();
				double value = Utils.numericalValue(currentState.toUnit(), "delta");
				valueText = "value=" + value + "," + "cost=" + costVal;

				interactions += Utils.numericalValue(currentState.toUnit(), "Interactions");
			}

			double cluster = calcAvgCluster(graphNodes);
			if (Double.isInfinite(cluster)) {
				cluster = 0d;
			}
			double pathLength = NetUtilities.calcAvgPathLength(graphNodes);
			if (Double.isInfinite(pathLength)) {
				pathLength = 0d;
			}
			double density = calcDensity(graphNodes);
			if (Double.isInfinite(density)) {
				density = 0d;
			}

			if(Double.isInfinite(netUtility)) netUtility = 0d;
			
			String namespace;
			try {
				namespace = saveable.getSimulationID().toString();
			} catch (Exception e) {
				namespace = "no namespace available";
			}
			
			pstmt.setString(1, namespace);
			pstmt.setDouble(2, this.time);
			pstmt.setDouble(3, cluster);
			pstmt.setDouble(4, pathLength);
			pstmt.setDouble(5, density);
			pstmt.setDouble(6, netUtility);
			pstmt.setDouble(7, this.tStamp);
			pstmt.setString(8, String.valueOf(valueText));
			pstmt.setDouble(9, interactions);
			
			// connectivity of nw
			pstmt.setString(10, this.getPattern(graphNodes));
			double gini = 0d;

			// Gini is computed only with positive total utility, since the average is its divisor.
			if(netUtility > 0){
				gini = calcGini(globalState, netUtility / globalState.size());
			}
			
			// number of changed links
			double numLinks = getNumberOfChangedLinks();
			
			// have namespace
			try{
				// Keeps the part of the simulation id before the first '/', trimmed.
				modNamespace = namespace.split("/")[0].trim();
			} catch(Exception e){
				logger.debug("NetStats-exception: " + e.getMessage());
				modNamespace = "";
			}

			long startTime = System.currentTimeMillis();
			double distToNearestNW = calcDistanceToStableNetwork(dbConn, globalState.size(), this.cost, this.delta);
			double diff = (System.currentTimeMillis() - startTime) / 1000d;
			logger.debug("Calc diff :" + diff);

			double fitness_old = calcFitness_OLD(distToNearestNW);
			
			double stability_old = calcStability_OLD();
			double stability_new = calcStability_NEW();
			double fitness_new = calcFitness_NEW(distToNearestNW, stability_new);
			
			if(fitness_new < 0){
				System.out.println("arrgh");
			}
			
			// find distance to efficient network
			double distToEfficientNW = calcDistanceToEfficientNetwork(dbConn, globalState.size(), this.cost, this.delta);
			double efficiency_fitness_new = calcEfficiencyFitness(distToEfficientNW,stability_new);
			
			
			pstmt.setDouble(11, discount);
			pstmt.setDouble(12, stability_old);
			pstmt.setDouble(13, numLinks);
			pstmt.setDouble(14, this.cost); 
			pstmt.setDouble(15, this.delta);
			pstmt.setDouble(16, this.alpha);
			pstmt.setDouble(17, fitness_old);
			pstmt.setString(18, modNamespace);
			pstmt.setDouble(19, stability_new);
			pstmt.setDouble(20, fitness_new);
			pstmt.setDouble(21, efficiency_fitness_new);
			
			// updating the value in the database
			pstmt.executeUpdate();
			
			pstmt.close();
		} catch (SQLException e) {
			
			if(pstmt != null){
				try {
					logger.debug(pstmt.getParameterMetaData().getParameterCount());
					pstmt.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * returns sorted array
	 * 
	 * @param nodes
	 * @return
	 */
	private int[] sortedOutDegrees(List<? extends Node> nodes){
		// Nodes must be DefaultNode or the cast throws.
		int[] sorted = new int[nodes.size()];
		int i = 0;
		for (Iterator<? extends Node> iterator = nodes.iterator(); iterator.hasNext();) {
			DefaultNode node = (DefaultNode) iterator.next();
			sorted[i] = node.getOutDegree();
			i++;
		}
		
		Arrays.sort(sorted);
		return sorted;
	}
	
}
