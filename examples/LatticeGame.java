import com.wolfram.jlink.Expr;
import com.wolfram.jlink.StdLink;

import java.util.Arrays;

/**
 * Does what a Mathematica session does with the simulation: builds a wrapped lattice, plays a
 * prisoner's dilemma on it and prints the strategy totals after each round. The stand-in in
 * stubs/ plays the kernel's part of the link.
 *
 *   java -cp target/classes examples/LatticeGame.java WIDTH HEIGHT ROUNDS [RULE] [VIEW]
 */
public class LatticeGame {

    public static void main(String[] args) throws Exception {
	if (args.length < 3) {
	    System.out.println("usage: java -cp target/classes examples/LatticeGame.java WIDTH HEIGHT ROUNDS [RULE] [VIEW]");
	    System.out.println("  RULE: ImitateBestNeighbor (default), BestResponse, ImitateBestNormalizedScore, MoveTowardsBestNeighbor");
	    System.out.println("  VIEW: Java, Mathematica or Editor");
	    return;
	}
	int width = Integer.parseInt(args[0]);
	int height = Integer.parseInt(args[1]);
	int rounds = Integer.parseInt(args[2]);
	String rule = args.length > 3 ? args[3] : "ImitateBestNeighbor";
	String view = args.length > 4 ? args[4] : null;

	// the lattice, as the kernel reads it back from the link
	JLinkAssistant.latticeConstructor(true, width, height, new int[][] { {1, 0}, {0, 1} });
	// latticeConstructor puts its result on the link, so it has to be read back before anything
	// else is put there.
	Expr lattice = StdLink.getLink().getExpr();
	// Part 1 holds the edges and part 2 the vertices, the order GEGraph reads a Graph in.
	Expr edgeList = lattice.part(1);
	Expr vertexList = lattice.part(2);

	// vertex v is agent v-1; update neighbours go both ways along each edge
	int[][] edges = new int[edgeList.length()][];
	int[][] agentEdges = new int[edgeList.length()][];
	// Each edge gives one update link each way, so 4 lattice edges give 8 update edges.
	int[][] updateEdges = new int[2 * edgeList.length()][];
	for (int i = 0; i < edges.length; i++) {
	    // An edge item is {{v, w}, rules...}, with vertex numbers counting from 1.
	    int v = edgeList.part(i + 1).part(1).part(1).asInt();
	    int w = edgeList.part(i + 1).part(1).part(2).asInt();
	    edges[i] = new int[] { v, w };
	    agentEdges[i] = new int[] { v - 1, w - 1 };
	    updateEdges[2 * i] = agentEdges[i];
	    updateEdges[2 * i + 1] = new int[] { w - 1, v - 1 };
	}
	float[][] positions = new float[vertexList.length()][2];
	for (int i = 0; i < positions.length; i++) {
	    positions[i][0] = (float) vertexList.part(i + 1).part(1).part(1).asDouble();
	    positions[i][1] = (float) vertexList.part(i + 1).part(1).part(2).asDouble();
	}

	// One agent per vertex, so a 3 x 2 lattice has agents 0 to 5, matching vertex numbers 1 to 6.
	Model model = new Model(width * height, false);
	model.createAgents();
	model.setNumberOfStrategies(2);
	// strategy 0 cooperates, 1 defects; entry [row][col] is {row payoff, column payoff}
	double[][][] dilemma = { { {3, 3}, {0, 5} }, { {5, 0}, {1, 1} } };
	double[][][][] matrices = new double[width * height][][][];
	// Arrays.fill stores the same dilemma array in every slot, so all agents share one matrix
	// object.
	Arrays.fill(matrices, dilemma);
	model.setPayoffMatrices(matrices);
	model.wireInteractionNeighborhood(agentEdges, true);
	model.wireUpdateNeighborhood(updateEdges);
	// RULE must name a LearningRule class with a no-argument constructor; otherwise the reflective
	// call throws out of main.
	model.setLearningRule((LearningRule) Class.forName(rule).getDeclaredConstructor().newInstance());

	CombinatoricaGraph graph = new CombinatoricaGraph();
	graph.addVertices(positions);
	graph.addEdges(edges);
	model.setDisplayGraph(graph);

	// Without VIEW no window opens. Editor opens only the lattice in the graph editor, not the
	// model's live view.
	if ("Editor".equals(view)) {
	    new GraphEditor(lattice);
	} else if (view != null) {
	    model.createMainFrame(new Expr(Expr.SYMBOL, view));
	    model.setLabel(rule + " on a " + width + " x " + height + " lattice");
	    model.showWindow();
	}

	// With ROUNDS of 0 or less, only the frequencies are printed.
	for (int r = 1; r <= rounds; r++) {
	    model.interact();
	    System.out.println("round " + r + ": " + Arrays.toString(model.getStrategyTotals()));
	}
	System.out.println("frequencies: " + Arrays.toString(model.getFrequencyDistribution()));
    }
}
