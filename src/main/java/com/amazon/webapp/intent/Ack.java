package com.amazon.webapp.intent;

/**
 * Wrapper for known ACK values.
 */
public class Ack {
	
	/**
	 * Values for Ack
	 */
	public static final int
	    NO_ACK = -2,
	    FAILURE = -1,
	    UNRECOGNIZED = 0,
	    SUCCESS = 1;
	
	//Note: Add new values to this and append the new value to the switch in toString().
	
	public static String toString(int ack) {
		String s = null;
		
		// Values outside the four constants map to "UNKNOWN", so this never returns null.
		switch (ack) {
		case NO_ACK: s = "NO_ACK"; break;
		case FAILURE: s = "FAILURE"; break;
		case UNRECOGNIZED: s = "UNRECOGNIZED"; break;
		case SUCCESS: s = "SUCCESS"; break;
		default: s = "UNKNOWN";
		}
		
		return s;
	}

}
