/*
 * Callback base class that receives a loaded version number through onLoaded.
 */
package com.sb.inviter.helpers;

public abstract class VersionGetterListener {
	public abstract void onLoaded(int version);
}
