package com.evranor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

	/** Throws NumberFormatException (or NullPointerException) when the text is not a number. */
	public static double parseDouble(String value) {
		return Double.parseDouble(value);
	}

	/** Returns 0 when the text is not a whole number. */
	public static int parseInt(String value) {
		try {
			// The trim lets padded text such as " 42 " through. Null, empty and out-of-range text
			// also fall into the catch and give 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Rounds half up to the given number of decimals, e.g. 6.21371 to 3 gives 6.214. */
	public static double roundDecimal(double value, int decimals) {
		// BigDecimal.valueOf goes through the double's shortest decimal form, so 2.675 to 2 gives
		// 2.68.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
