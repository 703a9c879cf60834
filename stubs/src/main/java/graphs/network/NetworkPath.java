// Small stand-in for the outside graph library's path type: written for this project from its callers; not the library's code.
package graphs.network;

import java.util.List;

/**
 * The nodes of a path in order, both ends included.
 */
public class NetworkPath {
	private final List<Node> nodes;

	NetworkPath(List<Node> nodes) {
		this.nodes = nodes;
	}

	/** The number of nodes on the path: 2 for a direct link. */
	public int size() {
		return nodes.size();
	}

	/** The number of edges on the path. */
	public int getDistance() {
		return nodes.size() - 1;
	}
}
