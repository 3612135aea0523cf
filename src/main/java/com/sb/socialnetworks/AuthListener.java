package com.sb.socialnetworks;

/**
 * Result of TwitterFacade.authorize, called on the main thread.
 */
public interface AuthListener {
    void onAuthSucceed();

    void onAuthFail(String error);
}
