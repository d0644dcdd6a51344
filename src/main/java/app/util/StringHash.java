package app.util;

public class StringHash {

	/**
	 * digits is the minimum hex width, zero-padded; negative hashes print as two's complement, e.g.
	 * -1 gives ffffffff.
	 */
	public static String hashHex(String s, int digits) {
		return String.format("%0"+digits+"x", s.hashCode());
	}
}
