// Stand-in for J/Link's StdLink: J/Link and the Mathematica kernel can't be had here (see README).
package com.wolfram.jlink;

public class StdLink {

    static KernelLink link;

    /**
     * In Mathematica this is the link back to the kernel; here it is one stand-in kernel link,
     * made on the first call.
     */
    public static synchronized KernelLink getLink() {
	// J/Link returns null outside kernel calls; this never does.
	if (link == null)
	    link = new StandInKernelLink();
	return link;
    }
}
