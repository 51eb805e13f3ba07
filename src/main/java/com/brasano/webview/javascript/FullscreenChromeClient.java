package com.brasano.webview.javascript;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * The page's chrome client: a video the page shows fullscreen goes into the custom view
 * container, over the hidden content, and back.
 */
public class FullscreenChromeClient extends WebChromeClient {

	private FrameLayout customViewContainer;
	private FrameLayout contentView;
	private View customView;
	private CustomViewCallback customViewCallback;

	public FullscreenChromeClient(FrameLayout customViewContainer, FrameLayout contentView) {
		this.customViewContainer = customViewContainer;
		this.contentView = contentView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second view while one is shown is refused, as the platform asks.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		customViewContainer.addView(view);
		customViewContainer.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		customViewContainer.removeView(customView);
		customViewContainer.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		customView = null;
		customViewCallback.onCustomViewHidden();
	}

	public boolean isCustomViewShown() {
		return customView != null;
	}
}
