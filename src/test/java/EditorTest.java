/*
 * Drives a fresh GraphEditor in each test by pressing menu items found by their text and by
 * dispatching mouse presses, drags and releases straight to its DrawPanel. It then checks the
 * graph lists, the text the graph writes, a hash of the painted pixels, saved files and the
 * clipboard. File dialogs are answered by a polling thread. The last two tests build a Model's
 * live view and read a kernel graph through StdLink, and after each test every open window is
 * disposed so that no dialog carries over.
 */
import static org.junit.Assert.*;

import com.wolfram.jlink.Expr;
import com.wolfram.jlink.StdLink;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The graph editor through its menu items and mouse events on its panel, and the model's live
 * view and the graphs it sends to the kernel. Runs under Xvfb.
 */
public class EditorTest {

    GraphEditor editor;
    DrawPanel panel;

    @Before
    public void open() {
	editor = new GraphEditor();
	panel = editor.drawTo;
    }

    @After
    public void close() {
	Window[] windows = Window.getWindows();
	// Also closes the dialogs and model frames a test opened, so showing() in a later test cannot
	// find them.
	for (int i = 0; i < windows.length; i++)
	    windows[i].dispose();
    }

    void menu(String text) {
	JMenuBar bar = editor.getJMenuBar();
	for (int i = 0; i < bar.getMenuCount(); i++) {
	    JMenu m = bar.getMenu(i);
	    for (int k = 0; k < m.getItemCount(); k++) {
		// Separators come back as null items; texts must match exactly, so "Show Nothing" and
		// "Show Nothing " with its trailing space are different items.
		JMenuItem item = m.getItem(k);
		if (item != null && item.getText().equals(text)) {
		    item.doClick();
		    return;
		}
	    }
	}
	fail("no menu item " + text);
    }

    void mouse(int id, int x, int y) {
	// dispatchEvent hands the event to the panel's listeners before it returns, so each press has
	// already acted by the next line.
	panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    void click(int x, int y) {
	mouse(MouseEvent.MOUSE_PRESSED, x, y);
	// The release ends any vertex move that the press began.
	mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    // two vertices joined by an edge, the first at (100, 100), the second at (300, 100)
    void drawEdge() {
	menu("Add Vertex");
	click(100, 100);
	click(300, 100);
	menu("Add Edge");
	click(100, 100);
	click(300, 100);
    }

    GEVertex vertex(int i) {
	return (GEVertex) panel.getVertices().get(i);
    }

    GEEdge edge(int i) {
	return (GEEdge) panel.graph.edges.get(i);
    }

    int picture() {
	// Equal hashes are taken to mean equal paintings, which lets tests compare what is drawn
	// without looking at pixel values.
	BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
	panel.print(image.getGraphics());
	return Arrays.hashCode(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
    }

    static Window showing(Class c) {
	Window[] windows = Window.getWindows();
	// Searched from the end, so the most recently created showing window of that class is
	// returned.
	for (int i = windows.length - 1; i >= 0; i--)
	    if (c.isInstance(windows[i]) && windows[i].isShowing())
		return windows[i];
	return null;
    }

    static AbstractButton button(Container c, String text) {
	Component[] parts = c.getComponents();
	for (int i = 0; i < parts.length; i++) {
	    if (parts[i] instanceof AbstractButton && text.equals(((AbstractButton) parts[i]).getText()))
		return (AbstractButton) parts[i];
	    // Depth-first through nested panels; the search is run again to return what it found.
	    if (parts[i] instanceof Container && button((Container) parts[i], text) != null)
		return button((Container) parts[i], text);
	}
	return null;
    }

    // keeps choosing the file in each file dialog of that type (save or open) until interrupted
    static Thread choose(final File file, final int type) {
	Thread t = new Thread() {
	    public void run() {
		// Polls every 100 ms; menu is expected to return only after the dialog has been approved,
		// so the test interrupts this thread right after calling it.
		while (!isInterrupted()) {
		    Window[] windows = Window.getWindows();
		    for (int i = 0; i < windows.length; i++) {
			if (!(windows[i] instanceof JDialog) || !windows[i].isShowing())
			    continue;
			// Picks out the dialog whose first content component is a file chooser of the wanted
			// type.
			Component c = ((JDialog) windows[i]).getContentPane().getComponent(0);
			if (c instanceof JFileChooser && ((JFileChooser) c).getDialogType() == type) {
			    final JFileChooser fc = (JFileChooser) c;
			    // Selection and approval run on the event thread, as Swing components expect.
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    fc.setSelectedFile(file);
				    fc.approveSelection();
				}
			    });
			}
		    }
		    try {
			sleep(100);
		    } catch (InterruptedException e) {
			return;
		    }
		}
	    }
	};
	t.start();
	return t;
    }

