import java.util.Iterator;
import java.util.LinkedList;

public class ImitateBestNeighbor implements LearningRule {

    /**
     * Ties with the agent's own score never cause a switch, since only a strictly higher score
     * passes the final check.
     */
    public int nextStrategy(Agent agent) {
	
	// Return the strategy of a randomly chosen
	// neighbor among those with the highest score,
	// if that score is larger than the agent's.

	// If no neighbor has a higher score than
	// the agent, return the agent's strategy.

	LinkedList top_scorers = new LinkedList();
	
	double score_to_beat = agent.getScore();
	Iterator itr = agent.constructUpdateNeighborhood().iterator();
	while (itr.hasNext()) {
	    Agent a = (Agent) itr.next();
	    if (a.getScore() > score_to_beat) {
		score_to_beat = a.score;
		// A new best score drops earlier ties, leaving the list with only those at the current
		// maximum.
		top_scorers.clear();
		top_scorers.add( a );
	    } else if (a.getScore() == score_to_beat) {
		top_scorers.add( a );
	    }
	}
	
	if (score_to_beat > agent.getScore()) {
	    int size    = top_scorers.size();
	    // This is only reached after a strictly higher score was found, so the list is non-empty
	    // and the bound is at least 1.
	    int randint = agent.parentModel.random.nextInt(size);
	    Agent winner = (Agent) top_scorers.get(randint);
	    return winner.getStrategy();
	}

	return agent.getStrategy();

    }

}
