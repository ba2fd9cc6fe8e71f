/*
 * Shows a GEGraph in a Swing panel and edits it with the mouse. Graph coordinates map linearly
 * into the panel inside a margin, with y flipped, so toScreen and toGraph undo each other up to
 * pixel rounding; painting, hit tests and mouse edits all go through them. A mouse press first
 * applies any pending vertex or edge options, and otherwise acts by the current mode string; drags
 * then move the vertex caught by that press. Every edit ends in a repaint, and clearing replaces
 * the graph object rather than emptying it.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Draws a GEGraph scaled to fit the panel, y up as Mathematica draws, and edits it with the mouse
 * in the mode that setStatus names.
 */
public class DrawPanel extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Pixels kept free between the shown region and each border of the panel.
     */
    static final int MARGIN = 40;
    /**
     * Diameter in pixels of the circle drawn for a self loop.
     */
    static final int LOOP = 16;

    /**
     * Replaced by clearGraph; it holds this panel so that its own changes repaint here.
     */
    GEGraph graph;
    String status = "";
    boolean showVertexLabels, showVertexNumbers, showVertexWeights;
    boolean showEdgeLabels, showEdgeWeights;
    GEVertex firstVertex;   // the first end of the edge being added
    /**
     * Set by a press in move mode, possibly to null, and cleared on release.
     */
    GEVertex movingVertex;
    GEVertex vertexOptions; // applied to the vertex clicked next
    GEEdge edgeOptions;     // applied to the edge clicked next

    public DrawPanel() {
	graph = new GEGraph(this);
	setBackground(Color.white);
	addMouseListener(this);
	addMouseMotionListener(this);
    }

    /**
     * Reads the graph out of g and keeps no reference to it.
     */
    public void showGraph(Expr g) {
	graph.readGraphFromExpr(g);
    }

    public void setStatus(String mode) {
	status = mode;
	// Drops a half-made edge, so a first click from an earlier add-edge mode cannot be joined by a
	// click made in a later mode.
	firstVertex = null;
    }

    public void setShowVertexLabels(boolean b) {
	showVertexLabels = b;
	repaint();
    }

    public void setShowVertexNumbers(boolean b) {
	showVertexNumbers = b;
	repaint();
    }

    public void setShowVertexWeights(boolean b) {
	showVertexWeights = b;
	repaint();
    }

    public void setShowEdgeLabels(boolean b) {
	showEdgeLabels = b;
	repaint();
    }

    public void setShowEdgeWeights(boolean b) {
	showEdgeWeights = b;
	repaint();
    }

    public void clearGraph() {
	// A new GEGraph also resets the shown region to 0..1 and makes the graph undirected.
	graph = new GEGraph(this);
	repaint();
    }

    public void makeDirected() {
	// Changes only the arrowheads and whether toExpr adds EdgeDirection -> True; no edge is
	// touched.
	graph.directed = true;
	repaint();
    }

    public void makeUndirected() {
	graph.directed = false;
	repaint();
    }

    public void setVertexOptions(GEVertex v) {
	vertexOptions = v;
    }

    public void setEdgeOptions(GEEdge e) {
	edgeOptions = e;
    }

    public ArrayList getVertices() {
	// The live list, not a copy: changes made to it show on the next repaint.
	return graph.vertices;
    }

    public Expr graphToExpr() {
	return graph.toExpr();
    }

    public String graphToString() {
	return graphToExpr().toString();
    }

    public void sendGraphToMathematica(KernelLink kl) throws MathLinkException {
	Expr e = graphToExpr();
	kl.put(e);
	// The Expr is built fresh on each call, so it is disposed here once the put is done.
	e.dispose();
    }

    public void saveFile(File file) {
	try {
	    // Writes Expr.toString text, which openFile reads back through GEGraph's parser; errors
	    // are printed, not thrown.
	    FileWriter writer = new FileWriter(file);
	    writer.write(graphToString());
	    writer.close();
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	}
    }

    public void openFile(File file) {
	try {
	    // A parse failure throws before readGraphFromExpr runs, so the graph stays as it was and
	    // only the message is printed.
	    graph.readGraphFromString(new String(Files.readAllBytes(file.toPath())));
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	}
    }

    //--------------------------------------------------------------------------
    // graph coordinates and the panel's

    Point toScreen(GEVertex v) {
	// With a 440 x 440 panel, w = h = 360; for the region 0..1 a vertex at (0.5, 0.25) lands at x
	// = 40 + 0.5 * 360 = 220 and y = 440 - 40 - 0.25 * 360 = 310, so a larger y is drawn higher
	// up.
	double w = getWidth() - 2 * MARGIN;
	double h = getHeight() - 2 * MARGIN;
	return new Point((int) Math.round(MARGIN + (v.x - graph.minX) / (graph.maxX - graph.minX) * w),
			 (int) Math.round(getHeight() - MARGIN - (v.y - graph.minY) / (graph.maxY - graph.minY) * h));
    }

    GEVertex toGraph(Point p) {
	double w = getWidth() - 2 * MARGIN;
	double h = getHeight() - 2 * MARGIN;
	// The inverse of toScreen: pixel (220, 310) in that panel gives back (0.5, 0.25).
	return new GEVertex((float) (graph.minX + (p.x - MARGIN) / w * (graph.maxX - graph.minX)),
			    (float) (graph.minY + (getHeight() - MARGIN - p.y) / h * (graph.maxY - graph.minY)));
    }

    static int radius(GEVertex v) {
	// Large vertices are 8 pixels in radius and all others 5; hit tests and arrowheads use the
	// same size.
	return v.style.equals("Large") ? 8 : 5;
    }

    // a self loop is a small circle touching its vertex
    Point loopCenter(GEVertex v) {
	Point s = toScreen(v);
	// The centre sits half a loop to the right of the vertex and half a loop above it on screen.
	return new Point(s.x + LOOP / 2, s.y - LOOP / 2);
    }

    GEVertex vertexAt(Point p) {
	// Searched last to first, the reverse of paint order, so where vertices overlap the one drawn
	// on top is picked; a press within radius + 2 pixels counts as a hit.
	for (int i = graph.vertices.size() - 1; i >= 0; i--) {
	    GEVertex v = (GEVertex) graph.vertices.get(i);
	    if (p.distance(toScreen(v)) <= radius(v) + 2)
		return v;
	}
	return null;
    }

    GEEdge edgeAt(Point p) {
	// Same last-first order; a plain edge is hit within 3 pixels of its segment, and a loop within
	// 3 pixels of its circle's rim.
	for (int i = graph.edges.size() - 1; i >= 0; i--) {
	    GEEdge e = (GEEdge) graph.edges.get(i);
	    Point a = toScreen(e.v1);
	    Point b = toScreen(e.v2);
	    if (e.v1 == e.v2) {
		if (Math.abs(p.distance(loopCenter(e.v1)) - LOOP / 2) <= 3)
		    return e;
	    } else if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= 3) {
		return e;
	    }
	}
	return null;
    }

    //--------------------------------------------------------------------------
    // painting

    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	Graphics2D g2 = (Graphics2D) g;
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	// Edges are painted before vertices, so the filled vertex discs cover the edge ends.
	for (int i = 0; i < graph.edges.size(); i++) {
	    GEEdge e = (GEEdge) graph.edges.get(i);
	    Point a = toScreen(e.v1);
	    Point b = toScreen(e.v2);
	    Point text = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	    g2.setColor(e.color);
	    g2.setStroke(new BasicStroke(e.style.equals("Thick") ? 3 : 1));
	    if (e.v1 == e.v2) {
		Point c = loopCenter(e.v1);
		g2.drawOval(c.x - LOOP / 2, c.y - LOOP / 2, LOOP, LOOP);
		// A loop's text goes at the top right of its circle instead of at a segment midpoint.
		text = new Point(c.x + LOOP / 2, c.y - LOOP / 2);
	    } else {
		g2.drawLine(a.x, a.y, b.x, b.y);
		if (graph.directed) {
		    // the arrowhead's tip touches the second vertex
		    double angle = Math.atan2(b.y - a.y, b.x - a.x);
		    // Stepping back from b by the target's radius puts the tip on its rim; the two back
		    // corners lie 12 pixels behind the tip, 0.4 radians to each side of the edge's line.
		    double tipX = b.x - radius(e.v2) * Math.cos(angle);
		    double tipY = b.y - radius(e.v2) * Math.sin(angle);
		    int[] xs = { (int) tipX, (int) (tipX - 12 * Math.cos(angle - 0.4)), (int) (tipX - 12 * Math.cos(angle + 0.4)) };
		    int[] ys = { (int) tipY, (int) (tipY - 12 * Math.sin(angle - 0.4)), (int) (tipY - 12 * Math.sin(angle + 0.4)) };
		    g2.fillPolygon(xs, ys, 3);
		}
	    }
	    g2.setColor(Color.black);
	    // For edges, weights take precedence over labels.
	    g2.drawString(showEdgeWeights ? String.valueOf(e.weight) : showEdgeLabels ? e.label : "",
			  text.x + 3, text.y - 3);
	}
	for (int i = 0; i < graph.vertices.size(); i++) {
	    GEVertex v = (GEVertex) graph.vertices.get(i);
	    Point s = toScreen(v);
	    int r = radius(v);
	    g2.setColor(v.color);
	    g2.fillOval(s.x - r, s.y - r, 2 * r, 2 * r);
	    g2.setColor(Color.black);
	    // For vertices, numbers come first, then labels, then weights; numbers are i + 1 to match
	    // the 1-based vertex numbers of Graph expressions.
	    g2.drawString(showVertexNumbers ? String.valueOf(i + 1) : showVertexLabels ? v.label
			  : showVertexWeights ? String.valueOf(v.weight) : "", s.x + r, s.y + r + 12);
	}
    }

    //--------------------------------------------------------------------------
    // mouse input: the View hands on the events of its frame, so points are taken in this panel

    public void mousePressed(MouseEvent event) {
	Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
	GEVertex v = vertexAt(p);
	GEEdge e = edgeAt(p);
	// Pending options take precedence over the mode and are used once, being cleared after the
	// first matching click; until then, clicks elsewhere still act by the mode.
	if (vertexOptions != null && v != null) {
	    v.label = vertexOptions.label;
	    v.weight = vertexOptions.weight;
	    v.color = vertexOptions.color;
	    v.style = vertexOptions.style;
	    vertexOptions = null;
	} else if (edgeOptions != null && e != null) {
	    e.label = edgeOptions.label;
	    e.weight = edgeOptions.weight;
	    e.color = edgeOptions.color;
	    e.style = edgeOptions.style;
	    edgeOptions = null;
	} else if (status.equals("addvertex")) {
	    // The shown region is not refitted here, so the mapping stays as it was for the vertices
	    // already drawn.
	    graph.vertices.add(toGraph(p));
	} else if (status.equals("addedge") && v != null) {
	    // Two presses on vertices make one edge; presses on empty space are ignored, and picking
	    // the same vertex twice gives a self loop.
	    if (firstVertex == null) {
		firstVertex = v;
	    } else {
		graph.edges.add(new GEEdge(firstVertex, v));
		firstVertex = null;
	    }
	} else if (status.equals("addselfloop") && v != null) {
	    graph.edges.add(new GEEdge(v, v));
	} else if (status.equals("movevertex")) {
	    // Null when the press misses every vertex, and then drags do nothing.
	    movingVertex = v;
	} else if (status.equals("deleteedge") && e != null) {
	    graph.edges.remove(e);
	} else if (status.equals("deletevertex") && v != null) {
	    // Also removes every edge that touches the vertex.
	    graph.deleteVertex(v);
	}
	repaint();
    }

    public void mouseDragged(MouseEvent event) {
	if (movingVertex != null) {
	    GEVertex to = toGraph(SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this));
	    movingVertex.x = to.x;
	    movingVertex.y = to.y;
	    repaint();
	}
    }

    public void mouseReleased(MouseEvent event) {
	// The release point gives the vertex its final place, even when no drag event came before it.
	mouseDragged(event);
	movingVertex = null;
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent event) {
    }
}
