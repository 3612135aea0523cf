/*
 * A ViewPager that adds no behaviour; both constructors pass straight to the superclass, and the
 * second is the one used for layout XML.
 */
package com.sb.inviter.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The history pager of the main screen.
 */
public class HoboViewPager extends ViewPager {

	public HoboViewPager(Context context) {
		super(context);
	}

	public HoboViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
