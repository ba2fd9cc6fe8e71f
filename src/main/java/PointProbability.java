/*
 * Pairs an object with a probability: each objectWithProbability call draws from the given Random
 * and returns the object when the draw is below the probability, otherwise null; 0.25 returns it
 * about one call in four.
 */
import java.util.Random;

public class PointProbability {
    Object object;
    double probability; 
    Random random;

    public PointProbability(Object object, double probability, Random random) {
	this.object = object;
	this.probability = probability;
        this.random = random;
    }  

    public Object objectWithProbability() {
        if ((random.nextDouble()) < probability)
        return object;
        else
        return null;
    }
}
