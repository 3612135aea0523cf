/*
 * A found date, plus flags for whether a time was read and whether that time could mean either AM
 * or PM.
 */
package com.sb.inviter.models;

import java.io.Serializable;
import java.util.Date;

public class ParsedDate implements Serializable{
	private static final long serialVersionUID = -2787766491081287460L;
	
	/**
	 * The Date stays null until a caller sets it.
	 */
	public ParsedDate(){
		Date = null;
		HasTime = false;
		AmbiguousTime = false;
	}
	
	/**
	 * A date-only result: both flags are false.
	 */
	public ParsedDate(Date date){
		Date = date;
		HasTime = false;
		AmbiguousTime = false;
	}
	
	public ParsedDate(Date date, Boolean hasTime, Boolean ambiguousTime){
		Date = date;
		HasTime = hasTime;
		AmbiguousTime = ambiguousTime;
	}
	
	public Date Date;
	public Boolean HasTime;
	public Boolean AmbiguousTime;
}
