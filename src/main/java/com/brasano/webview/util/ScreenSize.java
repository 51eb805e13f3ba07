/*
 * Measures an activity's display in pixels, choosing the method by API level, and fromActivity
 * returns the result as a public width and height pair.
 */
package com.brasano.webview.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.lang.reflect.Method;

public final class ScreenSize {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Activity activity) {
		Display d = activity.getWindowManager().getDefaultDisplay();
		Point dm = new Point();

		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		int realWidth;
		int realHeight;

		// From API 17 the real metrics include the area under the system bars. On a device type of
		// "mobile", the laid-out WebView size replaces each axis only when that axis is positive.
		// A 1920x1080 display with a 1920x1000 WebView gives 1920x1000, while a WebView not yet
		// laid out (0x0) keeps 1920x1080.
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics myDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(myDisplayMetrics);
			realWidth = myDisplayMetrics.widthPixels;
			realHeight = myDisplayMetrics.heightPixels;

			if (DeviceUtils.getDeviceType().equals("mobile")) {
				View webView = DeviceUtils.getWebView();

				if (webView != null) {
					realWidth = webView.getWidth() > 0 ? webView.getWidth() : realWidth;
					realHeight = webView.getHeight() > 0 ? webView.getHeight() : realHeight;
				}
			}
		} else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On API 14 to 16 the raw size is read by reflection, and any failure, such as a
			// missing method, falls back to the window size.
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mGetRawW.invoke(d);
				realHeight = (Integer) mGetRawH.invoke(d);
			} catch (Exception e) {
				realWidth = d.getWidth();
				realHeight = d.getHeight();
			}
		} else {
			// This should be close, as lower API devices should not have
			// window navigation bars
			realWidth = d.getWidth();
			realHeight = d.getHeight();
		}
		dm.x = realWidth;
		dm.y = realHeight;
		return dm;
	}


	private ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int width;
	public int height;

	public static ScreenSize fromActivity(Activity activity) {
		Point p = getScreenSize(activity);
		return new ScreenSize(p.x, p.y);
	}
}
