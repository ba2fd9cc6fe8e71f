import com.wolfram.jlink.Expr;
import com.wolfram.jlink.ExprFormatException;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
    The graph the editor draws: its GEVertex in vertex-number order, the GEEdge between them and
    whether the edges are directed. Vertex numbers in Graph expressions count from 1.
*/

class GEGraph {

    /**
     * Matches integers, decimals and Mathematica's *^ exponent, so "2.*^-1" reads as 0.2. A
     * leading '+' or a bare ".5" does not match.
     */
    static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d*)?(\\*\\^-?\\d+)?");
    /**
     * Backquotes allow context-qualified names such as a`b.
     */
    static final Pattern SYMBOL = Pattern.compile("[A-Za-z$][A-Za-z0-9$`]*");

    public ArrayList vertices = new ArrayList();
    public ArrayList edges = new ArrayList();
    public boolean directed = false;
    // the region of graph coordinates that is shown, fitted to the vertices when a graph is read
    float minX = 0, minY = 0, maxX = 1, maxY = 1;
    Component view;

    public GEGraph(Component view) {
	this.view = view;
    }

    void changed() {
	view.repaint();
    }

    GEVertex vertex(int number) {
	// Numbers count from 1; 0 or a number above the count throws IndexOutOfBoundsException.
	return (GEVertex) vertices.get(number - 1);
    }

    int number(GEVertex v) {
	// Gives 0 for a vertex not in the graph.
	return vertices.indexOf(v) + 1;
    }

    public void deleteAllEdges() {
	edges = new ArrayList();
	changed();
    }

    public void addEdges(int[][] e, Color color) {
	for (int i = 0; i < e.length; i++) {
	    GEEdge edge = new GEEdge(vertex(e[i][0]), vertex(e[i][1]));
	    edge.color = color;
	    edges.add(edge);
	}
	changed();
    }

    public void addEdge(int i, int j) {
	edges.add(new GEEdge(vertex(i), vertex(j)));
	changed();
    }

    /**
     * Drops the vertex with every edge that touches it.
     */
    public void deleteVertex(GEVertex v) {
	// The edges go through the iterator's remove, since removing from the list while iterating it
	// would throw ConcurrentModificationException.
	vertices.remove(v);
	Iterator itr = edges.iterator();
	while (itr.hasNext()) {
	    GEEdge e = (GEEdge) itr.next();
	    if (e.v1 == v || e.v2 == v)
		itr.remove();
	}
	changed();
    }

    /**
     * Fits the shown region to the vertices; a region with no extent in x or y is widened by one
     * each way.
     */
    void fit() {
	// The bounds start inverted so that the first vertex sets all four.
	minX = minY = Float.MAX_VALUE;
	maxX = maxY = -Float.MAX_VALUE;
	Iterator itr = vertices.iterator();
	while (itr.hasNext()) {
	    GEVertex v = (GEVertex) itr.next();
	    minX = Math.min(minX, v.x);
	    maxX = Math.max(maxX, v.x);
	    minY = Math.min(minY, v.y);
	    maxY = Math.max(maxY, v.y);
	}
	if (vertices.isEmpty()) {
	    minX = minY = 0;
	    maxX = maxY = 1;
	}
	// A lone x of 3 gives the range 2 to 4. Without this, toScreen would divide by zero.
	if (maxX == minX) {
	    minX -= 1;
	    maxX += 1;
	}
	if (maxY == minY) {
	    minY -= 1;
	    maxY += 1;
	}
    }

    /**
     * Reads Graph[edges, vertices, options...] with an edge {{i, j}, rules...} and a vertex
     * {{x, y}, rules...}. A graph that does not read leaves this one as it was.
     */
    public void readGraphFromExpr(Expr graph) {
	// Everything is read into new lists, and this graph changes only after the whole expression
	// has been read.
	ArrayList newVertices = new ArrayList();
	ArrayList newEdges = new ArrayList();
	boolean newDirected = false;
	try {
	    // Vertices come first because edges refer to them by number.
	    Expr list = graph.part(2);
	    for (int i = 1; i <= list.length(); i++) {
		Expr item = list.part(i);
		GEVertex v = new GEVertex((float) item.part(1).part(1).asDouble(),
					  (float) item.part(1).part(2).asDouble());
		Expr o;
		if ((o = option(item, 2, "VertexColor")) != null) v.color = toColor(o);
		if ((o = option(item, 2, "VertexWeight")) != null) v.weight = (float) o.asDouble();
		if ((o = option(item, 2, "VertexLabel")) != null) v.label = text(o);
		if ((o = option(item, 2, "VertexStyle")) != null) v.style = text(o);
		newVertices.add(v);
	    }
	    list = graph.part(1);
	    for (int i = 1; i <= list.length(); i++) {
		Expr item = list.part(i);
		// An edge number outside 1..n throws IndexOutOfBoundsException, which the catch below does
		// not take.
		GEEdge e = new GEEdge((GEVertex) newVertices.get(item.part(1).part(1).asInt() - 1),
				      (GEVertex) newVertices.get(item.part(1).part(2).asInt() - 1));
		Expr o;
		if ((o = option(item, 2, "EdgeColor")) != null) e.color = toColor(o);
		if ((o = option(item, 2, "EdgeWeight")) != null) e.weight = (float) o.asDouble();
		if ((o = option(item, 2, "EdgeLabel")) != null) e.label = text(o);
		if ((o = option(item, 2, "EdgeStyle")) != null) e.style = text(o);
		// One edge marked as directed makes the whole graph directed.
		if ((o = option(item, 2, "EdgeDirection")) != null) newDirected |= o.trueQ();
		newEdges.add(e);
	    }
	} catch (ExprFormatException e) {
	    System.out.println(e.getMessage());
	    return;
	}
	// Options on the Graph itself start at part 3.
	Expr o = option(graph, 3, "EdgeDirection");
	vertices = newVertices;
	edges = newEdges;
	directed = newDirected || (o != null && o.trueQ());
	fit();
	changed();
    }

    /**
     * The value of the rule name -> value among the parts of e from part first on, or null.
     */
    static Expr option(Expr e, int first, String name) {
	for (int k = first; k <= e.length(); k++) {
	    Expr rule = e.part(k);
	    // Names are compared through toString, so the symbol EdgeWeight matches "EdgeWeight".
	    if (rule.length() == 2 && rule.part(1).toString().equals(name))
		return rule.part(2);
	}
	return null;
    }

    static String text(Expr e) throws ExprFormatException {
	// Non-strings are kept as their text, so VertexStyle -> Large gives "Large".
	return e.stringQ() ? e.asString() : e.toString();
    }

    static Color toColor(Expr rgb) throws ExprFormatException {
	// Components are 0 to 1; the Color constructor throws IllegalArgumentException outside that
	// range.
	return new Color((float) rgb.part(1).asDouble(), (float) rgb.part(2).asDouble(),
			 (float) rgb.part(3).asDouble());
    }

    static Expr toExpr(Color c) {
	// Components are scaled from 0..255 to 0..1, so 128 becomes about 0.502.
	return ExprFactory.rgbColor(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
    }

    /**
     * Writes the graph as readGraphFromExpr reads it, every option given, and EdgeDirection ->
     * True after the vertices when the graph is directed.
     */
    public Expr toExpr() {
	Expr[] v = new Expr[vertices.size()];
	for (int i = 0; i < v.length; i++) {
	    GEVertex vertex = (GEVertex) vertices.get(i);
	    v[i] = ExprFactory.list(new Expr[] {
		ExprFactory.list(vertex.x, vertex.y),
		ExprFactory.rule("VertexColor", toExpr(vertex.color)),
		ExprFactory.rule("VertexWeight", vertex.weight),
		ExprFactory.rule("VertexLabel", new Expr(vertex.label)),
		ExprFactory.rule("VertexStyle", new Expr(Expr.SYMBOL, vertex.style)) });
	}
	Expr[] e = new Expr[edges.size()];
	for (int i = 0; i < e.length; i++) {
	    GEEdge edge = (GEEdge) edges.get(i);
	    e[i] = ExprFactory.list(new Expr[] {
		ExprFactory.list(number(edge.v1), number(edge.v2)),
		ExprFactory.rule("EdgeColor", toExpr(edge.color)),
		ExprFactory.rule("EdgeWeight", edge.weight),
		ExprFactory.rule("EdgeLabel", new Expr(edge.label)),
		ExprFactory.rule("EdgeStyle", new Expr(Expr.SYMBOL, edge.style)) });
	}
	// An undirected graph writes no EdgeDirection at all.
	if (directed)
	    return ExprFactory.expr("Graph", ExprFactory.list(e), ExprFactory.list(v),
				    ExprFactory.rule("EdgeDirection", true));
	return ExprFactory.expr("Graph", ExprFactory.list(e), ExprFactory.list(v));
    }

    /**
     * Reads a graph from Mathematica input text as Expr.toString writes it: numbers, "strings",
     * symbols, {lists}, head[args] and a -> b.
     */
    public void readGraphFromString(String s) throws IOException {
	// The position is held in a one-element array so that nested calls advance the same position.
	int[] pos = { 0 };
	Expr graph = parse(s, pos);
	// parse skips trailing whitespace, so any other leftover text is an error.
	if (pos[0] < s.length())
	    throw new IOException("Unexpected text at " + pos[0]);
	readGraphFromExpr(graph);
    }

    static Expr parse(String s, int[] pos) throws IOException {
	Expr e;
	skipSpace(s, pos);
	int start = pos[0];
	if (start >= s.length())
	    throw new IOException("Unexpected end of text");
	Matcher m;
	if (s.charAt(start) == '{') {
	    pos[0]++;
	    e = ExprFactory.list(parseArgs(s, pos, '}'));
	} else if (s.charAt(start) == '"') {
	    StringBuffer sb = new StringBuffer();
	    // A backslash keeps the next character literally. Text that ends inside a string throws
	    // StringIndexOutOfBoundsException.
	    for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++) {
		if (s.charAt(pos[0]) == '\\')
		    pos[0]++;
		sb.append(s.charAt(pos[0]));
	    }
	    pos[0]++;
	    e = new Expr(sb.toString());
	} else if ((m = NUMBER.matcher(s).region(start, s.length())).lookingAt()) {
	    pos[0] = m.end();
	    // With no fraction and no exponent the number is a long; "3." has a fraction part and
	    // becomes a double.
	    if (m.group(1) == null && m.group(2) == null)
		e = new Expr(Long.parseLong(m.group()));
	    else
		e = new Expr(Double.parseDouble(m.group().replace("*^", "E")));
	} else if ((m = SYMBOL.matcher(s).region(start, s.length())).lookingAt()) {
	    pos[0] = m.end();
	    e = new Expr(Expr.SYMBOL, m.group());
	    // head[args] is read only when '[' follows the symbol directly.
	    if (pos[0] < s.length() && s.charAt(pos[0]) == '[') {
		pos[0]++;
		e = new Expr(e, parseArgs(s, pos, ']'));
	    }
	} else {
	    throw new IOException("Unexpected text at " + start);
	}
	skipSpace(s, pos);
	// The right side is parsed recursively, so a -> b -> c groups as a -> (b -> c).
	if (s.startsWith("->", pos[0])) {
	    pos[0] += 2;
	    e = ExprFactory.expr("Rule", e, parse(s, pos));
	}
	return e;
    }

    static Expr[] parseArgs(String s, int[] pos, char close) throws IOException {
	ArrayList args = new ArrayList();
	skipSpace(s, pos);
	// Handles {} and f[].
	if (s.charAt(pos[0]) == close) {
	    pos[0]++;
	    return new Expr[0];
	}
	while (true) {
	    args.add(parse(s, pos));
	    // parse has already skipped whitespace, so the next character must be a comma or the
	    // closer.
	    char c = s.charAt(pos[0]++);
	    if (c == close)
		return (Expr[]) args.toArray(new Expr[0]);
	    if (c != ',')
		throw new IOException("Expected , or " + close + " at " + (pos[0] - 1));
	}
    }

    static void skipSpace(String s, int[] pos) {
	while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
	    pos[0]++;
    }
}
