/*
 * Scores a JGAP chromosome by running a batch simulation for its two gene values and then reading
 * the result back from the `simulation_global` table. `evaluate` turns genes 0 and 1 into a
 * namespace prefix and waits on a static semaphore. It then runs the simulation locally and blocks
 * until it ends. Finally it averages `m2_new` over the last 100 steps of every namespace under
 * that prefix. The local run waits through scenario listeners. The remote variant instead polls
 * the database, first until the expected number of namespaces appear and then until each reaches
 * `SIM_STEPS`, both bounded by time limits.
 */
package models.network.optimisation;

import gsim.core.Core;
import gsim.core.CoreFactory;
import gsim.core.GSimException;
import gsim.core.runtime.ScenarioConnector;
import gsim.core.runtime.ScenarioListener;
import gsim.sim.engine.GSimEngineException;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.naming.Context;

import org.apache.log4j.Logger;
import org.jgap.FitnessFunction;
import org.jgap.IChromosome;

public class TestFitnessFunction extends FitnessFunction {

	private static Logger logger = Logger.getLogger(TestFitnessFunction.class);
	
	private static final int PARALLEL_SIMS = 3;
	/**
	 * Static, so every instance and every clone shares it: at most three `evaluate` calls run a
	 * simulation at once, and the rest block in `acquire` until one releases.
	 */
	private static Semaphore lock = new Semaphore(PARALLEL_SIMS);
	
	
	public static final double MAX_ALPHA = 1.;
	public static final double MIN_ALPHA = 0.;	
	public static final double MAX_BETA = 1.;
	public static final double MIN_BETA = 0.;	
	/**
	 * Run length passed to each simulation, and also the last step used by `getFitnessAverage` for
	 * its window and by `simulationFinished` as the completion test.
	 */
	public static final int SIM_STEPS= 4000;
	
	private static long timeout1 = 10800000;//3h
	private static long timeout2 = 43200000;//12h		
	
	
	/**
	 * Read once when the class loads; it falls back to localhost when the `db.host` system
	 * property is absent.
	 */
	private static String DB_HOST = System.getProperty("db.host", "localhost");
	private static String DB_NAME = "network";
	
	private static final long serialVersionUID = 1L;
	
	
	@Override
	public Object clone() {
		// The instance holds no fields of its own, so a fresh object behaves the same as the
		// original; all shared state is static.
		return new TestFitnessFunction();
	}	
	