    @Test
    public void drawsVerticesEdgesAndLoopsByMouse() {
	menu("Add Vertex");
	click(100, 300);
	drawEdge();
	menu("Add Self Loop");
	click(100, 300);
	// Three vertices: the one at (100, 300) and the two from drawEdge; the loop is drawn on the
	// first.
	assertEquals(3, panel.getVertices().size());
	// y goes up
	assertEquals(vertex(0).x, vertex(1).x, 0.001);
	assertTrue(vertex(1).y > vertex(0).y);
	// drawEdge's edge joins list indexes 1 and 2, and the loop on vertex 0 becomes edge 1.
	assertTrue(edge(0).v1 == vertex(1) && edge(0).v2 == vertex(2));
	assertTrue(edge(1).v1 == vertex(0) && edge(1).v2 == vertex(0));
    }

    @Test
    public void movesAndDeletes() {
	drawEdge();
	menu("Add Vertex");
	click(200, 250);
	menu("Add Edge");
	click(200, 250);
	click(300, 100);
	menu("Move Vertex");
	mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
	mouse(MouseEvent.MOUSE_DRAGGED, 150, 150);
	// The release lands at (100, 200), away from the drag point, so the vertex must end up where
	// the release is.
	mouse(MouseEvent.MOUSE_RELEASED, 100, 200);
	GEVertex moved = panel.toGraph(new java.awt.Point(100, 200));
	assertEquals(moved.y, vertex(0).y, 0.001);
	menu("Delete Edge");
	// (250, 175) is the midpoint of the edge from (200, 250) to (300, 100); the moved edge from
	// (100, 200) to (300, 100) passes about 45 pixels away from that point.
	click(250, 175);
	assertEquals(1, panel.graph.edges.size());
	assertSame(vertex(0), edge(0).v1);
	menu("Delete Vertex");
	// The vertex at (300, 100) carries the last remaining edge, so both go.
	click(300, 100);
	assertEquals(2, panel.getVertices().size());
	assertTrue(panel.graph.edges.isEmpty());
    }

    @Test
    public void setsOptionsOnTheNextClick() {
	drawEdge();
	menu("Set Vertex Options...");
	VertexModDialog vd = (VertexModDialog) showing(VertexModDialog.class);
	vd.label.setText("hub");
	vd.weight.setText("2.5");
	vd.pickColor.setColor(Color.blue);
	button(vd, "Large").doClick();
	button(vd, "OK").doClick();
	// Hits the second vertex, and this press uses up the pending options.
	click(300, 100);
	assertEquals("hub", vertex(1).label);
	assertEquals(2.5f, vertex(1).weight, 0);
	assertEquals(Color.blue, vertex(1).color);
	assertEquals("Large", vertex(1).style);
	menu("Set Edge Options...");
	EdgeModDialog ed = (EdgeModDialog) showing(EdgeModDialog.class);
	ed.label.setText("road");
	ed.weight.setText("heavy");
	ed.pickColor.setColor(Color.red);
	button(ed, "Thick").doClick();
	button(ed, "OK").doClick();
	// Set beforehand, so the check below shows the unreadable "heavy" being turned into a weight
	// of 0 that replaces it.
	edge(0).weight = 4;
	// The midpoint of the edge, clear of both vertices, so the edge options apply.
	click(200, 100);
	assertEquals("road", edge(0).label);
	assertEquals(0f, edge(0).weight, 0);
	assertEquals(Color.red, edge(0).color);
	assertEquals("Thick", edge(0).style);
    }

    @Test
    public void showsNumbersLabelsAndWeights() {
	drawEdge();
	vertex(0).label = "a";
	vertex(0).weight = 7;
	edge(0).label = "b";
	edge(0).weight = 3;
	menu("Show Nothing");
	// Clears both vertex and edge text for the blank reference picture.
	menu("Show Nothing ");
	int blank = picture();
	// The Show Nothing in the middle clears the vertex text before the edge items, so each picture
	// carries only one kind of text and only the Show Nothing items match blank.
	String[] shows = { "Show Vertex Weights", "Show Vertex Labels", "Show Vertex Numbers", "Show Nothing",
			   "Show Edge Weights", "Show Edge Labels", "Show Nothing " };
	int[] seen = new int[shows.length];
	for (int i = 0; i < shows.length; i++) {
	    menu(shows[i]);
	    seen[i] = picture();
	    assertEquals(shows[i], shows[i].startsWith("Show Nothing"), seen[i] == blank);
	}
	assertTrue(seen[0] != seen[1] && seen[1] != seen[2] && seen[0] != seen[2] && seen[4] != seen[5]);
    }

    @Test
    public void makesGraphsDirectedAndUndirected() {
	menu("New Directed Graph");
	drawEdge();
	assertTrue(panel.graphToString().endsWith(", Rule[EdgeDirection, True]]"));
	int arrows = picture();
	menu("Make Undirected");
	assertFalse(panel.graphToString().contains("EdgeDirection"));
	assertTrue(picture() != arrows);
	menu("Make Directed");
	// Making the graph directed again draws the same arrows, pixel for pixel.
	assertEquals(arrows, picture());
	menu("New Graph");
	// New Graph gives an empty, undirected graph even after New Directed Graph.
	assertEquals("Graph[{}, {}]", panel.graphToString());
    }

