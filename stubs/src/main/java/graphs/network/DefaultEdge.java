// Small stand-in for the outside graph library's directed edge: written for this project from its callers; not the library's code.
package graphs.network;

public class DefaultEdge {
	private final Node from;
	private final Node to;
	private double strength = 1;

	public DefaultEdge(Node from, Node to) {
		this.from = from;
		this.to = to;
	}

	public Node getToNode() {
		return to;
	}

	public void setStrength(double strength) {
		this.strength = strength;
	}
}
