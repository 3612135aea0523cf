/*
 * Page showing one theme: its name and a preview image tinted by a hue. Custom themes get a seek
 * bar that changes the hue, saving each step through SettingsHelper and retinting the preview at
 * once; other themes show their fixed HUE. The constructor with arguments also puts the theme in
 * the fragment arguments. On re-creation, the no-argument path restores the theme from there in
 * onCreateView and builds its own SettingsHelper.
 */
package com.sb.inviter.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.ThemeInfo;
import com.sb.inviter.themes.HueUtils;

public class ThemeItemFragment extends Fragment {

	private static final String THEME_INFO_KEY = "ThemeInfo";

	private SettingsHelper _settingsHelper;
	private ThemeInfo _themeInfo;

	/**
	 * Used by the framework when it re-creates the page, for example after a rotation; the theme
	 * then comes from the arguments.
	 */
	public ThemeItemFragment() {
	}

	public ThemeItemFragment(SettingsHelper settingsHelper, ThemeInfo themeInfo) {
		_themeInfo = themeInfo;
		_settingsHelper = settingsHelper;
		Bundle args = new Bundle();
		args.putSerializable(THEME_INFO_KEY, themeInfo);
		setArguments(args);
	}
	
	public ThemeInfo getThemeInfo() {
		return _themeInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Null only on the re-creation path.
		if (_themeInfo == null) {
			_themeInfo = (ThemeInfo) getArguments().getSerializable(THEME_INFO_KEY);
			_settingsHelper = new SettingsHelper(getActivity());
		}
		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_theme_item, container, false);

		TextView titleTextView = (TextView) rootView.findViewById(R.id.themeName);
		titleTextView.setText(_themeInfo.DisplayName);
		
		final ImageView previewImage = (ImageView) rootView.findViewById(R.id.previewImage);
		SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.customHue);


		// Pixel padding and thumb offset applied only on releases before KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			seekBar.setThumbOffset(8);
			seekBar.setPadding(10, 0, 10, 0);
		}
		
		if (_themeInfo.isCustom) {
			seekBar.setVisibility(View.VISIBLE);
			
			// the seek bar range is shifted by 180 relative to the hue
			int customHue = _settingsHelper.GetCustomThemeHue();
			HueUtils.setHue(previewImage, customHue);
			// For example, a stored hue of -40 puts the thumb at 140. The listener is attached
			// afterwards, so this does not write the setting back.
			seekBar.setProgress(customHue + 180);

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Every progress step is saved at once, not only when the drag stops; progress
					// 300 stores hue 120.
					_settingsHelper.SetCustomThemeHue(seekBar.getProgress() - 180);
					HueUtils.setHue(previewImage, seekBar.getProgress() - 180);
				}
			});
			
		} else {
			// INVISIBLE keeps the bar's space in the layout, so the page does not shift between
			// themes.
			seekBar.setVisibility(View.INVISIBLE);
			
			HueUtils.setHue(previewImage, _themeInfo.HUE);
		}

		return rootView;
	}

}