    @Test(timeout = 60000)
    public void savesAndOpensTheSameGraph() throws Exception {
	drawEdge();
	menu("Add Self Loop");
	click(300, 100);
	menu("Make Directed");
	// A quoted label, a colour stored as fractions of 255 and a float weight must all survive the
	// trip to text and back.
	vertex(0).label = "say \"hi\"";
	vertex(1).color = new Color(128, 64, 200);
	edge(0).weight = 0.1f;
	String saved = panel.graphToString();
	File file = File.createTempFile("graph", ".m");
	file.deleteOnExit();
	Thread chooser = choose(file, JFileChooser.SAVE_DIALOG);
	menu("Save...");
	chooser.interrupt();
	assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
	menu("New Graph");
	chooser = choose(file, JFileChooser.OPEN_DIALOG);
	menu("Open...");
	chooser.interrupt();
	assertEquals(saved, panel.graphToString());
	// text as Mathematica writes it reads too
	FileWriter w = new FileWriter(file);
	// Uses Mathematica's *^ exponent form, so 2.*^-1 must read as 0.2.
	w.write("Graph[{{{1, 2}, EdgeWeight -> 0.5}}, {{{0.0, 0.0}}, {{1.0, 2.*^-1}}}, EdgeDirection -> True]");
	w.close();
	panel.openFile(file);
	assertEquals(0.5f, edge(0).weight, 0);
	assertEquals(0.2f, vertex(1).y, 0);
	assertTrue(panel.graph.directed);
    }

    @Test
    public void copiesTheGraphToTheClipboard() throws Exception {
	drawEdge();
	menu("Copy graph to clipboard");
	assertEquals(panel.graphToString(),
		     Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void showsTheModelLive() throws Exception {
	Model m = ModelTest.pair();
	CombinatoricaGraph g = new CombinatoricaGraph();
	g.addVertices(new float[][] { {0, 0}, {1, 0} });
	m.setDisplayGraph(g);
	m.createMainFrame(new Expr(Expr.SYMBOL, "Java"));
	m.setLabel("dilemma");
	m.showWindow();
	// From here on, the helper methods inspect the model's own view panel instead of the editor's.
	panel = m.view.drawPanel;
	assertTrue(m.view.isShowing());
	assertEquals(Color.red, vertex(0).color);
	m.getAgent(1).setStrategy(0);
	assertEquals(Color.red, vertex(1).color);
	m.getAgent(1).setStrategyQuietly(1);
	m.interact();
	assertEquals(Color.green, vertex(0).color);
	m.addEdgesToGraphDisplay(new int[][] { {1, 2} }, Color.blue);
	m.addEdgeToGraphDisplay(2, 1);
	assertEquals(Color.blue, edge(0).color);
	// Vertex numbers count from 1, so edge (2, 1) starts at list index 1.
	assertSame(vertex(1), edge(1).v1);
	// extractGraph puts the shown graph on StdLink, and it is read back on the next line.
	m.extractGraph();
	String shown = StdLink.getLink().getExpr().toString();
	assertTrue(shown, shown.startsWith("Graph[{{{1, 2}, Rule[EdgeColor, RGBColor[0.0, 0.0, 1.0]]"));
	assertTrue(shown, shown.contains("{{1.0, 0.0}, Rule[VertexColor, RGBColor[0.0, 1.0, 0.0]]"));
	int plain = picture();
	m.showVertexNumbers();
	assertTrue(picture() != plain);
	m.hideVertexNumbers();
	assertEquals(plain, picture());
	m.deleteAllEdges();
	assertTrue(panel.graph.edges.isEmpty());
	// Reparsing takes in the edges added to the CombinatoricaGraph after it was first shown.
	g.addEdges(new int[][] { {2, 1} });
	m.setGraphAndReparse(g);
	assertSame(vertex(1), edge(0).v1);
	m.resize();
	m.hide();
	assertFalse(m.view.isShowing());
	m.createMainFrame(new Expr(Expr.SYMBOL, "Mathematica"));
	m.showWindow();
	assertTrue(m.view.mathCanvas.isShowing());
	// no kernel draws it here, so the view hands back the symbol Null
	assertTrue(m.view.getGraphAsDisplayed().symbolQ());
	assertNull(m.view.drawPanel);
    }

    @Test
    public void editsAKernelGraph() throws Exception {
	JLinkAssistant.latticeConstructor(2, 2, new int[][] { {1, 0}, {0, 1} });
	GraphEditor ge = new GraphEditor(StdLink.getLink().getExpr());
	// The kernel lattice comes across vertex for vertex and edge for edge.
	assertEquals(4, ge.drawTo.getVertices().size());
	assertEquals(4, ge.drawTo.graph.edges.size());
	JLinkAssistant.latticeConstructor(3, 1, new int[][] { {1, 0} });
	// editGraph replaces the earlier graph, so the counts are 3 and 2 rather than added to the
	// first graph's.
	ge.editGraph(StdLink.getLink().getExpr());
	assertEquals(3, ge.drawTo.getVertices().size());
	assertEquals(2, ge.drawTo.graph.edges.size());
    }
}
