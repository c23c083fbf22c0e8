package main;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Pixels to sp with the display's scaledDensity, rounded.
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
