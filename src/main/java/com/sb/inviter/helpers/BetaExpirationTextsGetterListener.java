/*
 * Callback that receives the downloaded text entries, which may be null, partial or empty.
 */
package com.sb.inviter.helpers;

import com.sb.inviter.models.StringEntry;

import java.util.ArrayList;

public abstract class BetaExpirationTextsGetterListener {
    public abstract void onLoaded(ArrayList<StringEntry> stringEntries);
}
