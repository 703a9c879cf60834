// Small stand-in for the outside graph library's shortest-path search: written for this project from its callers; not the library's code.
package graphs.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Breadth-first search from a source along out-edges.
 */
public class ShortestNetworkPath {
	private final HashMap<Node, Node> previous = new HashMap<Node, Node>();
	private final Node source;

	public ShortestNetworkPath(List<? extends Node> nodes, Node source) {
		this.source = source;
		ArrayDeque<Node> queue = new ArrayDeque<Node>();
		previous.put(source, null);
		queue.add(source);
		while (!queue.isEmpty()) {
			Node node = queue.poll();
			for (DefaultEdge edge : node.getOutEdges()) {
				Node next = edge.getToNode();
				if (!previous.containsKey(next)) {
					previous.put(next, node);
					queue.add(next);
				}
			}
		}
	}

	/** The shortest path from the source to target, or null when target is unreachable. */
	public NetworkPath getPath(Node target) {
		if (!previous.containsKey(target)) return null;
		List<Node> path = new ArrayList<Node>();
		for (Node node = target; node != source; node = previous.get(node)) path.add(node);
		path.add(source);
		Collections.reverse(path);
		return new NetworkPath(path);
	}
}
