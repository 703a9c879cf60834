package models.dynamicprocess.main;

import graphs.network.DefaultEdge;

/**
 * Joins a network of the GTree to one that differs by one link. The resistance is 1 when the step
 * goes against the pairwise rule of the dynamic process, 0 when it follows it.
 */
public class GEdge extends DefaultEdge {
	private int resistance;

	public GEdge(GNode from, GNode to) {
		super(from, to);
	}

	int getResistance() {
		return resistance;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}
}
