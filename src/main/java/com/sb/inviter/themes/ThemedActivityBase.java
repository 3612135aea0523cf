package com.sb.inviter.themes;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;

/**
 * Base of every screen: tints the header image with the stored theme hue once the content is set
 * and again on every resume, so a newly chosen theme shows when the user comes back.
 */
public class ThemedActivityBase extends FragmentActivity {

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		applyThemeHue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyThemeHue();
	}

	private void applyThemeHue() {
		ImageView headerImage = (ImageView) findViewById(R.id.headerImage);
		if (headerImage != null) {
			HueUtils.setHue(headerImage, new SettingsHelper(this).GetThemeHueToUse());
		}
	}
}
