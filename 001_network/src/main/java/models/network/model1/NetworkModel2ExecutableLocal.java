/*
 * Sweeps a grid of delta, cost and learning-rate values for the network model and launches one
 * GSim simulation per grid point on a local core. An execute method creates the core and a
 * semaphore, and then calls runDiscounting. runDiscounting builds an environment for each point
 * with createEnv, instanciateAgents and the change methods, and hands it to sim. sim records the
 * start in the simulation_management table and starts a ScenarioManager. The Listener records the
 * finish and returns a semaphore permit, so the permit count bounds how many simulations run at
 * once, and the execute method waits until every permit is back before setting isFinished.
 */
package models.network.model1;

import cern.jet.random.Uniform;

import gsim.core.Core;
import gsim.core.CoreFactory;
import gsim.core.DefinitionEnvironment;
import gsim.core.GSimException;
import gsim.core.objects.AgentClassIF;
import gsim.core.objects.AgentInstanceIF;
import gsim.core.objects.ConditionIF;
import gsim.core.objects.GSimObjectException;
import gsim.core.objects.ObjectClassIF;
import gsim.core.objects.ObjectInstanceIF;
import gsim.core.objects.RLActionNodeIF;
import gsim.core.runtime.ScenarioListener;
import gsim.core.runtime.ScenarioManager;
import gsim.def.GSimDefException;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.engine.Executable;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import models.dynamicprocess.main.DynamicProcess;
import models.results.common.DatabaseFactory;

import org.apache.log4j.Logger;

public class NetworkModel2ExecutableLocal implements Executable, Serializable{
	private static Logger logger = Logger.getLogger(NetworkModel2ExecutableLocal.class);
	private static final long serialVersionUID = 8756232134423782898L;
	/**
	 * Not serialized; each execute method creates it afresh, so createEnv, sim and test rely on
	 * one of them having run first.
	 */
	private transient Core core=null;
	private String DBHOST="localhost";
	/**
	 * When true, getMaxReward skips the database and returns 1.0.
	 */
	private boolean debug=false;
	private String DEF;
	private double discount=1.0;
	/**
	 * Read through isFinished(); it is set true only after an execute method has taken back every
	 * permit.
	 */
	private boolean isFinished=false;
	/**
	 * Its permit count is how many simulations may run at once; each execute method replaces it,
	 * with 20 or 1 permits.
	 */
	private Semaphore lock=null;
	//parameters
	private String ns;
	private int populationSize;
	private int steps;
	/**
	 * Passed to each ScenarioManager and made part of the simulation_management key.
	 */
	private int runs;
	/**
	 * How many cost values each of the three cost bands gets in runDiscounting.
	 */
	private int samples;
    /**
     * Copied into every scenario's change map and passed to createEnv; the 12-argument constructor
     * and execute(GSimProperties) replace it with the caller's object.
     */
    private HashMap<String, Object> props = new HashMap<String, Object>();
    /**
     * One increment shared by the delta sweep and the alpha sweep.
     */
    private double stepSize;
    /**
     * startLearning and endLearning bound the alpha sweep, and dStart and dEnd bound the delta
     * sweep, both inclusive.
     */
    private double startLearning;
    private double endLearning;
    private double dStart;
    private double dEnd;
	
	/**
	 * Tracks one simulation. It keeps that simulation's parameters to rebuild the
	 * simulation_management key, and its start time to compute the duration. A finished or crashed
	 * simulation releases its permit; cancel does nothing.
	 */
	private class Listener implements ScenarioListener{
		double cost;
		double delta;
		double alpha;
		int runs;
		long start;
		public Listener(double cost, double delta, double alpha, int runs){
			this.cost=cost;
			this.alpha=alpha;
			this.delta=delta;
			this.runs=runs;
			// Wall-clock start in milliseconds; insertFinished turns the difference into seconds.
			start=System.currentTimeMillis();
		}
		public void instanceFinished(String id){}
		public void instanceStep(String id, int round){}
		public void simulationFinished(String id){
			// Rebuilds the key string that sim passed to insertStarted so the update hits that
			// row, e.g. ns A, delta 0.5, cost 0.125, alpha 0.1 and runs 1 give A(0.5,0.125,0.1:1).
			insertFinished(ns+"("+
						delta+","+
						cost+","+
						alpha+":"+
						runs+")", start);
	         try {
					logger.info("Client: Simulation finished.."+lock.getQueueLength());
	 				// Returning the permit lets runDiscounting take its next one and lets the
	 				// execute method's final acquire complete; any exception in this block is
	 				// swallowed.
	 				lock.release();
					logger.info("Client: Simulation finished.."+lock.availablePermits());
				} catch (Exception e) {
				}
		}
		public void instanceCancelled(String id){
			
		}
		public void simulationCrashed(String arg0) {
			// A crash returns the permit without updating simulation_management, so that row keeps
			// the values insertStarted wrote.
			lock.release();
		}
		public void simulationRestarted(String arg0) {}
	}

