// Stand-in for Google Play services' PlusOneButton (play-services-plus, served by no registry):
// its inner button +1's the URL given to initialize() for the user's account, kept in the
// stand-in's own preferences, and shows it.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    private final Button _button;
    private final SharedPreferences _plusOnes;
    private String _url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _plusOnes = context.getSharedPreferences("com.google.android.gms.plus", Context.MODE_PRIVATE);
        _button = new Button(context);
        _button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_url != null) {
                    _plusOnes.edit().putBoolean(_url, true).commit();
                    show();
                }
            }
        });
        addView(_button);
        show();
    }

    public void initialize(String url, int activityRequestCode) {
        _url = url;
        show();
    }

    private void show() {
        boolean plusOned = _url != null && _plusOnes.getBoolean(_url, false);
        _button.setText(plusOned ? "+1'd" : "+1");
        _button.setSelected(plusOned);
    }
}
