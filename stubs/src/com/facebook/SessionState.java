// Stand-in for the Facebook SDK's SessionState (facebook-android-sdk, no usable build is served).
// The stand-in opens no session, so it reports no state.
package com.facebook;

public enum SessionState {
}
