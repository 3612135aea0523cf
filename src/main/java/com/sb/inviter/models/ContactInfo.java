/*
 * Serializable contact record. Its constructor sets a zero id, empty strings for the text fields,
 * false for IsKnown and null for ContentUri, so ContentUri is the one field callers must check for
 * null.
 */
package com.sb.inviter.models;

import java.io.Serializable;

public class ContactInfo implements Serializable
{
	public long Id;
	public String Phone;
	public String Email;
	public String DisplayName;
	public String PhotoData;
	public String ContentUri;
	public Boolean IsKnown;

	public ContactInfo()
	{
		Id = 0;
		Phone = "";
		Email = "";
		DisplayName = "";
		PhotoData = "";
		ContentUri = null;
		IsKnown = false;
	}
	
	private static final long serialVersionUID = -322784873240029124L;
}
