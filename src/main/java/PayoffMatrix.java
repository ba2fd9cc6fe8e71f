/*
 * Stores a two-player payoff table indexed [row strategy][column strategy][player], where ROW (0)
 * and COLUMN (1) choose whose payoff is read. The constructor and setPayoffMatrix copy the values
 * element by element into a new array and take the strategy count from the number of rows.
 */
import java.lang.reflect.Array;

public class PayoffMatrix {
    double[][][] payoffMatrix;
    int numberOfStrategies;
    
    static final int ROW = 0;
    static final int COLUMN = 1;

    public PayoffMatrix(double[][][] data) {
	int numRows = Array.getLength (data);
	numberOfStrategies = numRows;
	// The column count comes from the first row, so every row must have at least that many cells,
	// each with two payoffs.
	int numCols = Array.getLength (data[0]);
	payoffMatrix = new double[numRows][numCols][2];
	for (int row = 0; row < numRows; row++)
	    for (int col = 0; col < numCols; col++) {
	        payoffMatrix[row][col][ROW] = data[row][col][ROW];
		payoffMatrix[row][col][COLUMN] = data[row][col][COLUMN];
	    }
    }

    public int getNumberOfStrategies() {
	return numberOfStrategies;
    }

    public double[][][] getPayoffMatrix() {
        return payoffMatrix;
    }

    public double getPayoff(int rowIndex, int colIndex, int player) {
        return payoffMatrix[rowIndex][colIndex][player];
    }

    public void setPayoffMatrix(double [][][] data) {
	int numRows = Array.getLength (data);
	numberOfStrategies = numRows;
	int numCols = Array.getLength (data[0]);
	payoffMatrix = new double[numRows][numCols][2];
	for (int row = 0; row < numRows; row++)
	    for (int col = 0; col < numCols; col++) {
		payoffMatrix[row][col][ROW] = data[row][col][ROW];
		payoffMatrix[row][col][COLUMN] = data[row][col][COLUMN];
	    }
    }

}
