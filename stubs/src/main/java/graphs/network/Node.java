// Small stand-in for the outside graph library's node type: written for this project from its callers; not the library's code.
package graphs.network;

import java.util.List;

/**
 * A node holding its directed in- and out-edges. An undirected link is one edge each way.
 */
public interface Node {
	void addInEdge(DefaultEdge edge);

	void addOutEdge(DefaultEdge edge);

	/** The in-edges, an ArrayList. */
	List<DefaultEdge> getInEdges();

	/** The out-edges, an ArrayList. */
	List<DefaultEdge> getOutEdges();
}
