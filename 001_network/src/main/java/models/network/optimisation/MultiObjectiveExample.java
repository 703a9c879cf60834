package models.network.optimisation;

import org.apache.log4j.Logger;
import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.FitnessEvaluator;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.IChromosome;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;

/**
 * Evolves one DoubleGene in JGAP with the objectives of MultiObjectiveFitnessFunction, judged by
 * MOFitnessEvaluator, and logs the objectives of the fittest chromosome.
 */
public class MultiObjectiveExample {

	private static Logger logger = Logger.getLogger(MultiObjectiveExample.class);

	public static IChromosome evolve(int generations) throws Exception {
		Configuration.reset();
		Configuration conf = new DefaultConfiguration();
		conf.reset();
		FitnessEvaluator evaluator = new MOFitnessEvaluator();
		conf.setFitnessEvaluator(evaluator);
		conf.setPreservFittestIndividual(false);
		conf.setBulkFitnessFunction(new MultiObjectiveFitnessFunction());
		Gene[] sampleGenes = { new DoubleGene(conf, MultiObjectiveFitnessFunction.MIN_X,
				MultiObjectiveFitnessFunction.MAX_X) };
		conf.setSampleChromosome(new Chromosome(conf, sampleGenes));
		// Dominance orders only some pairs of chromosomes, so the selector's sort of the population
		// and its offspring must stay below 32 elements, where Java's sort does not check that the
		// order is consistent (with 50 chromosomes it threw now and then).
		conf.setPopulationSize(14);
		Genotype population = Genotype.randomInitialGenotype(conf);
		for (int i = 0; i < generations; i++) {
			population.evolve();
		}
		// the evaluator compares chromosomes only, so the fittest is found by comparing them
		IChromosome best = null;
		for (IChromosome c : population.getChromosomes()) {
			if (best == null || evaluator.isFitter(c, best)) {
				best = c;
			}
		}
		return best;
	}

	public static void main(String[] args) throws Exception {
		IChromosome best = evolve(args.length > 0 ? Integer.parseInt(args[0]) : 10);
		logger.info("x=" + ((DoubleGene) best.getGene(0)).doubleValue() + ", objectives="
				+ MultiObjectiveFitnessFunction.getVector(best));
	}
}
