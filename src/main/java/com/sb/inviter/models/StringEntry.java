/*
 * One stored text value, looked up by language code and key.
 */
package com.sb.inviter.models;

public class StringEntry {
	public int Id;
	public String LanguageCode;
	public String Key;
	public String Value;
}
