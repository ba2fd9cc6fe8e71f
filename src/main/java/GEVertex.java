/*
 * Holds a vertex's x, y position plus public weight, style, label and color, which the constructor
 * sets to defaults.
 */
import java.awt.Color;

/**
    A simple holder of vertex data
*/

class GEVertex {

    public GEVertex (float a, float b) {
	x = a;
	y = b;
	weight = 0;
	style = "Normal";
	color = Color.black;
	label = "";
    }

    public float x;
    public float y;
    public float weight;
    public String style;
    public String label;
    public Color color;
}
