// Stand-in for the Mathematica kernel behind J/Link's KernelLink: neither can be had here (see
// README). It plays the kernel's part plainly: it assembles what is put on the link and answers
// only the random-number requests that MathematicaRandom sends.
package com.wolfram.jlink;

import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInKernelLink implements KernelLink {

    static final Pattern SEED = Pattern.compile("SeedRandom\\[(-?\\d+)\\]");
    static final Pattern REAL = Pattern.compile("Random\\[\\]");
    static final Pattern INTEGER = Pattern.compile("Random\\[Integer, *\\{(-?\\d+), *(-?\\d+)\\}\\]");

    Random random = new Random();
    // each entry is {head, Expr[] args, Integer filled} of an expression still being put
    LinkedList pending = new LinkedList();
    Expr held = new Expr(Expr.SYMBOL, "Null");

    /**
     * Adds a finished part to the expression being written; once the top-level expression is
     * complete it becomes what the link holds.
     */
    void add(Expr e) {
	while (true) {
	    if (pending.isEmpty()) {
		held = e;
		return;
	    }
	    Object[] top = (Object[]) pending.getLast();
	    Expr[] args = (Expr[]) top[1];
	    int filled = ((Integer) top[2]).intValue();
	    args[filled++] = e;
	    top[2] = Integer.valueOf(filled);
	    if (filled < args.length)
		return;
	    pending.removeLast();
	    e = new Expr((Expr) top[0], args);
	}
    }

    public void putFunction(String f, int argCount) {
	if (argCount == 0)
	    add(new Expr(new Expr(Expr.SYMBOL, f), new Expr[0]));
	else
	    pending.add(new Object[] { new Expr(Expr.SYMBOL, f), new Expr[argCount], Integer.valueOf(0) });
    }

    public void put(int i) {
	add(new Expr(i));
    }

    public void put(double d) {
	add(new Expr(d));
    }

    public void put(Object obj) throws MathLinkException {
	// J/Link also puts strings, arrays and other objects; this stub refuses all but Expr.
	if (!(obj instanceof Expr))
	    throw new MathLinkException(1, "The stand-in link puts only Expr objects.");
	add((Expr) obj);
    }

    public void putSymbol(String s) {
	add(new Expr(Expr.SYMBOL, s));
    }

    public void putReference(Object obj) {
	add(new Expr(Expr.SYMBOL, "JavaObject" + System.identityHashCode(obj)));
    }

    public void evaluate(String s) throws MathLinkException {
	Matcher m;
	if ((m = SEED.matcher(s)).matches()) {
	    random.setSeed(Long.parseLong(m.group(1)));
	    held = new Expr(Expr.SYMBOL, "Null");
	} else if (REAL.matcher(s).matches()) {
	    held = new Expr(random.nextDouble());
	} else if ((m = INTEGER.matcher(s)).matches()) {
	    long a = Long.parseLong(m.group(1));
	    long b = Long.parseLong(m.group(2));
	    long n = b - a + 1; // 0 when {a, b} is the whole long range
	    held = new Expr(n == 0 ? random.nextLong() : a + (long) (random.nextDouble() * n));
	} else {
	    // A kernel evaluates any input; this stub refuses all but the random calls.
	    throw new MathLinkException(2, "No kernel here to evaluate " + s);
	}
    }

    public boolean getBoolean() throws MathLinkException {
	if (!held.symbolQ())
	    throw new MathLinkException(3, held + " is not True or False");
	return held.trueQ();
    }

    public int getInteger() throws MathLinkException {
	return (int) getLongInteger();
    }

    public long getLongInteger() throws MathLinkException {
	if (!held.integerQ())
	    throw new MathLinkException(3, held + " is not an integer");
	return Long.parseLong(held.toString());
    }

    public double getDouble() throws MathLinkException {
	try {
	    return held.asDouble();
	} catch (ExprFormatException e) {
	    throw new MathLinkException(3, e.getMessage());
	}
    }

    public byte[] getByteArray1() throws MathLinkException {
	byte[] bytes = new byte[held.length()];
	for (int i = 0; i < bytes.length; i++) {
	    try {
		bytes[i] = (byte) held.part(i + 1).asInt();
	    } catch (ExprFormatException e) {
		throw new MathLinkException(3, e.getMessage());
	    }
	}
	return bytes;
    }

    /**
     * Unlike J/Link, reading does not consume the expression.
     */
    public Expr getExpr() {
	return held;
    }

    // No kernel answers, so there is nothing to wait for, discard or clear.
    public void endPacket() {
    }

    public int waitForAnswer() {
	return 0;
    }

    public void discardAnswer() {
    }

    public void beginManual() {
    }

    public void newPacket() {
    }

    public boolean clearError() {
	return true;
    }
}
