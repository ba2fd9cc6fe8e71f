import java.util.Iterator;
import java.util.LinkedList;

public class
BestResponse
  implements LearningRule
{
  public int
  nextStrategy( Agent agent )
  {
    // initialize a vector of the # of strategies all set to 0
    int N = agent.getPayoffMatrix().getNumberOfStrategies();
    double[] expected_scores = new double[ N ];
    Iterator itr = agent.constructUpdateNeighborhood().iterator();
        while( itr.hasNext() )
        {
          Agent neighbor = (Agent)itr.next();
          for( int i = 0; i < N; ++i )
          {
            // average of the payoff as row player and as column player
            expected_scores[ i ] += 0.5 * agent.getPayoffMatrix().getPayoff( i, neighbor.getStrategy(), PayoffMatrix.ROW ) + 0.5 * agent.getPayoffMatrix().getPayoff( neighbor.getStrategy(), i, PayoffMatrix.COLUMN );
          }
        }

        // Find the strategies with the maximum score
        double max_score = Double.NEGATIVE_INFINITY; // set to a very small number
        for( int i = 0; i < N; ++i )
        {
          if (expected_scores[i] > max_score) {
            max_score = expected_scores[i];
          }
        }
        LinkedList top_strategies = new LinkedList();
        for( int i = 0; i < N; ++i )
        {
          // Exact equality collects ties; an empty neighbourhood makes every strategy tie at 0.
          if( expected_scores[i] == max_score )
          {
            top_strategies.add( new Integer( i ) );
          }
        }
        int size = top_strategies.size();
        // Ties are broken uniformly at random using the model's shared generator.
        int randomInt = agent.parentModel.random.nextInt( size );
        Integer the_strategy = (Integer)top_strategies.get( randomInt );
        return the_strategy.intValue(); // a uniformly chosen strategy among those with the best expected value
  }
}
