/*
 * Checks the simulation's rules on live simulation instances built from a definition file, one
 * world per test. Helpers plant link offers on agents, run single actions in an agent's context,
 * and read back offer values, interaction flags and numeric attributes. Offers go either into
 * "link-offers", the list the pairing and actions flag and answer, or "link-offers-2", the list
 * CleanUp merges into and Network links from. Utility checks build CloneNode networks directly.
 * The last two tests also save statistics through a JDBC connection and read the rows back from
 * simulation_global and simulation_single, so they need that database running.
 */
package models.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import graphs.network.DefaultEdge;

import gsim.core.Core;
import gsim.core.DefinitionEnvironment;
import gsim.def.objects.Instance;
import gsim.def.objects.attribute.NumericalAttribute;
import gsim.def.objects.attribute.SetAttribute;
import gsim.def.objects.attribute.StringAttribute;
import gsim.sim.agent.RuntimeAgent;
import gsim.sim.behaviour.Context;
import gsim.sim.behaviour.SimAction;
import gsim.sim.communication.CommunicationProtocol;
import gsim.sim.communication.Message;
import gsim.sim.communication.Messenger;
import gsim.sim.engine.SimulationInstance;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import models.dynamicprocess.main.CloneNode;
import models.network.model1.CleanUp;
import models.network.model1.NotOfferActionSequential2;
import models.network.model1.OfferActionSequential2;
import models.network.model1.UpdateUtilityAction;
import models.network.model1.UtilityCalculation;

import org.junit.Test;

/** The rules the simulation rests on: pairing, offers, links, utility, measures and protocols. */
public class NetworkRulesTest {

	/** A simulation instance of conf/net_3.definition with Player1..PlayerN (cost 0.1, delta 0.5). */
	private static SimulationInstance world(String name, int agents) throws Exception {
		// Each call builds a new environment under the given name; the database tests later query
		// their rows under this name followed by "/1".
		DefinitionEnvironment env = new Core().create(name, new FileInputStream("conf/net_3.definition"), null);
		env.instanciateAgents(env.getAgentClass("Sequential network agent"), "Player", 4, 0.17, agents);
		return new SimulationInstance(env, new HashMap<String, Object>(), 1);
	}

	private static RuntimeAgent agent(SimulationInstance w, String name) {
		return (RuntimeAgent) w.getAgentState(name);
	}

	/**
	 * The instance name "Link offer for " + partner is the key offerOf and flagOf look offers up
	 * by. Offer is emptied first so it holds at most one entry, and a null value leaves it empty,
	 * which the CleanUp test relies on.
	 */
	private static Instance offer(RuntimeAgent a, String list, String partner, String value, double flag) {
		Instance o = new Instance("Link offer for " + partner, a.getDefinition().getListType(list));
		((StringAttribute) o.getAttribute("partner")).setValue(partner);
		((SetAttribute) o.getAttribute("Offer")).removeAllEntries();
		if (value != null) {
			((SetAttribute) o.getAttribute("Offer")).addEntry(value);
		}
		((NumericalAttribute) o.getAttribute("interaction-requested")).setValue(flag);
		a.addChildInstance(list, o);
		return o;
	}

	/**
	 * Both agents offer "1" to each other in the merged list, the case Network turns into a link.
	 */
	private static void mutual(SimulationInstance w, String one, String two) {
		offer(agent(w, one), "link-offers-2", two, "1", 0);
		offer(agent(w, two), "link-offers-2", one, "1", 0);
	}

	private static void run(SimAction action, RuntimeAgent a) {
		// The context has to be set before execute, since it is what ties the action to agent a.
		action.setContext(new Context(a));
		action.execute();
	}

	private static String offerOf(RuntimeAgent a, String list, String partner) {
		return a.getChildInstance(list, "Link offer for " + partner).getAttribute("Offer").toValueString();
	}

	/**
	 * Reads the flag from "link-offers" only, not from the merged list.
	 */
	private static double flagOf(RuntimeAgent a, String partner) {
		return ((NumericalAttribute) a.getChildInstance("link-offers", "Link offer for " + partner).getAttribute("interaction-requested")).getValue();
	}

	private static double number(RuntimeAgent a, String attribute) {
		return ((NumericalAttribute) a.getAttribute(attribute)).getValue();
	}

	/**
	 * Adds a separate edge object for each direction at each end, so a link raises both nodes'
	 * out-degrees by one.
	 */
	private static void link(CloneNode a, CloneNode b) {
		a.addOutEdge(new DefaultEdge(a, b));
		a.addInEdge(new DefaultEdge(b, a));
		b.addOutEdge(new DefaultEdge(b, a));
		b.addInEdge(new DefaultEdge(a, b));
	}

