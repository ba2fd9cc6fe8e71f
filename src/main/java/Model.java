/*
 * Holds the agents and interaction edges of a network game, wired from Mathematica through J/Link,
 * and runs it in rounds. Wiring methods turn agent indices into Agent objects. They record Edge
 * entries and each agent's interaction neighbors, or update neighbors that may be wrapped in
 * PointProbability so they count only with some chance. Each round (interact) resets agents, plays
 * every edge to add up scores, then has all agents pick and adopt new strategies. An optional View
 * draws the graph, and the send and extract methods write results back to the kernel as manual
 * packets. Scoring and probabilistic neighbors share one Random, which can be reseeded to repeat a
 * run.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class Model {


    /**
     * Agents in index order; the wiring methods and every per-agent array (strategies, payoff
     * matrices, colors) use this position as the agent's index.
     */
    ArrayList agentList;
    /**
     * Edge objects played once per round by calculateAgentScores; deleteAllEdges swaps in a new
     * list rather than clearing this one.
     */
    LinkedList edgeList;
    int numberOfStrategies;
    int numberOfAgents;
    Parameters parameters;
    View view;
    public Random random;
    long randomSeed;

    CombinatoricaGraph interactionNeighborhood;
    CombinatoricaGraph updateNeighborhood;
    CombinatoricaGraph displayGraph;
    /**
     * Expr form of displayGraph, built in setDisplayGraph and disposed when replaced; null until
     * setDisplayGraph is first called.
     */
    Expr cachedDisplayGraphExpr;
    int updateRule;

    String custom_update_rule_name;

    public long getRandomSeed() {
        return randomSeed;
    }

    /**
     * Reseeding a MathematicaRandom in place keeps every object already holding it, such as
     * PointProbability entries, on the new seed; the other branch installs a new Random that only
     * objects created afterwards receive.
     */
    public void setRandomSeed(long seed) {
        randomSeed = seed;
        if (random.getClass().getName().equals("MathematicaRandom")) {
            random.setSeed(randomSeed);
        } else {
            random = new Random(randomSeed);
        }
    }

    public void setInteractionNeighborhood(CombinatoricaGraph graph) {
        interactionNeighborhood = graph;
    }

    public void setUpdateNeighborhood(CombinatoricaGraph graph) {
        updateNeighborhood = graph;
    }

    public void setDisplayGraph(CombinatoricaGraph graph) {
        displayGraph = graph;
	if (cachedDisplayGraphExpr != null)
	    cachedDisplayGraphExpr.dispose();
	cachedDisplayGraphExpr = graph.toExpr();
    }

    public Expr getDisplayGraph() {
	return cachedDisplayGraphExpr;
    }

    public boolean viewExists() {
        if (view == null) return false;
        return true;
    }

    public void hide() {
        if (view != null)
           view.setVisible(false);
    }

    /**
     * The seed defaults to the current time, so runs differ unless setRandomSeed is called; only
     * room for n agents is reserved here, and createAgents must run before any wiring by index.
     */
    public Model(int n, boolean useMathematicaGenerator) {
	numberOfAgents = n;
        edgeList = new LinkedList();
        agentList = new ArrayList(numberOfAgents);
        randomSeed = System.currentTimeMillis();
        if (useMathematicaGenerator)
            random = new MathematicaRandom(randomSeed);
        else
            random = new Random(randomSeed);

    }

    /**
     * Each agent gets this model as its parent; a second call appends another full set after the
     * first.
     */
    public void createAgents() {
        for (int i = 0; i < numberOfAgents; i++) {
            Agent agent = new Agent(this);
            agentList.add(agent);
        }
    }

    /**
     * Clears only the interaction side: the edge list, each agent's neighbors and, for a
     * FAST_JAVA_GRAPHICS view, the drawn edges. Update neighborhoods stay as they are.
     */
    public void deleteAllEdges() {
        edgeList = new LinkedList();
        Iterator itr = agentList.iterator();
	Agent a;
        while(itr.hasNext()) {
	    a = (Agent) itr.next();
	    a.deleteAllNeighbors();
        }
        if (view != null) {
	    if (view.type == View.FAST_JAVA_GRAPHICS)
		view.drawPanel.graph.deleteAllEdges();
	}
    }

    /**
     * Reads one packed row {from, to, weight, undirected, useWeights}; each flag is true only when
     * exactly 1.0, so {0, 3, 0.4, 1, 0} gives an undirected, unweighted edge that agents 0 and 3
     * both list as a neighbor.
     */
    public void addEdgeToInteractionNeighborhood(double[] d) {
        int index1 = (int) d[0];
        int index2 = (int) d[1];

        Agent one = (Agent) agentList.get(index1);
        Agent two = (Agent) agentList.get(index2);
        double weight = d[2];
        boolean undirected = d[3] == 1.0;
        boolean useWeights = d[4] == 1.0;

        Edge e = new Edge(one, two, weight, undirected, useWeights);
        edgeList.add(e);
        if (e.isUndirected()) {
            one.addInteractionNeighbor(two);
            two.addInteractionNeighbor(one);
        } else {
            one.addInteractionNeighbor(two);
        }
    }

    public void addEdgesToInteractionNeighborhood(double[][] d) {
       for (int i = 0; i < Array.getLength(d); i++) {
            addEdgeToInteractionNeighborhood(d[i]);
       }
    }



    /**
     * Like the packed form, but every edge is unweighted and all share one direction flag; a
     * directed pair makes only the first agent list the second.
     */
    public void wireInteractionNeighborhood(int[][] d, boolean undirected) {
        for (int i = 0; i < Array.getLength(d); i++) {
            Agent one = (Agent) agentList.get(d[i][0]);
            Agent two = (Agent) agentList.get(d[i][1]);
            edgeList.add(new Edge(one, two, undirected));
            if (undirected) {
                one.addInteractionNeighbor(two);
                two.addInteractionNeighbor(one);
            } else {
                one.addInteractionNeighbor(two);
            }
        }
    }

    /**
     * Records edges with per-edge direction, weight flag and weight taken from arrays parallel to
     * data, but unlike the other interaction wiring methods it adds no interaction neighbors to
     * the agents.
     */
    public void NEWWireInteractionNeighborhood(int[][] data, boolean[] isDirected, boolean[] isWeighted, double[] weights) {
       for (int i = 0; i < Array.getLength(data); i++) {
	    Agent one = (Agent) agentList.get(data[i][0]);
	    Agent two = (Agent) agentList.get(data[i][1]);
	    boolean undirected = !(isDirected[i]);
	    boolean weighted = isWeighted[i];
	    Edge e = new Edge(one, two, weights[i], undirected, weighted);
	    edgeList.add(e);
	}
    }

    public void addEdgesToGraphDisplay(int[][] edges, Color color) {
	// Only a FAST_JAVA_GRAPHICS view keeps its own edge set; for any other view, or none, these
	// display calls do nothing.
	if (view != null)
    	    if (view.type == View.FAST_JAVA_GRAPHICS) 
                view.drawPanel.graph.addEdges(edges, color);
    }

    public void addEdgeToGraphDisplay(int i, int j) {
	if (view != null)
    	    if (view.type == View.FAST_JAVA_GRAPHICS) {
               	view.drawPanel.graph.addEdge(i, j);
		// The single-edge form repaints at once, while the batch form above does not repaint.
		view.repaint();
	    }
    }

    public void addEdgeToUpdateNeighborhood(int i, int j) {
	Agent a; 
	a = (Agent) agentList.get(i);
	a.addUpdateNeighbor(agentList.get(j));
    }


    /**
     * Wraps the neighbor so it takes part only with chance prob on each draw, and flags the agent
     * for probabilistic updating.
     */
    public void addEdgeToUpdateNeighborhood(int i, int j, double prob) {
	Agent a; Agent b; PointProbability pp;
	a = (Agent) agentList.get(i);
	b = (Agent) agentList.get(j);
	pp = new PointProbability(b, prob, random);
	a.addUpdateNeighbor(pp);
	a.setProbabilisticUpdating(true);
    }


    /**
     * Undirected pairs make each agent an update neighbor of the other, directed pairs only of the
     * first; a weighted pair wraps the neighbor in a PointProbability with weights[i] and flags
     * each receiving agent for probabilistic updating.
     */
    public void NEWWireUpdateNeighborhood(int[][] data, boolean[] isDirected, boolean[] isWeighted, double[] weights) {
       for (int i = 0; i < Array.getLength(data); i++) {
	    Agent one = (Agent) agentList.get(data[i][0]);
	    Agent two = (Agent) agentList.get(data[i][1]);
	    boolean undirected = !(isDirected[i]);
	    boolean weighted = isWeighted[i];
	    if (undirected) {
		if (!weighted) {
		    one.addUpdateNeighbor(two);
		    two.addUpdateNeighbor(one);
		} else {
		    one.addUpdateNeighbor( new PointProbability(two, weights[i], random));
		    two.addUpdateNeighbor( new PointProbability(one, weights[i], random));
		    one.setProbabilisticUpdating(true);
		    two.setProbabilisticUpdating(true);
		}
	    } else {
		if (!weighted) 
		    one.addUpdateNeighbor(two);
		else {
		    one.addUpdateNeighbor( new PointProbability(two, weights[i], random));
		    one.setProbabilisticUpdating(true);
		}
	    }
       }
     }


    public void wireUpdateNeighborhood(int[][] d) {
       for (int i = 0; i < Array.getLength(d); i++) {
            Agent a = (Agent) agentList.get(d[i][0]);
            a.addUpdateNeighbor(agentList.get(d[i][1]));
          }
       }


    /**
     * Each row is {from, to, probability}; for example {2, 5, 0.3} makes agent 5 an update
     * neighbor of agent 2 that is returned with chance 0.3 per draw.
     */
    public void wireUpdateNeighborhoodWithProbabilities(double[][] d) {
       for (int i = 0; i < Array.getLength(d); i++) {
            Agent one = (Agent) agentList.get((int) d[i][0]);
            Agent two = (Agent) agentList.get((int) d[i][1]);
            double pr = d[i][2];
            PointProbability pp = new PointProbability(two, pr, random);
            one.addUpdateNeighbor(pp);
            one.setProbabilisticUpdating(true);
          }
       }

    /**
     * The Expr is built only to feed the FAST_JAVA_GRAPHICS drawing panel and is disposed right
     * after; the cached display Expr is left unchanged.
     */
    public void setGraphAndReparse(CombinatoricaGraph graph) {
	displayGraph = graph;
        if (view != null) {
            if (view.type == View.FAST_JAVA_GRAPHICS) {
		Expr expr = displayGraph.toExpr();
	        view.drawPanel.graph.readGraphFromExpr(expr);
		expr.dispose();
	    }
	}
    }



    /**
     * Only the exact text "Mathematica" selects MATHEMATICA_GRAPHICS; everything else selects
     * FAST_JAVA_GRAPHICS. Every current agent is registered as a listener on the new view.
     */
    public void createMainFrame(Expr graphicsType) {
        if (graphicsType.toString().equals("Mathematica"))
            view = new View(this, View.MATHEMATICA_GRAPHICS);
        else
            view = new View(this, View.FAST_JAVA_GRAPHICS);

        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            Agent a = (Agent) itr.next();
            a.addChangeListener(view);
        }
        view.layoutView();
    }

    public void showWindow() {
        // These view methods need createMainFrame to have run first, since view is null until
        // then.
        view.updateGraphDisplay();
        view.setVisible(true);
    }

    public void resize() {
        view.invalidate();
        view.validate();
        view.updateGraphDisplay();
    }

    public void setLabel(String s) {
        view.setTitle(s);
    }

    /**
     * The Java form shares one rule object among all agents; the Expr form below passes the same
     * rule expression to each agent.
     */
    public void setLearningRule(LearningRule r) {
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            Agent a = (Agent) itr.next();
            a.setJavaLearningRule(r);
        }
    }

    public void setLearningRule(Expr e) {
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            Agent a = (Agent) itr.next();
            a.setLearningRule(e);
        }
    }
	
    public Agent getAgent(int index) {
	return (Agent) agentList.get(index);
    }

    public Agent[] getAgents() {
        // Sized by numberOfAgents rather than the list size, so it relies on createAgents having
        // filled the list.
        Agent[] agents = new Agent[ numberOfAgents ];
        for (int i = 0; i < numberOfAgents; i++) 
            agents[i] = (Agent) agentList.get(i);
        return agents;
    }

    public int getNumberOfAgents() {
        return agentList.size();
    }

    public void setColors(Color[] colors) {
	Agent a;
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            a.setColors(colors);
        }
    }

    /**
     * Gives strategyAssignments[j] to the j-th agent; the array needs at least one entry per
     * agent.
     */
    public void setStrategies(int[] strategyAssignments) {
	Agent a;
        Iterator itr = agentList.iterator();
	int j = 0;
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            a.setStrategyQuietly( strategyAssignments[j++] );
        }
    }


    public void setNumberOfStrategies(int numberOfStrategies) {
        this.numberOfStrategies = numberOfStrategies;
    }

    public int getNumberOfStrategies() {
        return numberOfStrategies;
    }


    /**
     * The j-th slice becomes the j-th agent's own PayoffMatrix, so agents can play different
     * games; a count mismatch throws MathLinkException with code 0 before any agent is changed.
     */
    public void setPayoffMatrices(double[][][][] data) throws MathLinkException {
        int numberOfMatrices = Array.getLength(data);
        if (numberOfMatrices != agentList.size())
            throw new MathLinkException(0,"The number of payoff matrices given does not equal the number of agents.");
        Iterator itr = agentList.iterator();
        int j = 0;
        while(itr.hasNext()) {
            Agent a = (Agent) itr.next();
            a.setPayoffMatrix( new PayoffMatrix(data[j++]) );
        }
    }

    /**
     * The order is fixed: scores are cleared before edges are played, and strategies change only
     * after all scores are in.
     */
    public void interact() {
        resetAgents();
        calculateAgentScores();
        updateStrategies();
        if (view != null) 
            view.updateGraphDisplay();
    }

    /**
     * Same round, but the redraw happens only when show is true, so callers can run many rounds
     * and draw once.
     */
    public void interact(boolean show) {
        resetAgents();
        calculateAgentScores();
        updateStrategies();
    	if (show && (view != null))
            view.updateGraphDisplay();
    }

    public void updateDisplay() {
        if (view != null)
            view.updateGraphDisplay();
    }


    void resetAgents() {
	Agent a;
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            a.reset();
        }
    }

    public void showVertexNumbers() {
	view.showVertexNumbers();
    }

    public void hideVertexNumbers() {
	view.hideVertexNumbers();
    }


    /**
     * Weighted edges are played only with chance equal to their weight; for example, weight 0.3
     * skips the edge in about seven rounds of ten. A fair coin then decides whether agent one
     * plays as row or column player. Undirected edges pay and inform both agents, directed edges
     * only agent one.
     */
    void calculateAgentScores() {
        Edge e; double ran;
	Agent one; Agent two; PayoffMatrix pmOne; PayoffMatrix pmTwo;
	int total_edges = 0;
	int unused_edges = 0;

        Iterator itr = edgeList.iterator();
        while (itr.hasNext()) {
            e = (Edge) itr.next();
            one = e.one;
            two = e.two;
            pmOne = one.getPayoffMatrix();
            pmTwo = two.getPayoffMatrix();
	    ran = random.nextDouble();
	    total_edges++;
            if (e.isWeighted()) {
                if (e.isWeighted() && (ran < e.getWeight()))
                    ;
                else {
                    unused_edges++;
                    continue;
                }
            }
            // Example: one plays 1 and two plays 0. If one is the row player, one earns entry
            // [1][0][ROW]; otherwise one earns [0][1][COLUMN] from its own matrix.
            if (random.nextDouble() < .5) {
                if (e.isUndirected()) {
                    double playerOnePayoff = pmOne.getPayoff(one.getStrategy(), two.getStrategy(), PayoffMatrix.ROW);
                    double playerTwoPayoff = pmTwo.getPayoff(one.getStrategy(), two.getStrategy(), PayoffMatrix.COLUMN);
                    one.incrementScore(playerOnePayoff);
                    two.incrementScore(playerTwoPayoff);
                    one.sawStrategy(two.getStrategy());
                    two.sawStrategy(one.getStrategy());
                } else {
                    double playerOnePayoff = pmOne.getPayoff(one.getStrategy(), two.getStrategy(), PayoffMatrix.ROW);
                    one.incrementScore(playerOnePayoff);
                    one.sawStrategy(two.getStrategy());
                }
            } else {
                if (e.isUndirected()) {
                    double playerOnePayoff = pmOne.getPayoff(two.getStrategy(), one.getStrategy(), PayoffMatrix.COLUMN);
                    double playerTwoPayoff = pmTwo.getPayoff(two.getStrategy(), one.getStrategy(), PayoffMatrix.ROW);
                    one.incrementScore(playerOnePayoff);
                    two.incrementScore(playerTwoPayoff);
                    one.sawStrategy(two.getStrategy());
                    two.sawStrategy(one.getStrategy());
                } else {
                    double playerOnePayoff = pmOne.getPayoff(two.getStrategy(), one.getStrategy(), PayoffMatrix.COLUMN);
                    one.incrementScore(playerOnePayoff);
                    one.sawStrategy(two.getStrategy());
                }
            }
        }
    }

    /**
     * Two passes, so every agent decides before any agent adopts, and no decision in this round
     * sees a strategy adopted in the same round.
     */
    void updateStrategies() {
	Agent a;
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            a.determineNextStrategy();
         }
        itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next(); 
            a.adoptNewStrategy(); 
         }
        }

 /**
  * The sample RGBColor string only sizes the buffer, allowing one color per agent plus commas and
  * braces. The output looks like {c0,c1,c2}, and a model with no agents gives {}.
  */
 public String getColorsAsString() {
        int size = agentList.size();
	int j = 0;
	Agent a;
        String s = "RGBColor[.77777777,.77777777,.77777777]";
        StringBuffer sb = new StringBuffer(s.length() * size + size + 2);
        sb.append("{");
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            a.getColorAsString(sb);
	    // Adds a comma after every color except the last.
	    if (j != (size - 1))
                sb.append(",");
	    j++;
        }
        sb.append("}");
        return sb.toString();
    }

    public int[] getStrategies() {
        Iterator itr = agentList.iterator();
	Agent a;
        int[] array = new int[ agentList.size() ]; 
	int j = 0;
        while(itr.hasNext()) {
            a = (Agent) (itr.next());
	    array[j++] = a.strategy;
        }
        return array;
    }

    /**
     * Every agent's strategy must lie in 0..numberOfStrategies-1, so setNumberOfStrategies must be
     * called first.
     */
    public int[] getStrategyTotals() {
	Agent a;
        Iterator itr = agentList.iterator();
        int[] array = new int[ numberOfStrategies ]; 
        while(itr.hasNext()) {
            a = (Agent) (itr.next());
	    array[ a.strategy ]++;  
        }
        return array;
    }

    /**
     * Counts each strategy, then divides by the agent count; for example, strategies 0,0,1,2 with
     * three strategies give {0.5, 0.25, 0.25}, and with no agents every entry is NaN.
     */
    public double[] getFrequencyDistribution() {
	Agent a;
        Iterator itr = agentList.iterator();
        int size = agentList.size();
        double[] array = new double[ numberOfStrategies ]; 
        while(itr.hasNext()) {
            a = (Agent) (itr.next());
	    array[ a.strategy ]++;  
        }
        for (int j = 0; j < array.length; j++) 
            array[j] /= size;
        return array;
    }

    /**
     * beginManual lets this method write the result itself, and endPacket must close it. A
     * FAST_JAVA_GRAPHICS view supplies the graph as its panel currently holds it; otherwise the
     * stored displayGraph is sent.
     */
    public void extractGraph() throws MathLinkException {
        KernelLink kl = StdLink.getLink();
	kl.beginManual();
	if (viewExists() && (view.type == View.FAST_JAVA_GRAPHICS))
            view.drawPanel.sendGraphToMathematica(kl);
	else
	    displayGraph.sendToMathematica(kl);
	kl.endPacket();
    }

    /**
     * Uses the same manual-packet pattern as extractGraph; the matching neighborhood graph must
     * have been set beforehand.
     */
    public void sendInteractionNeighborhoodToMathematica() throws MathLinkException {
        KernelLink kl = StdLink.getLink();
	kl.beginManual();
	interactionNeighborhood.sendToMathematica(kl);
	kl.endPacket();
    }

    public void sendUpdateNeighborhoodToMathematica() throws MathLinkException {
        KernelLink kl = StdLink.getLink();
	kl.beginManual();
	updateNeighborhood.sendToMathematica(kl);
	kl.endPacket();
    }

    public void sendDisplayNeighborhoodToMathematica() throws MathLinkException {
        KernelLink kl = StdLink.getLink();
	kl.beginManual();
	displayGraph.sendToMathematica(kl);
	kl.endPacket();
    }


    /**
     * Sends List[RGBColor[r,g,b], ...] in agent order, scaling each 0–255 channel to 0–1; for
     * example, 255 becomes 1.0 and 128 about 0.502.
     */
    public void sendAgentColorsToMathematica() throws MathLinkException {
        KernelLink kl = StdLink.getLink();
        kl.beginManual();
        kl.putFunction ("List", agentList.size());
	Color c; Agent a;
        Iterator itr = agentList.iterator();
        while(itr.hasNext()) {
            a = (Agent) itr.next();
            c = a.getColor();
	    kl.putFunction("RGBColor", 3);
	    kl.put(c.getRed() / 255.0);
	    kl.put(c.getGreen() / 255.0);
	    kl.put(c.getBlue() / 255.0);
        }
        kl.endPacket();
    }
  }
