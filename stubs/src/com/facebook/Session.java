// Stand-in for the Facebook SDK's Session (facebook-android-sdk, no usable build is served): only
// the status callback type the app passes to UiLifecycleHelper.
package com.facebook;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
