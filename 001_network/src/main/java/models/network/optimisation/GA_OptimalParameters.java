package models.network.optimisation;

import gsim.sim.engine.Executable;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.FitnessFunction;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.IChromosome;
import org.jgap.impl.BestChromosomesSelector;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;

/**
 * Runs a genetic algorithm over two parameters in [0, 1] and logs the
 * values of the fittest chromosome.
 */
public class GA_OptimalParameters implements Executable, Serializable {


  private static Logger logger = Logger.getLogger( 
		  GA_OptimalParameters.class);
  private static final int MAX_ALLOWED_EVOLUTIONS = 20;
  private static final int POP_SIZE = 30;

  private static final long serialVersionUID = 1L;

  /**
   * Find the problem solution.
   */
  public void execute() {
	  
	  try {
		  // Start with a DefaultConfiguration, which comes setup with the
		  // most common settings.
		  // -------------------------------------------------------------
		  
		  
		  Configuration conf = new DefaultConfiguration();
		  
		  // Replace the natural selectors by a best-chromosomes selector
		  conf.removeNaturalSelectors(true);
		  // Selects the best chromosomes at a rate of 0.95. Allowing doublettes means identical
		  // chromosomes may be selected more than once.
		  BestChromosomesSelector bestChromsSelector = 
			  new BestChromosomesSelector(conf, 0.95);
		  bestChromsSelector.setDoubletteChromosomesAllowed(true);
		  conf.addNaturalSelector(bestChromsSelector, true);
		  
		  conf.reset();
		  // Keeps the fittest chromosome in each new generation, so the best fitness found is not
		  // lost between evolutions.
		  conf.setPreservFittestIndividual(true);
		  // The population may grow or shrink from POP_SIZE across generations.
		  conf.setKeepPopulationSizeConstant(false);
		  
		  // JGAP's default fitness evaluator treats higher values as better, so
		  // TestFitnessFunction must score better parameter pairs higher.
		  FitnessFunction myFunc = new TestFitnessFunction();
		  conf.setFitnessFunction( myFunc);
		  
		  // Now we need to tell the Configuration object how we want our
		  // Chromosomes to be setup. We do that by actually creating a
		  // sample Chromosome and then setting it on the Configuration
		  // object. Each chromosome has two DoubleGenes bounded to [0, 1].
		  // -------------------------------------------------------------
		  Gene[] sampleGenes = new Gene[ 2];
		  // Gene order is fixed: gene 0 is read back as alpha and gene 1 as beta.
		  sampleGenes[ 0] = new DoubleGene(conf, TestFitnessFunction.MIN_ALPHA, TestFitnessFunction.MAX_ALPHA);
		  sampleGenes[ 1] = new DoubleGene(conf, TestFitnessFunction.MIN_BETA, TestFitnessFunction.MAX_BETA);
		  Chromosome sampleChromosome = new Chromosome( conf, sampleGenes);
		  conf.setSampleChromosome( sampleChromosome);
		  
		  // Finally, we need to tell the Configuration object how many
		  // Chromosomes we want in our population. The more Chromosomes,
		  // the larger number of potential solutions (which is good for
		  // finding the answer), but the longer it will take to evolve
		  // the population (which could be seen as bad).
		  // ------------------------------------------------------------
		  conf.setPopulationSize( POP_SIZE);
		  
	
		  // Create random initial population of Chromosomes.
		  // ------------------------------------------------
		  Genotype population = Genotype.randomInitialGenotype( conf);
	
		  // Evolve the population. Since we don't know what the best answer
		  // is going to be, we just evolve the max number of times.
		  // ---------------------------------------------------------------
		  for (int i = 0; i < MAX_ALLOWED_EVOLUTIONS; i++) {
			  // Always runs exactly MAX_ALLOWED_EVOLUTIONS generations with no early stop, even if
			  // fitness has stopped improving.
			  population.evolve();
		  }
		  
		  // Log the most fit Chromosome from the population
		  // ---------------------------------------------------------

		  IChromosome bestSolutionSoFar = population.getFittestChromosome();
		  logger.info( "The result solution has a fitness value of " +
				  bestSolutionSoFar.getFitnessValue());
		  
		  // DoubleGene alleles are Double, so these casts hold, and the values lie within the [0,
		  // 1] bounds.
		  double alpha = ((Double) bestSolutionSoFar.getGene( 0).getAllele()).doubleValue();
		  double beta = ((Double) bestSolutionSoFar.getGene( 1).getAllele()).doubleValue();
		  
		  logger.info( "alpha=" + alpha);
		  logger.info( "beta=" + beta);
	  } catch (Exception e) {
		  // Errors are only logged and not rethrown, so main returns normally even if the run
		  // fails.
		  logger.error( "Error", e);
	  }
  }

  /**
   * The entry point of this class.
   *
   * @throws Exception in case of an error
   *
   */
  public static void main(String[] args) throws Exception {
	  GA_OptimalParameters search = new GA_OptimalParameters();
	  search.execute();
  }
}
