package com.sb.inviter.models;

/**
 * A new theme starts with hue 0 and not custom.
 */
public class ThemeInfo {
	public ThemeInfo()
	{
		DisplayName = "";
		HUE = 0;
		isCustom = false;
	}
	
	public String DisplayName;
	public int HUE;
	public Boolean isCustom;
}
