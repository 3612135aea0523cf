/*
 * Rotates an image's hue by putting a colour-matrix filter on the ImageView.
 */
package com.sb.inviter.themes;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Turns an image's colours around the colour wheel, keeping their luminance.
 */
public class HueUtils {

	/**
	 * Luminance weights of red, green and blue; they sum to 1.
	 */
	private static final float LUM_R = 0.213f, LUM_G = 0.715f, LUM_B = 0.072f;

	/**
	 * hue is in degrees, -180 to 180. 0 removes the filter.
	 */
	public static void setHue(ImageView imageView, int hue) {
		// Clearing matches the rotation at 0, where cos is 1, sin is 0 and the matrix becomes the
		// identity.
		if (hue == 0) {
			imageView.clearColorFilter();
			return;
		}

		double angle = Math.toRadians(hue);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);

		// Each colour row sums to 1 for any angle, so greys stay grey; the alpha row passes alpha
		// through and every offset is 0.
		ColorMatrix matrix = new ColorMatrix(new float[] {
			LUM_R + cos * (1 - LUM_R) - sin * LUM_R,
			LUM_G - cos * LUM_G - sin * LUM_G,
			LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,

			LUM_R - cos * LUM_R + sin * 0.143f,
			LUM_G + cos * (1 - LUM_G) + sin * 0.140f,
			LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,

			LUM_R - cos * LUM_R - sin * (1 - LUM_R),
			LUM_G - cos * LUM_G + sin * LUM_G,
			LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,

			0, 0, 0, 1, 0 });

		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