	@Override
	public double evaluate(IChromosome a_subject) {
		// Gene 0 is logged as alpha and gene 1 as beta; each allele must be a `Double`, or the
		// cast in `getGeneValue` throws `ClassCastException`.
		double a = this.getGeneValue(a_subject, 0);
		double b = this.getGeneValue(a_subject, 1);
		logger.debug("evaluate with alpha="+a+", beta="+b);
		// Built with `Double.toString` on both values, so a=0.5, b=0.25 gives the prefix
		// "GA_OPT0.5_0.25".
		String ns_base = "GA_OPT"+a+"_"+b;

		
		try {
			// The acquire sits outside the inner try, so `release` runs only after a permit was
			// actually taken; an interrupt while waiting skips the simulation.
			lock.acquire();
			try {
				runSimulationLocal(ns_base,a,b);
			} finally {
				lock.release();
			}
		} catch (GSimException e) {
			e.printStackTrace();
		} catch (GSimEngineException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		logger.debug("continue eval after sim start..");
		
		double fitness = this.getFitnessAverage(ns_base, 100);
		
		logger.debug("fit of ns "+ns_base+":"+fitness);
	     return fitness;
		
	}
	


	private double getFitnessAverage(String ns_base, int last_sim_steps) {

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		// With `SIM_STEPS` 4000 and `last_sim_steps` 100, this is 3900, so steps 3900 through 4000
		// enter the average.
		int start_sim_step = SIM_STEPS-last_sim_steps;
		
		// Stays -1 only if the query fails; `avg` with no matching rows returns one NULL row,
		// which `getDouble` reads as 0.0.
		double fitness_avg = -1;
		
		try {
		    connection = DatabaseManagerPostgres.getInstance().getConnection( DB_HOST,  DB_NAME, "gsim",  "YOUR_DB_PASSWORD");
		    statement = connection.createStatement();
		    // Matches every namespace that starts with ns_base and an underscore (escaped, since a
		    // bare _ matches any character), as GA_Simulation names them.
		    resultSet = statement.executeQuery("Select avg(m2_new) from simulation_global where ns like '"+ns_base+"\\_%' and time>="+start_sim_step+";");
		    if (resultSet.next()) {
		    	fitness_avg=resultSet.getDouble(1);
		    }
		    resultSet.close();
		    statement.close();
		} catch (Exception e) {
			logger.error("Error", e);
		} finally {
		    if (connection != null) {
		    	// Handed back to the manager's pool for this host rather than closed.
		    	DatabaseManagerPostgres.getInstance().releaseConnection(DB_HOST, connection);
		    }
		}
		
		return fitness_avg;
	}


	/**
	 * Returns the distinct namespaces under the prefix, or an empty or partial list if the query
	 * fails; only the remote wait uses it, to count and check runs.
	 */
	private List<String> getFullNS(String ns_base) {

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;	
		List<String> ns_list = new ArrayList<String>();
		try {
		    connection = DatabaseManagerPostgres.getInstance().getConnection(DB_HOST,  DB_NAME, "gsim",  "YOUR_DB_PASSWORD");
		    statement = connection.createStatement();
		    resultSet = statement.executeQuery("Select distinct ns from simulation_global where ns like '"+ns_base+"\\_%'");
		    while (resultSet.next()) {
		    	ns_list.add(resultSet.getString("ns"));
		    }
		    resultSet.close();
		    statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (connection != null) {
		    	DatabaseManagerPostgres.getInstance().releaseConnection(DB_HOST, connection);
		    }
		}
		
		return ns_list;
	}
	

	public double getGeneValue(IChromosome a_subject, int gene_position){
 		return ((Double)a_subject.getGene(gene_position).getAllele()).doubleValue();
	}

	
	/**
	 * Only `simulationFinished` sets the flag; it is volatile so the polling loop in
	 * `runSimulationLocal` sees the write made by the callback thread.
	 */
	private class SL implements ScenarioListener{

		private volatile boolean finished=false;
		
		@Override
		public void instanceCancelled(String arg0) {
			
		}

		@Override
		public void instanceFinished(String arg0) {	
			logger.info("Instance finished:"+arg0);
		}

		@Override
		public void instanceStep(String arg0, int arg1) {
			
		}

		public boolean isFinished() {
			return finished;
		}
		
		@Override
		public void simulationCrashed(String arg0) {
			
		}

		@Override
		public void simulationFinished(String arg0) {
			logger.info("Simulation ns "+arg0+" finished");
			finished=true;
		}

		@Override
		public void simulationRestarted(String arg0) {
			
		}
		
	}
	
	
	private void runSimulationLocal(String ns_base, double a, double b) throws GSimException, GSimEngineException{
		
		GA_Simulation simulation = new GA_Simulation(ns_base,a,b,SIM_STEPS);
		simulation.setLocal(true);
		
		// The factory's mode is set before the core is created from it.
		CoreFactory.setTransportationMode("local");
		Core a_core = CoreFactory.getInstance().createCore();
		
		// get properties
		GSimProperties properties =  SetupUtils.createDefaultServerModelProperties("network-ds");
		properties.put(GSimProperties.DB_MANAGER, "postgres");				
		properties.put(GSimProperties.DB_HOST, DB_HOST);
		properties.put(GSimProperties.DB_NAME, DB_NAME);
		properties.put(GSimProperties.DB_CONNECTIONPOOL, "java:network-ds");
		
		// The default JNDI table is changed in place to point at a naming service on port 1099,
		// then stored back.
		Hashtable environment = (Hashtable) properties.get(GSimProperties.JNDICONTEXT);
		environment.put(Context.PROVIDER_URL, "localhost:1099");
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		environment.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		properties.put(GSimProperties.JNDICONTEXT, environment);
		
		// create and start manager
		a_core.createBatchManager(simulation , properties).start();
		
		try {
			
			// Scenarios are handled one after another, so each wait finishes before the next
			// scenario is connected.
			String [] instances = a_core.getRunningSimulations(properties);
			ScenarioConnector connection ;
			
			for(String s : instances){
				
				connection = a_core.connectScenarioManager(s,properties);
				
				logger.debug("Connecting to sim "+s);
				
				SL a_listener = new SL();
				connection.registerSimulationListener(a_listener);
				
				// Polls once a second with no time limit; it ends when the listener reports the
				// simulation finished or the scenario has no instances left.
				while(!a_listener.isFinished() && connection.getInstances().length>0){
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				
			}

		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * Same setup as the local run, but with remote transport and naming on port 1100; completion
	 * is detected through the database instead of listeners.
	 */
	private void runSimulationRemote(String ns_base, double a, double b) throws GSimException, GSimEngineException{
		
		GA_Simulation simulation = new GA_Simulation(ns_base,a,b,SIM_STEPS);

		
		CoreFactory.setTransportationMode("remote");
		Core a_core = CoreFactory.getInstance().createCore();
		
		// get properties
		GSimProperties properties =  SetupUtils.createDefaultServerModelProperties(DB_NAME);
		
		Hashtable environment = (Hashtable) properties.get(GSimProperties.JNDICONTEXT);
        String urlPkgs = "org.jboss.naming:org.jnp.interfaces";
        String initialFactory = "org.jnp.interfaces.NamingContextFactory";
		environment.put(Context.PROVIDER_URL, "localhost:1100");
		environment.put(Context.INITIAL_CONTEXT_FACTORY, initialFactory);
		environment.put(Context.URL_PKG_PREFIXES, urlPkgs);		
		properties.put(GSimProperties.JNDICONTEXT, environment);
		
		properties.put(GSimProperties.DB_MANAGER, "postgres");		
		properties.put(GSimProperties.DB_CONNECTIONPOOL, "java:network-ds");
		
		// create and start manager
		a_core.createBatchManager(simulation , properties).start();
		
		
		// The number of namespaces a full batch writes: the product of the semaphore size and two
		// per-simulation counts.
		int expected = PARALLEL_SIMS*GA_Simulation.COST_SAMPLES_PER_RANGE*GA_Simulation.RUNS;
		
		// One start time for both waits, so `timeout2` also covers the time spent in the first
		// loop.
		long time = System.currentTimeMillis();
		
		try {
			
			//Wait until they ALL start
			while( 	
					(System.currentTimeMillis()-time) < timeout1 &&	 //Prevent it from blocking forever
					getFullNS(ns_base).size() < expected)
				Thread.sleep(10000);
			
			logger.debug("Now "+expected+" have been inserted in DB as being running. Waiting for all to finish.");
			
			//Wait until they ALL stop
			
			boolean allFinished=false;
			
			while( (	
					(System.currentTimeMillis()-time) < timeout2 ) && !allFinished){ //Prevent it from blocking forever
			
				// Each pass assumes success, then clears the flag for any namespace not yet at the
				// last step; an empty list counts as unfinished.
				allFinished=true;
				List<String> ns_list = getFullNS(ns_base);
				
				if(ns_list.size()==0) allFinished=false;
				
				for(String ns : ns_list)
					if (!simulationFinished(ns)) allFinished=false;
				
				Thread.sleep(5000);
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * A run counts as done only when its largest stored time equals `SIM_STEPS` exactly.
	 */
	private boolean simulationFinished(String ns) {
		
		Connection connection = null;
		ResultSet resultSet = null;
		Statement statement = null;		
		int max=0;
		
		try {
		    connection = DatabaseManagerPostgres.getInstance().getConnection( DB_HOST, DB_NAME, "gsim",  "YOUR_DB_PASSWORD");
		    statement = connection.createStatement();
		    resultSet = statement.executeQuery("Select max(time) as t from simulation_global where ns = '"+ns+"'");
		    if (resultSet.next()) 
		    	max = resultSet.getInt("t");
		    resultSet.close();
		    statement.close();
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (connection != null) 
		    	DatabaseManagerPostgres.getInstance().releaseConnection(DB_HOST, connection);
		}
		
		// With no rows, max(time) is NULL, getInt gives 0, and the result is false.
		if (max==SIM_STEPS) return true;
		return false;
		
	}	

}
