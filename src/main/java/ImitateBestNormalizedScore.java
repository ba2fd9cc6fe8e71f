import java.util.Iterator;
import java.util.LinkedList;

public class ImitateBestNormalizedScore implements LearningRule {

    /**
     * Unlike ImitateBestNeighbor, the agent's own score is not the starting bar, so some
     * neighbor's strategy is always returned.
     */
    public int nextStrategy(Agent agent) {
	
	// Return a randomly chosen neighbor's
	// strategy whose normalized score is largest.

	// If there's a tie, choose the winning
	// neighbor at random.

	agent.getPayoffMatrix().getNumberOfStrategies();

	Iterator itr = agent.constructUpdateNeighborhood().iterator();
	LinkedList top_strategies = new LinkedList();
	double score_to_beat = Double.NEGATIVE_INFINITY;

	while (itr.hasNext()) {
	    Agent a = (Agent) itr.next();
	    // A neighbor with no interaction neighbors divides by zero, which gives infinity or NaN; a
	    // NaN never compares and so never enters the list.
	    double val = a.getScore() / a.getInteractionNeighborsAsCollection().size();
	    if (val > score_to_beat) {
		top_strategies.clear();
		top_strategies.add( new Integer( a.getStrategy() ) );
		score_to_beat = val;
	    } else if (val == score_to_beat) {
		top_strategies.add( new Integer( a.getStrategy() ) );
	    }
	}

	int size = top_strategies.size();
	    
	// An empty update neighborhood leaves the list empty, and nextInt(0) then fails.
	int randint = agent.parentModel.random.nextInt(size);
	int winning_strategy = ((Integer) top_strategies.get(randint)).intValue();
	
	return winning_strategy;
    }
}
