/*
 * Callback base class that receives the loaded list of natural-word date templates.
 */
package com.sb.inviter.helpers;

import com.sb.inviter.models.DateWordTemplateEntry;

import java.util.ArrayList;

public abstract class WordDatePatternsListener {
	public abstract void onLoaded(ArrayList<DateWordTemplateEntry> entries);
}
