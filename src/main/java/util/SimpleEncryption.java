package util;

/**
 * Shifts letters by 13 and digits by 5, so encrypting the stored text again gives the original
 * back. Other characters stay as they are; null stays null.
 */
public class SimpleEncryption {

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 'a' && c <= 'z') {
				chars[i] = (char) ('a' + (c - 'a' + 13) % 26);
			} else if (c >= 'A' && c <= 'Z') {
				chars[i] = (char) ('A' + (c - 'A' + 13) % 26);
			} else if (c >= '0' && c <= '9') {
				chars[i] = (char) ('0' + (c - '0' + 5) % 10);
			}
		}
		return new String(chars);
	}
}
