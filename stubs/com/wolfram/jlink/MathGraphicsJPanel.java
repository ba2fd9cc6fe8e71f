// Stand-in for J/Link's MathGraphicsJPanel: the Mathematica kernel that renders its graphics
// can't be had here (see README). It renders nothing: it keeps the command and shows it as text.
package com.wolfram.jlink;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MathGraphicsJPanel extends JPanel {

    String mathCommand = "";
    JTextArea text = new JTextArea();

    public MathGraphicsJPanel() {
	super(new BorderLayout());
	text.setEditable(false);
	text.setLineWrap(true);
	add(text, BorderLayout.CENTER);
    }

    /**
     * Ignored; J/Link renders through the front end.
     */
    public void setUsesFE(boolean usesFE) {
    }

    public void setMathCommand(String cmd) {
	mathCommand = cmd;
    }

    public void recompute() {
	text.setText(mathCommand);
    }
}
