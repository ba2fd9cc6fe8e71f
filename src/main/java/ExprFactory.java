import com.wolfram.jlink.Expr;

/**
 * Builds Exprs with J/Link's public Expr constructors only, so that it works unchanged with the
 * real J/Link.
 */
public class ExprFactory {

    /**
     * head[args...], with the head a symbol.
     */
    public static Expr expr(String head, Expr... args) {
	// The args array becomes the arguments in order; with no args this is head[].
	return new Expr(new Expr(Expr.SYMBOL, head), args);
    }

    public static Expr list(Expr... items) {
	return expr("List", items);
    }

    public static Expr list(float x, float y) {
	return list(new Expr(x), new Expr(y));
    }

    public static Expr list(int one, int two) {
	return list(new Expr(one), new Expr(two));
    }

    public static Expr rule(String name, double value) {
	return rule(name, new Expr(value));
    }

    public static Expr rule(String name, boolean value) {
	// Booleans become the symbols True and False, which trueQ recognizes when the graph is read
	// back.
	return rule(name, new Expr(Expr.SYMBOL, value ? "True" : "False"));
    }

    /**
     * name -> value, with the name a symbol.
     */
    public static Expr rule(String name, Expr value) {
	return expr("Rule", new Expr(Expr.SYMBOL, name), value);
    }

    public static Expr rgbColor(float r, float g, float b) {
	return expr("RGBColor", new Expr(r), new Expr(g), new Expr(b));
    }

    /**
     * Every element must be non-null, or this throws partway through.
     */
    public static void disposeAll(Expr[] exprs) {
	for (int i = 0; i < exprs.length; i++)
	    exprs[i].dispose();
    }
}