	private static ArrayList<CloneNode> nodes(int n) {
		ArrayList<CloneNode> nodes = new ArrayList<CloneNode>();
		// Labels start at Player1, so list index i is agent Player(i + 1); the utility tests
		// depend on this mapping.
		for (int i = 1; i <= n; i++) {
			CloneNode node = new CloneNode();
			node.setNodeLabel("Player" + i);
			nodes.add(node);
		}
		return nodes;
	}

	@Test
	public void pairingMeetsEveryPartnerOncePerEpisode() throws Exception {
		SimulationInstance w = world("pairing", 4);
		NetworkGamePairingGenerator g = new NetworkGamePairingGenerator();
		g.init(w, agent(w, "Player1").getMessagingComponent());
		// With four agents there are 4 * 3 / 2 = 6 pairs; the bound of 100 steps keeps the loop
		// finite if pairsSoFar never gets there.
		for (int i = 0; i < 100 && g.pairsSoFar < 6; i++) {
			g.pre(null);
		}
		for (String name : w.getAgentNames()) {
			Set<String> partners = new HashSet<String>();
			for (Instance o : agent(w, name).getChildInstances("link-offers")) {
				String partner = o.getAttribute("partner").toValueString();
				// add returns false on a repeated partner, so this fails if an agent met anyone
				// twice.
				assertTrue(partners.add(partner));
				assertEquals(1, ((NumericalAttribute) o.getAttribute("interaction-requested")).getValue(), 0);
				assertEquals(1, flagOf(agent(w, partner), name), 0);
			}
			assertEquals(3, partners.size());
		}
		// the next step starts a new episode
		g.pre(null);
		// After the six pairs the count starts again, so one more step gives exactly one pair.
		assertEquals(1, g.pairsSoFar);
	}

	@Test
	public void offerActionsAnswerOnlyTheFlaggedOffer() throws Exception {
		RuntimeAgent a = agent(world("offers", 3), "Player1");
		offer(a, "link-offers", "Player2", "0", 0);
		// Only the offer to Player3 is flagged, so only it should change.
		offer(a, "link-offers", "Player3", "0", 1);
		run(new OfferActionSequential2(), a);
		assertEquals("1", offerOf(a, "link-offers", "Player3"));
		assertEquals(0, flagOf(a, "Player3"), 0);
		assertEquals("0", offerOf(a, "link-offers", "Player2"));

		((NumericalAttribute) a.getChildInstance("link-offers", "Link offer for Player3").getAttribute("interaction-requested")).setValue(1);
		run(new NotOfferActionSequential2(), a);
		assertEquals("0", offerOf(a, "link-offers", "Player3"));
		assertEquals(0, flagOf(a, "Player3"), 0);
	}

	@Test
	public void cleanUpMergesNewOffersPerPartner() throws Exception {
		SimulationInstance w = world("cleanup", 3);
		RuntimeAgent a = agent(w, "Player1");
		offer(a, "link-offers-2", "Player2", "0", 0);
		offer(a, "link-offers", "Player2", "1", 0);
		offer(a, "link-offers", "Player3", "1", 0);
		run(new CleanUp(), a);
		// New offers are moved out entirely; one merged offer remains per partner, and the new "1"
		// replaces the older "0" for Player2.
		assertEquals(0, a.getChildInstances("link-offers").length);
		assertEquals(2, a.getChildInstances("link-offers-2").length);
		assertEquals("1", offerOf(a, "link-offers-2", "Player2"));
		assertEquals("1", offerOf(a, "link-offers-2", "Player3"));

		// an offer without entries is kept as "0"
		RuntimeAgent b = agent(w, "Player2");
		offer(b, "link-offers-2", "Player1", "1", 0);
		offer(b, "link-offers", "Player1", null, 0);
		run(new CleanUp(), b);
		assertEquals("0", offerOf(b, "link-offers-2", "Player1"));
	}

	@Test
	public void networkLinksOnlyMutualOffers() throws Exception {
		SimulationInstance w = world("mutual", 3);
		mutual(w, "Player1", "Player2");
		offer(agent(w, "Player1"), "link-offers-2", "Player3", "1", 0);
		offer(agent(w, "Player3"), "link-offers-2", "Player1", "0", 0);
		Network net = new Network();
		// createNetwork reads the merged lists of the agents in w.
		net.init(w, null);
		net.createNetwork();
		HashMap<String, Integer> degree = new HashMap<String, Integer>();
		for (CloneNode n : net.getNodes()) {
			degree.put(n.getNodeLabel(), n.getOutDegree());
		}
		assertEquals(Integer.valueOf(1), degree.get("Player1"));
		assertEquals(Integer.valueOf(1), degree.get("Player2"));
		// Player1 offered to Player3, but Player3 answered "0", so there is no link.
		assertEquals(Integer.valueOf(0), degree.get("Player3"));
	}

