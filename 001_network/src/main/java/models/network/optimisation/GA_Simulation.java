/*
 * Drives a batch of network simulations through a GSim core and records their progress in a
 * database. execute or executeLocal sets the transport mode and creates the core, then
 * runDiscounting draws one cost per range and builds a fresh definition environment for each. It
 * sets the NetworkAgent parameters on that environment and passes it to sim, which starts a
 * ScenarioManager with a Listener attached. The semaphore lock is shared: runDiscounting takes a
 * permit per scenario, and the Listener or sim's failure path gives it back. Each scenario gets a
 * simulation_management row, inserted on start and updated on finish.
 */
package models.network.optimisation;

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
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.engine.Executable;
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import models.dynamicprocess.main.DynamicProcess;

import org.apache.log4j.Logger;

/**
 * Client to create and run a network simulation
 */

public class GA_Simulation implements Executable,Serializable{
	/**
	 * Set only by execute or executeLocal; createEnv and sim call it, so one of those must run
	 * before runDiscounting.
	 */
	private transient Core core = null;
	/**
	 * Cost draws per range; runDiscounting starts three times this many scenarios, so with 1 it
	 * runs one low, one medium and one high cost.
	 */
	static public int COST_SAMPLES_PER_RANGE= 1;
	/**
	 * Run count given to each ScenarioManager; it is also the last part of the
	 * simulation_management row key.
	 */
	static public int RUNS= 5;
	/**
	 * Host for this class's own connections in getMaxReward and the insert methods; fillConfigData
	 * overwrites it.
	 */
	private String DBHOST="169.254.229.40";
	private String DBNAME="network";
	private static final long serialVersionUID = 1L;
	/**
	 * Agents created per environment; also passed to getMaxReward.
	 */
	private int populationSize;
	/**
	 * alpha becomes the RL evaluator parameter and beta the RL discount; delta is both the agents'
	 * "delta" attribute and the split point of the cost ranges.
	 */
	private double alpha,beta, delta;
	private int steps=100;
	private String DEF;
	/**
	 * Config passed to core.create and copied into each scenario's property map in sim.
	 */
	private HashMap<String,Object> props = new HashMap<String, Object>();
	
	private boolean isLocal=false;
	private static Logger logger= Logger.getLogger(GA_Simulation.class);
	private Semaphore lock;
	private String ns;
	/**
	 * When true, getMaxReward returns 1 without a database call.
	 */
	private boolean debug=false;
	
	/**
	 * alpha, beta and ns stay at 0, 0 and null here; delta 0.5 gives cost ranges [0,0.25],
	 * [0.25,0.5] and [0.5,1].
	 */
	public GA_Simulation(){
		populationSize = 5;
		lock = new Semaphore(3);
		delta=0.5;
		DEF="/home/gsim/netsim/net.definition";
	}
	
	/**
	 * props is replaced before fillConfigData, so the file's values fill a fresh map.
	 */
	public GA_Simulation(String ns,double alpha, double beta){ 
		this();
		this.ns=ns;
		this.alpha=alpha;
		this.beta=beta;
		props=new HashMap<String, Object>();
		fillConfigData();
	}
	
	/**
	 * Same as the three-argument constructor, but with a chosen number of steps per scenario.
	 */
	public GA_Simulation(String ns,double alpha,double beta,int steps){
		this();
		this.steps=steps;
		this.ns=ns;
		this.alpha=alpha;
		this.beta=beta;
		props=new HashMap<String, Object>();
		fillConfigData();
	}
	
