/*
 * Reloads the date-word templates and the beta-expiration texts, date and minimum-days values each
 * time any broadcast reaches this receiver, without reading the intent's action or extras.
 */
package com.sb.inviter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sb.inviter.helpers.BetaExpirationDataLoader;
import com.sb.inviter.helpers.DateWordTemplateEntryLoader;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DateWordTemplateEntryLoader.Load(context);
        BetaExpirationDataLoader.LoadTexts(context);
        BetaExpirationDataLoader.LoadDate(context);
        BetaExpirationDataLoader.LoadMinDays(context);
    }
}
