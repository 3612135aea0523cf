/*
 * Serializable SMS record with ids, sender details, text and date. The constructor sets zeros and
 * empty strings but leaves Date null.
 */
package com.sb.inviter.models;

import java.io.Serializable;

public class SmsInfo implements Serializable {
	public SmsInfo()
	{
		Id = 0;
		ContactId = 0;
		Person = "";
		ThreadId = 0;
		Text = "";
		Address = "";
	}
	
	public long Id;
	public long ContactId;
	public String Person;
	public long ThreadId;
	public String Text;
	public String Address;
	public java.util.Date Date;

	private static final long serialVersionUID = 6801385950329113690L;
}
