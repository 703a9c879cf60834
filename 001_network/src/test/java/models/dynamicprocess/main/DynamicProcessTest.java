package models.dynamicprocess.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The connections model's known regions (delta = 0.5, so delta - delta^2 = 0.25).
 */
public class DynamicProcessTest {
	private DynamicProcess dp = new DynamicProcess();

	@Test
	public void belowDeltaMinusDeltaSquaredTheCompleteNetworkIsEfficientAndStable() {
		for (int n = 3; n <= 5; n++) {
			String complete = repeat(n - 1, n);
			assertEquals(complete, dp.getEfficientPattern(n, 0.1, 0.5));
			assertEquals(complete, dp.getStochStablePattern(n, 0.1, 0.5));
			assertEquals((n - 1) * (0.5 - 0.1), dp.getMax(n, 0.1, 0.5), 1e-9);
		}
	}

	@Test
	public void betweenDeltaMinusDeltaSquaredAndDeltaTheStarIsEfficient() {
		for (int n = 3; n <= 5; n++) {
			assertEquals(repeat(1, n - 1) + "|" + (n - 1), dp.getEfficientPattern(n, 0.3, 0.5));
			// a star's leaf: delta to the centre, delta^2 to the others, one link's cost
			assertEquals(0.5 + (n - 2) * 0.25 - 0.3, dp.getMax(n, 0.3, 0.5), 1e-9);
		}
		assertEquals("1|1|2", dp.getStochStablePattern(3, 0.3, 0.5));
		// one mistake leads from a star to the cycle and back
		assertEquals("1|1|1|3;2|2|2|2", dp.getStochStablePattern(4, 0.3, 0.5));
		assertEquals("1|1|1|1|4;1|1|1|2|3;2|2|2|2|2", dp.getStochStablePattern(5, 0.4, 0.5));
	}

	@Test
	public void aboveDeltaTheEmptyNetworkIsStable() {
		for (int n = 3; n <= 5; n++) {
			String empty = repeat(0, n);
			assertEquals(empty, dp.getStochStablePattern(n, 0.6, 0.5));
			assertEquals(empty, dp.getEfficientPattern(n, 1.0, 0.5));
			assertEquals(Math.max(0, 0.5 + (n - 2) * 0.25 - 1.0), dp.getMax(n, 1.0, 0.5), 1e-9);
		}
		// the cycle of five is pairwise stable up to 0.5625, yet one mistake takes it to the empty network
		assertEquals("0|0|0|0|0", dp.getStochStablePattern(5, 0.55, 0.5));
		// the star stays efficient up to delta + (n-2)delta^2/2 = 0.75 for n = 4
		assertEquals("1|1|1|3", dp.getEfficientPattern(4, 0.6, 0.5));
	}

	private static String repeat(int degree, int times) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < times; i++) sb.append(i == 0 ? "" : "|").append(degree);
		return sb.toString();
	}
}
