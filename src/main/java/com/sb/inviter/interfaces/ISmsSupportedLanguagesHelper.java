/*
 * Supplies two string arrays: language display names and language values.
 */
package com.sb.inviter.interfaces;

public interface ISmsSupportedLanguagesHelper {
	public String[] getLanguagesDisplayNames();
	public String[] getLanguagesValues();
}