	/* (non-Javadoc)
	 * @see gsim.sim.engine.Executable#execute()
	 */
	public void execute() {
		logger = Logger.getLogger(GA_Simulation.class);
		logger.debug("New model "+this.getClass().getName());
	
		// Up to 30 simulations may be in flight at once, because each permit is returned only when
		// its scenario finishes, crashes or fails to start.
		lock = new Semaphore(30);
		// The mode is set on the factory before createCore, so the core is built for it.
		if(isLocal){
			CoreFactory.setTransportationMode("local");	
		}else{
			CoreFactory.setTransportationMode("remote");
		}
		core = CoreFactory.getInstance().createCore();
        
	// GSimException from runDiscounting is printed, and execute returns normally.
	try {
		runDiscounting();
	} catch (GSimException e) {
		e.printStackTrace();
	}
}
	
	
	public void executeLocal() {
		isLocal=true;
		logger = Logger.getLogger(GA_Simulation.class);
		logger.debug("New model "+this.getClass().getName());
		// A single permit makes scenarios run one after another, since each acquire waits for the
		// previous scenario to finish or crash.
		lock = new Semaphore(1);
		CoreFactory.setTransportationMode("local");	
		core = CoreFactory.getInstance().createCore();
	try {
		runDiscounting();
	} catch (GSimException e) {
		e.printStackTrace();
	}
}
	
