// Small stand-in for the outside graph library's network measures: written for this project from its callers; not the library's code.
package graphs.network;

import java.util.List;

public class NetUtilities {
	/** The number of edges on a shortest path from i to j along out-edges; infinite when j is unreachable. */
	public static double getIJShortPathLength(List<? extends Node> nodes, Node i, Node j) {
		NetworkPath path = new ShortestNetworkPath(nodes, i).getPath(j);
		return path == null ? Double.POSITIVE_INFINITY : path.getDistance();
	}

	/** The mean shortest-path length over ordered pairs of distinct nodes; infinite when a pair is unreachable. */
	public static double calcAvgPathLength(List<? extends Node> nodes) {
		double sum = 0;
		for (Node i : nodes) {
			ShortestNetworkPath paths = new ShortestNetworkPath(nodes, i);
			for (Node j : nodes) {
				if (j == i) continue;
				NetworkPath path = paths.getPath(j);
				if (path == null) return Double.POSITIVE_INFINITY;
				sum += path.getDistance();
			}
		}
		return sum / (nodes.size() * (nodes.size() - 1));
	}
}
