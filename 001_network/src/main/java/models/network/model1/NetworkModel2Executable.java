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
import gsim.sim.engine.common.DatabaseManagerPostgres;
import gsim.util.GSimProperties;
import gsim.util.SetupUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import models.dynamicprocess.main.DynamicProcess;

import org.apache.log4j.Logger;

/**
 * Executable for network model 2.
 */
public class NetworkModel2Executable implements Executable, Serializable {
	private static Logger logger = Logger.getLogger(NetworkModel2Executable.class);
	private static final long serialVersionUID = 8756232134423782898L;
	private transient Core core = null;
	private String DBHOST = "169.254.229.40";
	private boolean debug = false;
	private String DEF;
	private double discount = 1.0;
	private boolean isFinished = false;

	private Semaphore lock = null;
	/** Set by executeLocal: the definition is then read from the file DEF, not from the model URL. */
	private boolean local = false;
	private String ns;

	private int populationSize, steps, runs, samples;
	private HashMap<String, Object> props = new HashMap<String, Object>();
	private double stepSize;
	private double startLearning, endLearning, dStart, dEnd;

	public NetworkModel2Executable() {
		lock = new Semaphore(3);
		DEF = "../../models/net_3.definition";
	}
	public NetworkModel2Executable(String ns, double start, double end,
			int samples, double startDelta, double endDelta, double step,
			int pop, int max, int runs, double disc) {
		// Takes the semaphore and definition path from the default constructor, then fills the
		// connection settings into a fresh map.
		this();
		this.ns = ns;
		stepSize = step;
		startLearning = start;
		this.samples = samples;
		dStart = startDelta;
		dEnd = endDelta;
		populationSize = pop;
		this.runs = runs;
		discount = disc;
		steps = max;
		endLearning = end;
		props = new HashMap<String, Object>();
		fillConfigData();
	}

	public NetworkModel2Executable(String ns, double start, double end,
			int samples, double startDelta, double endDelta, double step,
			int pop, int max, int runs, double disc, GSimProperties props) {

		// Unlike the other constructor this one does not call this(), so lock and DEF stay null
		// until an execute method or createEnv sets them.
		this.ns = ns;
		stepSize = step;
		startLearning = start;
		this.samples = samples;
		dStart = startDelta;
		dEnd = endDelta;
		populationSize = pop;
		this.runs = runs;
		discount = disc;
		steps = max;
		endLearning = end;
		this.props = props;
		// DB_HOST from the given properties wins over the fixed fallback host.
		DBHOST = props.get(GSimProperties.DB_HOST) == null ? "169.254.229.39"
				: (String) props.get(GSimProperties.DB_HOST);

	}

	/**
	 * Changes the learning rate (alpha0) in the simulation model.
	 * 
	 * @param env
	 *            Reference to the environment
	 * @param alpha
	 *            Learning rate (taking values between 0.0 and 1.0)
	 */
	public void changeLearning(DefinitionEnvironment env, double alpha) {
		try {
			AgentInstanceIF[] ags = env.getAgents("NetworkAgent");
			int max = ags.length;
			for (int j = 0; j < max; j++) {

				// The learning rate is stored as the string parameter of each RL node's evaluator,
				// and the evaluator is written back to take effect.
				for (RLActionNodeIF ra : ags[j].getBehaviour()
						.getRLActionNodes()) {
					ConditionIF old_cond = ra.getEvaluator();
					old_cond.setParameterValue(String.valueOf(alpha));
					ra.setEvaluator(old_cond);

				}

			}
		} catch (Exception e) {
			logger.error("Error", e);
		}

	}

	/**
	 * 
	 * @param name
	 *            String Returns a new definition environment
	 */
	public DefinitionEnvironment createEnv(String name, HashMap<?, ?> p) {

		DefinitionEnvironment def = null;
		try {
			// Covers objects built without the default constructor.
			if (DEF == null) {
				DEF = "../../models/net_3.definition";
			}

			// The stream is closed once core.create has returned or failed; on any failure null is returned.
			InputStream is = local ? getModelDefFromFile() : getModelDef();
			logger.debug("after getModelDef:" + is);
			try {
				def = core.create(name, is, p);
			} finally {
				is.close();
			}
			logger.debug("after core.create");
			return def;
		} catch (Exception e) {
			logger.error("Error", e);
		}

		return null;
	}

