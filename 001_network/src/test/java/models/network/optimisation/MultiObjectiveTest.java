package models.network.optimisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.Gene;
import org.jgap.IChromosome;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;
import org.junit.Test;

public class MultiObjectiveTest {

	private static IChromosome chromosome(Configuration conf, double x) throws Exception {
		DoubleGene gene = new DoubleGene(conf, MultiObjectiveFitnessFunction.MIN_X,
				MultiObjectiveFitnessFunction.MAX_X);
		gene.setAllele(x);
		return new Chromosome(conf, new Gene[] { gene });
	}

	@Test
	public void evolutionKeepsItsPopulationAndFindsAParetoOptimalX() throws Exception {
		IChromosome best = MultiObjectiveExample.evolve(20);
		double x = ((DoubleGene) best.getGene(0)).doubleValue();
		// both objectives are minimised, so the fittest lies at or near the Pareto-optimal x from 1
		// to 2 and far from the worst bound 10
		assertTrue(x < 3);
		assertEquals(x * x, (Double) MultiObjectiveFitnessFunction.getVector(best).get(0), 1e-9);
		assertEquals((x - 2) * (x - 2), (Double) MultiObjectiveFitnessFunction.getVector(best).get(1), 1e-9);
	}

	@Test
	public void fitterOnlyWhenSmallerInOneObjectiveAndLargerInNone() throws Exception {
		Configuration.reset();
		Configuration conf = new DefaultConfiguration();
		MOFitnessEvaluator evaluator = new MOFitnessEvaluator();
		// x = 1 gives (1, 1), x = 3 gives (9, 1): smaller in one, equal in the other
		assertTrue(evaluator.isFitter(chromosome(conf, 1), chromosome(conf, 3)));
		assertFalse(evaluator.isFitter(chromosome(conf, 3), chromosome(conf, 1)));
		// x = 1.5 gives (2.25, 0.25): smaller in one objective, larger in the other
		assertFalse(evaluator.isFitter(chromosome(conf, 1.5), chromosome(conf, 1)));
		assertFalse(evaluator.isFitter(chromosome(conf, 1), chromosome(conf, 1.5)));
		// equal objectives are not fitter
		assertFalse(evaluator.isFitter(chromosome(conf, 4), chromosome(conf, 4)));
	}
}
