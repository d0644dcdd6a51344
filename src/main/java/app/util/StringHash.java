package app.util;

public class StringHash {

	/**
	 * bits is the minimum hex width, zero-padded; negative hashes print as two's complement, e.g.
	 * -1 gives ffffffff.
	 */
	public static String hashHex(String s, int bits) {
		return String.format("%0"+bits+"x", s.hashCode());
	}
}
