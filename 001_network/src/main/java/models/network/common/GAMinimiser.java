/*
 * Uses a genetic algorithm to search for the network on n nodes that lies farthest from a given
 * start network, measured in a tree of all possible networks. GTree builds that tree once in
 * initGraph, and GTreeUtil finds tree nodes by degree pattern or by structure and caches path
 * lengths between them. Each chromosome holds one boolean gene per node pair, and
 * mapFromGeneToNetwork turns it into a graph. The fitness function scores that graph by
 * getStepsToNetwork from networkToEvaluate, a shared field that must be set before evolution
 * starts, and the winning network is kept in result.
 */
package models.network.common;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;
import graphs.network.NetUtilities;
import graphs.network.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import models.dynamicprocess.main.CloneNode;
import models.dynamicprocess.main.GEdge;
import models.dynamicprocess.main.GNode;
import models.dynamicprocess.main.GTree;

import org.apache.log4j.Logger;
import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.FitnessFunction;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.IChromosome;
import org.jgap.InvalidConfigurationException;
import org.jgap.impl.BestChromosomesSelector;
import org.jgap.impl.BooleanGene;
import org.jgap.impl.DefaultConfiguration;

public class GAMinimiser {
	private GTree networkTree;
	private int rows;
	private int cols;
	private int n;
	private GTreeUtil util;
	private List<CloneNode> networkToEvaluate;
	private static final int POP_SIZE = 100; 
	/**
	 * This field is static, so each findMaximumStepsToNetwork call overwrites it for every
	 * GAMinimiser instance.
	 */
	private static int MAX_ALLOWED_EVOLUTIONS = 20;
	/**
	 * Holds the node labels 0..n-1, which are reused for every chromosome that
	 * mapFromGeneToNetwork decodes.
	 */
	private int[] labels;
	private double delta = .5;
	private ArrayList<DefaultNode> result;
	private double cost;
	int depth;
	/**
	 * Sets the scale for the fitness score, which works out to steps divided by this value.
	 */
	private int MAX_STEPS = 1000;
	private static Logger logger = Logger.getLogger(GAMinimiser.class);
	
	public GAMinimiser(int n, double cost, double delta){
		labels = new int[n];
		for(int i=0;i<n;i++) labels[i] = i;
	    this.n = n;
	    // rows and cols both equal n and give the size of the square adjacency matrix that
	    // createNetwork scans.
	    rows = n;
	    cols = n;
	    this.delta = delta;		
	    this.cost = cost;
	}
	
