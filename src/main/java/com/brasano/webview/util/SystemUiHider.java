/*
 * Keeps the system bars hidden over a content view. The flags are chosen once in the constructor
 * and applied at once, then again whenever the bars reappear or the WebView is touched. Below
 * KitKat the re-hide waits one second on a Handler; from KitKat on it runs immediately.
 */
package com.brasano.webview.util;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class SystemUiHider {
	private View contentView;
	private Handler handler;
	private int visibilityFlags;

	public SystemUiHider(WebView webView, View contentView) {
		// Below KitKat only the status bar can be hidden. Legacy devices get the navigation-hiding
		// set without IMMERSIVE_STICKY, and all other devices also get the sticky immersive flag.
		visibilityFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				? View.SYSTEM_UI_FLAG_FULLSCREEN
				: DeviceUtils.isLegacyDevice()
					? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN
					: View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		this.contentView = contentView;

		// contentView and handler must be set before installVisibilityListener, because that
		// method calls scheduleHideUi right away.
		handler = new Handler();

		installVisibilityListener();

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				scheduleHideUi();
				view.performClick();
				// Returning false leaves the touch for the WebView itself to handle.
				return false;
			}
		});
	}

	private void scheduleHideUi() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Clearing every pending callback means a burst of touches yields a single hide, one
			// second after the last touch.
			handler.removeCallbacksAndMessages(null);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					applyVisibility();
				}
			}, 1000);
		} else {
			applyVisibility();
		}
	}

	private void applyVisibility() {
		contentView.setSystemUiVisibility(visibilityFlags);
	}

	public void installVisibilityListener() {
		scheduleHideUi();

		contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int uiVisibility) {
				// Hide the system bars again once they are no longer fullscreen.
				if ((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					scheduleHideUi();
				}
			}
		});
	}
}
