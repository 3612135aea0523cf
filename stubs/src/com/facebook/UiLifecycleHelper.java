// Stand-in for the Facebook SDK's UiLifecycleHelper (facebook-android-sdk, no usable build is
// served). The stand-in SDK opens no session and starts no Facebook activity, so no activity
// result is one of its own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }
}
