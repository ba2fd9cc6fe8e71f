/*
 * Holds an edge's two endpoint vertices plus public weight, style, label and color, which the
 * constructor sets to defaults.
 */
import java.awt.Color;

/**
    A simple holder of edge data
*/

class GEEdge {

    public GEEdge (GEVertex one, GEVertex two) {
	v1 = one;
	v2 = two;
	weight = 0;
	style = "Normal";
	color = Color.black;
	label = "";
    }

    public GEVertex v1;
    public GEVertex v2;
    public String style;
    public String label;
    public float weight;
    public Color  color;
}
