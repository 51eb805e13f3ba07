package com.brasano.webview.util;

import android.net.Uri;

/**
 * Parts of a page URL.
 */
public final class UrlUtils {

	/**
	 * The host of the URL ("m.portal.example" for "https://m.portal.example/tv"), or null when it
	 * has none.
	 */
	public static String getHost(String url) {
		return Uri.parse(url).getHost();
	}
}