	/**
	 * Executes simulation of network model 2.
	 */
	public void execute() {
		// core is transient, so every entry point builds a new one before running the sweep. This
		// also covers an instance that arrived by serialization.
		logger = Logger.getLogger(NetworkModel2Executable.class);
		logger.debug("New model " + getClass().getName());
		// The permit count set here caps how many scenarios run at once (20 here, 1 in the other
		// two entry points).
		lock = new Semaphore(20);
		CoreFactory.setTransportationMode("remote");
		core = CoreFactory.getInstance().createCore();
		isFinished = false;
		try {
			runDiscounting(ns, startLearning, endLearning, samples, dStart,
					dEnd, stepSize, populationSize, steps, runs, discount);
		} catch (GSimException e) {
			logger.error("Error", e);
		}
		// The scenarios run on their own threads: finished once all have given their permit back.
		lock.acquireUninterruptibly(20);
		isFinished = true;

	}

	/**
	 * 
	 * @param p GSimProperties holds the info to launch the remote objects
	 * */
	public void execute(GSimProperties p) {
		props = p;
		logger = Logger.getLogger(NetworkModel2Executable.class);
		logger.debug("New model " + getClass().getName());
		lock = new Semaphore(1);
		CoreFactory.setTransportationMode("remote");
		core = CoreFactory.getInstance().createCore();
		isFinished = false;
		try {
			runDiscounting(ns, startLearning, endLearning, samples, dStart,
					dEnd, stepSize, populationSize, steps, runs, discount);
		} catch (GSimException e) {
			logger.error("Error", e);

		}
		lock.acquireUninterruptibly(1);
		isFinished = true;

	}

	public void executeLocal() {
		logger = Logger.getLogger(NetworkModel2Executable.class);
		logger.debug("New model " + getClass().getName());
		lock = new Semaphore(1);
		local = true;
		CoreFactory.setTransportationMode("local");
		core = CoreFactory.getInstance().createCore();
		isFinished = false;
		try {
			runDiscounting(ns, startLearning, endLearning, samples, dStart,
					dEnd, stepSize, populationSize, steps, runs, discount);
		} catch (GSimException e) {
			e.printStackTrace();
		}

		lock.acquireUninterruptibly(1);
		isFinished = true;

	}

