/*
 * Callback that receives the expiration date after the date fetch finishes on the main thread.
 */
package com.sb.inviter.helpers;

import java.util.Date;

public abstract class BetaExpirationDateGetterListener {
    public abstract void onLoaded(Date expirationDate);
}
