package models.dynamicprocess.main;

import graphs.network.DefaultEdge;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The connections model on n agents: efficient networks, the highest utility of an agent, and the
 * stochastically stable networks of the pairwise dynamic process. Patterns are sorted degree
 * sequences piped as "0|1|1|2".
 */
public class DynamicProcess {
	private static final Logger logger = Logger.getLogger(DynamicProcess.class);
	/** Results already computed, keyed by the question and (n, cost, delta). */
	private static final Map<String, Object> computed = new ConcurrentHashMap<String, Object>();
	private Connection connection;

	public void setDBConnection(Connection connection) {
		this.connection = connection;
	}

	public void closeDBConnection(Connection connection) throws SQLException {
		connection.close();
	}

	/** The pattern of the network with the highest total utility. */
	public String getEfficientPattern(int n, double cost, double delta) {
		String key = "efficient " + n + " " + cost + " " + delta;
		if (!computed.containsKey(key)) {
			GNode best = null;
			double bestTotal = 0;
			for (GNode g : networks(n, cost, delta)) {
				double total = 0;
				for (double u : g.utility) total += u;
				if (best == null || total > bestTotal + GTree.EPS) {
					best = g;
					bestTotal = total;
				}
			}
			computed.put(key, piped(best.getPattern()));
		}
		return (String) computed.get(key);
	}

	/** The highest utility a single agent reaches in any network. */
	public double getMax(int n, double cost, double delta) {
		String key = "max " + n + " " + cost + " " + delta;
		if (!computed.containsKey(key)) {
			double max = Double.NEGATIVE_INFINITY;
			for (GNode g : networks(n, cost, delta))
				for (double u : g.utility) max = Math.max(max, u);
			computed.put(key, max);
		}
		return (Double) computed.get(key);
	}

	/**
	 * The patterns of the stochastically stable networks joined by ';': the networks in the
	 * recurrent classes of the process without mistakes whose least-resistance tree is smallest.
	 */
	public String getStochStablePattern(int n, double cost, double delta) {
		String key = "stable " + n + " " + cost + " " + delta;
		if (!computed.containsKey(key)) computed.put(key, stochStable(networks(n, cost, delta)));
		return (String) computed.get(key);
	}

	private String stochStable(List<GNode> networks) {
		int size = networks.size();
		IdentityHashMap<GNode, Integer> index = new IdentityHashMap<GNode, Integer>();
		for (int s = 0; s < size; s++) index.put(networks.get(s), s);
		int[][] next = new int[size][];
		int[][] resistance = new int[size][];
		for (int s = 0; s < size; s++) {
			List<DefaultEdge> out = networks.get(s).getOutEdges();
			next[s] = new int[out.size()];
			resistance[s] = new int[out.size()];
			for (int e = 0; e < out.size(); e++) {
				next[s][e] = index.get(out.get(e).getToNode());
				resistance[s][e] = ((GEdge) out.get(e)).getResistance();
			}
		}
		// the states each state reaches without mistakes
		BitSet[] reach = new BitSet[size];
		for (int s = 0; s < size; s++) {
			BitSet start = new BitSet();
			start.set(s);
			int[] dist = leastResistance(start, next, resistance);
			reach[s] = new BitSet();
			for (int t = 0; t < size; t++) if (dist[t] == 0) reach[s].set(t);
		}
		// a state is recurrent when it can be reached back from every state it reaches
		List<BitSet> classes = new ArrayList<BitSet>();
		BitSet assigned = new BitSet();
		for (int s = 0; s < size; s++) {
			if (assigned.get(s)) continue;
			boolean recurrent = true;
			for (int t = reach[s].nextSetBit(0); t >= 0 && recurrent; t = reach[s].nextSetBit(t + 1))
				recurrent = reach[t].get(s);
			if (recurrent) {
				classes.add(reach[s]);
				assigned.or(reach[s]);
			}
		}
		int k = classes.size();
		int[][] r = new int[k][k];
		for (int a = 0; a < k; a++) {
			int[] dist = leastResistance(classes.get(a), next, resistance);
			for (int b = 0; b < k; b++) {
				r[a][b] = Integer.MAX_VALUE;
				for (int t = classes.get(b).nextSetBit(0); t >= 0; t = classes.get(b).nextSetBit(t + 1))
					r[a][b] = Math.min(r[a][b], dist[t]);
			}
		}
		int[] potential = new int[k];
		int least = Integer.MAX_VALUE;
		for (int a = 0; a < k; a++) {
			potential[a] = treeResistance(r, a);
			least = Math.min(least, potential[a]);
		}
		logger.debug(k + " recurrent classes, stochastic potentials " + Arrays.toString(potential));
		LinkedHashSet<String> patterns = new LinkedHashSet<String>();
		for (int a = 0; a < k; a++) {
			if (potential[a] != least) continue;
			for (int t = classes.get(a).nextSetBit(0); t >= 0; t = classes.get(a).nextSetBit(t + 1))
				patterns.add(piped(networks.get(t).getPattern()));
		}
		return String.join(";", patterns);
	}