	/**
	 * Reads the information properties and creates a new properties objects
	 * 
	 * @param props
	 *            PropertyObjects with connection parameters
	 */
	public void fillConfigData(GSimProperties props) {
		try {
			InputStream is = new FileInputStream("conf/remote.properties");
			Properties prop = new Properties();
			prop.load(is);
			// DBHOST and the DB_HOST entry in props fall back differently, to a fixed host and to
			// "localhost", so they can differ when the file leaves it out.
			DBHOST = prop.getProperty(GSimProperties.DB_HOST) == null ? "169.254.229.39"
					: prop.getProperty(GSimProperties.DB_HOST);

			props.put(GSimProperties.DB_HOST,
					prop.getProperty(GSimProperties.DB_HOST, "localhost"));
			props.put(GSimProperties.DB_NAME,
					prop.getProperty(GSimProperties.DB_NAME, "network"));
			props.put(GSimProperties.DB_USER,
					prop.getProperty(GSimProperties.DB_USER, "gsim"));
			// Only this variant sets DB_MANAGER.
			props.put(GSimProperties.DB_MANAGER, "Postgres");
			props.put(GSimProperties.DB_PASSWORD,
					prop.getProperty(GSimProperties.DB_PASSWORD, "<db-password>"));
			props.put(GSimProperties.ACTION_POLICY,
					prop.getProperty(GSimProperties.ACTION_POLICY,
							GSimProperties.POLICY.SERIAL.toString()));
			props.put(GSimProperties.PARTITION_SIZE,
					prop.getProperty(GSimProperties.PARTITION_SIZE, "50"));
			props.put(GSimProperties.ENV_DELEGATES,
					prop.getProperty(GSimProperties.ENV_DELEGATES, "3"));
			props.put(GSimProperties.DB_CONNECTIONPOOL,
					prop.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
			is.close();
		} catch (Exception e) {
			logger.error("Error", e);
			// Missing or unreadable configuration ends the whole process with exit code 9.
			System.exit(9);
		}

	}

	public String getNs() {
		return ns;
	}

	/**
	 * Returns the simulation state.
	 * 
	 * @return boolean (true if finished)
	 */
	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * 
	 * @param env
	 *            DefinitionEnvironment
	 * @param steps
	 *            int
	 * @param runs
	 *            int, number to times the simulation of 'steps' length is
	 *            executed
	 * @param firstRun
	 *            boolean
	 * @param cost
	 *            double
	 * @param d
	 *            double
	 * @param alpha
	 *            double
	 * @throws GSimException
	 */
	public void sim(DefinitionEnvironment env, int steps, int runs,
			boolean firstRun, double cost, double d, double alpha, int pop)
			throws GSimException {

		try {
			logger.debug(" before max reward");
			// The maximum reward is looked up for population, cost and delta.
			double reward = getMaxReward(pop, cost, d);

			logger.debug("max reward is " + reward);

			// Per-run keys go into a copy, so the shared props map keeps only configuration
			// entries.
			HashMap params = new HashMap(props);

			params.put("DB_CLEAR", new Boolean(firstRun));
			params.put("MAX_REWARD", String.valueOf(reward));
			params.put("C", new Double(cost));
			params.put("D", new Double(d));
			params.put("A", new Double(alpha));

			ScenarioManager sm = core.createScenarioManager(env, params, steps,
					runs);
			logger.info("Client: Starting simulation " + ns + "(" + d + ","
					+ cost + "," + alpha + ":" + runs + ")");
			// The running row is written before the scenario starts so that insertFinished has a
			// row to update.
			insertStarted(ns + "(" + d + "," + cost + "," + alpha + ":" + runs
					+ ")");
			// The listener is registered before start so that a quick finish still reaches it. Its
			// name string must equal the one passed to insertStarted, or the finishing update
			// matches no row.
			sm.registerSimulationListener(new Listener(cost, d, alpha, runs));
			sm.start();
		} catch (Exception e) {
			logger.error("Error", e);
			// the scenario did not start: its permit goes back
			lock.release();
		}
	}

	public void test() {
		try {
			core.createBatchManager(this,
					SetupUtils.createDefaultClientModelProperties()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Change the cost parameter in the network model.
	 * 
	 * @param env
	 *            reference of the environment
	 * @param cost
	 *            value to be set
	 */
	private void changeCost(DefinitionEnvironment env, double cost) {
		try {

			AgentInstanceIF[] ags = env.getAgents("NetworkAgent");
			for (AgentInstanceIF a : ags) {
				// Read, modify, then write back through setAttribute; changing the value alone is
				// not relied on to reach the agent.
				NumericalAttribute old_cost = (NumericalAttribute) a
						.getAttribute("properties", "cost");
				old_cost.setValue(cost);
				a.setAttribute("properties", old_cost);
			}

		} catch (Exception e) {
			logger.error("Error", e);
		}

	}

	/**
	 * Change the delta parameter in the network model.
	 * 
	 * @param env
	 *            reference of the environment
	 * @param delta
	 *            value to be set
	 */
	private void changeValue(DefinitionEnvironment env, double delta) {
		try {
			AgentInstanceIF[] ags = env.getAgents("NetworkAgent");
			for (AgentInstanceIF a : ags) {
				// Same read, modify and write-back pattern as changeCost, applied to the delta
				// attribute.
				NumericalAttribute old_delta = (NumericalAttribute) a
						.getAttribute("properties", "delta");
				old_delta.setValue(delta);
				a.setAttribute("properties", old_delta);
			}

		} catch (Exception e) {
			logger.error("Error", e);
		}

	}

	private void fillConfigData() {
		try {
			InputStream is = new FileInputStream("conf/remote.properties");
			Properties prop = new Properties();
			prop.load(is);
			DBHOST = prop.getProperty(GSimProperties.DB_HOST) == null ? "169.254.229.39"
					: prop.getProperty(GSimProperties.DB_HOST);

			props.put(GSimProperties.DB_HOST,
					prop.getProperty(GSimProperties.DB_HOST, "localhost"));
			props.put(GSimProperties.DB_NAME,
					prop.getProperty(GSimProperties.DB_NAME, "network"));
			props.put(GSimProperties.DB_USER,
					prop.getProperty(GSimProperties.DB_USER, "gsim"));
			props.put(GSimProperties.DB_PASSWORD,
					prop.getProperty(GSimProperties.DB_PASSWORD, "<db-password>"));
			props.put(GSimProperties.ACTION_POLICY,
					prop.getProperty(GSimProperties.ACTION_POLICY,
							GSimProperties.POLICY.SERIAL.toString()));
			props.put(GSimProperties.PARTITION_SIZE,
					prop.getProperty(GSimProperties.PARTITION_SIZE, "50"));
			props.put(GSimProperties.ENV_DELEGATES,
					prop.getProperty(GSimProperties.ENV_DELEGATES, "3"));

			props.put(GSimProperties.DB_CONNECTIONPOOL,
					prop.getProperty(GSimProperties.DB_CONNECTIONPOOL, "network"));
			is.close();
		} catch (Exception e) {
			logger.error("Error", e);
			System.exit(9);
		}

	}

	/**
	 * Asks DP the maximum achievable reward for the given population, cost
	 * and delta. Falls back to 1.0 on errors or negative values.
	 * 
	 * @param pop
	 *            int
	 * @param cost
	 *            double
	 * @param d
	 *            double
	 * @return double
	 */
	private double getMaxReward(int pop, double cost, double d) {
		// In debug mode the database is never consulted.
		if (debug) {
			return 1;
		}
		double out = 0.0;
		try {
			Connection connection = DatabaseManagerPostgres.getInstance()
					.getConnection(DBHOST, "network", "gsim", "<db-password>");

			// pass existing database connection
			DynamicProcess dp = new DynamicProcess();
			dp.setDBConnection(connection);

			out = dp.getMax(pop, cost, d);
			dp.closeDBConnection(connection);

			// A negative result is replaced by 1.0, as is any failure; a result of 0 is kept.
			if (out < 0) {
				out = 1.0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = 1.0;
		}
		return out;
	}

	/**
	 * Returns the contents of the model definition at the URL in the system
	 * property model.url (by default conf/net_3.definition) as inputstream.
	 * 
	 * @return InputStream
	 */
	private InputStream getModelDef() {

		 String s =
		 System.getProperty("model.url", "file:conf/net_3.definition");
		logger.debug("Getting model def " + s);
		URL u;
		try {
			u = new URL(s);
			return u.openConnection().getInputStream();
		} catch (Exception e) {
			logger.error("Error", e);
		}
		return null;

	}

	/**
	 * Returns a the contents of model definition file when testing/debugging
	 * locally. local users must modify this path to point to the file in the
	 * their machine.
	 * 
	 * @return InputStream
	 */
	private InputStream getModelDefFromFile() {
		try {

			return new FileInputStream(DEF);
		} catch (Exception e) {
			logger.error("Error", e);

		}
		return null;
	}

	/**
	 * Inserts the simulation name and the duration in seconds the simulation
	 * took to run.
	 * 
	 * @param ns
	 *            String, simulation name
	 * @param l
	 *            long, start time
	 */
	private void insertFinished(String ns, long l) {
		// Elapsed wall time in seconds since the listener was created.
		double time = (System.currentTimeMillis() - l) / 1000.0;
		Connection c = null;
		PreparedStatement s = null;
		try {
			c = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,
					"network", "gsim", "<db-password>");

			s = c.prepareStatement("Update simulation_management set running=0, "
					+ " duration=? where ns=?");
			s.setDouble(1, time);
			s.setString(2, ns);
			s.executeUpdate();
			s.close();

		} catch (Exception e) {
			logger.error("Error", e);
		} finally {
			if (c != null)
				DatabaseManagerPostgres.getInstance().releaseConnection(
						"localhost", c);
		}
	}

	/**
	 * Inserts the simulation name and '-1' as duration to mark the simulation
	 * as 'running';
	 * 
	 * @param ns
	 *            String, simulation name
	 */
	private void insertStarted(String ns) {
		Connection c = null;
		PreparedStatement s = null;
		try {
			c = DatabaseManagerPostgres.getInstance().getConnection(DBHOST,
					"network", "gsim", "<db-password>");

			// The columns are name, running = 1 and duration = -1; insertFinished later sets
			// running = 0 and the real duration.
			s = c.prepareStatement("Insert into simulation_management "
					+ " values(?, 1,-1)");
			s.setString(1, ns);
			s.executeUpdate();
			s.close();

		} catch (Exception e) {
			logger.error("Error", e);
		} finally {
			if (c != null)
				DatabaseManagerPostgres.getInstance().releaseConnection(
						"localhost", c);
		}
	}

	private void instanciateAgents(DefinitionEnvironment env,
			AgentClassIF provider, int pop, double rate)
			throws GSimObjectException, GSimDefException {

		logger.debug("provider:" + provider);
		// Instances are created from the class after the discount has been set on its RL action
		// nodes.
		env.instanciateAgents(provider, "Player", 4, 0.17, pop);
		AgentInstanceIF[] ags = env.getAgents(provider.getName());
		// Each agent's link-offer lists are emptied and then refilled with one offer for every
		// other agent, matched by name. With pop = 5 this creates 5 * 4 = 20 offers.
		for (AgentInstanceIF a0 : ags) {

			a0.removeAllObjects("link-offers-2");
			a0.removeAllObjects("link-offers");
			for (AgentInstanceIF a1 : ags) {
				if (!a1.getName().equals(a0.getName())) {

					ObjectClassIF link_offer = env.getObjectClass("Link-offer");
					ObjectInstanceIF lo = env.createObjectInstance(
							"Link offer for " + a1.getName(), link_offer);
					SetAttribute sa = (SetAttribute) lo.getAttribute("list",
							"label");
					sa.removeAllEntries();
					sa.addEntry(a1.getName());

					StringAttribute psa = (StringAttribute) lo.getAttribute(
							"list", "partner");
					psa.setValue(a1.getName());
					lo.setAttribute("list", psa);
					lo.setAttribute("list", sa);
					a0.addOrSetObject("link-offers-2", lo);
				}
			}

		}

	}

	/**
	 * 
	 * @param env
	 *            DefinitionEnvironment
	 * @param pop
	 *            int
	 * @param rate
	 *            double
	 * @param discount
	 *            double, discount set on the RL action nodes
	 */
	private void instanciateAgents(DefinitionEnvironment env, int pop,
			double rate, double discount) {

		try {

			AgentClassIF provider = env
					.getAgentClass("Sequential network agent");
			RLActionNodeIF[] pnodes = provider.getBehaviour()
					.getRLActionNodes();

			// The discount is set on the agent class, before any instance exists.
			for (RLActionNodeIF rl : pnodes) {
				rl.setDiscount(discount);
			}

			instanciateAgents(env, provider, pop, rate);

		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	/**
	 * Sweeps the delta, cost and learning-rate grid and starts one scenario per grid point. Both
	 * the delta and the learning-rate loops advance by the same step, which must be positive
	 * whenever from <= to or dFrom <= dEnd. Because the values are built by repeated addition,
	 * floating-point rounding decides whether each end value is itself reached.
	 */
	private void runDiscounting(String ns, double from, double to,
			int costSamples, double dFrom, double dEnd, double step, int pop,
			int max, int r, double disc) throws GSimException {
		isFinished = false;
		int run = 1;
		boolean firstRun = false;

		double lowCount = 0, mediumCount = 0, highCount = 0;
		double d = dFrom;

		double j = from;
		logger.debug("costsamples:" + costSamples + ",stepsize=" + step);
		double fromCost = 0.0, toCost = 0.0;
		// Each pass over the delta range draws one cost per delta value from the first cost band
		// that still has samples left: low, then medium, then high. The loop ends once the high
		// band has costSamples entries, so costSamples = 0 starts nothing.
		while (highCount < costSamples) {

			for (d = dFrom; d <= dEnd;) {

				if (lowCount < costSamples) {
					fromCost = 0.0;
					// Band limits for d = 0.5 are low 0 to 0.25, medium 0.25 to 0.5 and high 0.5
					// to 1. The midpoint costs are then 0.125, 0.375 and 0.75.
					toCost = d - d * d;
					lowCount++;
					logger.debug("low:");

				} else if (mediumCount < costSamples) {
					fromCost = d - d * d;
					toCost = d;
					mediumCount++;
					logger.debug("medium:");
				} else if (highCount < costSamples) {
					fromCost = d;
					toCost = 1;
					logger.debug("high:");
					highCount++;
				}

				double cost = (fromCost + toCost) / 2;

				logger.debug("-->" + cost);

				for (j = from; j <= to;) {

					try {
						// One permit is taken per scenario and given back when it finishes, crashes
						// or fails to start. The permit count set by the execute methods is therefore
						// the number of scenarios that may run at once; with 1 permit, each
						// scenario waits for the previous one to finish.
						lock.acquire();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The name is ns, a random number from 0 to 100000 and the cost without its
					// leading "0.". For example, cost 0.125 gives "A_4711[125]". The random part
					// keeps names apart for repeated costs.
					DefinitionEnvironment env = createEnv(ns
							+ "_"
							+ Uniform.staticNextIntFromTo(0, 100000)
							+ "["
							+ String.valueOf(cost).substring(
									2) + "]", props);
					logger.debug("Env created:" + env);
					// Order matters: agents must exist before cost, delta and learning rate are
					// written into their attributes and behaviour.
					instanciateAgents(env, pop, from, disc);
					logger.debug("agents instantiated");
					changeCost(env, cost);
					logger.debug("cost changed");
					changeValue(env, d);
					logger.debug("value changed");
					changeLearning(env, j);
					logger.debug("learning changed");

					logger.info("--------------- Running  "
							+ r
							+ " time(s) for delta=" + d + ",cost=" + cost + ", alpha=" + j
							+ ", discount=" + disc + "--------------");

					// firstRun is passed on as DB_CLEAR.
					sim(env, max, r, firstRun, cost, d, j, pop);
					firstRun = false;
					j = j + step;
				}
				j = from;
				d = d + step;

				logger.debug("end for learningRate,j=" + j + ",d=" + d);
			}
			d = dFrom;

			logger.debug("end for d,j=" + j + ",d=" + d);
		}

		run++;
		logger.debug("end...,r:" + run);
		isFinished = false;

	}

	private class Listener implements ScenarioListener {
		double cost, d, alpha;

		int runs;
		long start;

		public Listener(double cost, double d, double alpha, int runs) {
			this.cost = cost;
			this.alpha = alpha;
			this.d = d;
			this.runs = runs;
			// Taken just before sm.start, so the recorded duration covers the whole scenario. For
			// example, 90500 ms is stored as 90.5 seconds.
			start = System.currentTimeMillis();
		}

		public void instanceCancelled(String name) {
		}

		public void instanceFinished(String name) {
		}

		public void instanceStep(String name, int key) {
		}

		public void simulationCrashed(String name) {
			lock.release();
		}

		/**
		 * Records the duration and then frees the permit taken in runDiscounting, letting the next
		 * grid point start. A crashed scenario frees it too.
		 */
		public void simulationFinished(String name) {

			insertFinished(ns + "(" + d + "," + cost + "," + alpha + ":"
					+ runs + ")", start);
			try {
				logger.info("Client: Simulation finished.."
						+ lock.getQueueLength());
				lock.release();
				logger.info("Client: Simulation finished.."
						+ lock.availablePermits());

			} catch (Exception e) {
			}

		}

		public void simulationRestarted(String name) {
		}
	}

	public static void main(String[] a) throws Exception {

		int steps = 1000, runs = 1, pop = 5;
		String ns ="A";
		logger.debug("args:"+a.length);
		double alpha_from = 0.1;
		double alpha_to = 0.1;
		double step = 0.01;
		double beta = 0.75;
		// The usage text is only printed; parsing goes on with whatever arguments are present.
		// Arguments are positional, and any not given keep the defaults above.
		if (a.length > 1 && a.length<8 || a.length==1 && a[0].equals("-?")){
			System.out.println("Usage NetworkModel2Executable alpha_from, alpha_to, stepsize, beta, steps, agent_count, simulation_id");
		}
		if (a.length >= 1) {
			alpha_from = Double.parseDouble(a[0]);
		}
		if (a.length >= 2) {
			alpha_to = Double.parseDouble(a[1]);
		}
		if (a.length >= 3) {
			step = Double.parseDouble(a[2]);
		}
		if (a.length >= 4) {
			beta = Double.parseDouble(a[3]);
		}
		
		if (a.length >= 5) {
			steps = Integer.parseInt(a[4]);
		}
		if (a.length >= 6) {
			runs = Integer.parseInt(a[5]);
		}
		if (a.length >= 7) {
			pop = Integer.parseInt(a[6]);
		}
		if (a.length >= 8) {
			ns = a[7];
		}
		
		
		CoreFactory.setTransportationMode("local");
		GSimProperties props = SetupUtils
				.createDefaultServerModelProperties("network-ds");
		
		// One cost sample and delta fixed at 0.5, so only the alpha range is swept.
		NetworkModel2Executable nme = new NetworkModel2Executable(ns,
				alpha_from, alpha_to, 1, 0.5, 0.5, step, pop, steps, runs,
				beta, props);
		// The constructor keeps this same props object, so the settings added here reach the
		// executable.
		nme.fillConfigData(props);
		nme.DEF = "conf/net_3.definition";
		nme.executeLocal();

	}

}
