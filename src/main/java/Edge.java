/**
 * An edge between two agents, played once a round. A weighted edge carries the probability that
 * it is played.
 */
public class Edge {
    Agent one;
    Agent two;
    /**
     * Read as a probability only when weighted is set. The unweighted constructor stores 0.0.
     */
    double weight;
    boolean undirected;
    boolean weighted;

    public Edge(Agent one, Agent two, double weight, boolean undirected, boolean weighted) {
	this.one = one;
	this.two = two;
	this.weight = weight;
	this.undirected = undirected;
	this.weighted = weighted;
    }

    /**
     * An edge without a weight, so it is not weighted.
     */
    public Edge(Agent one, Agent two, boolean undirected) {
	this(one, two, 0.0, undirected, false);
    }

    public boolean isUndirected() {
	return undirected;
    }

    public boolean isWeighted() {
	return weighted;
    }

    public double getWeight() {
	return weight;
    }
}
