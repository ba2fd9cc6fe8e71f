/*
 * Draws random values from the Mathematica kernel on the current StdLink link instead of
 * java.util.Random's own generator. Each override evaluates a kernel expression, waits for the
 * answer, reads it with the matching getter and calls newPacket. On a MathLinkException it clears
 * the link error, drops the packet, prints the message and falls back to the inherited method.
 */
import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.lang.reflect.Array;
import java.util.Random;

public class MathematicaRandom extends Random {
   
    /**
     * Random's contract makes new Random(seed) act like setSeed(seed), so this seed reaches the
     * overridden setSeed below.
     */
    public MathematicaRandom (long seed) {
	super(seed);
    }
    
    public MathematicaRandom () {
	super();
    }

    public boolean nextBoolean() {
	KernelLink ml = StdLink.getLink();
	try {
	    // Indexes a two-element list with a random 1 or 2, as kernel parts count from 1.
	    ml.evaluate("{True,False}[[ Random[Integer,{1,2}] ]]");
	    ml.waitForAnswer();
	    boolean output = ml.getBoolean();
	    // newPacket after the read discards the rest of the answer so the next evaluate starts
	    // clean.
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    // Clearing the error and dropping the packet leaves the link usable before falling back.
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextBoolean();
    }

    public double nextDouble() {
	KernelLink ml = StdLink.getLink();
	try {
	    ml.evaluate("Random[]");
	    ml.waitForAnswer();
	    double output = ml.getDouble();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextDouble();
    }
    
    public float nextFloat() {
	KernelLink ml = StdLink.getLink();
	try {
	    ml.evaluate("Random[]");
	    ml.waitForAnswer();
	    // The kernel returns a real, which is narrowed to float.
	    float output = (float) ml.getDouble();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextFloat();
    }
    
    public int nextInt (int bound) {
	KernelLink ml = StdLink.getLink();
	try {
	    // The kernel range includes both ends, so bound 5 sends {0,4} and yields 0 to 4, as
	    // Random.nextInt(bound) does.
	    ml.evaluate ("Random[Integer,{0,"+(bound-1)+"}]");
	    ml.waitForAnswer();
	    int output = ml.getInteger();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextInt(bound);
    }


    public int nextInt () {
	KernelLink ml = StdLink.getLink();

	try {
	    // Kernel range is the whole int range, so getInteger reads every value as it is.
	    ml.evaluate("Random[Integer,{"+Integer.MIN_VALUE+","+Integer.MAX_VALUE+"}]");
	    ml.waitForAnswer();
	    int output = ml.getInteger();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}

	return super.nextInt();
    }


    public double nextGaussian() {
	KernelLink ml = StdLink.getLink();
	try {
	    ml.evaluate("Random[NormalDistribution[0,1]]");
	    ml.waitForAnswer();
	    double output = ml.getDouble();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextGaussian();
    }


    public long nextLong() {
	KernelLink ml = StdLink.getLink();
	try {
	    // Same as nextInt() but over the whole long range, read with getLongInteger.
	    ml.evaluate("Random[Integer,{"+Long.MIN_VALUE+","+Long.MAX_VALUE+"}]");
	    ml.waitForAnswer();
	    long output = ml.getLongInteger();
	    ml.newPacket();
	    return output;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}
	return super.nextLong();
    }


    public void setSeed (long seed) {
	KernelLink ml = StdLink.getLink();

	try {
	    // Only the kernel's generator is seeded; on failure nothing is seeded and there is no
	    // fallback.
	    ml.evaluate("SeedRandom["+seed+"]");
	    ml.waitForAnswer();
	    ml.newPacket();
	    return;
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	}

    }


    public void nextBytes (byte[] bytes) {
	KernelLink ml = StdLink.getLink();
	try {
	    int size = Array.getLength(bytes);
	    // Asks for one integer from 0 to 255 per byte of the caller's array.
	    ml.evaluate("Table[Random[Integer,{0,255}], {"+size+"}]" );
	    ml.waitForAnswer();
	    byte[] output = ml.getByteArray1();
	    // Copied element by element because the caller holds the array passed in, not output.
	    for (int i=0; i<size; i++) {
		bytes[i] = output[i];
	    }
	    ml.newPacket();
	} catch (MathLinkException e) {
	    ml.clearError();
	    ml.newPacket();
	    System.out.println(e.getMessage()); // display the error
	    // On failure the whole array is filled by the inherited generator instead.
	    super.nextBytes(bytes);
	}
    }
    
}
