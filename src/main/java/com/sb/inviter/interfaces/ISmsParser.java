/*
 * Contract for turning an SMS message body into an EventInfo.
 */
package com.sb.inviter.interfaces;

import com.sb.inviter.models.EventInfo;

public interface ISmsParser {
	EventInfo Parse(String body);
}
