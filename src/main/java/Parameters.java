/**
 * Holds a single freeSpace setting with a default of 0.25.
 */
public class Parameters {
    double freeSpace = 0.25;
}
