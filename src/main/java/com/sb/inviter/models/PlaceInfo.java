/*
 * Serializable named place. The constructor sets -1 for both coordinates until real ones are
 * assigned.
 */
package com.sb.inviter.models;

import java.io.Serializable;

public class PlaceInfo implements Serializable {
	public PlaceInfo()
	{
		Name = "";
		Latitude = -1;
		Longitude = -1;
	}
	
	public String Name;
	public double Latitude;
	public double Longitude;

	private static final long serialVersionUID = -6761118977251932146L;
}