	@Test
	public void utilityOnAStarThenALine() throws Exception {
		SimulationInstance w = world("utility", 4);
		RuntimeAgent centre = agent(w, "Player1"), leaf = agent(w, "Player2");
		ArrayList<CloneNode> star = nodes(4);
		for (int i = 1; i < 4; i++) {
			link(star.get(0), star.get(i));
		}
		// delta 0.5, cost 0.1: the centre reaches three at distance 1, a leaf one at 1 and two at 2
		assertEquals(1.5 - 0.3, new UtilityCalculation(centre).calculateUtility(star), 1e-9);
		// Leaf: 0.5 for the centre, 2 * 0.25 for the other two leaves, less one cost of 0.1, which
		// is 0.9.
		assertEquals(0.5 + 0.5 - 0.1, new UtilityCalculation(leaf).calculateUtility(star), 1e-9);
		// calculateUtility records one links entry per direct partner: three for the centre.
		assertEquals(3, centre.getChildInstances("links").length);

		ArrayList<CloneNode> line = nodes(4);
		for (int i = 0; i < 3; i++) {
			link(line.get(i), line.get(i + 1));
		}
		// Player1 is an end of the line: partners at distances 1, 2 and 3 and one link, which
		// gives 0.775.
		assertEquals(0.5 + 0.25 + 0.125 - 0.1, new UtilityCalculation(centre).calculateUtility(line), 1e-9);
		// Player2 sits inside the line: two partners at distance 1, one at distance 2, and two
		// links at 0.1 each, which gives 1.05.
		assertEquals(1 + 0.25 - 0.2, new UtilityCalculation(leaf).calculateUtility(line), 1e-9);
		// only the direct partner stays in the links
		assertEquals(1, centre.getChildInstances("links").length);
		assertEquals("Player2", centre.getAttribute("partners").toValueString());
		// a link's own intrinsic value counts instead of the default 1
		((NumericalAttribute) centre.getChildInstance("links", "Player2").getAttribute("intrinsic-value")).setValue(0.5);
		// The numbers show the intrinsic value scales only the direct partner's term, 0.5 * 0.5 =
		// 0.25, while the farther terms stay as before.
		assertEquals(0.25 + 0.25 + 0.125 - 0.1, new UtilityCalculation(centre).calculateUtility(line), 1e-9);
	}

	@Test
	public void protocolsAnswerThroughConversations() throws Exception {
		SimulationInstance w = world("protocols", 3);
		mutual(w, "Player1", "Player2");
		RuntimeAgent a = agent(w, "Player1"), b = agent(w, "Player2");
		Messenger messenger = a.getMessagingComponent();

		// an agent asks Network for the net and takes its utility from it
		run(new UpdateUtilityAction(), a);
		// The only link is to Player2, so the utility is 0.5 - 0.1 = 0.4.
		assertEquals(0.4, number(a, "Network-utility"), 1e-9);
		// The development is the change from the earlier value of 0.
		assertEquals(0.4, number(a, "Network-utility-development"), 1e-9);
		run(new UpdateUtilityAction(), a);
		// The net has not changed, so the second run finds a development of 0.
		assertEquals(0, number(a, "Network-utility-development"), 1e-9);

		// an observer gets the net into NetworkStats, which answers density requests
		NetworkStats stats = new NetworkStats();
		messenger.createConversation(new NetworkRequestProtocolStats(stats, "observer", "Network", new NetworkRequestProtocolReceiver())).start();
		// All three agents reach NetworkStats as nodes, whether they are linked or not.
		assertEquals(3, stats.graphNodes.size());
		final Message[] reply = new Message[1];
		new Messenger(Collections.<String, Object> singletonMap("InformationCollector", stats)).createConversation(
				new CommunicationProtocol("observer", "InformationCollector", new NetworkTransmitProtocol()) {
					public Message getStartMessage() {
						return new NetworkMessage("observer", "InformationCollector", NetworkMessage.ACTION_GETDENSITY);
					}

					public Message respond(Message m) {
						reply[0] = m;
						return null;
					}
				}).start();
		assertEquals(NetworkMessage.ACTION_SENDDENSITY, reply[0].getType());
		// One link gives two directed edges out of 3 * 2 = 6 ordered pairs, which is a density of
		// 1/3.
		assertEquals(2 / 6d, (Double) reply[0].getMessageContent(NetworkMessage.CONTENT_DENSITY), 1e-9);

		// an interaction request flags the partner's offers to the sender
		offer(b, "link-offers", "Player1", "0", 0);
		offer(b, "link-offers", "Player3", "0", 0);
		// The request comes from Player1, so only Player2's offer to Player1 should be flagged.
		messenger.startConversation(messenger.createConversation(new InteractionProtocolInitiator(a, "Player2")));
		assertEquals(1, number(b, "isRespondent"), 0);
		assertEquals(1, flagOf(b, "Player1"), 0);
		assertEquals(0, flagOf(b, "Player3"), 0);
	}