	// Constructor
	public NetworkModel2ExecutableLocal(){
		// Three permits here, but every execute method replaces the semaphore before it is used.
		lock=new Semaphore(3);
		DEF="../../../networks/conf/net.definition";
	}
	
	/**
	 * This overload chains to this() for the lock and DEF, and loads conf/remote.properties into
	 * a fresh props map.
	 */
	public NetworkModel2ExecutableLocal(String ns,
			double startLearning,
			double endLearning, int samples, double dStart, double dEnd,
			double stepSize, int populationSize, int steps, int runs, double discount){
		this();
		this.ns=ns;
		this.stepSize=stepSize;
		this.startLearning=startLearning;
		this.samples=samples;
		this.dStart=dStart;
		this.dEnd=dEnd;
		this.populationSize=populationSize;
		this.runs=runs;
		this.discount=discount;
		this.steps=steps;
		this.endLearning=endLearning;
		// A fresh map is needed before fillConfigData, which adds the database and policy settings
		// to it.
		props=new HashMap();
		fillConfigData();
	}
	
	/**
	 * Takes the same arguments as the overload above but does not chain to this(). lock and
	 * DEF stay null until execute and createEnv set them, and props is the given object.
	 */
	public NetworkModel2ExecutableLocal(String ns,
			double startLearning,
			double endLearning, int samples, double dStart, double dEnd,
			double stepSize, int populationSize, int steps, int runs, double discount, GSimProperties params){
		this.ns=ns;
		this.stepSize=stepSize;
		this.startLearning=startLearning;
		this.samples=samples;
		this.dStart=dStart;
		this.dEnd=dEnd;
		this.populationSize=populationSize;
		this.runs=runs;
		this.discount=discount;
		this.steps=steps;
		this.endLearning=endLearning;
		props=params;
		// DBHOST falls back to localhost when params holds no host.
		DBHOST=(props.get(GSimProperties.DB_HOST)==null?"localhost":(String)props.get(GSimProperties.DB_HOST));
	}
	
	/**
	 * Writes the rate as the evaluator's parameter string on every RL action node of each
	 * NetworkAgent instance, e.g. 0.1 becomes "0.1". An exception stops the loop and is only
	 * logged, so agents handled before it keep the new rate.
	 */
	public void changeLearning(DefinitionEnvironment env, double rate){
		try{
		 AgentInstanceIF[] agents=env.getAgents("NetworkAgent");
		 for(int i=0, length=agents.length;i<length;i++){
			 AgentInstanceIF instance=agents[i];
			 RLActionNodeIF[] actionNodes=instance.getBehaviour().getRLActionNodes();
			 for(RLActionNodeIF node:actionNodes){
			    ConditionIF condition=node.getEvaluator();
			    condition.setParameterValue(""+rate);
			    node.setEvaluator(condition);
			}
		 }
		}catch(Exception g){
			logger.error("Error", g);
		}
	}
	
	/**
	 * Creates a named environment from the model definition at DEF with the given changes applied.
	 * The definition stream is closed whether or not creation succeeds, and any error is logged
	 * and turned into a null result.
	 */
	public DefinitionEnvironment createEnv(String name, HashMap<?, ?> changes){
		try{
			// The 12-argument constructor leaves DEF null, so the default path is filled in here.
			if(DEF==null)
        		DEF="../../../networks/conf/net.definition";
			InputStream defStream=core.getModelDefinition(DEF);
			logger.debug("after getModelDef:"+defStream);
			DefinitionEnvironment modEnv;
			try{
				modEnv=core.create(name, defStream, changes);
			}finally{
				defStream.close();
			}
			logger.debug("after core.create");
			return modEnv;
		} catch (Exception e) {
			logger.error("Error", e);
			return null;
		}
	}
	
