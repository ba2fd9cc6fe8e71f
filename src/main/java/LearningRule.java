/**
 * Contract for choosing an agent's next strategy, returned as an int.
 */
public interface LearningRule {
    
    public int nextStrategy(Agent agent);
    
}
