/*
 * Contract for date parsers: Parse returns the dates found, and GetProcessedText returns the text
 * left afterwards.
 */
package com.sb.inviter.interfaces;

import com.sb.inviter.models.ParsedDate;

import java.util.List;

public interface IDateParser {
	public List<ParsedDate> Parse(String text);
	public String GetProcessedText();
}
