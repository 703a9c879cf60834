package models.network.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import graphs.network.DefaultEdge;
import graphs.network.DefaultNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.dynamicprocess.main.CloneNode;

import org.junit.Test;

public class GAMinimiserTest {
	private static final int[] EMPTY = {0, 0, 0, 0};
	private static final int[] STAR = {1, 1, 1, 3};
	private static final int[] CYCLE = {2, 2, 2, 2};
	private static final int[] COMPLETE = {3, 3, 3, 3};

	@Test
	public void stepsAreTheFewestLinkChangesToAnyNetworkOfThePattern() {
		GAMinimiser m = new GAMinimiser(4, 0.3, 0.5);
		m.reset();
		List<CloneNode> empty = m.findRefInTree(EMPTY).get(0).getNetworkNodes();
		assertEquals(0, m.getStepsToNetwork(empty, EMPTY.clone()));
		assertEquals(3, m.getStepsToNetwork(empty, STAR.clone()));
		assertEquals(6, m.getStepsToNetwork(empty, COMPLETE.clone()));
		List<CloneNode> star = m.findRefInTree(STAR).get(0).getNetworkNodes();
		assertEquals(3, m.getStepsToNetwork(star, CYCLE.clone()));
		assertEquals(2, m.getStepsToNetwork(star, new int[] {1, 1, 2, 2}));
		// no network has degrees 1, 3, 3, 3
		assertEquals(-1, m.getStepsToNetwork(star, new int[] {1, 3, 3, 3}));
	}

	@Test
	public void agentNamedNetworksAreMatchedByPosition() {
		List<CloneNode> line = network("a", "b", "c", "d", "e");
		GAMinimiser m = new GAMinimiser(5, 0.3, 0.5);
		assertEquals(1, m.getStepsToNetwork(line, new int[] {2, 2, 2, 2, 2}));
		// a triangle plus one link has the line's degrees, but the line is three changes from a triangle
		assertEquals(3, m.getStepsToNetwork(line, new int[] {0, 0, 2, 2, 2}));
	}

	@Test
	public void theFarthestNetworkFromTheEmptyOneIsComplete() {
		GAMinimiser m = new GAMinimiser(4, 0.3, 0.5);
		assertEquals(6, m.findMaximumStepsToNetwork(EMPTY.clone(), 20));
		assertArrayEquals(COMPLETE, degrees(m.getResult()));
		// the line is three changes from both the empty and the complete network, fewer from the rest
		assertEquals(3, m.findMaximumStepsToNetwork(network("a", "b", "c", "d"), 20));
	}

	/** A line through the labels in order, linked both ways as the simulation links agents. */
	private static List<CloneNode> network(String... labels) {
		List<CloneNode> nodes = new ArrayList<CloneNode>();
		for (String label : labels) {
			CloneNode node = new CloneNode();
			node.setNodeLabel(label);
			nodes.add(node);
		}
		for (int i = 1; i < nodes.size(); i++) {
			CloneNode a = nodes.get(i - 1), b = nodes.get(i);
			DefaultEdge ab = new DefaultEdge(a, b), ba = new DefaultEdge(b, a);
			a.addOutEdge(ab);
			a.addInEdge(ba);
			b.addOutEdge(ba);
			b.addInEdge(ab);
		}
		return nodes;
	}

	private static int[] degrees(List<DefaultNode> nodes) {
		int[] degrees = new int[nodes.size()];
		for (int i = 0; i < degrees.length; i++) degrees[i] = nodes.get(i).getOutDegree();
		Arrays.sort(degrees);
		return degrees;
	}
}
