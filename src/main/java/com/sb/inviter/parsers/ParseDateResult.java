/*
 * Return value of ParseByStyle: the dates kept and the text left over.
 */
package com.sb.inviter.parsers;

import com.sb.inviter.models.ParsedDate;

import java.util.List;

public class ParseDateResult {
	public List<ParsedDate> ParsedDates;
	public String ParsedText;
}
