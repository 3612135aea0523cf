/*
 * Rewrites a view's layout height on each frame, moving between two values set at construction.
 */
package com.sb.inviter.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's layout height from one value to another.
 */
public class HeightAnimation extends Animation {

	private View _view;
	private int _fromHeight;
	private int _toHeight;

	public HeightAnimation(View view, int fromHeight, int toHeight) {
		_view = view;
		_fromHeight = fromHeight;
		_toHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, going from 100 to 300 at interpolated time 0.5 gives 200; the cast drops
		// any fraction.
		_view.getLayoutParams().height = (int) (_fromHeight + (_toHeight - _fromHeight) * interpolatedTime);
		_view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the view's bounds change during the animation.
		return true;
	}
}
