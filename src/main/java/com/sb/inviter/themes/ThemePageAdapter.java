/*
 * Pager adapter that reads the theme list once, at construction, and creates a ThemeItemFragment
 * whenever the pager asks for a page; all pages share one SettingsHelper.
 */
package com.sb.inviter.themes;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sb.inviter.fragments.ThemeItemFragment;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.ThemeInfo;

import java.util.ArrayList;

/**
 * One ThemeItemFragment page per theme, in ThemesInfoLoader's order.
 */
public class ThemePageAdapter extends FragmentStatePagerAdapter {

	private SettingsHelper _settingsHelper;
	private ArrayList<ThemeInfo> _themes;

	public ThemePageAdapter(FragmentManager fm, Context context) {
		super(fm);
		_settingsHelper = new SettingsHelper(context);
		// Loaded once, so a custom hue saved later appears only in a new adapter.
		_themes = new ThemesInfoLoader(context).loadThemes();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter may destroy pages away from the current one and call this
		// again for them.
		return new ThemeItemFragment(_settingsHelper, _themes.get(position));
	}

	@Override
	public int getCount() {
		return _themes.size();
	}
}
