package models.network.optimisation;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jgap.BulkFitnessFunction;
import org.jgap.Chromosome;
import org.jgap.IChromosome;
import org.jgap.Population;
import org.jgap.impl.DoubleGene;

/**
 * Computes the fitness of single chromosomes.
 *
 */
public class MultiObjectiveFitnessFunction
	extends BulkFitnessFunction {

    private static final long serialVersionUID = 1L;

    public static final int MAX_BOUND = 4000;
    public static final double MAX_X = 10.0d;
    public static final double MIN_X = 1.0d;

    public Object clone() {
		// Return a new fitness function.
		// ------------------------------
		return new MultiObjectiveFitnessFunction();
    }

    /**
     * Computes the objectives of every chromosome in the population based on
     * the following formulas:<br>
     * <ul>
     * <li>objective 1:      x * x
     * <li>objective 2: (x - 2) * (x - 2)
     * </ul>
     *
     * @param population the chromosomes to evaluate.
     */
    public void evaluate(Population population) {
    // Gene 0 of every chromosome must be a DoubleGene; otherwise the cast throws and evaluation
    // stops for the rest.
    Iterator iter = population.getChromosomes().iterator();
    while (iter.hasNext()) {
	// As an example, we will assume that we want to optimize two functions as follows:
	// -------------------------------------------------------------------------------
	//get DoubleGene
	IChromosome a_subject=(IChromosome)iter.next();
	double x = ( (DoubleGene) a_subject.getGene(0)).doubleValue();
	// compute fitness now
	// ----------------------------------
	double f1 = formula(1, x);
	List objectives= new Vector();
	objectives.add(new Double(f1));
	double f2 = formula(2, x);
	// For example, x=3 yields the objectives [9, 1].
	objectives.add(new Double(f2));
	( (Chromosome) a_subject).setMultiObjectives(objectives);
	// JGAP drops the chromosomes that a bulk evaluation leaves without a fitness value
	a_subject.setFitnessValue(f1 + f2);
      }
    }


    /**
     * Evaluates the given fitness function.
     *
     * @param functionIndex the number of the fitness function
     * @param x the chromosome value to evaluate
     * @return fitness value
     */
    private double formula(int functionIndex, double x) {
		if (functionIndex == 1) {
		    return x*x;
		}
		else {
		    return (x-2)*(x-2);
		}
    }
	/**
	 * Requires evaluate to have run on the chromosome already; only the first two objectives are
	 * copied.
	 */
	public static Vector getVector(IChromosome c){
		
		Vector res= new Vector();
		List objectives= ( (Chromosome)c).getMultiObjectives();
		res.add((Double) objectives.get(0));
		res.add((Double) objectives.get(1));
		return res;
	}

}
