// Stand-in for J/Link's KernelLink: J/Link and the Mathematica kernel can't be had here (see README).
package com.wolfram.jlink;

/**
 * The link to the Mathematica kernel, with the calls the project makes.
 */
public interface KernelLink {

    void putFunction(String f, int argCount) throws MathLinkException;

    void put(int i) throws MathLinkException;

    void put(double d) throws MathLinkException;

    void put(Object obj) throws MathLinkException;

    void putSymbol(String s) throws MathLinkException;

    void putReference(Object obj) throws MathLinkException;

    void endPacket() throws MathLinkException;

    void evaluate(String s) throws MathLinkException;

    int waitForAnswer() throws MathLinkException;

    void discardAnswer() throws MathLinkException;

    boolean getBoolean() throws MathLinkException;

    int getInteger() throws MathLinkException;

    long getLongInteger() throws MathLinkException;

    double getDouble() throws MathLinkException;

    byte[] getByteArray1() throws MathLinkException;

    Expr getExpr() throws MathLinkException;

    void beginManual();

    void newPacket();

    boolean clearError();
}
