/*
 * Modal-style Swing form for one vertex's label, weight, size style and color. The radio buttons
 * set the style on a single GEVertex as soon as they are clicked. OK reads the text fields and
 * color chooser into that same vertex and hands it to the DrawPanel, while Cancel just hides the
 * dialog. The same vertex object is reused, so a style picked earlier carries into the next OK.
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

public class VertexModDialog extends JDialog implements ActionListener {

    DrawPanel drawPanel;
    JTextField label;
    JTextField weight;
    GEVertex vertexToReturn;
    JColorChooser pickColor = new JColorChooser(Color.black);
    JRadioButton normalButton;
    JRadioButton largeButton;

 public VertexModDialog(DrawPanel drawPanel) {
    super(new JFrame(), "Set Vertex Options");
    JButton cancelButton;  // BUTTON FOR CANCELLING
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);

    normalButton = new JRadioButton("Normal", true);
    normalButton.addActionListener(this);
    largeButton = new JRadioButton("Large", false);
    largeButton.addActionListener(this);

    ButtonGroup styleGroup = new ButtonGroup();
    styleGroup.add(normalButton);
    styleGroup.add(largeButton);


    JPanel colorPanel = new JPanel();
    JPanel stylePanel = new JPanel();

    vertexToReturn = new GEVertex(0.0f, 0.0f);
    vertexToReturn.style = "Normal";

    JButton okButton = new JButton("OK");
    label = new JTextField(15);
    weight = new JTextField(15);

    JLabel l1 = new JLabel("Vertex Label:");
    JLabel l2 = new JLabel("Vertex Weight:");

    okButton.addActionListener(this);

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(stylePanel);
    getContentPane().add(colorPanel);

    // Four rows by two columns, filled row by row: label and style heading, label field and
    // Normal, weight heading and Large, weight field and one empty cell.
    stylePanel.setLayout(new GridLayout(4,2));
    stylePanel.add(l1);
    stylePanel.add(new JLabel("Choose a Style:"));
    stylePanel.add(label);
    stylePanel.add(normalButton);
    stylePanel.add(l2);
    stylePanel.add(largeButton);
    stylePanel.add(weight);

    colorPanel.add(new JLabel("Choose a Color:"));
    colorPanel.add(pickColor);
    colorPanel.add(okButton);
    colorPanel.add(cancelButton);

    // The dialog is shown before its size is set and before drawPanel is assigned, so a very early
    // OK press would reach a null panel.
    setVisible(true);
    setSize(450, 580);
    this.drawPanel = drawPanel;
    }

 /**
  * Picks the action by button text, so the four captions must stay distinct and match these
  * strings exactly.
  */
 public void actionPerformed(ActionEvent event) {
    AbstractButton source = (AbstractButton) event.getSource();
    if(source.getText().equals("OK")) {
      // A blank weight becomes 0.0, and text that fails to parse is also caught below and set to
      // 0.0.
      String text = weight.getText();
      if (text.equals(""))
        text = "0.0";
      vertexToReturn.label = label.getText();
      vertexToReturn.color = pickColor.getColor();
    try {
      vertexToReturn.weight = Float.parseFloat(text);
      }
    catch(Exception e) {
      vertexToReturn.weight = 0.0f;
      }
      setVisible(false);
      // The dialog hides first, then passes the filled vertex to the panel.
      drawPanel.setVertexOptions(vertexToReturn);
      }
    else if(source.getText().equals("Cancel")) {
      setVisible(false);
      }
    else if(source.getText().equals("Normal")) {
      vertexToReturn.style = "Normal";
    }
    else if(source.getText().equals("Large")) {
       vertexToReturn.style = "Large";
    }
  }
}
