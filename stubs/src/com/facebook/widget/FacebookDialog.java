// Stand-in for the Facebook SDK's FacebookDialog (facebook-android-sdk, no usable build is
// served): only its Callback type, a parameter of UiLifecycleHelper.onActivityResult.
package com.facebook.widget;

public class FacebookDialog {

    public interface Callback {
    }
}
