package com.sb.inviter.models;

/**
 * A language code paired with its display name.
 */
public class LanguageInfo {
	public String Code;
	public String DisplayName;
}
