/*
 * Maps a Wi-Fi security name, matched ignoring case, to an integer from 0 to 3.
 */
package net.zennora;

public class WifiSecurityParser {
	/**
	 * @param security
	 *            open wep psk psk2
	 */
	public static int parseSecurity(String security) {
		if (security.equalsIgnoreCase("open")) {
			return 0;
		} else if (security.equalsIgnoreCase("wep")) {
			return 1;
		} else if (security.equalsIgnoreCase("psk")) {
			return 2;
		} else if (security.equalsIgnoreCase("psk2")) {
			return 3;
		} else {
			// Any unrecognised name gets the same value as psk.
			return 2;
		}
	}
}
