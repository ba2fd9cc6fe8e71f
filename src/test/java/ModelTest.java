/*
 * Exercises the game model through the calls the kernel makes. model() builds a population that
 * shares one payoff matrix and has fixed strategies, and pair() wires a cooperator and a defector
 * for a round. held() reads back the expression now on the shared kernel link, so tests that send
 * to the link read it straight after the send, before anything else is put. The later tests set
 * scores and strategies by hand to check how learning rules, edge roles, weights and probabilities
 * decide each round.
 */
import static org.junit.Assert.*;

import com.wolfram.jlink.Expr;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.awt.Color;
import java.util.Arrays;

import org.junit.Test;

/**
 * The model's calls, made as the kernel makes them, and the rules the rounds rest on.
 */
public class ModelTest {

    // the prisoner's dilemma: strategy 0 cooperates, 1 defects
    static final double[][][] DILEMMA = { { {3, 3}, {0, 5} }, { {5, 0}, {1, 1} } };

    static Model model(int n, double[][][] matrix, int[] strategies) throws MathLinkException {
	Model m = new Model(n, false);
	m.createAgents();
	m.setNumberOfStrategies(matrix.length);
	double[][][][] all = new double[n][][][];
	// Arrays.fill stores the same matrix reference in all n slots, so every agent is given one
	// shared array.
	Arrays.fill(all, matrix);
	m.setPayoffMatrices(all);
	m.setStrategies(strategies);
	return m;
    }

    // a cooperator and a defector on one undirected edge, each updating from the other
    static Model pair() throws MathLinkException {
	// Under DILEMMA the defector, agent 1, earns 5 against the cooperator, and the cooperator
	// earns 0.
	Model m = model(2, DILEMMA, new int[] {0, 1});
	// Passing true gives an undirected edge, as wiresTheNetworks checks on edge 0.
	m.wireInteractionNeighborhood(new int[][] { {0, 1} }, true);
	m.wireUpdateNeighborhood(new int[][] { {0, 1}, {1, 0} });
	return m;
    }

    static String held() throws MathLinkException {
	// Each completed expression put on the link, or each answer evaluated on it, replaces what
	// getExpr returns, so this reads only the latest one.
	return StdLink.getLink().getExpr().toString();
    }

    @Test
    public void setsUpAPopulation() throws MathLinkException {
	Model m = model(3, DILEMMA, new int[] {0, 1, 1});
	assertEquals(3, m.getNumberOfAgents());
	assertArrayEquals(new int[] {0, 1, 1}, m.getStrategies());
	// The defector plays row against a cooperating column, so this reads DILEMMA[1][0][0], which
	// is 5.
	assertEquals(5.0, m.getAgent(0).getPayoffMatrix().getPayoff(1, 0, PayoffMatrix.ROW), 0);
	PayoffMatrix three = new PayoffMatrix(DILEMMA);
	// Setting a 3x3 matrix raises the strategy count from 2 to 3, so the count follows the matrix
	// size.
	three.setPayoffMatrix(new double[3][3][2]);
	assertEquals(3, three.getNumberOfStrategies());
	m.setColors(new Color[] {Color.blue, Color.yellow});
	assertEquals(Color.yellow, m.getAgent(1).getColor());
	try {
	    // Two matrices for a population of three is expected to raise MathLinkException.
	    m.setPayoffMatrices(new double[2][][][]);
	    fail("two matrices for three agents");
	} catch (MathLinkException e) {
	}
	Model a = new Model(50, false);
	Model b = new Model(50, false);
	// Both models are seeded before createAgents, so their 50 starting strategies are expected to
	// match.
	a.setRandomSeed(9);
	b.setRandomSeed(9);
	a.createAgents();
	b.createAgents();
	assertEquals(9, b.getRandomSeed());
	assertArrayEquals(a.getStrategies(), b.getStrategies());
    }

