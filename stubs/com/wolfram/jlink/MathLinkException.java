// Stand-in for J/Link's MathLinkException: J/Link can't be had here (see README).
package com.wolfram.jlink;

public class MathLinkException extends Exception {

    /**
     * The code is ignored; J/Link keeps it for getErrCode.
     */
    public MathLinkException(int code, String msg) {
	super(msg);
    }
}
