package com.welritia.game_utils;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Number Formatter
 */
public final class NumberFormatter {
	
	/////////////////////////////////////////////////////
	// TOOLS
	/**
	 * ABBREVIATE NUMBER
	 * @param value Number to abbreviate
	 * @return abbreviated number
	 */
	public static String abbreviate(long value) {
		// The long is widened to double, so values above 2^53 can lose precision before
		// abbreviation.
		return abbreviateNumber(value);
	}
	
	/**
	 * ABBREVIATE NUMBER
	 * @param value Number to abbreviate
	 * @return abbreviated number
	 */
	public static String abbreviateLong(long value) {
		return abbreviateNumber(value);
	}
	
	/**
	 * format number with the Indian locale's grouping,
	 * without currency symbol, decimal part or whitespace
	 * @param value String value of number to format
	 * @return formatted number of type String
	 */
	public static String formatIndianCurrency(String value) {
		// Throws NumberFormatException for non-integer text such as "" or "12.5".
		BigInteger inr = new BigInteger(value);
		NumberFormat indianRupeeFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

		DecimalFormat decimalFormat = (DecimalFormat) indianRupeeFormat;
		DecimalFormatSymbols decimalFormatSymbol = decimalFormat.getDecimalFormatSymbols();
		decimalFormatSymbol.setCurrencySymbol("");
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbol);

		// Removing the symbol and cutting at "." leaves only the grouped integer, for example
		// "1234567" → "12,34,567".
		return decimalFormat.format(inr).split(Pattern.quote("."))[0].replaceAll("\\s+", "");
	}
	
	/////////////////////////////////////////////////////
	// PRIVATE
	/**
	 * ABBREVIATE NUMBER USING INDIAN UNITS
	 * K (thousand), L (lakh), C (crore); values below 1000 are returned unchanged
	 * @param value number to abbreviate
	 * @return abbreviated number
	 */
	private static String abbreviateNumber(double value) {
		try {
			double modVal;
			if (value >= 10000000) {								// 10000000 = C (crore)
				modVal = value / 10000000;
		 		// This is true when modVal is a whole number, which then prints with ".0", for
		 		// example 20000000 → "2.0 C".
		 		if (((modVal * 10) % 10) == 0) {
					return (((modVal * 10) / 10) + " C");
				} else {
					// Rounds to at most two decimals, for example 1234567 → 12.34567 → "12.35 L",
					// with a dot in any locale so that Double.valueOf reads it back.
					DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
					Double number = Double.valueOf(df.format(modVal));
					return (number + " C");
				}
			} else if (value >= 100000) { 							// 100000 = L (lakh)
				modVal = value / 100000;
		 		if (((modVal * 10) % 10) == 0) {
					return (((modVal * 10) / 10) + " L");
				} else {
					DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
					Double number = Double.valueOf(df.format(modVal));
					return (number + " L");
				}
			} else if ((value >= 1000)) { 							// 1000 = K (Thousand)
				modVal = value / 1000;
				if (((modVal * 10) % 10) == 0) {
					return (((modVal * 10) / 10) + " K");
				} else {
					DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
					Double number = Double.valueOf(df.format(modVal));
					return (number + " K");
				}
			} else {
				// Values stay doubles, so 999 gives "999.0".
				return String.valueOf(value);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return String.valueOf(value);
		}
	}
	
		
	/////////////////////////////////////////////////////
	// VARIABLES
	/**
	 * global tag for log
	 */
	private static String logTag = "MyNumFormatter";
}