	@Test
	public void statsFollowTheNetworkAcrossSaves() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/network", "gsim", "");
		// The timestamp keeps ns new on each run, so rows from earlier runs do not get into the
		// queries below.
		String ns = "rules" + System.currentTimeMillis();
		SimulationInstance w = world(ns, 3);
		for (String name : w.getAgentNames()) {
			((NumericalAttribute) agent(w, name).getAttribute("cost")).setValue(0.0123);
		}
		RuntimeAgent a = agent(w, "Player1");
		((NumericalAttribute) a.getAttribute("Network-utility")).setValue(2);
		a.getBehaviour().getRLActionNodes()[0].setDiscount(0.5);
		NetworkStats stats = new NetworkStats();
		NetworkStatsDetail detail = new NetworkStatsDetail();
		// The first save happens before any offers, which gives the row of the empty network.
		stats.save(w, c);
		mutual(w, "Player1", "Player2");
		// an earlier row of Player1 for another partner is not its propensity
		c.createStatement().execute("insert into simulation_single (ns, time, name, alpha, cost, gamma, partner, propensity) values ('" + ns + "/1', 0, 'Player1', "
				+ a.getBehaviour().getRLActionNodes()[0].getEvaluator().getParameterValue() + ", 0.0123, 0.5, 'Player0', 100)");
		// Stats saves 2 and 3 see the same single link; the detail table gets three saves in all.
		for (int i = 0; i < 2; i++) {
			stats.save(w, c);
			detail.save(w, c);
		}
		detail.save(w, c);
		// These two links close the triangle for the fourth stats save.
		mutual(w, "Player1", "Player3");
		mutual(w, "Player2", "Player3");
		stats.save(w, c);

		// density, changed links, stability and clustering of saves 1 (empty), 2 (one new link), 3 (unchanged), 4 (two new links)
		ResultSet rs = c.createStatement().executeQuery("select density, changed_links, stability_new, cluster from simulation_global where ns='" + ns + "/1' order by time");
		// In the triangle all three possible links exist and every agent's neighbours are linked,
		// so density and clustering are both 1.
		double[][] expected = { { 0, 0, 0, 0 }, { 2 / 6d, 1, 2 / 3d, 0 }, { 2 / 6d, 0, 1, 0 }, { 1, 2, 1 / 3d, 1 } };
		for (double[] row : expected) {
			assertTrue(rs.next());
			for (int i = 0; i < 4; i++) {
				assertEquals(row[i], rs.getDouble(i + 1), 1e-9);
			}
		}
		// the propensity moves toward the utility by the discount: 0, 0 + 0.5 * 2, 1 + 0.5 * (2 - 1)
		rs = c.createStatement().executeQuery("select propensity, offers, gamma from simulation_single where ns='" + ns + "/1' and name='Player1' and time > 0 order by time");
		for (double p : new double[] { 0, 1, 1.5 }) {
			assertTrue(rs.next());
			assertEquals(p, rs.getDouble(1), 1e-9);
			// Every Player1 row records its "1" offer and the discount 0.5 that was set on its
			// first RL node.
			assertEquals("1", rs.getString(2));
			assertEquals(0.5, rs.getDouble(3), 0);
		}
		// Every detail save ran before Player3 got any offer, and the test expects no row for it.
		rs = c.createStatement().executeQuery("select count(*) from simulation_single where ns='" + ns + "/1' and name='Player3'");
		rs.next();
		assertEquals(0, rs.getInt(1));
		c.close();
	}

	/** Of several stochastically stable patterns the nearest counts: at cost 0.3 these are the star and the cycle of four. */
	@Test
	public void nearestOfSeveralStablePatterns() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/network", "gsim", "");
		String ns = "stable" + System.currentTimeMillis();
		SimulationInstance w = world(ns, 4);
		for (String name : w.getAgentNames()) {
			((NumericalAttribute) agent(w, name).getAttribute("cost")).setValue(0.3);
		}
		for (int i = 1; i <= 4; i++) {
			// Player4's partner is 4 % 4 + 1 = 1, which closes the cycle of four.
			mutual(w, "Player" + i, "Player" + (i % 4 + 1));
		}
		new NetworkStats().save(w, c);
		// at the cycle itself the distance is 1, and the first save's stability 0
		ResultSet rs = c.createStatement().executeQuery("select pattern, fitness_new from simulation_global where ns='" + ns + "/1'");
		assertTrue(rs.next());
		// The stored pattern is the sorted degree sequence separated by commas, unlike the piped
		// patterns of DynamicProcess.
		assertEquals("2,2,2,2", rs.getString(1));
		assertEquals(0.5, rs.getDouble(2), 1e-9);
		c.close();
	}
}
