package models.network.optimisation;

import java.util.List;
import java.util.Vector;

import org.jgap.Chromosome;
import org.jgap.FitnessEvaluator;
import org.jgap.IChromosome;
import org.jgap.impl.DoubleGene;

/**
 * Fitness-Evaluator manages the mapping of individual's gene encoding into
		* its overall fitness, evaluated on multi-objective terms. It allows to
		* select this chromosome / solution for next generation form global
		* population during the selection phase. It is completely
		* problem-specific and has to directly deal with the services provided by
		* the chromosome implementation. In case of evaluating only one genotype
		* chromosome, fitness can be mapped easily from the encoded genes of the
		* chromosome.
		*/
public class MOFitnessEvaluator implements FitnessEvaluator {

    private static final long serialVersionUID = 1L;

    /**
     * @inheritDoc
     */
    public boolean isFitter(double a_fitness1, double a_fitness2) {
		// Only the chromosome form of isFitter can be used with this evaluator.
		throw new RuntimeException("Not supported for multi-objectives!");
    }

    /**
     * @inheritDoc
     */
    public boolean isFitter(IChromosome a_chrom1, IChromosome a_chrom2) {
		//get DoubleGene
		double x = ( (DoubleGene) a_chrom1.getGene(0)).doubleValue();
		// compute fitness now
		// ----------------------------------
		double f1 = formula(1, x);
		List objectives= new Vector();
		objectives.add(new Double(f1));
		double f2 = formula(2, x);
		objectives.add(new Double(f2));
		( (Chromosome) a_chrom1).setMultiObjectives(objectives);
		objectives.clear();

		//get DoubleGene
		x = ( (DoubleGene) a_chrom2.getGene(0)).doubleValue();
		// compute fitness now
		// ----------------------------------
		f1 = formula(1, x);
		objectives.add(new Double(f1));
		f2 = formula(2, x);
		objectives.add(new Double(f2));
		( (Chromosome) a_chrom2).setMultiObjectives(objectives);
		List objectives1 = ( (Chromosome) a_chrom1).getMultiObjectives();
		List objectives2 = ( (Chromosome) a_chrom2).getMultiObjectives();
		int size = objectives1.size();
		if (size != objectives2.size()) {
			throw new RuntimeException("Size of objectives inconsistent!");
		}
		//Check for improvements in all objectives...this is a very pessimistic
		//method!
		//--------------------------------------------------------------------------
		Double double1;
		Double double2;
		boolean improvement=false;
		// Both objectives are minimised: chromosome 1 is fitter only if it is smaller in at least
		// one objective and larger in none. For example, x=1 gives (1,1) and x=3 gives (9,1), so
		// 1 is fitter; equal vectors give false.
		for (int i = 0; i < size; i++) {
			double1=(Double) objectives1.get(i);
			double2=(Double) objectives2.get(i);
			if(double1.doubleValue()<double2.doubleValue()){
				improvement=true;
			}else if(double1.doubleValue()>double2.doubleValue()){
				return false;
			}
		}
		return improvement;
    }

    private double formula(int functionIndex, double x) {
		if (functionIndex == 1) {
		    // Both objectives are smallest near their own minimum, at x=0 and at x=2 respectively,
		    // so no single x is best for both.
		    return x*x;
		}
		else {
		    return (x-2)*(x-2);
		}
    }
}
