/*
 * Opens a window around a DrawPanel and lets its menus drive that panel. buildMenus creates the
 * File, Vertex, Edge and Graph menus and registers the frame itself as the listener of every item,
 * so every click arrives in actionPerformed, which picks the action by comparing the item's text.
 * Editing items hand the panel a mode string, display items switch its show flags, file items go
 * through a JFileChooser, and the copy item puts the panel's text form of the graph on the system
 * clipboard. The Expr constructor and editGraph load a kernel graph into the same panel.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.MathJFrame;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class GraphEditor extends MathJFrame implements ActionListener  {
	/**
	 * The one panel holding the graph; every menu action in actionPerformed is delegated to it.
	 */
	DrawPanel drawTo;

	/**
	 * Radio items for what vertices and edges display; buildMenus puts the four vertex items in
	 * one ButtonGroup and the three edge items in another, so at most one of each set is selected.
	 */
	JRadioButtonMenuItem vertexWeightItem;
	JRadioButtonMenuItem vertexLabelItem;
	JRadioButtonMenuItem vertexNumberItem;
	JRadioButtonMenuItem edgeWeightItem;
	JRadioButtonMenuItem edgeLabelItem;
	JRadioButtonMenuItem vertexBlankItem;
	JRadioButtonMenuItem edgeBlankItem;

	/**
	 * The panel and menus are added before setVisible so the window first appears complete.
	 */
	public GraphEditor () {
		drawTo = new DrawPanel();
		getContentPane().add(drawTo, BorderLayout.CENTER);

		buildMenus();
		setTitle("Combinatorica Graph Editor");
		setSize(400,400);
		setVisible(true);
	}

	/**
	 * Loads g into the panel before the window is shown, then disposes g, so the caller must not
	 * use g after this returns.
	 */
	public GraphEditor (Expr g) {
		drawTo = new DrawPanel();
		getContentPane().add(drawTo, BorderLayout.CENTER);

		buildMenus();
	    setTitle("Combinatorica Graph Editor");
	    setSize(400,400);
		drawTo.showGraph(g);
		setVisible(true);
		g.dispose();
	}


	/**
	    Builds the menu bar with the File, Vertex, Edge and Graph menus.
	*/
		void buildMenus() {
	    JMenuBar mb = new JMenuBar();
	    setJMenuBar(mb);
	 	// Separate groups keep the vertex and edge display choices independent of each other.
	 	ButtonGroup vertexShows = new ButtonGroup();
	    ButtonGroup edgeShows = new ButtonGroup();

	    JMenu fileMenu = new JMenu("File");
	    fileMenu.setMnemonic('F');
	    JMenu vertexMenu = new JMenu("Vertex");
	    vertexMenu.setMnemonic('V');
	    JMenu edgeMenu = new JMenu("Edge");
	    edgeMenu.setMnemonic('E');
	    JMenu graphMenu = new JMenu("Graph");
	    graphMenu.setMnemonic('G');

	    mb.add(fileMenu);
	    mb.add(vertexMenu);
	    mb.add(edgeMenu);
	    mb.add(graphMenu);

		// Every item registers this frame as listener, and actionPerformed matches items by their
		// exact text, so renaming an item here needs the same change there.
		JMenuItem fileSave = new JMenuItem("Save...");
		fileSave.setMnemonic('S');
	    fileSave.addActionListener(this);
	    fileMenu.add(fileSave);

	    JMenuItem fileOpen = new JMenuItem("Open...");
		fileOpen.setMnemonic('O');
	    fileOpen.addActionListener(this);
	    fileMenu.add(fileOpen);

		JMenuItem copyToClipboard = new JMenuItem("Copy graph to clipboard");
		copyToClipboard.addActionListener(this);
		fileMenu.add(copyToClipboard);

	    JMenuItem fileNew = new JMenuItem("New Graph");
		fileNew.setMnemonic('N');
	    fileNew.addActionListener(this);
	    fileMenu.add(fileNew);

	    JMenuItem fileDirected = new JMenuItem("New Directed Graph");
		fileDirected.setMnemonic('D');
	    fileDirected.addActionListener(this);
	    fileMenu.add(fileDirected);

		JMenuItem fileExit = new JMenuItem("Exit");
		fileExit.setMnemonic('x');
	    fileExit.addActionListener(this);
	    fileMenu.addSeparator();
	    fileMenu.add(fileExit);

	    JMenuItem vertexAdd = new JMenuItem("Add Vertex");
		vertexAdd.setMnemonic('A');
	    vertexAdd.addActionListener(this);
	    vertexMenu.add(vertexAdd);

	    JMenuItem edgeAdd = new JMenuItem("Add Edge");
		edgeAdd.setMnemonic('d');
		edgeAdd.addActionListener(this);
	    edgeMenu.add( edgeAdd);

		JMenuItem addSelfLoop = new JMenuItem("Add Self Loop");
		addSelfLoop.setMnemonic('S');
		addSelfLoop.addActionListener(this);
		edgeMenu.add(addSelfLoop);

		JMenuItem vertexMove = new JMenuItem("Move Vertex");
		vertexMove.setMnemonic('M');
		vertexMove.addActionListener(this);
		vertexMenu.add(vertexMove);

		JMenuItem edgeDelete = new JMenuItem("Delete Edge");
		edgeDelete.setMnemonic('E');
		edgeDelete.addActionListener(this);
		edgeMenu.add( edgeDelete);

		JMenuItem vertexDelete = new JMenuItem("Delete Vertex");
		vertexDelete.setMnemonic('V');
		vertexDelete.addActionListener(this);
		vertexMenu.add(vertexDelete);

		JMenuItem makeUndirected = new JMenuItem("Make Undirected");
		makeUndirected.setMnemonic('U');
		makeUndirected.addActionListener(this);
		graphMenu.add(makeUndirected);

		JMenuItem makeDirected = new JMenuItem("Make Directed");
		makeDirected.setMnemonic('D');
		makeDirected.addActionListener(this);
		graphMenu.add(makeDirected);

		JMenuItem edgeOptions = new JMenuItem("Set Edge Options...");
		edgeOptions.setMnemonic('O');
		edgeOptions.addActionListener(this);
		edgeMenu.add(edgeOptions);

		JMenuItem vertexOptions = new JMenuItem("Set Vertex Options...");
		vertexOptions.setMnemonic('O');
		vertexOptions.addActionListener(this);
		vertexMenu.add(vertexOptions);

		// Separators divide the mode and dialog items from the display radio items below them.
		vertexMenu.addSeparator();
		edgeMenu.addSeparator();

		vertexWeightItem = new JRadioButtonMenuItem("Show Vertex Weights");
		vertexWeightItem.setMnemonic('W');
		vertexWeightItem.addActionListener(this);
		vertexShows.add(vertexWeightItem);
		vertexMenu.add(vertexWeightItem);

		vertexLabelItem = new JRadioButtonMenuItem("Show Vertex Labels");
		vertexLabelItem.setMnemonic('L');
		vertexLabelItem.addActionListener(this);
		vertexShows.add(vertexLabelItem);
		vertexMenu.add(vertexLabelItem);

		vertexNumberItem = new JRadioButtonMenuItem("Show Vertex Numbers");
		vertexNumberItem.setMnemonic('N');
		vertexNumberItem.addActionListener(this);
		vertexShows.add(vertexNumberItem);
		vertexMenu.add(vertexNumberItem);

		vertexBlankItem = new JRadioButtonMenuItem("Show Nothing");
		vertexBlankItem.setMnemonic('o');
		vertexBlankItem.addActionListener(this);
		vertexShows.add(vertexBlankItem);
		vertexMenu.add(vertexBlankItem);
		
		edgeWeightItem = new JRadioButtonMenuItem("Show Edge Weights");
		edgeWeightItem.setMnemonic('W');
		edgeWeightItem.addActionListener(this);
		edgeShows.add(edgeWeightItem);
		edgeMenu.add(edgeWeightItem);

		edgeLabelItem = new JRadioButtonMenuItem("Show Edge Labels");
		edgeLabelItem.setMnemonic('L');
		edgeLabelItem.addActionListener(this);
		edgeShows.add(edgeLabelItem);
		edgeMenu.add(edgeLabelItem);
		 
		// The trailing space keeps this item's text distinct from the vertex "Show Nothing".
		edgeBlankItem = new JRadioButtonMenuItem("Show Nothing ");
		edgeBlankItem.setMnemonic('o');
		edgeBlankItem.addActionListener(this);
		edgeShows.add(edgeBlankItem); 
		edgeMenu.add(edgeBlankItem);
	}


	/**
	 * The cast holds because buildMenus registers this listener only on menu items. The text
	 * comparisons run in order and the first match wins; text with no branch does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		JMenuItem j = (JMenuItem)e.getSource();
		if (j.getText().equals("Exit")) {
			// System.exit stops the whole JVM, not only this window.
			System.exit(0);
		} else if (j.getText().equals("Save...")) {
			JFileChooser fc = new JFileChooser();
			// Only an approved choice reaches the panel; cancelling leaves the graph as it was.
			int returnVal = fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				drawTo.saveFile(file);
			}
		} else if (j.getText().equals("Open...")) {
			JFileChooser fc = new JFileChooser();
	        int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
			 	File file = fc.getSelectedFile();
				drawTo.openFile(file);
			}
		} else if (j.getText().equals("Add Vertex")) {
			// Editing items do not change the graph here; they only pass the panel a mode string.
			drawTo.setStatus("addvertex");
		} else if (j.getText().equals("Add Edge")) {
			drawTo.setStatus("addedge");
		} else if (j.getText().equals("Move Vertex")) {
			drawTo.setStatus("movevertex");
		} else if (j.getText().equals("Delete Edge")) {
			drawTo.setStatus("deleteedge");
		} else if (j.getText().equals("Delete Vertex")) {
			drawTo.setStatus("deletevertex");
		} else if (j.getText().equals("Show Vertex Numbers")) {
			// All three vertex flags are set on each choice, so only the chosen one stays on; for
			// example, picking Numbers after Labels turns labels off.
			drawTo.setShowVertexLabels(false);
			drawTo.setShowVertexNumbers(true);
			drawTo.setShowVertexWeights(false);
		} else if (j.getText().equals("Show Vertex Labels")) {
			drawTo.setShowVertexLabels(true);
			drawTo.setShowVertexNumbers(false);
			drawTo.setShowVertexWeights(false);
		} else if (j.getText().equals("Show Vertex Weights")) {
			drawTo.setShowVertexLabels(false);
			drawTo.setShowVertexNumbers(false);
			drawTo.setShowVertexWeights(true);
		} else if (j.getText().equals("Show Edge Labels")) {
			// Edge choices set both edge flags the same way, leaving exactly one on.
			drawTo.setShowEdgeLabels(true);
			drawTo.setShowEdgeWeights(false);
		} else if (j.getText().equals("Show Edge Weights")) {
			drawTo.setShowEdgeLabels(false);
			drawTo.setShowEdgeWeights(true);
		} else if (j.getText().equals("Set Edge Options...")) {
			// The dialog is given the panel and no reference to it is kept here.
			new EdgeModDialog (drawTo);
		} else if (j.getText().equals("Set Vertex Options...")) {
			new VertexModDialog (drawTo);
		} else if (j.getText().equals("New Graph")) {
			drawTo.clearGraph();
		} else if (j.getText().equals("New Directed Graph")) {
			// The graph is cleared first and then marked directed, giving an empty directed graph.
			drawTo.clearGraph();
			drawTo.makeDirected();
		} else if (j.getText().equals("Make Undirected")) {
			drawTo.makeUndirected();
		} else if (j.getText().equals("Make Directed")) {
			drawTo.makeDirected();
		} else if (j.getText().equals("Add Self Loop")) {
			drawTo.setStatus("addselfloop");
		} else if (j.getText().equals("Show Nothing")) {
			drawTo.setShowVertexLabels(false);
			drawTo.setShowVertexNumbers(false);
			drawTo.setShowVertexWeights(false);
		} else if (j.getText().equals("Show Nothing ")) {
			// The trailing space marks the edge item, which turns off both edge flags.
			drawTo.setShowEdgeLabels(false);
			drawTo.setShowEdgeWeights(false);
		} else if (j.getText().equals("Copy graph to clipboard")) {
			StringSelection stringSelection = new StringSelection(drawTo.graphToString() );
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// A null owner means no callback when the clipboard contents are later replaced.
			clipboard.setContents(stringSelection, null);
		}
	}

	/**
	 * Shows e in the panel of an already open window; unlike the Expr constructor, e is not
	 * disposed here.
	 */
	public void editGraph (Expr e) {
		drawTo.showGraph(e);
	}


	/**
	 * Drops the package prefix of o's class name, so "java.lang.String" gives "String"; with no
	 * dot lastIndexOf gives -1 and substring(0) keeps the whole name.
	 */
	protected String getClassName (Object o) {
		String classString = o.getClass().getName();
		int dotIndex = classString.lastIndexOf(".");
		return classString.substring(dotIndex+1);
	}

	/**
	 * The no-arg constructor already sets this title and size and shows the window, so these calls
	 * repeat it.
	 */
	public static void main (String[] args) {
		GraphEditor ge = new GraphEditor();
		ge.setTitle("Combinatorica Graph Editor");
		ge.setSize(400, 400);
		ge.setVisible(true);
	}

}