	/** The least resistance from the states in start to every state (0-1 breadth-first search). */
	private int[] leastResistance(BitSet start, int[][] next, int[][] resistance) {
		int[] dist = new int[next.length];
		Arrays.fill(dist, Integer.MAX_VALUE);
		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		for (int s = start.nextSetBit(0); s >= 0; s = start.nextSetBit(s + 1)) {
			dist[s] = 0;
			queue.add(s);
		}
		while (!queue.isEmpty()) {
			int s = queue.poll();
			for (int e = 0; e < next[s].length; e++) {
				int t = next[s][e], d = dist[s] + resistance[s][e];
				if (d < dist[t]) {
					dist[t] = d;
					if (resistance[s][e] == 0) queue.addFirst(t);
					else queue.addLast(t);
				}
			}
		}
		return dist;
	}

	/**
	 * The least total resistance of a tree on the classes in which every class but root leaves along
	 * one edge and all paths end at root (Chu-Liu/Edmonds, edges reversed).
	 */
	private static int treeResistance(int[][] r, int root) {
		int[][] w = r;
		int total = 0;
		while (true) {
			int k = w.length;
			int[] best = new int[k];
			int[] to = new int[k];
			for (int a = 0; a < k; a++) {
				if (a == root) continue;
				best[a] = Integer.MAX_VALUE;
				for (int b = 0; b < k; b++)
					if (b != a && w[a][b] < best[a]) {
						best[a] = w[a][b];
						to[a] = b;
					}
				total += best[a];
			}
			// contract the cycles among the cheapest exits
			int[] id = new int[k];
			int[] mark = new int[k];
			Arrays.fill(id, -1);
			Arrays.fill(mark, -1);
			int groups = 0;
			for (int a = 0; a < k; a++) {
				int x = a;
				while (x != root && id[x] == -1 && mark[x] != a) {
					mark[x] = a;
					x = to[x];
				}
				if (x != root && id[x] == -1) {
					for (int y = to[x]; y != x; y = to[y]) id[y] = groups;
					id[x] = groups++;
				}
			}
			if (groups == 0) return total;
			for (int a = 0; a < k; a++) if (id[a] == -1) id[a] = groups++;
			int[][] contracted = new int[groups][groups];
			for (int[] row : contracted) Arrays.fill(row, Integer.MAX_VALUE);
			for (int a = 0; a < k; a++)
				for (int b = 0; b < k; b++)
					if (id[a] != id[b])
						contracted[id[a]][id[b]] = Math.min(contracted[id[a]][id[b]], w[a][b] - best[a]);
			w = contracted;
			root = id[root];
		}
	}

	private List<GNode> networks(int n, double cost, double delta) {
		GTree tree = new GTree(n, delta, cost);
		tree.buildOnlyAllPossibleNetworks();
		List<GNode> networks = new ArrayList<GNode>();
		tree.inBreadth(tree.getRoot(), networks);
		return networks;
	}

	private String piped(int[] pattern) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length; i++) {
			sb.append(pattern[i]);
			if (i < pattern.length - 1) sb.append("|");
		}
		return sb.toString();
	}
}
