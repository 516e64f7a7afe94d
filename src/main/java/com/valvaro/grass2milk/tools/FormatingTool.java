package com.valvaro.grass2milk.tools;

/**
 * Formats parts of a date for display, e.g. "5th" and "March" in "5th March 2027.".
 */
public class FormatingTool {

	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December"};

	/**
	 * 1 gives "1st", 2 "2nd", 3 "3rd", 11 to 13 "11th" to "13th", 21 "21st".
	 */
	public static String ordinal(int number) {
		int tens = number % 100;
		if (tens >= 11 && tens <= 13) return number + "th";
		switch (number % 10) {
			case 1: return number + "st";
			case 2: return number + "nd";
			case 3: return number + "rd";
			default: return number + "th";
		}
	}

	/**
	 * The month's name, counted from 0 for January as Time.month is.
	 */
	public static String month(int month) {
		return MONTHS[month];
	}
}
