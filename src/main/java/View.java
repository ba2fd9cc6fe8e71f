/*
 * A Swing frame that draws a Model's display graph in one of two modes fixed at construction: a
 * Mathematica-rendered panel driven through J/Link, or a Java DrawPanel. layoutView must run
 * before any update, because it creates the panel the other methods use. Each change event redraws
 * the graph, colouring vertex i+1 with agent i's colour. The vertex-number toggles either swap the
 * Mathematica command head or set a flag on the DrawPanel.
 */
import com.wolfram.jlink.Expr;
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathGraphicsJPanel;
import com.wolfram.jlink.MathJFrame;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class View extends MathJFrame implements ChangeListener{
	
	Model model;
	MathGraphicsJPanel mathCanvas;
	DrawPanel drawPanel;
	/**
	 * This head wraps SetGraphOptions in the display command and switches between ShowGraph and
	 * ShowLabeledGraph.
	 */
	String showGraphHead;

	static final int MATHEMATICA_GRAPHICS = 0;
	static final int FAST_JAVA_GRAPHICS = 1;
	int type;

	public View(Model model, int type){
		super();
		this.type = type;
		this.model = model;
		showGraphHead = "ShowGraph";

	}
	
	public void layoutView(){

		getContentPane().setLayout(new BorderLayout());
		if(type == MATHEMATICA_GRAPHICS){
			mathCanvas = new MathGraphicsJPanel();
			mathCanvas.setUsesFE(true);
			mathCanvas.setPreferredSize(new Dimension(450, 450));
			getContentPane().add( "Center", mathCanvas );
		} else {
			drawPanel = new DrawPanel();
			drawPanel.showGraph(model.getDisplayGraph());
			drawPanel.setPreferredSize(new Dimension(450, 450));
			drawPanel.setStatus("movevertex");
			addMouseListener(drawPanel);
			getContentPane().add( "Center", drawPanel);
		}
		pack();
	}

	/**
	 * Builds one option entry per agent, numbering vertices from 1 and scaling each 0–255 channel
	 * to 0–1. For example, a red agent 0 gives {1, VertexColor->RGBColor[1.0,0.0,0.0]}. No agents
	 * yields an empty string.
	 */
	public String getNodeColors(){

		StringBuffer sb = new StringBuffer(1000);
		Agent[] agents = model.getAgents();
		for(int i = 0 ; i < agents.length; i++){
			Color color = agents[i].getColor();
			sb.append("{"+(i+1)+", VertexColor->RGBColor["+
					color.getRed()/(double)255+","+color.getGreen()/(double)255
					+","+color.getBlue()/(double)255+"]}");
			if(i!= agents.length-1) sb.append(",");
		}
		return sb.toString();
	}
	
	/*
	 * Returns the Mathematica expression containing the graph as displayed.
	 */
	public Expr getGraphAsDisplayed(){
		KernelLink link = StdLink.getLink();
		// get the picture back
			if(type == MATHEMATICA_GRAPHICS){
				try{
					link.evaluate("SetGraphOptions["+model.getDisplayGraph().toString()+",{"+getNodeColors()+"}]");
					link.waitForAnswer();
					Expr e = link.getExpr();
					// Discards the rest of the answer packet so the next evaluation on the shared
					// link starts clean.
					link.newPacket();
					return e;
				} catch (MathLinkException e){
					// On a link error, clears the error and returns the symbol Null instead of
					// throwing.
					link.clearError();
					link.newPacket();
					return new Expr(Expr.SYMBOL, "Null");
				}
			} else {
				return drawPanel.graphToExpr();
			}
	}

	public void updateGraphDisplay(){
		if(type == MATHEMATICA_GRAPHICS){
			mathCanvas.setMathCommand(
					showGraphHead+"[SetGraphOptions["
					+model.getDisplayGraph()+",{"+getNodeColors()+"}]]");
			mathCanvas.recompute();
		} else {
			
			Agent[] agents = model.getAgents();
			Iterator itr = drawPanel.getVertices().iterator();
			// Pairs agents and vertices by position, so the agents array must be at least as long
			// as the vertex collection.
			for(int i = 0; itr.hasNext();){
				Color color = agents[i++].getColor();
				GEVertex vertex = (GEVertex)itr.next();
				vertex.color = color;
			}
		}
		repaint();
	}

	public void showVertexNumbers(){

		// Only the head string changes here, so the labels appear on the next updateGraphDisplay.
		if(type == MATHEMATICA_GRAPHICS) showGraphHead = "ShowLabeledGraph";
		else drawPanel.setShowVertexNumbers(true);
		
	}

	public void hideVertexNumbers(){
		if(type == MATHEMATICA_GRAPHICS) showGraphHead = "ShowGraph";
		else drawPanel.setShowVertexNumbers(false);		
	}

	public void stateChanged(ChangeEvent e) {

		updateGraphDisplay();

	}


}
