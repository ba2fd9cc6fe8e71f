// Stand-in for J/Link's Expr: J/Link and the Mathematica kernel can't be had here (see README).
package com.wolfram.jlink;

/**
 * An immutable Mathematica expression: an atom (integer, real, string, symbol) or a head with
 * arguments. toString gives Mathematica input text.
 */
public final class Expr {

    public static final int INTEGER = 1;
    public static final int REAL = 2;
    public static final int STRING = 3;
    public static final int SYMBOL = 4;

    private int type; // 0 for a compound expression
    private Object value; // Long, Double or String for an atom
    private Expr head;
    private Expr[] args = new Expr[0];

    public Expr(int type, String val) {
	this.type = type;
	if (type == INTEGER)
	    value = Long.valueOf(val);
	else if (type == REAL)
	    value = Double.valueOf(val);
	else
	    value = val;
    }

    public Expr(long val) {
	type = INTEGER;
	value = Long.valueOf(val);
    }

    public Expr(double val) {
	type = REAL;
	value = Double.valueOf(val);
    }

    public Expr(String val) {
	type = STRING;
	value = val;
    }

    public Expr(Expr head, Expr[] args) {
	this.head = head;
	this.args = (Expr[]) args.clone();
    }

    /**
     * The head of a compound expression; an atom has none in the stand-in.
     */
    public Expr head() {
	// J/Link returns a type symbol such as Integer for an atom.
	return head;
    }

    public int length() {
	return args.length;
    }

    /**
     * Part 0 is the head, parts 1 to length() the arguments.
     */
    public Expr part(int i) {
	if (i == 0)
	    return head();
	return args[i - 1];
    }

    public double asDouble() throws ExprFormatException {
	if (!numberQ())
	    throw new ExprFormatException(this + " is not a number");
	return ((Number) value).doubleValue();
    }

    public int asInt() throws ExprFormatException {
	if (!integerQ())
	    throw new ExprFormatException(this + " is not an integer");
	return ((Long) value).intValue();
    }

    public String asString() throws ExprFormatException {
	if (!stringQ() && !symbolQ())
	    throw new ExprFormatException(this + " is not a string or symbol");
	return (String) value;
    }

    public boolean listQ() {
	return head != null && head.symbolQ() && head.value.equals("List");
    }

    public boolean symbolQ() {
	return type == SYMBOL;
    }

    public boolean stringQ() {
	return type == STRING;
    }

    public boolean integerQ() {
	return type == INTEGER;
    }

    public boolean numberQ() {
	return type == INTEGER || type == REAL;
    }

    public boolean trueQ() {
	return symbolQ() && value.equals("True");
    }

    /**
     * A new Expr with e at position n; a negative n counts from the end, so -1 appends.
     */
    public Expr insert(Expr e, int n) {
	int index = n > 0 ? n - 1 : args.length + 1 + n;
	Expr[] newArgs = new Expr[args.length + 1];
	System.arraycopy(args, 0, newArgs, 0, index);
	newArgs[index] = e;
	System.arraycopy(args, index, newArgs, index + 1, args.length - index);
	return new Expr(head, newArgs);
    }

    /**
     * Nothing to free in the stand-in.
     */
    public void dispose() {
    }

    public String toString() {
	if (type == STRING) {
	    String s = ((String) value).replace("\\", "\\\\").replace("\"", "\\\"");
	    return "\"" + s + "\"";
	}
	if (type == REAL)
	    return value.toString().replace("E", "*^");
	if (type != 0)
	    return value.toString();
	StringBuffer sb = new StringBuffer();
	sb.append(listQ() ? "{" : head + "[");
	for (int i = 0; i < args.length; i++) {
	    if (i > 0)
		sb.append(", ");
	    sb.append(args[i]);
	}
	sb.append(listQ() ? "}" : "]");
	return sb.toString();
    }
}
