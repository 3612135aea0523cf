/*
 * TimeParser's answer: whether a time was found, the matched text, and whether it may mean AM or
 * PM.
 */
package com.sb.inviter.parsers;

public class ParseTimeResult {
	public Boolean IsParsed = false;
	public String FindItem;
	public Boolean Ambiguous = false;
}
