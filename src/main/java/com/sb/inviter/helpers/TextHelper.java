/*
 * Trims punctuation from both ends and turns inner punctuation into a space, except percent signs
 * and marks before a digit, as in 10.30.
 */
package com.sb.inviter.helpers;

/*
 * Normalizes text for better parsing. 
 */
public class TextHelper {
	private static final String NORMALIZE_EXC = "%";
	
	public static String Normalize(String text)
	{
		return text
		.replaceAll("\\p{P}+$", "")
		.replaceAll("^\\p{P}+", "")
		.replaceAll("[\\p{P}&&[^" + NORMALIZE_EXC + "]](\\s|(?=\\D))", " ");
	}
}
