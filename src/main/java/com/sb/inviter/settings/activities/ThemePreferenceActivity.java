/*
 * Shows the available themes as pages in a ViewPager, with left and right arrows to step between
 * them and an OK button that saves the chosen theme. onCreate sets up the adapter first, opening
 * on the page that matches the stored setting, and then the arrows. The arrows' visibility depends
 * on the current page and the page count, and their height is copied from the first laid-out
 * preview image. OK reads the ThemeInfo of the current page, writes the custom-hue flag and the
 * hue through SettingsHelper, and closes the activity.
 */
package com.sb.inviter.settings.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.ThemeItemFragment;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.ThemeInfo;
import com.sb.inviter.themes.ThemePageAdapter;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.themes.ThemesInfoLoader;

import java.util.ArrayList;

public class ThemePreferenceActivity extends ThemedActivityBase {
	
	@Override
	public void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_theme);
		
		// Get tracker.
	    ((InviterApp)getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		
		final ViewPager themeSelector = (ViewPager)findViewById(R.id.themeSelector);
		
		// Keeps up to two pages on each side of the current one alive, so nearby previews are not
		// rebuilt while paging.
		themeSelector.setOffscreenPageLimit(2);
		
		// This order is required: setArrowVisibitiy, reached from initArrows, reads the adapter's
		// count, so the adapter must already be set.
		initAdapter(themeSelector);
		initArrows(themeSelector);
	}

	private void initArrows(final ViewPager themeSelector) {
		// handle arrows
		final ImageView leftArrow = (ImageView)findViewById(R.id.leftArrow);
		final ImageView rightArrow = (ImageView)findViewById(R.id.rightArrow);
		
		themeSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// 1. click listener
		View leftArrowContainer = findViewById(R.id.leftArrowContainer);
		leftArrowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container forwards its clicks to the arrow, so the larger area around it
				// steps the pager too.
				leftArrow.performClick();
			}
		});
		
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping stops at both ends: left never goes below page 0, and right never goes
				// past count - 1.
				if (themeSelector.getCurrentItem() != 0) {
					themeSelector.setCurrentItem(themeSelector.getCurrentItem() - 1, true);
				}
			}
		});
		
		View rightArrowContainer = findViewById(R.id.rightArrowContainer);
		rightArrowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightArrow.performClick();
			}
		});
		
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = themeSelector.getAdapter().getCount();
				if (themeSelector.getCurrentItem() < (count-1)) {
					themeSelector.setCurrentItem(themeSelector.getCurrentItem() + 1, true);
				}
			}
		});
		
		// 2. set height
		themeSelector.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
			        @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
					@Override
			        public void onGlobalLayout() {
			            // Ensure you call it only once :
			        	ImageView previewImage = (ImageView)themeSelector.findViewById(R.id.previewImage);

			        	// Both arrows take the height of the first previewImage found in the pager
			        	// once layout has happened. The listener then removes itself, so the
			        	// sizing runs only once.
			        	leftArrow.getLayoutParams().height = previewImage.getHeight();
			        	rightArrow.getLayoutParams().height = previewImage.getHeight();

			        	// removeOnGlobalLayoutListener exists from API 16 on. Older devices use
			        	// the deprecated removeGlobalOnLayoutListener.
			        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        		themeSelector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        	} else {
			        		themeSelector.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        	}
			        }
			    }
			);
		setArrowVisibitiy(themeSelector);
	}

	private void setArrowVisibitiy(final ViewPager themeSelector) {
		final ImageView leftArrow = (ImageView)findViewById(R.id.leftArrow);
		final ImageView rightArrow = (ImageView)findViewById(R.id.rightArrow);
		
		int pageNum = themeSelector.getCurrentItem();
		int count = themeSelector.getAdapter().getCount();
		// With 5 pages, page 0 hides the left arrow, page 4 hides the right one, and pages 1 to 3
		// show both.
		if (pageNum == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (pageNum == count-1) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		} else { // in between
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		
		// Uses the same visibility rule as above for every later page change.
		// setOnPageChangeListener replaces any listener set before.
		themeSelector.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNum) {

				int count2 = themeSelector.getAdapter().getCount();
				if (pageNum == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (pageNum == count2-1) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				} else { // in between
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}

	private void initAdapter(final ViewPager themeSelector) {
		final SettingsHelper settingsHelper = new SettingsHelper(this);
		final ThemePageAdapter themePageAdapter = new ThemePageAdapter(getSupportFragmentManager(), this);
		// in case of using custom hue:
		//  1. use custom index
		//  2. otherwise, continue with hue search etc
		ThemesInfoLoader themeInfoLoader = new ThemesInfoLoader(this);
		ArrayList<ThemeInfo> themes = themeInfoLoader.loadThemes();
		
		// Set current selected theme preview
		Boolean isCustom = settingsHelper.GetUseCustomHue();
		int hue = settingsHelper.GetThemeHueToUse();

		// counter becomes the index of the first theme that matches: the first custom theme when
		// the custom hue is in use, otherwise the first theme whose HUE equals the stored hue. For
		// example, with hues [0, 120, 240], a stored 120 and no custom hue, the index is 1. If
		// nothing matches, counter ends at themes.size(). This assumes the loader's order matches
		// the pager's page order.
		int counter=0;
		for (ThemeInfo theme : themes) {
			if (isCustom) {
				if (theme.isCustom) {
					break;
				}
			} else {
				if (hue == theme.HUE) {
					break;
				}
			}
			
			counter++;
		}
		int selectedIndex = counter;
		
		themeSelector.setAdapter(themePageAdapter);
		themeSelector.setCurrentItem(selectedIndex);
		
		Button okButton = (Button)findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selected = themeSelector.getCurrentItem();
				// Takes the fragment for the current page from the adapter and reads its ThemeInfo
				// to decide what to save.
				ThemeItemFragment fragment = (ThemeItemFragment)themePageAdapter.getItem(selected);
				ThemeInfo theme = fragment.getThemeInfo();
				
				if (theme.isCustom) {
					settingsHelper.SetUseCustomHue(true);
					
					// For a custom theme the stored custom hue is copied into the hue in use, so
					// the hue in use always follows the selection. The flag records which case
					// applied.
					settingsHelper.SetThemeHueToUse(settingsHelper.GetCustomThemeHue());
				} else {
					settingsHelper.SetUseCustomHue(false);
					settingsHelper.SetThemeHueToUse(theme.HUE);
				}
				
				finish();
			}
		});
	}
	
}
