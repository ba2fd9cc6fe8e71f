// Stand-in for J/Link's ExprFormatException: J/Link can't be had here (see README).
package com.wolfram.jlink;

public class ExprFormatException extends Exception {

    public ExprFormatException(String msg) {
	super(msg);
    }
}
