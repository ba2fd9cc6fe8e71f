// Stand-in for J/Link's MathJFrame: J/Link can't be had here (see README).
package com.wolfram.jlink;

import javax.swing.JFrame;

/**
 * A plain JFrame; closing it disposes it, so a program whose last window closes ends.
 */
public class MathJFrame extends JFrame {

    public MathJFrame() {
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
