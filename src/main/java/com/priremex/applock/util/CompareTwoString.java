package com.priremex.applock.util;

/**
 * Compare two string.
 * 
 */

public class CompareTwoString {

	static final int PASS = 0;
	static final int DIFF = 1;
	static final int MORE = 2;
	static final int SHORT = 3;

	/**
	 * Compare two passwords.
	 * 
	 * @param pwd1
	 * @param pwd2
	 * @param minLength
	 * @param maxLength
	 * @return int, OK-->PASS, NOT MATCH-->DIFF, TOO LONG-->MORE,TOO SHORT-->SHORT
	 */

	public static int compare(String pwd1, String pwd2, int minLength, int maxLength) {
		// Equality is checked before length, so two different passwords report DIFF even when one
		// is too long or too short. A null pwd1 throws.
		if (!pwd1.equals(pwd2)) {
			return DIFF;
		}
		// Both strings are equal here. The maximum is checked before the minimum, so a length that
		// breaks both bounds reports MORE.
		if (pwd1.length() > maxLength || pwd2.length() > maxLength) {
			return MORE;
		} else if (pwd1.length() < minLength || pwd2.length() < minLength) {
			return SHORT;
		} else {
			return PASS;
		}
	}

}
