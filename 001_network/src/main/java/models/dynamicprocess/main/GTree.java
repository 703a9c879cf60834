package models.dynamicprocess.main;

import graphs.network.DefaultEdge;
import graphs.network.Node;
import graphs.network.NetworkPath;
import graphs.network.ShortestNetworkPath;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * All networks on n nodes labelled "0".."n-1", each joined both ways to the networks one link away.
 * An agent's utility is delta^d for every node at distance d, less cost per direct link.
 */
public class GTree {
	/** Gains within this margin count as none. */
	static final double EPS = 1e-9;
	private int n;
	private double delta;
	private double cost;
	private GNode root;
	private int maxLevel;

	public GTree(int n, double delta, double cost) {
		this.n = n;
		this.delta = delta;
		this.cost = cost;
	}

	public void buildOnlyAllPossibleNetworks() {
		int pairs = n * (n - 1) / 2;
		GNode[] networks = new GNode[1 << pairs];
		for (int m = 0; m < networks.length; m++) {
			List<CloneNode> nodes = new ArrayList<CloneNode>();
			for (int i = 0; i < n; i++) {
				CloneNode node = new CloneNode();
				node.setNodeLabel(String.valueOf(i));
				nodes.add(node);
			}
			// bit b of m is the b-th pair (i, j), i < j, row by row
			int b = 0;
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++, b++)
					if ((m >> b & 1) == 1) link(nodes.get(i), nodes.get(j));
			networks[m] = new GNode(nodes, Integer.bitCount(m));
			networks[m].utility = utilities(nodes);
			maxLevel = Math.max(maxLevel, networks[m].level);
		}
		for (int m = 0; m < networks.length; m++) {
			int b = 0;
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++, b++) {
					GNode to = networks[m ^ (1 << b)];
					GEdge edge = new GEdge(networks[m], to);
					edge.setResistance(resistance(networks[m], to, i, j));
					networks[m].addOutEdge(edge);
					to.addInEdge(edge);
				}
			}
		}
		root = networks[0];
	}

	public List<CloneNode> cloneNetwork(List<CloneNode> nodes) {
		IdentityHashMap<Node, CloneNode> clones = new IdentityHashMap<Node, CloneNode>();
		List<CloneNode> result = new ArrayList<CloneNode>();
		for (CloneNode node : nodes) {
			CloneNode clone = new CloneNode();
			clone.setNodeLabel(node.getNodeLabel());
			clones.put(node, clone);
			result.add(clone);
		}
		for (CloneNode node : nodes) {
			for (DefaultEdge e : node.getOutEdges()) {
				CloneNode from = clones.get(node), to = clones.get(e.getToNode());
				DefaultEdge copy = new DefaultEdge(from, to);
				from.addOutEdge(copy);
				to.addInEdge(copy);
			}
		}
		return result;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public GNode getRoot() {
		return root;
	}

	/** Appends the networks reachable from start to list, breadth first. */
	public void inBreadth(GNode start, List<GNode> list) {
		Set<GNode> seen = Collections.newSetFromMap(new IdentityHashMap<GNode, Boolean>());
		ArrayDeque<GNode> queue = new ArrayDeque<GNode>();
		seen.add(start);
		queue.add(start);
		while (!queue.isEmpty()) {
			GNode node = queue.poll();
			list.add(node);
			for (DefaultEdge e : node.getOutEdges()) {
				GNode next = (GNode) e.getToNode();
				if (seen.add(next)) queue.add(next);
			}
		}
	}

	private void link(CloneNode a, CloneNode b) {
		DefaultEdge ab = new DefaultEdge(a, b);
		DefaultEdge ba = new DefaultEdge(b, a);
		a.addOutEdge(ab);
		b.addInEdge(ab);
		b.addOutEdge(ba);
		a.addInEdge(ba);
	}

	/**
	 * 0 when the step from one network to the other, which adds or cuts the link ij, is what the
	 * pair does: a link is added when both gain weakly and one strictly, cut when either gains
	 * strictly. 1 otherwise.
	 */
	private int resistance(GNode from, GNode to, int i, int j) {
		double gainI = to.utility[i] - from.utility[i];
		double gainJ = to.utility[j] - from.utility[j];
		boolean follows = (to.level > from.level)
				? gainI > -EPS && gainJ > -EPS && (gainI > EPS || gainJ > EPS)
				: gainI > EPS || gainJ > EPS;
		return follows ? 0 : 1;
	}

	private double[] utilities(List<CloneNode> nodes) {
		double[] utility = new double[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			ShortestNetworkPath paths = new ShortestNetworkPath(nodes, nodes.get(i));
			for (int j = 0; j < nodes.size(); j++) {
				NetworkPath p = paths.getPath(nodes.get(j));
				if (j == i || p == null) continue;
				utility[i] += Math.pow(delta, p.getDistance());
				if (p.size() == 2) utility[i] -= cost;
			}
		}
		return utility;
	}
}
