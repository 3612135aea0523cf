/*
 * Holds a calendar's id, display name and owner account, and toString returns only the display
 * name.
 */
package com.sb.inviter.models;

public class CalendarInfo {
	public int Id;
	public String DisplayName;
	public String OwnerAccount;
	
	public CalendarInfo(int id, String displayName, String ownerAccount)
	{
		// These defaults are overwritten at once by the arguments below.
		Id = 0;
		DisplayName = "";
		OwnerAccount = "";
		Id = id;
		DisplayName = displayName;
		OwnerAccount = ownerAccount;
	}
	
	@Override
	public String toString(){
		return DisplayName;
	}
}