    @Test
    public void wiresTheNetworks() throws MathLinkException {
	Model m = model(4, DILEMMA, new int[4]);
	Agent[] a = m.getAgents();
	m.wireInteractionNeighborhood(new int[][] { {0, 1} }, true);
	m.wireInteractionNeighborhood(new int[][] { {2, 3} }, false);
	// The row {1, 2, 0.5, 1, 1} is expected to give an undirected, weighted edge from agent 1 to
	// agent 2 with weight 0.5.
	m.addEdgesToInteractionNeighborhood(new double[][] { {1, 2, 0.5, 1, 1} });
	m.NEWWireInteractionNeighborhood(new int[][] { {3, 0} }, new boolean[] {true}, new boolean[] {true}, new double[] {0.25});
	assertEquals(4, m.edgeList.size());
	Edge e = (Edge) m.edgeList.get(2);
	assertTrue(e.one == a[1] && e.two == a[2] && e.isUndirected() && e.isWeighted());
	assertEquals(0.5, e.getWeight(), 0);
	e = (Edge) m.edgeList.get(3);
	assertTrue(e.one == a[3] && !e.isUndirected() && e.getWeight() == 0.25);
	assertTrue(((Edge) m.edgeList.get(0)).isUndirected() && !((Edge) m.edgeList.get(1)).isUndirected());
	assertFalse(((Edge) m.edgeList.get(0)).isWeighted());
	// Agent 1 meets agent 0 over the first undirected edge and agent 2 over the weighted edge, in
	// that order.
	assertEquals(Arrays.asList(a[0], a[2]), Arrays.asList(a[1].getInteractionNeighbors()));
	// Agent 2 reaches agent 3 through the directed edge 2 to 3, and reaches agent 1 through the
	// undirected one.
	assertEquals(Arrays.asList(a[3], a[1]), Arrays.asList(a[2].getInteractionNeighbors()));
	assertEquals(0, a[3].getInteractionNeighbors().length);

	m.addEdgeToUpdateNeighborhood(0, 1);
	m.addEdgeToUpdateNeighborhood(0, 2, 1.0);
	m.wireUpdateNeighborhood(new int[][] { {1, 0} });
	// With probability 0.0 agent 2 never counts agent 3, so its update neighbourhood is expected
	// to be empty.
	m.wireUpdateNeighborhoodWithProbabilities(new double[][] { {2, 3, 0.0} });
	// This edge is expected in agent 1's update neighbourhood and in agent 3's.
	m.NEWWireUpdateNeighborhood(new int[][] { {3, 1} }, new boolean[] {false}, new boolean[] {false}, new double[] {0});
	assertEquals(Arrays.asList(a[1], a[2]), a[0].constructUpdateNeighborhood());
	assertEquals(Arrays.asList(a[0], a[3]), a[1].constructUpdateNeighborhood());
	assertTrue(a[2].constructUpdateNeighborhood().isEmpty());
	assertEquals(Arrays.asList(a[1]), a[3].constructUpdateNeighborhood());

	// Clearing the edges is expected to empty both the edge list and the agents' neighbour arrays.
	m.deleteAllEdges();
	assertTrue(m.edgeList.isEmpty());
	assertEquals(0, a[1].getInteractionNeighbors().length);
    }

    @Test
    public void playsRoundsWithJavaRules() throws MathLinkException {
	Model m = pair();
	// Under the default rule the cooperator scores 0 and the defector 5, so the cooperator copies
	// and both end on 1.
	m.interact();
	assertArrayEquals(new int[] {1, 1}, m.getStrategies());
	assertEquals(5.0, m.getAgent(1).getScore(), 0);
	LearningRule[] rules = { new BestResponse(), new ImitateBestNormalizedScore(), new MoveTowardsBestNeighbor() };
	// The strategies expected after one round, one row for each rule in rules.
	int[][] after = { {1, 1}, {1, 0}, {1, 1} };
	for (int i = 0; i < rules.length; i++) {
	    m = pair();
	    m.setLearningRule(rules[i]);
	    m.interact(false);
	    assertArrayEquals(rules[i].getClass().getName(), after[i], m.getStrategies());
	}
    }

    @Test
    public void sendsAKernelSideRuleOnTheLink() throws MathLinkException {
	Model m = pair();
	// A rule given as an Expr is applied on the kernel side as rule[agent] for each agent.
	m.setLearningRule(new Expr(Expr.SYMBOL, "rule"));
	m.interact();
	// Each send replaces the previous one, so the link holds only the packet for agent 1, the last
	// agent.
	assertEquals("EvaluatePacket[rule[JavaObject" + System.identityHashCode(m.getAgent(1)) + "]]", held());
	assertEquals("rule", m.getAgent(0).getLearningRule().toString());
    }

    @Test
    public void readsTheState() throws MathLinkException {
	Model m = model(4, DILEMMA, new int[] {0, 1, 1, 1});
	// One cooperator and three defectors give totals {1, 3} and frequencies 1/4 and 3/4.
	assertArrayEquals(new int[] {1, 3}, m.getStrategyTotals());
	assertArrayEquals(new double[] {0.25, 0.75}, m.getFrequencyDistribution(), 0);
	m.setStrategies(new int[] {0, 1, 0, 0});
	// Strategy 0 is drawn red and strategy 1 green; this string has no spaces, unlike the Expr
	// form at 139.
	assertEquals("{RGBColor[1.0,0.0,0.0],RGBColor[0.0,1.0,0.0],RGBColor[1.0,0.0,0.0],RGBColor[1.0,0.0,0.0]}",
		     m.getColorsAsString());
	m.sendAgentColorsToMathematica();
	assertEquals("{RGBColor[1.0, 0.0, 0.0], RGBColor[0.0, 1.0, 0.0], RGBColor[1.0, 0.0, 0.0], RGBColor[1.0, 0.0, 0.0]}",
		     held());
	assertSame(m.getAgent(3), m.getAgents()[3]);
	assertEquals("ImitateBestNeighbor", m.getAgent(0).getLearningRule().toString());
    }

