/*
 * Callback that receives the minimum-days value, which is -1 when the fetch failed.
 */
package com.sb.inviter.helpers;

public abstract class BetaExpirationMinDaysGetterListener {
    public abstract void onLoaded(int minDays);
}
