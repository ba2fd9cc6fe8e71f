import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Iterator;

public class JLinkAssistant {


    /**
     * Builds a lattice without wraparound.
     */
    public static void latticeConstructor (int width, int height, int[][] offsets) throws MathLinkException {
	latticeConstructor(false, width, height, offsets);
    }


    public static void latticeConstructor (boolean wrap_edges, int width, int height, int[][] offsets) throws MathLinkException {

	// Initialize the grid of vertices.
	int vertex = 1;
	// Vertices are numbered 1 to width*height in row-major order, so row r, column c gets r*width
	// + c + 1.
	int[][] grid = new int[height][width];
	for (int r=0; r<height; r++) {
	    for (int c=0; c<width; c++) {
		grid[r][c] = vertex++;
	    }
	}

	int numberOfOffsets = Array.getLength(offsets);
	
	HashSet edges = new HashSet(width*height*numberOfOffsets);
	
	// Endpoints are stored smallest first, so (3,5) and (5,3) are equal and the set keeps only one
	// of them.
	class edge {

	    public int one, two;
	    
	    public edge (int onepre, int twopre) {
		if (onepre < twopre) {
		    one = onepre;
		    two = twopre;
		} else {
		    two = onepre;
		    one = twopre;
		}
	    }

	    public boolean equals (Object o) {
		if (o == null) {
		    return false;
		} else {
		    edge e = (edge) o;
		    if ( (one == e.one) && (two == e.two) ) {
			return true;
		    } else {
			return false;
		    }
		}
	    }

	    public int hashCode () {
		// For example, the edge (3,5) hashes to 50003; equal edges always produce equal hashes, as
		// the set requires.
		return (one + 10000*two);
	    }

	}

	if (!wrap_edges) {

	    // Here we do not wrap the edges around the edges of the graph so that
	    // a vertex on the left boundary will not be connected to a vertex on
	    // the right boundary.

	    for (int y=0; y<height; y++) {
		for (int x=0; x<width; x++) {
		    for (int i=0; i<numberOfOffsets; i++) {
			int xprime = x + offsets[i][0];
			int yprime = y + offsets[i][1];
			if ( (0 <= xprime) && (xprime < width) &&
			     (0 <= yprime) && (yprime < height) ) {
			    edges.add( new edge(grid[y][x], grid[yprime][xprime]) );
			}
		    }
		}
	    }

	} else {

	    // Here we wrap the edges so that a vertex at one edge of the
	    // grid is connected to its analogous vertex at the opposite edge.

	    for (int y=0; y<height; y++) {
		for (int x=0; x<width; x++) {
		    for (int i=0; i<numberOfOffsets; i++) {
			// Adding width before the modulo keeps the result non-negative for offsets down to
			// -width; for example, x=0 with offset -1 on width 4 gives 3.
			int xprime = (x + offsets[i][0] + width ) % width;
			int yprime = (y + offsets[i][1] + height) % height;
			// With wrapping, an offset that lands back on the same cell adds a self loop, for
			// example offset (width,0).
			edges.add( new edge(grid[y][x], grid[yprime][xprime]) );
		    }
		}
	    }

	}
	
	// Write the Graph expression to the kernel link.
	KernelLink ml = StdLink.getLink();

	// Manual mode means the caller's return value is ignored and the expression written here
	// becomes the result instead.
	ml.beginManual();
		
	ml.putFunction("Graph", 2);
	
	// Put edges.
	ml.putFunction("List", edges.size());
	Iterator itr = edges.iterator();
	while (itr.hasNext()) {
	    edge e = (edge) itr.next();
	    // Each edge is written as a one-element list wrapping the endpoint pair, as in {{1,2}}.
	    ml.putFunction("List", 1);
	    ml.putFunction("List", 2);
	    ml.put( e.one ); ml.put( e.two );
	}

	//Put vertex coordinates.
	ml.putFunction("List", width*height);
	for (int y=0; y<height; y++) {
	    for (int x=0; x<width; x++) {
		ml.putFunction("List", 1);
		ml.putFunction("List", 2);
		ml.put((double) x); ml.put((double) y);
	    }
	}

    }
	
}
