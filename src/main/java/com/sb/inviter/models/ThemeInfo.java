/*
 * Serializable theme description: a display name, an integer hue and whether the theme is custom.
 */
package com.sb.inviter.models;

import java.io.Serializable;

public class ThemeInfo implements Serializable {
	public ThemeInfo()
	{
		DisplayName = "";
		HUE = 0;
		isCustom = false;
	}
	
	public String DisplayName;
	public int HUE;
	public Boolean isCustom;

	private static final long serialVersionUID = 1L;
}
