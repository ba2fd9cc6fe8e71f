/*
 * A dialog that gathers edge options and hands them to the DrawPanel as one GEEdge with no ends,
 * which the panel applies to the next edge clicked. It shows itself as soon as it is built. OK
 * fills in the label, colour and weight, a style button sets the style as soon as it is pressed,
 * and Cancel only hides the dialog.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The twin of VertexModDialog for an edge: collects label, weight, color and style into one
 * GEEdge and passes it to the drawing panel when OK is pressed.
 */
public class EdgeModDialog extends JDialog implements ActionListener {

    DrawPanel drawPanel;
    JTextField label;
    JTextField weight;
    GEEdge edgeToReturn;
    JColorChooser pickColor = new JColorChooser(Color.black);

 public EdgeModDialog(DrawPanel drawPanel) {
    super(new JFrame(), "Set Edge Options");
    this.drawPanel = drawPanel;
    // No ends: this GEEdge only carries options, and the same object is handed over on every OK.
    edgeToReturn = new GEEdge(null, null);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    JButton okButton = new JButton("OK");
    okButton.addActionListener(this);

    JRadioButton normalButton = new JRadioButton("Normal", true);
    normalButton.addActionListener(this);
    JRadioButton thickButton = new JRadioButton("Thick", false);
    thickButton.addActionListener(this);
    ButtonGroup styleGroup = new ButtonGroup();
    styleGroup.add(normalButton);
    styleGroup.add(thickButton);

    label = new JTextField(15);
    weight = new JTextField(15);

    JPanel stylePanel = new JPanel();
    JPanel colorPanel = new JPanel();
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(stylePanel);
    getContentPane().add(colorPanel);

    // Filled row by row: the two labels, then the label field and Normal, the weight label and
    // Thick, and the weight field alone.
    stylePanel.setLayout(new GridLayout(4,2));
    stylePanel.add(new JLabel("Edge Label:"));
    stylePanel.add(new JLabel("Choose a Style:"));
    stylePanel.add(label);
    stylePanel.add(normalButton);
    stylePanel.add(new JLabel("Edge Weight:"));
    stylePanel.add(thickButton);
    stylePanel.add(weight);

    colorPanel.add(new JLabel("Choose a Color:"));
    colorPanel.add(pickColor);
    colorPanel.add(okButton);
    colorPanel.add(cancelButton);

    setSize(450, 580);
    setVisible(true);
    }

 /**
  * Buttons are told apart by their text; an empty or bad weight gives 0.
  */
 public void actionPerformed(ActionEvent event) {
    AbstractButton source = (AbstractButton) event.getSource();
    if(source.getText().equals("OK")) {
      edgeToReturn.label = label.getText();
      edgeToReturn.color = pickColor.getColor();
    try {
      edgeToReturn.weight = Float.parseFloat(weight.getText());
      }
    catch(Exception e) {
      edgeToReturn.weight = 0.0f;
      }
      setVisible(false);
      // Hidden first, then handed over; the panel applies it on the next press over an edge.
      drawPanel.setEdgeOptions(edgeToReturn);
      }
    else if(source.getText().equals("Cancel")) {
      // Hands nothing over, so any options already pending on the panel stay as they are.
      setVisible(false);
      }
    else {
      // Only the style buttons reach here, so their text, Normal or Thick, becomes the style; it
      // reaches the panel only with a later OK.
      edgeToReturn.style = source.getText();
    }
  }
}
