// Stand-in for the Facebook SDK's LikeView (facebook-android-sdk, no usable build is served): its
// like button likes the object set by setObjectId for the user, kept in the stand-in's own
// preferences, and shows it.
package com.facebook.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

    private final Button _likeButton;
    private final SharedPreferences _likes;
    private String _objectId;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _likes = context.getSharedPreferences("com.facebook.likes", Context.MODE_PRIVATE);
        _likeButton = new Button(context);
        _likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_objectId != null) {
                    _likes.edit().putBoolean(_objectId, true).commit();
                    show();
                }
            }
        });
        addView(_likeButton);
        show();
    }

    public void setObjectId(String objectId) {
        _objectId = objectId;
        show();
    }

    public View getLikeButton() {
        return _likeButton;
    }

    private void show() {
        boolean liked = _objectId != null && _likes.getBoolean(_objectId, false);
        _likeButton.setText(liked ? "Liked" : "Like");
        _likeButton.setSelected(liked);
    }
}
