// Small stand-in for the outside graph library's labelled node: written for this project from its callers; not the library's code.
package graphs.network;

import java.util.ArrayList;
import java.util.List;

public class DefaultNode implements Node {
	private String label;
	private final ArrayList<DefaultEdge> inEdges = new ArrayList<DefaultEdge>();
	private final ArrayList<DefaultEdge> outEdges = new ArrayList<DefaultEdge>();

	public String getNodeLabel() {
		return label;
	}

	public void setNodeLabel(String label) {
		this.label = label;
	}

	public void addInEdge(DefaultEdge edge) {
		inEdges.add(edge);
	}

	public void addOutEdge(DefaultEdge edge) {
		outEdges.add(edge);
	}

	public List<DefaultEdge> getInEdges() {
		return inEdges;
	}

	public List<DefaultEdge> getOutEdges() {
		return outEdges;
	}

	public int getInDegree() {
		return inEdges.size();
	}

	public int getOutDegree() {
		return outEdges.size();
	}
}
