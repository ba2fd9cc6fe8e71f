/*
 * Moves an agent's strategy one step toward the strategy of a randomly chosen top-scoring update
 * neighbor, but only when some neighbor strictly outscores the agent. Strategies are treated as
 * ordered integers, so going from 2 toward a best neighbor's 5 returns 3.
 */
import java.util.Iterator;
import java.util.LinkedList;

public class MoveTowardsBestNeighbor implements LearningRule {

    public MoveTowardsBestNeighbor() {
    }
    public int nextStrategy(Agent agent) {
	LinkedList top_scorers = new LinkedList();
	double score_to_beat = agent.getScore();
	Agent neighbor;

        Iterator itr = ((agent.constructUpdateNeighborhood()).iterator());
        while (itr.hasNext()) { 
            neighbor = (Agent) itr.next();
            if (neighbor.getScore() > score_to_beat) {
                score_to_beat = neighbor.score;
                top_scorers.clear();
                top_scorers.add(neighbor);   
            } else if (neighbor.getScore() == score_to_beat) {
                top_scorers.add(neighbor); 
            }
        }
	// Neighbors that only tie the agent's own score can sit in top_scorers, but they never cause a
	// move.
	if (score_to_beat > agent.getScore()) {
	    int size = top_scorers.size();
	    int randomInt = (agent.parentModel.random.nextInt(size));
	    int s = agent.getStrategy();
	    int nextS = ((Agent) (top_scorers.get(randomInt))).getStrategy();
	    if (nextS > s)
		return (s + 1);
            else if (nextS < s)
		return (s - 1);
	    else 
		return s;
	} else
	    return (agent.getStrategy());
    }
}