    @Test
    public void handsGraphsToTheKernel() throws MathLinkException {
	CombinatoricaGraph g = new CombinatoricaGraph();
	g.addVertices(new float[][] { {0, 0}, {1, 0} });
	// Edge endpoints are 1-based vertex indices, as Combinatorica Graph expects.
	g.addEdges(new int[][] { {1, 2} });
	g.changeEdgeWeights(new double[] {0.5});
	g.changeEdgeWeightStatus(new boolean[] {true});
	// An EdgeDirection rule appears only once the direction status is set true at 155.
	assertEquals("Graph[{{{1, 2}, Rule[EdgeWeight, 0.5], Rule[EdgeColor, RGBColor[0.0, 0.0, 0.0]]}}, {{{0.0, 0.0}}, {{1.0, 0.0}}}]",
		     g.toExpr().toString());
	g.changeEdgeColors(new float[][] { {1, 0, 0} });
	g.changeEdgeDirectionStatus(new boolean[] {true});
	String sent = "Graph[{{{1, 2}, Rule[EdgeWeight, 0.5], Rule[EdgeDirection, True], Rule[EdgeColor, RGBColor[1.0, 0.0, 0.0]]}}, {{{0.0, 0.0}}, {{1.0, 0.0}}}]";
	assertEquals(sent, g.toExpr().toString());

	CombinatoricaGraph other = new CombinatoricaGraph();
	other.addVertices(new float[][] { {0, 1} });
	Model m = model(2, DILEMMA, new int[2]);
	m.setInteractionNeighborhood(g);
	m.setUpdateNeighborhood(other);
	m.setDisplayGraph(g);
	assertEquals(sent, m.getDisplayGraph().toString());
	m.sendInteractionNeighborhoodToMathematica();
	assertEquals(sent, held());
	m.sendUpdateNeighborhoodToMathematica();
	assertEquals("Graph[{}, {{{0.0, 1.0}}}]", held());
	m.sendDisplayNeighborhoodToMathematica();
	assertEquals(sent, held());
	m.sendUpdateNeighborhoodToMathematica();
	// After the update graph has been sent, extractGraph is expected to leave graph g on the link.
	m.extractGraph();
	assertEquals(sent, held());
    }

    @Test
    public void buildsLattices() throws MathLinkException {
	int[][] offsets = { {1, 0}, {0, 1} };
	// Wrapped, each of the 9 vertices gets one edge per offset, 18 in all, and these include
	// wrap-around edges such as {1, 3}.
	JLinkAssistant.latticeConstructor(true, 3, 3, offsets);
	Expr wrapped = StdLink.getLink().getExpr();
	assertEquals(18, wrapped.part(1).length());
	assertTrue(wrapped.part(1).toString().contains("{{1, 3}}"));
	assertEquals("{{2.0, 1.0}}", wrapped.part(2).part(6).toString());
	JLinkAssistant.latticeConstructor(3, 3, offsets);
	Expr plain = StdLink.getLink().getExpr();
	assertEquals("Graph", plain.head().toString());
	// Without wrapping a 3x3 grid keeps 3 rows x 2 plus 3 columns x 2 edges, which is 12, and no
	// wrap edge.
	assertEquals(12, plain.part(1).length());
	assertFalse(plain.part(1).toString().contains("{{1, 3}}"));
	assertEquals(9, plain.part(2).length());
    }

    @Test
    public void drawsRandomNumbersFromTheKernel() {
	// true makes the model draw its random numbers from the kernel.
	Model m = new Model(3, true);
	assertTrue(m.random instanceof MathematicaRandom);
	// Seeding again with the same value must repeat the same sequence of draws.
	m.setRandomSeed(11);
	double d = m.random.nextDouble();
	int i = m.random.nextInt(1000);
	m.setRandomSeed(11);
	assertEquals(d, m.random.nextDouble(), 0);
	assertEquals(i, m.random.nextInt(1000));
	m.setRandomSeed(11);
	// the whole int and long ranges are drawn by the kernel too
	int whole = m.random.nextInt();
	long wide = m.random.nextLong();
	m.setRandomSeed(11);
	assertEquals(whole, m.random.nextInt());
	assertEquals(wide, m.random.nextLong());
    }

    //--------------------------------------------------------------------------
    // the rules the rounds rest on