	public void execute() {
		logger=Logger.getLogger(NetworkModel2ExecutableLocal.class);
		logger.debug("New model "+getClass().getName());
		// Lets up to 20 simulations run at the same time.
		lock=new Semaphore(20);
		
		CoreFactory.setTransportationMode("local");
        core=CoreFactory.getInstance().createCore();
        
          isFinished=false;
          try
          {
          runDiscounting(ns, startLearning, endLearning, samples, dStart, dEnd, stepSize, populationSize, steps, runs, discount);
          }catch(GSimException e){
        	  logger.error("Error", e);
          }
          
          // runDiscounting ends with isFinished false and the simulations run on their own threads,
          // so completion is marked once all of them have given their permit back.
          lock.acquireUninterruptibly(20);
          isFinished=true;
	}
	
	 public void execute(GSimProperties props)
	    {
		 	this.props=props;
		    logger = Logger.getLogger(NetworkModel2ExecutableLocal.class);
	        logger.debug("New model " + getClass().getName());
	        // A single permit makes runDiscounting wait for each simulation to finish before it
	        // starts the next one.
	        lock = new Semaphore(1);
	        CoreFactory.setTransportationMode("local");
	        core = CoreFactory.getInstance().createCore();
	        
	        isFinished = false;
	        try
	        {
	            runDiscounting(ns, startLearning, endLearning, samples, dStart, dEnd, stepSize, populationSize, steps, runs, discount);
	        }
	        catch(GSimException e)
	        {
	            logger.error("Error", e);
	        }
	        // Blocks until the last simulation has returned its permit.
	        lock.acquireUninterruptibly(1);
	        isFinished = true;
	    }
	 /**
	  * Works like execute(GSimProperties) but keeps the current props and prints errors to
	  * standard error instead of logging them.
	  */
	 public void executeLocal()
	    {
		    logger = Logger.getLogger(NetworkModel2ExecutableLocal.class);
	        logger.debug("New model " + getClass().getName());
	        lock = new Semaphore(1);
	        CoreFactory.setTransportationMode("local");
	        core = CoreFactory.getInstance().createCore();
	        
	        isFinished = false;
	        try
	        {
	            runDiscounting(ns, startLearning, endLearning, samples, dStart, dEnd, stepSize, populationSize, steps, runs, discount);
	        }
	        catch(GSimException e)
	        {
	            e.printStackTrace();
	        }
	        lock.acquireUninterruptibly(1);
	        isFinished = true;
	    }
	 /**
	  * Loads conf/remote.properties and copies the database, action policy, partition and delegate
	  * settings into params, using the defaults shown when a key is absent. The database manager
	  * is always HSQL. A missing or unreadable file ends the process with exit status 9.
	  */
	 public void fillConfigData(GSimProperties params){
			try{
			    InputStream propertiesStream = new FileInputStream("conf/remote.properties");
				Properties props=new Properties();
				props.load(propertiesStream);
				// DBHOST and the DB_HOST entry fall back to different defaults when the file has
				// no host.
				DBHOST=(props.getProperty(GSimProperties.DB_HOST)==null?"169.254.229.39":props.getProperty(GSimProperties.DB_HOST));
				params.put(GSimProperties.DB_HOST,props.getProperty(GSimProperties.DB_HOST, "localhost"));
				params.put(GSimProperties.DB_NAME,props.getProperty(GSimProperties.DB_NAME, "network"));
				params.put(GSimProperties.DB_USER,props.getProperty(GSimProperties.DB_USER, "gsim"));
				params.put(GSimProperties.DB_MANAGER,"HSQL");
				params.put(GSimProperties.DB_PASSWORD,props.getProperty(GSimProperties.DB_PASSWORD, "CHANGE_ME"));
				params.put(GSimProperties.ACTION_POLICY, props.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
				params.put(GSimProperties.PARTITION_SIZE, props.getProperty(GSimProperties.PARTITION_SIZE, "50"));
				params.put(GSimProperties.ENV_DELEGATES, props.getProperty(GSimProperties.ENV_DELEGATES, "3"));
				params.put(GSimProperties.DB_CONNECTIONPOOL, props.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
				
				propertiesStream.close();
				
			}catch(Exception g){
				logger.error("Error", g);
				System.exit(9);
			}
		}

	public String getNs() {
		return ns;
	}
	
	public boolean isFinished(){
		return isFinished;
	}

	/**
	 * Starts one scenario for an environment that runDiscounting has already built and holds a
	 * permit for. The change map is a copy of props plus the clear flag, the maximum reward as a
	 * string, and cost, delta and alpha as C, D and A.
	 */
	public void sim(DefinitionEnvironment modEnv, int steps, int runs,
					boolean clear, double cost, double delta, double alpha,
					int population) throws GSimException{
		
		try {
			logger.debug(" before max reward");
			double r=getMaxReward(population,cost, delta);
			logger.debug("max reward is "+r);
			HashMap changes = new HashMap(props);
			changes.put("DB_CLEAR", new Boolean(clear));
			changes.put("MAX_REWARD",String.valueOf(r));
			changes.put("C",new Double(cost));
			changes.put("D",new Double(delta));
			changes.put("A",new Double(alpha));
	        ScenarioManager thread = core.createScenarioManager(modEnv,changes,steps,runs);
	        	logger.info("Client: Starting simulation "+ns+"("+
						delta+","+
						cost+","+
						alpha+":"+
						runs+")");
	        	insertStarted(ns+"("+
				delta+","+
				cost+","+
				alpha+":"+
				runs+")");
				// Registered before start, so even a fast finish or crash reaches the Listener and
				// returns the permit.
				thread.registerSimulationListener(new Listener(cost,delta,alpha, runs));
				thread.start();
		} catch (Exception e) {
			logger.error("Error", e);
			// the simulation did not start: its permit goes back
			lock.release();
		}
	}
	
	/**
	 * Hands this object to a batch manager with default client properties; core must already
	 * exist, so an execute method has to have run first.
	 */
	public void test(){
		try
	      {
	          core.createBatchManager(this, SetupUtils
	                  .createDefaultClientModelProperties()).start();
	      }catch(Exception e2){
	    	  e2.printStackTrace();
	      }
	}
	  /**
	   * Writes cost into the properties/cost attribute of each NetworkAgent; an error stops the
	   * loop and is only logged.
	   */
	  private void changeCost(DefinitionEnvironment env, double cost){
	        try{
				  NumericalAttribute attribute;
				  AgentInstanceIF[] agents=env.getAgents("NetworkAgent");
				  for(int i=0, length=agents.length;i<length;i++){
					  AgentInstanceIF instance=agents[i];
					  attribute=(NumericalAttribute)instance.getAttribute("properties","cost");
					  attribute.setValue(cost);
					  instance.setAttribute("properties", attribute);
				  }
	        }catch(Exception g){
				logger.error("Error", g);
			}
	  }
	  
	  /**
	   * Works like changeCost, but for the properties/delta attribute.
	   */
	  private void changeValue(DefinitionEnvironment env, double delta){
	        try{
				  NumericalAttribute attribute;
				  AgentInstanceIF[] agents=env.getAgents("NetworkAgent");
				  for(int i=0, length=agents.length;i<length;i++){
					  AgentInstanceIF instance=agents[i];
					  attribute=(NumericalAttribute)instance.getAttribute("properties","delta");
					  attribute.setValue(delta);
					  instance.setAttribute("properties", attribute);
				  }
			}catch(Exception g){
					logger.error("Error", g);
			}
	  }
	  
	/**
	 * Works like fillConfigData(GSimProperties) but fills this.props and adds no database manager
	 * entry.
	 */
	private void fillConfigData(){
		try{
		    InputStream propertiesStream = new FileInputStream ("conf/remote.properties");
			Properties props=new Properties();
			props.load(propertiesStream);
			DBHOST=(props.getProperty(GSimProperties.DB_HOST)==null?"169.254.229.39":props.getProperty(GSimProperties.DB_HOST));
			this.props.put(GSimProperties.DB_HOST,props.getProperty(GSimProperties.DB_HOST, "localhost"));
			this.props.put(GSimProperties.DB_NAME,props.getProperty(GSimProperties.DB_NAME, "network"));
			this.props.put(GSimProperties.DB_USER,props.getProperty(GSimProperties.DB_USER, "gsim"));
			this.props.put(GSimProperties.DB_PASSWORD,props.getProperty(GSimProperties.DB_PASSWORD, "CHANGE_ME"));
			this.props.put(GSimProperties.ACTION_POLICY, props.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
			this.props.put(GSimProperties.PARTITION_SIZE, props.getProperty(GSimProperties.PARTITION_SIZE, "50"));
			this.props.put(GSimProperties.ENV_DELEGATES, props.getProperty(GSimProperties.ENV_DELEGATES, "3"));
			this.props.put(GSimProperties.DB_CONNECTIONPOOL, props.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
			propertiesStream.close();
		}catch(Exception g){
			logger.error("Error", g);
			System.exit(9);
		}
	}
	
	/**
	 * Returns 1.0 in debug mode, on any error, and when the stored maximum is negative, so callers
	 * never get a negative value.
	 */
	private double getMaxReward(int population, double cost, double delta){
		if(debug) return 1.0;
		double ret=1.0;
		try{
			// Reads the stored maximum for this population, cost and delta from the network
			// database; sim passes it to the scenario as MAX_REWARD.
			Connection con=DatabaseFactory.getInstance().getConnection("network","SA","");
			DynamicProcess process=new DynamicProcess();
			process.setDBConnection(con);
			ret=process.getMax(population, cost, delta);
			process.closeDBConnection(con);
			if(ret<0.0){
				return 1.0;
			}
			return ret;
		}catch(Exception g){
			g.printStackTrace();
			return 1.0;
		}
	}

	/**
	 * Opens DEF directly as a file and returns null if it cannot be opened; the caller must close
	 * the stream.
	 */
	private InputStream getModelDefFromFile(){
		InputStream ret=null;
		try {
			ret=new FileInputStream(DEF);
		} catch (Exception e) {
			logger.error("Error", e);
		}
		return ret;
	}
	
	/**
	 * Marks the row keyed by ns as finished and stores the elapsed time in seconds, e.g. 90500 ms
	 * gives 90.5. Errors are logged, and the connection is closed in every case.
	 */
	private void insertFinished(String ns, long start){
		double d=(System.currentTimeMillis()-start)/1000.0;
		Connection con=null;
		try {
		    con=DatabaseFactory.getInstance().getConnection("network","sa","");
			PreparedStatement sa=con.prepareStatement("Update simulation_management set running=0,  duration="+d+" where ns=?");
			sa.setString(1, ns);
			sa.executeUpdate();
			sa.close();
		} catch (Exception g){
			logger.error("Error",g);
		}finally{
			if(con!=null)
				try {
				    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
		}
	}
	
	/**
	 * Adds the row for ns that insertFinished later updates; errors are only logged, so a failed
	 * insert does not stop the simulation from starting.
	 */
	private void insertStarted(String ns){
	    Connection con=null;
		try {
			con=DatabaseFactory.getInstance().getConnection("network","sa","");
			PreparedStatement sa=con.prepareStatement("Insert into simulation_management values(?, 1,-1)");
			sa.setString(1, ns);
			sa.executeUpdate();
			sa.close();
		}catch(Exception g) {
			logger.error("Error",g);
		}finally{
			if(con!=null)
				try {
				    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
		}
	}
	
	/**
	 * Creates population agents of the given class. For each agent it clears both offer lists,
	 * then adds to link-offers-2 one Link-offer per other agent, with that agent's name as label
	 * and partner. With 5 agents, each ends up with 4 offers. Agents are told apart by name, so
	 * agents with the same name get no offer for each other.
	 */
	@SuppressWarnings("unused")
    private void instanciateAgents(DefinitionEnvironment modEnv, AgentClassIF provider,int population,double probability) throws GSimObjectException, GSimDefException{
	        logger.debug("provider:"+provider);
			modEnv.instanciateAgents(provider, "Player", 4, 0.17, population);
			AgentInstanceIF[] agents=modEnv.getAgents(provider.getName());
			for(AgentInstanceIF curAgent:agents){
			    curAgent.removeAllObjects("link-offers-2");
			    curAgent.removeAllObjects("link-offers");
				for(AgentInstanceIF otherAgent:agents){
					if(!otherAgent.getName().equals(curAgent.getName())){
						ObjectClassIF linkOfferClass=modEnv.getObjectClass("Link-offer");
						ObjectInstanceIF linkOffer=modEnv.createObjectInstance("Link offer for "+otherAgent.getName(), linkOfferClass);
						SetAttribute labels=(SetAttribute)linkOffer.getAttribute("list","label");
						// Clears any preset labels so the offer lists only its partner.
						labels.removeAllEntries();
						labels.addEntry(otherAgent.getName());
						StringAttribute attr=(StringAttribute)linkOffer.getAttribute("list","partner");
						attr.setValue(otherAgent.getName());
						linkOffer.setAttribute("list", attr);
						linkOffer.setAttribute("list",labels);
						curAgent.addOrSetObject("link-offers-2", linkOffer);
					}
				}
			}
	}
	
	/**
	 * Sets the discount on each RL action node of the Sequential network agent class before
	 * instantiating, so every agent created from that class carries it; errors are only logged.
	 */
	private void instanciateAgents(DefinitionEnvironment modEnv, int population, double startLearning, double discount){
		try {
			AgentClassIF classNet1=modEnv.getAgentClass("Sequential network agent");
			RLActionNodeIF[] nodes=classNet1.getBehaviour().getRLActionNodes();
			for(RLActionNodeIF node:nodes){
				node.setDiscount(discount);
			}
			instanciateAgents(modEnv,classNet1, population, startLearning);
		} catch (Exception e) {
			logger.error("Error", e);
		}
		
	}
	
	/**
	 * Sweeps delta from dStart to dEnd and, for each delta, alpha from alphaFrom to alphaTo, both
	 * by step. Each pass of the delta loop takes its cost from the first of three bands that still
	 * has samples left: [0, d-d²], then [d-d², d], then [d, 1]. The cost is the midpoint of that
	 * band. The outer loop repeats the delta sweep until the high band has used costsamples
	 * values.
	 */
	private void runDiscounting(String namespace, double alphaFrom,
			double alphaTo, int costsamples, double dStart, double dEnd,
			double step, int population, int games, int runs,
			double discount) throws GSimException {
		
			isFinished=false;
			
	        boolean dbClear;
	        int r=1;
	        double d=dStart,j,cost;
	        DefinitionEnvironment modEnv;
	        double low=0.0d;
	        double high=0.0d;
	        double cLow=0;
	        double cMed=0;
	        double cHigh=0;
	        
	        dbClear=false;
	        
	        j=alphaFrom;
	        logger.debug("costsamples:"+costsamples+",stepsize="+step);
	        // With costsamples 1 and dStart = dEnd = 0.5, d-d² is 0.25, so the three outer passes
	        // give costs 0.125, 0.375 and 0.75, each run once for a single alpha.
	        while(cHigh<costsamples){
	        	while(d<=dEnd){
	        		
	        		if(cLow<costsamples){ //[0,d-d2]
	        			low=0.0;
	        			high=d-d*d;
	        			cLow++;
	        			logger.debug("low:");
	        		}else if(cMed<costsamples){//[d-d2], d]
	        			low=d-d*d;
	        			high=d;
	        			cMed++;
	        			logger.debug("medium:");
	        		}else if(cHigh<costsamples){//[d,1.0]
	        			low=d;
	        			high=1;
	        			logger.debug("high:");
	        			cHigh++;
	        		}
	        		cost=(low+high)/2;
	        		logger.debug("-->"+cost);
	        		
	        	
	        		// Runs one simulation per alpha value, from alphaFrom up to alphaTo inclusive,
	        		// stepping by the same step as d, so step must be positive. With alphaFrom and
	        		// alphaTo both 0.1, each cost gets one simulation.
	        		while(j<=alphaTo){
	        		      try {
		        			// Takes one permit per simulation. The Listener gives it back when the
		        			// simulation finishes or crashes, and sim when it fails to start, so the
		        			// permit count caps how many simulations run at once.
		        			lock.acquire();
	        		      }catch(Exception e) {  e.printStackTrace();}
	        		      // The name joins the namespace, a random number and the cost's digits
	        		      // after "0.", e.g. cost 0.125 gives A_4711[125].
	        		      modEnv=createEnv(namespace+"_"+Uniform.staticNextIntFromTo(0, 100000)+"["+String.valueOf(cost).substring(2)+"]",
	        		    		  props);
	        		      logger.debug("Env created:"+modEnv);
	        		      // The alpha for this run is applied afterwards by changeLearning.
	        		      instanciateAgents(modEnv, population, alphaFrom, discount);
	        		      logger.debug("agents instantiated");
	        		      changeCost(modEnv,cost);
	        		      logger.debug("cost changed");
	        		      changeValue(modEnv, d);
	        		      logger.debug("value changed");
	        		      changeLearning(modEnv, j);
	        		      logger.debug("learning changed");
	        		      logger.info("--------------- Running  " + runs + " time(s) for "
	                                  + "delta=" + d + "," 
                                      + "cost=" + cost + ", "
                                      + "alpha=" + j + ", "
                                      + "discount=" + discount
                                      + "--------------");
	        		    // sim returns once the scenario thread has started, so the loop goes on to
	        		    // take the next permit while that simulation runs.
	        		    sim(modEnv, games, runs, dbClear, cost, d, j, population);
	        		    dbClear=false;
	        		    	j+=step;
	        			
	        		}
	        		// Alpha restarts for the next delta, and d advances by the same step as alpha.
	        		j=alphaFrom;
	        	    d+=step;
	        	    logger.debug("end for learningRate,j="+j+",d="+d);
	        	}
	        	d=dStart;
	        	logger.debug("end for d,j="+j+",d="+d);
	        }
	        
	        r++;
	        logger.debug("end...,r:"+r);
	        isFinished=false;
	}

	
	/**
	 * Runs the sweep from the command line through executeLocal, whose single permit makes the
	 * simulations run one after another.
	 */
	public static void main(String[] args) throws Exception{
		int steps=1000;
		int runs=1;
		int population=5;
		double alpha1=0.1d;
		double alpha2=0.1d;
		double step=0.01d;
		double discount=0.75d;
		String simNs="A";
		logger.debug("args:"+args.length);
		// The usage text is printed for 2 to 7 arguments or a lone -?, but parsing still goes on
		// afterwards.
		if((args.length>1&&args.length<8)||(args.length==1&&args[0].equals("-?")))
			System.out.println("Usage NetworkModel2Executable alpha_from, alpha_to, stepsize, beta, steps, agent_count, simulation_id");
		if(args.length>=1)
			alpha1=Double.parseDouble(args[0]);
		if(args.length>=2)
			alpha2=Double.parseDouble(args[1]);
		if(args.length>=3)
			step=Double.parseDouble(args[2]);
		if(args.length>=4)	
			discount=Double.parseDouble(args[3]);
		if(args.length>=5)
			steps=Integer.parseInt(args[4]);
		if(args.length>=6)
			runs=Integer.parseInt(args[5]);
		if(args.length>=7)
			population=Integer.parseInt(args[6]);
		if(args.length>=8)
			simNs=args[7];
			
				
		CoreFactory.setTransportationMode("local");
        GSimProperties props = SetupUtils.createDefaultServerModelProperties("network-ds");
        // Arguments are positional. alpha1 and alpha2 bound the alpha sweep, and costsamples is
        // fixed at 1 and d at 0.5.
        NetworkModel2ExecutableLocal exec=new NetworkModel2ExecutableLocal(simNs,alpha1,alpha2, 1, 0.5, 0.5, step, population, steps, runs, discount,props);
        // props is the same object the constructor stored, so this fills the executable's own
        // settings.
        exec.fillConfigData(props);
        // Set before executeLocal so that createEnv loads this definition instead of the default
        // one.
        exec.DEF="conf/net_3.definition";
        exec.executeLocal();
	}
}
