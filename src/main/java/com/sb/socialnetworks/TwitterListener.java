package com.sb.socialnetworks;

/**
 * Result of TwitterFacade.publishMessage, called on the main thread.
 */
public interface TwitterListener {
    void onStatusUpdateComplete();

    void onStatusUpdateFailed(Exception e);
}