    @Test
    public void learningRulesChooseByTheirScores() throws MathLinkException {
	// a coordination game of three strategies; agent 0 updates from agents 1 and 2
	double[][][] coordination = new double[3][3][2];
	// Only matching strategies pay 1 to each player; every mismatch pays 0.
	for (int i = 0; i < 3; i++)
	    coordination[i][i] = new double[] {1, 1};
	Model m = model(3, coordination, new int[] {0, 1, 2});
	Agent[] a = m.getAgents();
	m.wireUpdateNeighborhood(new int[][] { {0, 1}, {0, 2} });
	a[0].score = 2;
	a[1].score = 2;
	a[2].score = 1;
	// Agent 0 ties agent 1 at a score of 2, and the rules are expected to keep strategy 0 on a
	// tie.
	assertEquals(0, new ImitateBestNeighbor().nextStrategy(a[0]));
	assertEquals(0, new MoveTowardsBestNeighbor().nextStrategy(a[0]));
	a[2].score = 3;
	assertEquals(2, new ImitateBestNeighbor().nextStrategy(a[0]));
	// The best neighbour plays 2, so moving towards it from 0 goes one step, to 1; from 2 towards
	// 0 at 234 it is 1 again.
	assertEquals(1, new MoveTowardsBestNeighbor().nextStrategy(a[0]));
	a[0].setStrategyQuietly(2);
	a[2].setStrategyQuietly(0);
	assertEquals(1, new MoveTowardsBestNeighbor().nextStrategy(a[0]));
	// scores per interaction neighbour: 3/1 beats 4/4, and the agent's own score does not count
	a[0].score = 10;
	a[1].score = 4;
	for (int i = 0; i < 4; i++)
	    a[1].addInteractionNeighbor(a[0]);
	a[2].addInteractionNeighbor(a[0]);
	// Agent 1 scores 4 over 4 neighbours, which is 1 each, and agent 2 scores 3 over 1, so agent
	// 2's strategy 0 wins.
	assertEquals(0, new ImitateBestNormalizedScore().nextStrategy(a[0]));
	// the best response to neighbours who both play 1
	a[2].setStrategyQuietly(1);
	// Both neighbours now play 1, and in this coordination game only 1 pays against them.
	assertEquals(1, new BestResponse().nextStrategy(a[0]));
    }

    @Test
    public void payoffsFollowTheRolesOnEachEdge() throws MathLinkException {
	// the row player's payoff is A[row][col]; agent 1 plays by a matrix of its own
	double[][][] a = { { {1, 1}, {2, 3} }, { {3, 2}, {4, 4} } };
	double[][][] tens = { { {10, 10}, {10, 10} }, { {10, 10}, {10, 10} } };
	for (int directed = 0; directed < 2; directed++) {
	    Model m = model(2, a, new int[] {0, 1});
	    m.setPayoffMatrices(new double[][][][] { a, tens });
	    m.wireInteractionNeighborhood(new int[][] { {0, 1} }, directed == 0);
	    for (int round = 0; round < 30; round++) {
		m.resetAgents();
		m.calculateAgentScores();
		assertEquals(2.0, m.getAgent(0).getScore(), 0);
		// Undirected, agent 1 scores from its own matrix of tens; directed, only the edge's first
		// agent scores, so agent 1 gets 0.
		assertEquals(directed == 0 ? 10.0 : 0.0, m.getAgent(1).getScore(), 0);
		// Agent 0 is expected to have seen one opponent playing strategy 1.
		assertEquals(1, m.getAgent(0).strategiesIveSeen()[1]);
	    }
	}
    }

    @Test
    public void weightsAndProbabilitiesDecideWhatIsPlayedAndSeen() throws MathLinkException {
	for (int w = 0; w < 2; w++) {
	    Model m = model(2, DILEMMA, new int[] {0, 1});
	    // The third entry, w, decides whether the game is played; over 30 rounds agent 1 scores 5
	    // only when w is 1.
	    m.addEdgeToInteractionNeighborhood(new double[] {0, 1, w, 1, 1});
	    for (int round = 0; round < 30; round++) {
		m.resetAgents();
		m.calculateAgentScores();
		assertEquals(w * 5.0, m.getAgent(1).getScore(), 0);
	    }
	    // the cooperator imitates the defector only when it sees it
	    m = model(2, DILEMMA, new int[] {0, 1});
	    m.wireInteractionNeighborhood(new int[][] { {0, 1} }, true);
	    // Here w is the chance of seeing agent 1, so the cooperator switches to 1 only when w is
	    // 1.
	    m.addEdgeToUpdateNeighborhood(0, 1, w);
	    m.interact();
	    assertEquals(w, m.getStrategies()[0]);
	}
    }
}
