/*
 * Builds the theme list from resource arrays on each loadThemes call and always ends it with a
 * custom entry.
 */
package com.sb.inviter.themes;

import android.content.Context;
import android.content.res.Resources;

import com.sb.inviter.R;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.ThemeInfo;

import java.util.ArrayList;

/**
 * The built-in themes (parallel name and hue arrays), then the custom theme with the stored
 * custom hue.
 */
public class ThemesInfoLoader {

	private Context _context;

	public ThemesInfoLoader(Context context) {
		_context = context;
	}

	public ArrayList<ThemeInfo> loadThemes() {
		Resources resources = _context.getResources();
		String[] names = resources.getStringArray(R.array.theme_names);
		int[] hues = resources.getIntArray(R.array.theme_hues);

		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		// The names set the count, and hues are read at the same index; a hues array shorter than
		// names throws ArrayIndexOutOfBoundsException, and extra hues are ignored.
		for (int i = 0; i < names.length; i++) {
			ThemeInfo theme = new ThemeInfo();
			theme.DisplayName = names[i];
			theme.HUE = hues[i];
			themes.add(theme);
		}

		ThemeInfo custom = new ThemeInfo();
		custom.DisplayName = resources.getString(R.string.theme_custom);
		custom.HUE = new SettingsHelper(_context).GetCustomThemeHue();
		custom.isCustom = true;
		// Always last, so with four built-in themes the custom one is at index 4.
		themes.add(custom);

		return themes;
	}
}