	/**
	 * Reads conf/remote.properties relative to the working directory and writes each key into p,
	 * using the default shown when a key is absent.
	 */
	public void fillConfigData(GSimProperties p) {
		try {
	            FileInputStream fis = new FileInputStream("conf/remote.properties");
	            Properties ps =new Properties();
	            ps.load(fis);
	            fis.close();
	          
	            // DBHOST falls back to localhost here, unlike the other overload.
	            DBHOST=((ps.getProperty(GSimProperties.DB_HOST)==null)?"localhost":ps.getProperty(GSimProperties.DB_HOST));
	            p.put(GSimProperties.DB_HOST, ps.getProperty(GSimProperties.DB_HOST, "localhost"));
	            p.put(GSimProperties.DB_NAME, ps.getProperty(GSimProperties.DB_NAME, "network"));
	            p.put(GSimProperties.DB_USER, ps.getProperty(GSimProperties.DB_USER, "gsim"));
	            p.put(GSimProperties.DB_PASSWORD, ps.getProperty(GSimProperties.DB_PASSWORD, "<db-password>"));
	            p.put(GSimProperties.ACTION_POLICY, ps.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
	            p.put(GSimProperties.PARTITION_SIZE, ps.getProperty(GSimProperties.PARTITION_SIZE, "50"));
	            p.put(GSimProperties.ENV_DELEGATES, ps.getProperty(GSimProperties.ENV_DELEGATES, "1"));
	            p.put(GSimProperties.DB_CONNECTIONPOOL,ps.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network") );
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, such as a missing file, ends the process with status 9.
			System.exit(9);
		}
	}
	
		
	
	/**
	 * Only execute reads this flag; executeLocal always uses local mode.
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	/**
	 * Sets the strategy learning rate for all NetworkAgents
	 * @param env
	 * @param alpha
	 */
	private void changeAlpha(DefinitionEnvironment env,double alpha){
		try{
				// Exceptions are printed and stop the loop, so agents after a failing one keep
				// their old parameter.
				AgentInstanceIF agents[] = env.getAgents("NetworkAgent");
				int length = agents.length;
				for (int i = 0; i < length; i++) {
					//TODO make generic, and factor
					RLActionNodeIF[] alphanodes = agents[i].getBehaviour().getRLActionNodes();
					 for (RLActionNodeIF alphanode:alphanodes) {
							ConditionIF condition = alphanode.getEvaluator();
							// The evaluator takes the parameter as text, e.g. alpha 0.1 becomes
							// "0.1"; setEvaluator writes the changed condition back.
							condition.setParameterValue(String.valueOf(alpha));
							alphanode.setEvaluator(condition);
						}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the discount (beta) for the future for all NetworkAgents
	 * @param env
	 * @param beta
	 */
	private void changeBeta(DefinitionEnvironment env,double beta){
		try{
			AgentInstanceIF agents[] = env.getAgents("NetworkAgent");
			
			// Sets the discount on each instance's RL nodes; instanciateAgents has already set it
			// on the agent class.
			for (AgentInstanceIF ag:agents) {
					//TODO make generic, and factor
					 RLActionNodeIF[] nodes = ag.getBehaviour().getRLActionNodes();
					 for (RLActionNodeIF node:nodes) {
							node.setDiscount(beta);
						}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void changeCost(DefinitionEnvironment env,double cost){
		try{
			
			AgentInstanceIF agents[] = env.getAgents("NetworkAgent");
			for (AgentInstanceIF ag:agents) {
				// The "cost" attribute lives in the "properties" frame; the changed attribute is
				// written back with setAttribute.
				NumericalAttribute attr=(NumericalAttribute)ag.getAttribute("properties", "cost");
				attr.setValue(cost);
				ag.setAttribute("properties", attr);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	private void changeValue(DefinitionEnvironment env,double value){
		try{
			
			AgentInstanceIF agents[] = env.getAgents("NetworkAgent");
			for (AgentInstanceIF ag:agents) {
				// Same pattern as changeCost, for the "delta" attribute.
				NumericalAttribute attr=(NumericalAttribute)ag.getAttribute("properties", "delta");
				attr.setValue(value);
				ag.setAttribute("properties", attr);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Returns null on any failure, such as an unreadable definition.
	 */
	private DefinitionEnvironment createEnv(String ns, HashMap props){
		try {
			if(DEF==null)
				DEF="C:/projects/phd/software/dev/models/networks/conf/net.definition";

		InputStream ins = core.getModelDefinition(DEF);
		// The environment is named ns and built from the definition stream with the given props.
		return core.create(ns, ins, props);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		

	}
	
	/**
	 * Reads an absolute properties path; DBHOST and DBNAME get fallbacks for this class's own
	 * connections, while props gets the defaults the core sees.
	 */
	private void fillConfigData() {
		try {
	            FileInputStream fis = new FileInputStream("/home/gsim/netsim/conf/remote.properties");
	            Properties p =new Properties();
	            p.load(fis);
	            fis.close();
	          
	            DBHOST=((p.getProperty(GSimProperties.DB_HOST)==null)?"169.254.229.40":p.getProperty(GSimProperties.DB_HOST));
	            DBNAME=((p.getProperty(GSimProperties.DB_NAME)==null)?"network2":p.getProperty(GSimProperties.DB_NAME));
	            
	            this.props.put(GSimProperties.DB_HOST, p.getProperty(GSimProperties.DB_HOST, "localhost"));
	            props.put(GSimProperties.DB_NAME, p.getProperty(GSimProperties.DB_NAME, "network"));
	            props.put(GSimProperties.DB_USER, p.getProperty(GSimProperties.DB_USER, "gsim"));
	            props.put(GSimProperties.DB_PASSWORD, p.getProperty(GSimProperties.DB_PASSWORD, "<db-password>"));
	            props.put(GSimProperties.ACTION_POLICY, p.getProperty(GSimProperties.ACTION_POLICY, GSimProperties.POLICY.SERIAL.toString()));
	            props.put(GSimProperties.PARTITION_SIZE, p.getProperty(GSimProperties.PARTITION_SIZE, "50"));
	            // ENV_DELEGATES defaults to 3 here, against 1 in the overload taking
	            // GSimProperties.
	            props.put(GSimProperties.ENV_DELEGATES, p.getProperty(GSimProperties.ENV_DELEGATES, "3"));
	            props.put(GSimProperties.DB_CONNECTIONPOOL,p.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network-ds") );
		}catch(Exception e){
			e.printStackTrace();
			System.exit(9);
		}
	
	}
	
	/**
	 * Asks DynamicProcess for the maximum reward for this population, cost and delta; any
	 * exception yields 0, so the scenario gets MAX_REWARD "0.0".
	 */
	private double getMaxReward(int popsize,double c,double d){
		if(debug){
			return 1;
		}
		// try-with-resources closes the connection even when getMax throws.
		try (Connection conn = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,DBNAME,"gsim","<db-password>")) {
			DynamicProcess pr= new DynamicProcess();
			pr.setDBConnection(conn);
			
			double res = pr.getMax(popsize,c,d);
			
			pr.closeDBConnection(conn);
			
			return res;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Writes err into the row whose ns matches; connection errors are printed, not thrown.
	 */
	private void insertError(String ns,int err){
		Connection con = null;
		PreparedStatement stat = null;
		 try
		 {
			 con = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,DBNAME,"gsim","<db-password>");
		
			 stat = con.prepareStatement("Update simulation_management set err=? where ns=?");
			 stat.setInt(1, err);
			 stat.setString(2, ns);
			 stat.executeUpdate();
			 stat.close();
		
		 }
		 catch(Exception e)
		 {
				e.printStackTrace();
		 }
		 finally{
			
			 // The connection goes back to the manager for DBHOST whether or not the update
			 // succeeded.
			 if(con!=null)
				DatabaseManagerPostgres.getInstance().releaseConnection(DBHOST,con);
		 }
	}
	
	
	private void insertFinished(String ns,long started){
		// Duration in seconds, e.g. a start 12,500 ms ago gives 12.5.
		double duration=(double)(System.currentTimeMillis() - started)/1000;
		Connection con = null;
		PreparedStatement stat = null;
		 try
		 {
			 con = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,DBNAME,"gsim","<db-password>");
			
			 // Matches the row written by insertStarted, clearing running and storing the
			 // duration.
			 stat = con.prepareStatement("Update simulation_management set running=0,  duration=? where ns=?");
			 stat.setDouble(1, duration);
			 stat.setString(2, ns);
			 stat.executeUpdate();
			 stat.close();
		
		 }
		 catch(Exception e)
		 {
				e.printStackTrace();
		 }
		 finally{
			
			 if(con!=null)
				
				DatabaseManagerPostgres.getInstance().releaseConnection(DBHOST,con);
		 }
	}
	
	private void insertStarted(String ns){
		
		Connection con = null;
		PreparedStatement stat = null;
		 try
		 {
			 con = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,DBNAME,"gsim","<db-password>");
				
				 // The new row has 1 and -1 in its second and third columns.
				 stat = con.prepareStatement("Insert into simulation_management values(?, 1,-1)");
				 stat.setString(1, ns);
				 stat.executeUpdate();
				 stat.close();
		
		 }
		 catch(Exception e)
		 {
				e.printStackTrace();
		 }
		 finally{
			
			 if(con!=null)
				 DatabaseManagerPostgres.getInstance().releaseConnection(DBHOST,con);
		 }
	}
	
	
	private void instanciateAgents(DefinitionEnvironment definition,AgentClassIF agentClass, int populationSize,double alpha)throws GSimObjectException, GSimDefException{		
			// instantiate agents so that initialisation functions are called
			definition.instanciateAgents(agentClass, "Player",4, 0.17, populationSize);
			// every agent gets a link offer for every other agent
			AgentInstanceIF from[]=definition.getAgents(agentClass.getName());
			// TODO make generic with two groups
			for(AgentInstanceIF ff:from){
				for(AgentInstanceIF tt:from){
					// Agents are compared by name, so n distinctly named agents get n*(n-1) offers
					// in total, e.g. 5 agents give 20.
					if(!tt.getName().equals(ff.getName())){
						ObjectClassIF objectClass = definition.getObjectClass("Link-offer");
						ObjectInstanceIF offer= definition.createObjectInstance("Link offer for "+tt.getName(), objectClass);
						StringAttribute sa=(StringAttribute)offer.getAttribute("list", "partner");
						sa.setValue(tt.getName());
						offer.setAttribute("list", sa);
						// Each offer names the other agent in its "partner" attribute and goes
						// into the owner's "link-offers" list.
						ff.addOrSetObject("link-offers",offer);	
					}
				}
			}
	}
	
	/**
	 * Sets the discount on the class's RL nodes, then instantiates; exceptions are printed, which
	 * can leave the environment with no agents.
	 */
	private void instanciateAgents(DefinitionEnvironment definition,int populationSize,double alpha, double beta) {		
		try{
			AgentClassIF agentClass = definition.getAgentClass("Sequential network agent");
			//change beta
			RLActionNodeIF[] nodes = agentClass.getBehaviour().getRLActionNodes();
			for (RLActionNodeIF node : nodes) {
				/* TODO How to make generic?? */
				node.setDiscount(beta);
			}
			
			instanciateAgents(definition, agentClass, populationSize, alpha);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	private void runDiscounting() throws GSimException {
		boolean clearDB=false;
		double lcost=0,mcost=0,hcost=0;
		logger.debug("costsamples:"+COST_SAMPLES_PER_RANGE);
		double min=0, max=0;
		
			// The loop ends once the high range is sampled, which happens only after the low and
			// medium ranges are used up.
			while(hcost<COST_SAMPLES_PER_RANGE){
				
				if(lcost<COST_SAMPLES_PER_RANGE){
					min=0;
					// With delta 0.5 the boundary is 0.5 - 0.25 = 0.25.
					max=delta-delta*delta;
					lcost+=1;
					logger.debug("low:");
				}
				else
				if(mcost<COST_SAMPLES_PER_RANGE){
					min=delta-delta*delta;
					max=delta;
					mcost+=1;
					logger.debug("medium:");
				}else
				if(hcost<COST_SAMPLES_PER_RANGE){
					min=delta;
					max=1;
					logger.debug("high:");
					hcost+=1;
				}
				
				// Uniform draw in [min,max], e.g. a value in [0.25,0.5] for the medium range.
				double cost=Uniform.staticNextDoubleFromTo(min,max);
				logger.debug("-->"+cost);
	      		try {
					// Blocks until a running simulation releases its permit by finishing or crashing.
					lock.acquire();
				} catch (Exception e) {
					e.printStackTrace();
				} 
	      		// name of simulation should always be different
				DefinitionEnvironment env=createEnv(ns+"_"+Uniform.staticNextIntFromTo(0, 1000),props);
		     
				// The change calls walk the agents already in env, so they must follow
				// instantiation.
				instanciateAgents(env,populationSize,alpha, beta);
				changeCost(env, cost);
				changeValue(env, delta);
				changeAlpha(env, alpha);
				changeBeta(env, beta);
				
				logger.debug("--------------- Running  "+RUNS+" time(s) for delta="+delta+",cost="+cost+", alpha="+alpha+", beta="+beta+"--------------");
				// sim returns after starting the scenario, so the next pass may block on the lock.
				sim(env, cost, clearDB);
				
				clearDB=false;
			}
	}
	
	//initialise simulation manager with properties
	private void sim(DefinitionEnvironment env,double cost,boolean delete) throws GSimException {
		// Requests a garbage collection before each scenario setup.
		System.gc();
		try {
			logger.debug(" before max reward");
	        double maxreward = getMaxReward(populationSize,cost,delta);
	        logger.debug("max reward is "+maxreward);
	        
	        // A copy, so the per-scenario keys below never enter the shared props.
	        HashMap hash=new HashMap(props);
	        hash.put("DB_CLEAR", new Boolean(delete));
	        hash.put("MAX_REWARD", String.valueOf(maxreward));
	        hash.put("C", new Double(cost));
	        hash.put("D", new Double(delta));
	        hash.put("A", new Double(alpha));
	        
	        // Each scenario runs steps steps, RUNS times.
	        ScenarioManager scm = core.createScenarioManager(env,hash,steps, RUNS);
			logger.info("Client: Starting simulation "+ns+"("+delta+","+cost+","+alpha+":"+alpha+")");
			// Row key, e.g. ns "A", delta 0.5, cost 0.3, alpha 0.1, RUNS 5 gives
			// "A(0.5,0.3,0.1:5)".
			insertStarted(ns+"("+delta+","+cost+","+alpha+":"+RUNS+")");
			
			// Registered before start, so no finish or crash callback is missed.
			scm.registerSimulationListener(this.new Listener(cost, delta, alpha, RUNS));
			
			scm.start();
			
		} catch (Exception e) {
			e.printStackTrace();
			// The scenario never started, so no listener will return the permit taken in runDiscounting.
			lock.release();
		}
	}
	
	
	 /**
	  * Per-scenario callback; it holds the values that build the row key and the start time.
	  */
	 private class Listener implements ScenarioListener{
	    	double cost,delta=0,alpha;
	    	int runs;
	    	long start;
	    	public Listener(double cost,double delta,double a,int runs){
	    		this.cost=cost;
	    		this.alpha=a;
	    		this.delta=delta;
	    		this.runs=runs;
	    		// Timing starts at registration, just before scm.start.
	    		start=System.currentTimeMillis();
	    	}
	    	
			public void instanceCancelled(String arg0) {
			}

			public void instanceFinished(String arg0) {
			}

			public void instanceStep(String arg0, int arg1) {
				logger.debug("client, step="+arg1+" ("+arg0+")");
				
			}

			public void simulationCrashed(String arg0) {
				// A crashed scenario never reports simulationFinished, so its permit is returned here.
				lock.release();
			}
	    	
			/**
			 * The row key is ns plus the same suffix that sim used, as insertStarted wrote it.
			 */
			public void simulationFinished(String arg0) {
				// The row is updated before the permit is released.
				insertFinished(ns+"("+delta+","+cost+","+alpha+":"+runs+")", start);
				try{
					logger.info("Client: Simulation finished..");
					lock.release();
				}catch(Exception e){
				}
				
			}
	
			public void simulationRestarted(String arg0) {
			}

	    }
	
	/**
	 * Local entry point; args fill p, gran, n and ns, and a fifth argument replaces the fourth as
	 * ns.
	 */
	public static void main(String[] args)throws Exception {
		int gran=100;
		int p=1;
		int n=2;
		String ns="A";
		
		logger.debug("args:"+args.length);
		if(args.length>=1){
			p=Integer.parseInt(args[0]);
		}
		if(args.length>=2){
	    	gran=Integer.parseInt(args[1]);
	    }
		if(args.length>=3){
			n=Integer.parseInt(args[2]);
		}
		
	    if(args.length>=4){
			ns=args[3];
		}
		
	    
	    if(args.length>=5){
			ns=args[4];
		}
	    
		logger.debug(">>n="+n);
		
		 CoreFactory.setTransportationMode("local");
	    GSimProperties props=SetupUtils.createDefaultServerModelProperties("network-ds");
        props.put(GSimProperties.DB_MANAGER, "postgres");
        props.put(GSimProperties.DB_CONNECTIONPOOL, "java:network-ds");
        // The JNDI context map from the default properties is edited in place and stored back.
        Hashtable h=(Hashtable)props.get(GSimProperties.JNDICONTEXT);
		h.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		h.put("java.naming.provider.url", "localhost:1099");
		h.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
		props.put(GSimProperties.JNDICONTEXT, h);
		// The constructor reads its own config into a HashMap, which is replaced on the line after
		// fillConfigData.
		GA_Simulation simulation=new GA_Simulation(ns,0.1,1);
		// Runs after the puts above, so the file values or defaults win for every key it writes,
		// including DB_CONNECTIONPOOL.
		simulation.fillConfigData(props);
		simulation.props=props;
        simulation.executeLocal();
			
	}
	
	/**
	 * Remote entry point: builds its own core and passes the simulation to a batch manager as an
	 * Executable; the simulation's own core stays unset until execute runs.
	 */
	public static void mainRemote(String[] args)throws Exception {
		int gran=100;
		int p=1;
		int n=5;
		String ns="test_user";
		
		logger.debug("args:"+args.length);
		if(args.length>=1){
			p=Integer.parseInt(args[0]);
		}
		if(args.length>=2){
	    	gran=Integer.parseInt(args[1]);
	    }
		if(args.length>=3){
			n=Integer.parseInt(args[2]);
		}
		
	    if(args.length>=4){
			ns=args[3];
		}
	    
		logger.debug(">>n="+n);
		GA_Simulation simulation=new GA_Simulation(ns,0.1,1);
		
		 CoreFactory.setTransportationMode("remote");
	     Core core = CoreFactory.getInstance().createCore();
	     GSimProperties props=SetupUtils.createDefaultServerModelProperties("network");
	     Hashtable h=(Hashtable)props.get(GSimProperties.JNDICONTEXT);
	     // Only the JNDI provider URL is changed from the defaults.
	     h.put("java.naming.provider.url", "localhost:1100");
	     props.put(GSimProperties.JNDICONTEXT, h);
		core.createBatchManager(simulation,props).start();
	}
}
