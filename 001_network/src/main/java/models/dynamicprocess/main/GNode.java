package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A node of the GTree holding one network.
 */
public class GNode extends DefaultNode {
	private List<CloneNode> nodes;
	int level;
	/** The sorted degree sequence. */
	private int[] pattern;
	/** The links as label pairs, equal exactly for equal networks. */
	private String networkPattern;
	/** Each agent's utility in this network, in the order of the nodes; set by GTree. */
	double[] utility;

	public GNode(List<CloneNode> nodes, int level) {
		this.nodes = nodes;
		this.level = level;
		pattern = new int[nodes.size()];
		TreeSet<String> links = new TreeSet<String>();
		for (int i = 0; i < nodes.size(); i++) {
			String label = nodes.get(i).getNodeLabel();
			Set<String> partners = new HashSet<String>();
			for (DefaultEdge e : nodes.get(i).getOutEdges()) partners.add(((DefaultNode) e.getToNode()).getNodeLabel());
			pattern[i] = partners.size();
			for (String p : partners) links.add(label.compareTo(p) < 0 ? label + "-" + p : p + "-" + label);
		}
		Arrays.sort(pattern);
		networkPattern = nodes.size() + ":" + links;
	}

	public List<CloneNode> getNetworkNodes() {
		return nodes;
	}

	public int[] getPattern() {
		return pattern.clone();
	}

	public String getNetworkPattern() {
		return networkPattern;
	}

	public boolean equals(Object o) {
		return o instanceof GNode && ((GNode) o).networkPattern.equals(networkPattern);
	}

	public int hashCode() {
		return networkPattern.hashCode();
	}
}