	public int findMaximumStepsToNetwork(int[] pattern, int generations){
		try{
			this.initGraph();
			// Every tree node with the same sorted degree sequence as pattern becomes a candidate
			// start, and one GA run is made per start.
			List<GNode> startNodes = util.findRefInTree(networkTree.getRoot(),pattern);
			int maxSteps = -1;
			IChromosome fittest = null;
			List<CloneNode> fittestStart = null;
			for(GNode startNode : startNodes){
				// The fitness function reads this field, so it has to be set before the genotype
				// is created and evolved.
				networkToEvaluate = startNode.getNetworkNodes();
				
				MAX_ALLOWED_EVOLUTIONS = generations;
				Configuration conf = createConf();				
				Genotype randomGenotype = Genotype.randomInitialGenotype(conf);				
				for(int i=0;i<MAX_ALLOWED_EVOLUTIONS;i++){
					randomGenotype.evolve();
					HashMap<String, CloneNode> nodes = this.mapFromGeneToNetwork(randomGenotype.getFittestChromosome());
					Arrays.sort(this.unsorted(new ArrayList<CloneNode>(nodes.values())));
				}
				IChromosome ic = randomGenotype.getFittestChromosome();
				
				HashMap<String, CloneNode> nodes = this.mapFromGeneToNetwork(ic);
				ArrayList<CloneNode> net = new ArrayList<CloneNode>(nodes.values());	
				int[] test = this.unsorted(net);
				Arrays.sort(test);
				
				int res = this.getStepsToNetwork(networkToEvaluate, test);			
				// A start replaces the best only when its result is strictly larger than all
				// earlier ones, so ties keep the first start found.
				if(res > maxSteps) {
					maxSteps = res;
					fittest = ic;
					fittestStart = networkToEvaluate;
				}
			}
			// If no tree node matched pattern, fittest is still null at this point and the call
			// ends in the catch block, returning -1.
			HashMap<String, CloneNode> fittestNodes = this.mapFromGeneToNetwork(fittest);
			ArrayList<CloneNode> net = new ArrayList<CloneNode>(fittestNodes.values());	
			int[] test = this.unsorted(net);
			Arrays.sort(test);
			
			int res = this.getStepsToNetwork(fittestStart, test);	
			logger.debug("The farthest network from " + this.getPipedPattern(pattern) + 
					" is:" + this.getPipedPattern(net)
					+ ", steps=" + res + ", maxLevel=" + networkTree.getMaxLevel());
			this.result= new ArrayList(net);
			return maxSteps;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	
	
	public int findMaximumStepsToNetwork(List<CloneNode> nodes, int generations){
		try{
			this.initGraph();
			// Relabels the given nodes 0..k-1 before they become the start network that the
			// fitness function reads.
			networkToEvaluate = this.adaptNetwork(nodes);
			MAX_ALLOWED_EVOLUTIONS = generations;
			Configuration conf = createConf();
			Genotype randomGenotype = Genotype.randomInitialGenotype(conf);				
			for(int i=0;i<MAX_ALLOWED_EVOLUTIONS;i++){
				randomGenotype.evolve();
				HashMap<String, CloneNode> netTemp = this.mapFromGeneToNetwork(randomGenotype.getFittestChromosome());
				Arrays.sort(this.unsorted(new ArrayList<CloneNode>(netTemp.values())));
			}
			
			HashMap<String, CloneNode> net = this.mapFromGeneToNetwork(randomGenotype.getFittestChromosome());
			ArrayList<CloneNode> netColl = new ArrayList<CloneNode>(net.values());	
			int[] test = this.unsorted(netColl);
			Arrays.sort(test);
			// This step count is the method's return value, and the decoded network is also kept
			// in result for getResult.
			int res = this.getStepsToNetwork(networkToEvaluate, test);	
			logger.debug("Max steps: " + res);
			
			logger.debug("Pattern is:" + this.getPipedPattern(netColl));
			result= new ArrayList(netColl);
			return res;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	public List<GNode> findRefInTree(int[] pattern){
		return util.findRefInTree(networkTree.getRoot(), pattern);
	}
	
	public double getCost(){
		return cost;
	}

	public double getDelta(){
		return delta;
	}

	public GNode getNetworkTreeRoot(){
		return networkTree.getRoot();
	}

	public ArrayList<DefaultNode> getResult(){
		return result;
	}
	
	public int getStepsToNetwork(List<CloneNode> nodes, int[] test){
		this.initGraph();
		List<GNode> start = null;
		List<GNode> targets = null;
		int result = Integer.MAX_VALUE;
		// The start is looked up by structure after relabelling. If no tree node matches exactly,
		// any node with the same sorted degree sequence is used instead.
		nodes = this.adaptNetwork(nodes);
		start = util.findRefInTree(networkTree.getRoot(), nodes);
		
		if(start.size()==0) start = util.findRefInTree(networkTree.getRoot(), sorted(nodes));
		// Targets are matched by degree sequence only, so several tree nodes can qualify. A return
		// of -1 means test is not a degree sequence found in the tree.
		targets = util.findRefInTree(networkTree.getRoot(),test);
		
		if(targets.isEmpty()) return -1;
		
		// Keeps the smallest path length over all start and target pairs; for example, lengths 3
		// and 5 give 3. The result stays Integer.MAX_VALUE if start is empty.
		for(GNode s:start){
			for(GNode t:targets){
				int currentRes = util.getIJShortPathLengthInTree(s, t);
				if(currentRes < result){
					result = currentRes;
					logger.debug("distance from " + this.getPipedPattern(s.getNetworkNodes()) + 
							" to " + this.getPipedPattern(t.getNetworkNodes()) + ":" + currentRes);
				}
			}
		}
		return result;
	}
	
	public void reset(){
		// Clearing networkTree forces initGraph to rebuild the tree and a fresh GTreeUtil with an empty
		// cache.
		networkTree = null;
		this.initGraph();
	}
	
	private List<CloneNode> adaptNetwork(List<CloneNode> nodes){
		List<CloneNode> nClones = networkTree.cloneNetwork(nodes);
		//assign label based on position in matrix. Assuming that in the sample from genes, position of
		//nodes represent actual labels
		int count =0;
		// Labels follow iteration order, so the third node becomes "2", which matches the keys
		// that createNodes uses.
		for(CloneNode cn:nClones){
			cn.setNodeLabel(String.valueOf(count));
			count++;
		}		
		return nClones;
	}
	
	private Configuration createConf() throws InvalidConfigurationException
	{
		Configuration conf = new DefaultConfiguration();
		conf.removeNaturalSelectors(true);
		// Replaces JGAP's default selectors with a single best-chromosomes selector at a rate of
		// 0.95 that allows duplicate chromosomes.
		BestChromosomesSelector bcs = new BestChromosomesSelector(conf, .95d);
		bcs.setDoubletteChromosomesAllowed(true);
		conf.addNaturalSelector(bcs, true);
		// Clears JGAP's static configuration state so that a fresh configuration can be set up on
		// each call.
		Configuration.reset();
		conf.setPreservFittestIndividual(true);
		conf.setKeepPopulationSizeConstant(false);

		FitnessFunction myFunc = new MinimiserFitnessFunction(); 
		conf.setFitnessFunction(myFunc);
		// Creates one boolean gene per unordered node pair; for example, n=4 gives 4*3/2 = 6
		// genes.
		int max = (n * (n-1))/2;
		Gene[] sampleGenes = new Gene[max];

		for (int i = 0; i < max; i++)
		{
			sampleGenes[i] = new BooleanGene(conf);
		}
		IChromosome sample = new Chromosome(conf, sampleGenes);
		conf.setSampleChromosome(sample);

		conf.setPopulationSize(POP_SIZE);
		return conf;
	}

	/**
	 * Creates the links of the network from an adjacency matrix.
	 * 
	 * @param nodes the map of nodes in the network.
	 * @param adjacency a two-dimensional array (the adjacency matrix)
	 *            representing the network to be created.
	 * @throws Exception on error
	 */
	private void createNetwork(HashMap<String, CloneNode> nodes, int[][] adjacency)
	throws Exception
	{
		// Both triangles of the matrix are scanned, but mapFromGeneToNetwork fills only entries
		// with i < j, so each link is created once. Its two directed edges give each endpoint one
		// in edge and one out edge.
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				if (i != j && adjacency[i][j] == 1)
				{
					Node node1 = nodes.get(String.valueOf(i));
					Node node2 = nodes.get(String.valueOf(j));
					DefaultEdge cedge = new DefaultEdge(node1, node2);
					DefaultEdge opcedge = new DefaultEdge(node2, node1);
					cedge.setStrength(1);
					opcedge.setStrength(1);
					node1.addInEdge(opcedge);
					node1.addOutEdge(cedge);
					node2.addOutEdge(opcedge);      
					node2.addInEdge(cedge);                      
				}
			}
		}
	}

	/**
	 * Create the nodes as given by the labels.
	 * 
	 * @param labels an array of names for the nodes.
	 * @return a map of nodes with labels the keys.
	 * @throws Exception on error.
	 */
	private HashMap<String, CloneNode> createNodes(int labels[]) throws Exception
	{
	    HashMap<String, CloneNode> nodes = new HashMap<String, CloneNode>();
	
	    for (int nl = 0; nl < labels.length; nl++) {
	    	CloneNode node = new CloneNode();
	        node.setNodeLabel(String.valueOf(labels[nl]));
	        nodes.put(String.valueOf(labels[nl]), node);
	    }
		return nodes;
	}
	
	/**
	 * Maps a gene index to its node pair in row order over the upper triangle. For n=4, indices
	 * 0..5 are (0,1), (0,2), (0,3), (1,2), (1,3) and (2,3), so index 4 gives (1,3). Any index of
	 * n(n-1)/2 or more gives null.
	 */
	private int[] findPair(int position){
		int pos = 0;
		int[] result = new int[2];
		for(int i=0;i<n;i++){
			for(int j=i+1;j<n;j++){
				if(pos==position){
					result[0]=i;
					result[1]=j;
					return result;
				}
				pos++;
			}
		}
		return null;
	}
	
	private String getPipedPattern(int[] pattern){
		// Sorts the caller's array in place; for example, {2,0,1} is printed as 0|1|2.
		Arrays.sort(pattern);
		StringBuffer buf = new StringBuffer();
		for(int i=0; i < pattern.length;i++){
			buf.append(pattern[i]);
			if(i < (pattern.length-1)) buf.append("|");
		}
		return buf.toString();
	}
	
	private String getPipedPattern(List<?> nodes){
		int[] pattern = this.unsorted(nodes);
		Arrays.sort(pattern);
		StringBuffer buf = new StringBuffer();
		for(int i=0; i < pattern.length;i++){
			buf.append(pattern[i]);
			if(i < (pattern.length-1)) buf.append("|");
		}
		return buf.toString();
	}
	
	private void initGraph(){
		if(networkTree==null)
		{
			// Builds every possible network on n nodes once. This is the costly step, so networkTree is
			// kept.
			networkTree = new GTree(n, delta, cost);
			networkTree.buildOnlyAllPossibleNetworks();
			List<GNode> nodes = new ArrayList<GNode>();
			networkTree.inBreadth(networkTree.getRoot(), nodes);
			Iterator<GNode> it = nodes.iterator();
			// Every in and out edge of every tree node gets resistance 1, so no step between tree
			// networks weighs more than another.
			while(it.hasNext()){
				GNode node = it.next();			
				Iterator<GEdge> it2 = ((ArrayList<GEdge>) (ArrayList) node.getOutEdges()).iterator();
				while(it2.hasNext()) it2.next().setResistance(1);
				it2 = ((ArrayList<GEdge>) (ArrayList) node.getInEdges()).iterator();
				while(it2.hasNext()) it2.next().setResistance(1);
			}
			// GTreeUtil is built only after the tree is complete, because its constructor lists
			// the tree nodes once.
			util = new GTreeUtil(networkTree);
		}
	}
	
	private boolean isEqualPattern(int[] one, int[] two){
		if(one.length!=two.length) return false;
		
		// Both arrays are sorted in place, so the arrays passed in are reordered by each
		// comparison.
		Arrays.sort(one);
		Arrays.sort(two);
		for(int i=0;i<one.length;i++){
			if(one[i]!=two[i]) return false;
		}
		return true;
	}
	
	private HashMap<String, CloneNode> mapFromGeneToNetwork(IChromosome ic) throws Exception{
		int[][] array = new int[n][n];		

		Gene[] g = ic.getGenes();
		for(int i=0;i<g.length;i++){
			// A true allele links the pair; for example, gene 4 with n=4 sets array[1][3] = 1.
			boolean linked = (Boolean) g[i].getAllele();
			int[] pair = this.findPair(i);
			if(linked) array[pair[0]][pair[1]] = 1;
			else array[pair[0]][pair[1]] = 0;
		}
		HashMap<String, CloneNode> nodes = createNodes(labels);
		createNetwork(nodes, array);
		return nodes;
	}
	
	private int[] sorted(List<?> nodes){
		int[] result = unsorted(nodes);
		Arrays.sort(result);
		return result;
	}
	
	private int[] unsorted(List<?> nodes){
		int i=0;
		int[] degrees = new int[nodes.size()];
		for(Object a:nodes){
			// Each link adds one in edge and one out edge to a node, so halving the sum gives the
			// node's degree. For example, a node with two links gives 4/2 = 2.
			degrees[i] = (((DefaultNode)a).getOutDegree() + ((DefaultNode)a).getInDegree())/2;			

			i++;
		}
		return degrees;
	}
	
	/**
	 * The Minimiser fitness function.
	 */
	private class MinimiserFitnessFunction extends FitnessFunction
	{
		private static final long serialVersionUID = 1L;

		public Object clone()
		{
			return new MinimiserFitnessFunction();
		}
		
		public double evaluate(IChromosome a_subject)
		{
			try{
				HashMap<String, CloneNode> nodes = mapFromGeneToNetwork(a_subject);
				return doEvaluate(nodes);
			}catch(Exception e){
				e.printStackTrace();
				// Any failure while decoding the chromosome scores -1.
				return -1;
			}
		}
		
		private double doEvaluate(HashMap<String, CloneNode> nodes)
		{
			ArrayList<CloneNode> net = new ArrayList<CloneNode>(nodes.values());	
			int[] test = unsorted(net);
			Arrays.sort(test);
			try{				
				int res = getStepsToNetwork(networkToEvaluate, test);
				// A test degree sequence that is absent from the tree scores 0. Otherwise the
				// formula reduces to res / MAX_STEPS; for example, 7 steps give 1 - 993/1000 =
				// 0.007.
				if(res < 0) return 0;
				else return 1- (double)((MAX_STEPS)-res)/(MAX_STEPS);//more steps give a higher fitness
			}catch(Exception e){
				logger.error("Error for net " + getPipedPattern(net),e);
			}
			return -1;		
		} 
	}
	
	private class GTreeUtil
	{
		private GTree tree;
		/**
		 * Holds every tree node in breadth-first order, gathered once, and every lookup scans this
		 * list.
		 */
		private List<GNode> nodeList;
		/**
		 * The key is the pair of network patterns, so tree nodes with equal patterns share cached
		 * lengths.
		 */
		private HashMap<NodePair, Integer> shortestPathCache;
		public GTreeUtil(GTree tree) {
			this.tree = tree;
			nodeList = new ArrayList<GNode>();
			this.tree.inBreadth(tree.getRoot(), nodeList);
			shortestPathCache = new HashMap<NodePair, Integer>();
		}

		private List<GNode> findRefInTree(GNode startNode, int[] pattern){
			List<GNode> targets = new ArrayList<GNode>();
			for(GNode target : nodeList)
			{
				// Collects every tree node whose degree sequence equals pattern, wherever that
				// node sits in the tree.
				if(isEqualPattern(pattern, target.getPattern())) targets.add(target);
			}
			return targets;
		}
		
		private List<GNode> findRefInTree(GNode startNode, List<CloneNode> nodes){
			// Wraps the given nodes in a GNode so that GNode.equals can compare them with each
			// tree node.
			GNode n = new GNode(nodes, 1);
			List<GNode> targets = new ArrayList<GNode>();
			for(GNode target : nodeList){
				if(n.equals(target)){
					targets.add(target);
				}
			}
			return targets;
		}
		
		private int getIJShortPathLengthInTree(GNode first, GNode second)
		{
			NodePair pair = new NodePair(first, second);
			if(shortestPathCache.containsKey(pair))
			{
				return shortestPathCache.get(pair);
			}
			else
			{
				// On a cache miss, the length is computed over the whole node list and truncated
				// to int before it is stored.
				int result = (int)NetUtilities.getIJShortPathLength(nodeList, first, second); 
				shortestPathCache.put(pair, result);
				return result;
			}			
		}
		
		private class NodePair
		{
			private GNode n1;
			private GNode n2;
			public NodePair(GNode n1, GNode n2)
			{
				this.n1 = n1;
				this.n2 = n2;
			}
			public boolean equals(Object np)
			{
				// Two pairs are equal when their first patterns match and their second patterns
				// match, in that order. The np argument must be a NodePair.
				NodePair np2 = (NodePair)np;
				String pn1_1 = n1.getNetworkPattern();
				String pn2_1 = n2.getNetworkPattern();
				String pn1_2 = np2.n1.getNetworkPattern();
				String pn2_2 = np2.n2.getNetworkPattern();
				return (pn1_1.equals(pn1_2) && pn2_1.equals(pn2_2)) || (pn1_1.equals(pn1_2) && pn2_1.equals(pn2_2));
			}
			
			public int hashCode()
			{
				// The hash is symmetric in n1 and n2. It is taken from the network patterns that equals
				// compares, since the degree sums alone give all pairs of a cache a few dozen values.
				int result = n1.getNetworkPattern().hashCode() + n2.getNetworkPattern().hashCode();
				return result;
			}
		}
	}
}
