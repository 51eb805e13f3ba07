/*
 * Wraps an Android WebView that shows one portal site. It configures the settings and clients,
 * loads the site after a connectivity check, and turns load and SSL failures into a single
 * blocking error dialog whose Ok button exits the process. Navigation stays inside the portal's
 * host plus one extra fixed host; other URLs are routed to system settings, to sending the task
 * back, to launching an app or to an ACTION_VIEW intent. The hosting activity must call init after
 * construction and forward its onStart, onStop, onDestroy and back presses. All error paths share
 * the errorDialog/errorDialogTag pair, and on "stb" devices each dialog schedules a delayed retry.
 */
package com.brasano.webview.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brasano.webview.R;
import com.brasano.webview.api.Callback;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.SystemUiHider;
import com.brasano.webview.util.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RcWebViewWrapper {

	private static final String logTag = "c";

	/**
	 * Multiplied by 1000 in showErrorDialog, so automatic retries fire 3000 ms after the dialog
	 * call.
	 */
	private static final int minRetryPause = 3; 	// retry pause in seconds

	/**
	 * Host taken from the start URL; shouldOverrideUrlLoading lets links to this host or its
	 * subdomains load inside the WebView.
	 */
	private String allowedHost;
	private Activity activity;
	private WebView webView;
	private String website;
	private String homeUrl;
	/**
	 * URL of the most recent onReceivedError, reset to empty by each onPageFinished and by
	 * reloadHome, so only the page that just failed keeps its dialog.
	 */
	private String lastErrorUrl = "";
	private View decorView;
	private SystemUiHider systemUiHider;
	private FullscreenChromeClient chromeClient;
	/**
	 * Splash overlay removed on the first finished page; it is null after that, or when no splash
	 * was given.
	 */
	private ViewGroup splashView;
	/**
	 * When set, a redirect loop loads this page instead of wiping cache, history and cookies; the
	 * constructor starts it as null.
	 */
	private String fallbackUrl;
	private Callback listener;
	private Runnable pendingAction;
	/**
	 * True for 2000 ms after a back press that showed the exit notice; during that window
	 * handleBackPress returns true.
	 */
	private boolean backPressPending = false;
	private String deviceType = "";
	/**
	 * The dialog on screen, or null; errorDialogTag names the kind of error that raised it, so a
	 * repeat of the same kind does not stack a second dialog.
	 */
	AlertDialog errorDialog = null;
	String errorDialogTag = null;

	/**
	 * Shared by the public constructors; activity stays null here, and reloadPortal does nothing
	 * while it is null.
	 */
	private RcWebViewWrapper(WebView view, Window window, String url) {
		Logger.getInstance().debug(RcWebViewWrapper.logTag, "in RcWebViewWrapper constructor");
		website = url;
		webView = view; 

		decorView = window.getDecorView();

		systemUiHider = new SystemUiHider(view, decorView);

		activity = null;
		splashView = null;
		listener = null;
		fallbackUrl = null;

		allowedHost = UrlUtils.getHost(url);
		homeUrl = url;
	}

	public RcWebViewWrapper(WebView view, Window window, String url, Activity activity) {
		this(view, window, url);

		this.activity = activity;
	}

	/**
	 * A deviceType of "stb" turns on automatic retries in showErrorDialog; the four-argument
	 * constructor leaves it empty, so retries stay off.
	 */
	public RcWebViewWrapper(WebView view, Window window, String url, Activity activity, ViewGroup splash, String deviceType) {
		this(view, window, url, activity);

		this.splashView = splash;
		this.deviceType = deviceType;
	}

	/**
	 * Keeps at most one dialog: a different tag dismisses the current one and shows a new one,
	 * while the same tag keeps it. Ok always dismisses and calls System.exit(0); onOkClick serves
	 * only as the delayed automatic retry on stb devices, scheduled on every call even when the
	 * dialog was kept.
	 */
	private void showErrorDialog(String errorDialogTagIn, String title, String message, final Runnable onOkClick){
		//if same event type and still shown then skip
		if(errorDialog != null && errorDialogTag != null){
			if(!errorDialogTag.equals(errorDialogTagIn)){
				dismissErrorDialog();
			}
		}
		if(errorDialog == null){
			errorDialogTag = errorDialogTagIn;
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);

			adb.setCancelable(false);
			adb.setTitle(title);
			adb.setMessage(message);
			adb.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

				/** Called by the Dialog class when a dialog with a button is clicked */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Close the error dialog and exit the application
					dismissErrorDialog();
					Logger.getInstance().forceInfo(RcWebViewWrapper.logTag, "System. exit in showErrorDialog");
					System.exit(0);
				}
			});

			errorDialog = adb.show();
		}
		// retry automatically on STB devices
		if(deviceType.equals("stb") && onOkClick != null){
			final Handler handler = new Handler();
			handler.postDelayed(onOkClick, minRetryPause*1000);
		}
	}

	private static boolean isHostAllowed(Uri uri, String allowed) {
		if (uri == null || allowed == null || allowed.isEmpty()) {
			return false;
		}
		String expected = allowed.toLowerCase(Locale.ROOT);
		String host = uri.getHost();
		String authority = uri.getAuthority();
		if (authority != null && authority.toLowerCase(Locale.ROOT).equals(expected)) {
			return true;
		}
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		return host.equals(expected) || host.endsWith("." + expected);
	}

	/**
	 * True for large and xlarge layouts, since the masked size bits are compared numerically
	 * against the large constant.
	 */
	public static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >=
				Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Any code not listed yields "unknown", which onReceivedError takes as a signal to keep the
	 * WebView's own description.
	 */
	private static String describeWebError(int errorCode) {
		String description = "unknown";
		switch(errorCode)
		{
		case WebViewClient.ERROR_HOST_LOOKUP:
			description = "host lookup";
			break;
		case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
			description = "unsupported auth scheme";
			break;
		case WebViewClient.ERROR_AUTHENTICATION:
			description = "authentication";
			break;
		case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			description = "proxy authentication";
			break;
		case WebViewClient.ERROR_CONNECT:
			description = "connect";
			break;
		case WebViewClient.ERROR_IO:
			description = "input/output";
			break;
		case WebViewClient.ERROR_TIMEOUT:
			description = "timeout";
			break;
		case WebViewClient.ERROR_REDIRECT_LOOP:
			description = "redirect loop";
			break;
		case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			description = "unsupported scheme";
			break;
		case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			description = "failed ssl handshake";
			break;
		case WebViewClient.ERROR_BAD_URL:
			description = "bad url";
			break;
		case WebViewClient.ERROR_FILE:
			description = "file";
			break;
		case WebViewClient.ERROR_FILE_NOT_FOUND:
			description = "file not found";
			break;
		case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			description = "too many requests";
			break;
		}
		return description;
	}

	/**
	 * Loads the portal only when an active network is connected; otherwise it shows the
	 * no-connection dialog, whose retry calls this method again. On success it dismisses any open
	 * error dialog before loading.
	 */
	private void reloadPortal() {
		if( activity == null ) {
			return;
		}
		
		// check connectivity and retry
		ConnectivityManager connMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, which is handled the same as disconnected.
		NetworkInfo info = connMan.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			String errorMessage = activity.getString(R.string.you_must_be_connected);
			String errorTitle = activity.getString(R.string.no_internet_connection);
			showErrorDialog("no_internet_connection", errorTitle, errorMessage, new Runnable() {

				public void run() {
					Logger.getInstance().forceInfo(logTag, "jdo reloadPortal -> after no_internet_connection");
					reloadPortal();
				}
			});
			return;
		}
		dismissErrorDialog();
		webView.loadUrl(website);
	}
	/**
	 * Clears both fields together so the next showErrorDialog call builds a fresh dialog.
	 */
	private void dismissErrorDialog()
	{
		if(errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
			errorDialogTag = null;
		}
	}

	/**
	 * Installs the client that drives the splash, error dialogs and link routing; init calls it
	 * before the first load so these callbacks cover that load.
	 */
	private void setupWebViewClient() {


		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				Logger.getInstance().debug(logTag, "onPageFinished:" + url);
				// keep the error dialog if this page just failed to load
				if(!lastErrorUrl.equals(url)) dismissErrorDialog();
				// Reset so that a later successful load of the same URL does dismiss the dialog.
				lastErrorUrl = "";

				// Runs at most once, because splashView is nulled after removal; the page listener
				// is therefore invoked only on the first finished page.
				if (splashView != null && splashView.getVisibility() == View.VISIBLE) {

					splashView.setVisibility(View.GONE);
					((ViewGroup)splashView.getParent()).removeView(splashView);
					splashView = null;
					if (listener != null) {
						listener.invoke();
					}

					if (pendingAction != null) {
						pendingAction.run();
					}
				}

			}

			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {

				lastErrorUrl = failingUrl;
				
				// print better descriptions of errors
				String webErrorDescription = describeWebError(errorCode);
				// Prefers the mapped label; for example, ERROR_TIMEOUT replaces the WebView's text
				// with "timeout", while an unmapped code keeps the WebView's description.
				if(!(webErrorDescription.equals("unknown"))) { description = webErrorDescription; }

				// Redirect loops never show a dialog: either the fallback page is loaded, or
				// cache, history and cookies are wiped without a reload.
				if(errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
					// redirect loop
					Logger.getInstance().debug(logTag, "WebClient received " + description + " error with code[" + Integer.toString(errorCode) + "].");

					// use fallbackUrl if set
					if(fallbackUrl != null ){
						view.loadUrl(fallbackUrl);
					}else{
						// clear cache
						view.clearCache(true);
						view.clearHistory();
						DeviceUtils.clearCookies(activity);
					}
					return;
				}

				String errorMessage = "WebClient received "+description+" error with code[" + Integer.toString(errorCode) + "]. Try again later.";
				String errorTitle = activity.getString(R.string.connection_error_msg);
				// The full message doubles as the tag, so errors with different codes or
				// descriptions replace each other's dialog, while a repeat of the same one keeps
				// it.
				showErrorDialog(errorMessage, errorTitle, errorMessage, new Runnable() {

					public void run() {
						Logger.getInstance().forceInfo(logTag, "jdo reloadPortal -> after WebClientError");
						// The delayed retry can run after onDestroy has nulled webView; in that
						// case the process exits instead of loading.
						if(webView == null || website == null)
						{
							Logger.getInstance().forceError(logTag, "jdo, after WebClientError missing WebView or website");
							System.exit(0);
						}
						webView.loadUrl(website);
					}
				});
			}

			@Override
			public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

				super.onReceivedHttpError (view, request, errorResponse);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Starts with the generic connection title; a device year below the hard-coded
				// threshold switches to the general error title and puts the current device time
				// into desc.
				String reason = activity.getString(R.string.connection_error_msg);
				String desc = null;

				// detect a device clock that is set too far back
				Calendar cal = Calendar.getInstance();
				int year = -1;
				try {
					year = cal.get(Calendar.YEAR);

					if ( year<2019 )
					{
						reason = activity.getString(R.string.error_msg);
						desc = activity.getString(R.string.clock_error_txt) + " " + (new SimpleDateFormat("yyyy-MM-dd HH.mm.ss")).format(Calendar.getInstance().getTime());
					}
				} catch(Exception e){

					e.printStackTrace();
				}
				String errorMessage = "SSL error";
				String sslMessage;
				// Only the primary error selects the text. For NOTYETVALID and DATE_INVALID, a
				// desc already set by the clock check is kept and the title becomes the clock
				// error, so the dialog shows the device time; every other case overwrites desc.
				int ssl_error = error.getPrimaryError();
				switch (ssl_error)
				{
					case SslError.SSL_UNTRUSTED:
						desc = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_untrusted);
						break;
					case SslError.SSL_EXPIRED:
						desc = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_expired);
						break;
					case SslError.SSL_IDMISMATCH:
						desc = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_idmismatch);
						break;
					case SslError.SSL_NOTYETVALID:
						sslMessage = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_not_yet_valid);
						if(desc == null){
							desc = sslMessage;
						} else {
							// the device clock is wrong
							reason = activity.getString(R.string.clock_error_msg);
							errorMessage = "CLOCK error";
						}
						break;
					case SslError.SSL_INVALID:
						desc = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_invalid);
						break;
					case SslError.SSL_DATE_INVALID:
						sslMessage = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_date_invalid);
						if(desc != null){
							// the device clock is wrong
							reason = activity.getString(R.string.clock_error_msg);
							errorMessage = "CLOCK error";
						} else {
							desc = sslMessage;
						}
						break;
					default:
						desc = "WebClient received SSL error. Try again later. " + activity.getString(R.string.notification_error_ssl_cert_invalid);
						break;
				}

				Logger.getInstance().forceError(logTag, errorMessage);

				showErrorDialog(errorMessage, reason, desc, new Runnable() {

					// Dismisses the dialog itself before reloading, unlike the load-error retry,
					// which leaves that to onPageFinished.
					public void run() {
						dismissErrorDialog();
						if(webView == null || website == null)
						{
							Logger.getInstance().forceError(logTag, "jdo, after WebClientError missing WebView or website");
							System.exit(0);
						}
						webView.loadUrl(website);
					}
				});
				
				// do not proceed on SSL errors
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The portal host and the one extra fixed host fall through to the default, which
				// lets the WebView load them; everything else is routed by the text after "://".
				Uri requestUri = Uri.parse(url);
				if (isHostAllowed(requestUri, allowedHost) || isHostAllowed(requestUri, "client.entry.bg")) {

					return super.shouldOverrideUrlLoading(view, url);
				} 

				String[] parts = url.split("://");
				// URIs without "://" (tel:, mailto:) have no second part
				if ( parts.length < 2 ) {
					parts = new String[] { url, "" };
				}

				if ( parts[1].equals("com.android.settings") || parts[1].equals("com.android.tv.settings") ) {

					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					activity.startActivity(intent);
					return true;
				}
				// These keywords move the task to the back rather than finishing the activity.
				if ( parts[1].equals("launcher") || parts[1].equals("bg.brasano.rc.launcher") || parts[1].equals("bg.brasano.rntv.launcher"))
				{
					activity.moveTaskToBack(true);
					return true;
				}

				// A "launchapp" scheme treats the text after "://" as a package name to start.
				if ( parts[1] != null && parts[0].equals("launchapp")) {

					launchApp(parts[1]);
					return true;
				}

				Logger.getInstance().debug(logTag, "shouldOverrideUrlLoading URL: " + url + " WebSite: " + website);

				// handle any app URIs (http, tel, geo, custom)
				try {

					// Anything else, such as an off-host http link or a tel: URI, goes to
					// whichever app handles ACTION_VIEW. If none does, startActivity throws, the
					// trace is printed, and false lets the WebView try the URL itself.
					Context context = view.getContext();

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

					return true;
				} catch (Exception ex) {

					ex.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * Settings depend on API level: plugins only strictly between FROYO and KITKAT, autoplay
	 * without a user gesture above JELLY_BEAN, and third-party cookies from LOLLIPOP on, where
	 * flush writes the cookie store to storage.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {

		WebSettings webSettings = webView.getSettings();			

		// enable JS (these are mandatory for web applications)
		webSettings.setJavaScriptEnabled(true);

		webSettings.setGeolocationEnabled(true);

		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {

			webSettings.setPluginState(WebSettings.PluginState.ON);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {

			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		// Enable cookies
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// enable third party cookies
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			CookieManager.getInstance().flush();
		} else {
			CookieManager.getInstance().setAcceptCookie(true);
		}
	}

	public String getDeviceType() {
		return this.deviceType;
	}
	
	/**
	 * Must run once before use. It installs the settings and both clients and clears the cache,
	 * then starts the first connectivity-checked load; handleBackPress relies on the chromeClient
	 * set here.
	 */
	public void init(FrameLayout customViewContainer, FrameLayout mContentView) {

		Logger.getInstance().debug(logTag, "in RcWebViewWrapper.init()");

		configureWebSettings();

		setupWebViewClient();

		chromeClient = new FullscreenChromeClient(customViewContainer, mContentView);
		webView.setWebChromeClient(chromeClient);

		webView.clearCache(true);

		webView.setScrollbarFadingEnabled(true);

		reloadPortal();
	}

	/**
	 * The listener fires once, on the first finished page after the splash is removed; without a
	 * splash view it never fires.
	 */
	public void setPageListener(Callback listener) {

		this.listener = listener;
	}

	/**
	 * Returns true only for a second press within 2000 ms of a first, which the caller can treat
	 * as an exit request. A first press closes a shown custom view without arming the timer, or
	 * else shows the notice and arms it.
	 */
	public boolean handleBackPress(String backPressNotice) {

		// Double tap back to exit
		if (this.backPressPending) {

			return true;
		}

		if (this.chromeClient.isCustomViewShown()) {

			this.chromeClient.onHideCustomView();
			return false;
		} else {

			// Otherwise, exit the app
			this.backPressPending = true;
			Toast.makeText(this.activity, backPressNotice, Toast.LENGTH_SHORT).show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				public void run() {

					backPressPending = false;
				}
			}, 2000);

			return false;
		}
	}

	public View getWebView() {

		return this.webView;
	}

	/**
	 * When the launcher package is installed, the launch is delegated to it by a broadcast that
	 * carries the package name; otherwise the app's own launch intent is started directly.
	 */
	public void launchApp(String appPackageName){

		if(DeviceUtils.isPackageInstalled("bg.brasano.rc.launcher", activity.getPackageManager()))
		{
			//intent to make launcher to launch App 
			Intent openIntent = new Intent();
			openIntent.putExtra("packageName", appPackageName);
			openIntent.setAction("bg.brasano.launcher.RUN_APP");
			DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), openIntent, "bg.brasano.rc.launcher");
		}else{
			Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
			// A package that is not installed has no launch intent
			if (launchIntent != null) {
				activity.startActivity(launchIntent);
			}
		}
	}

	/**
	 * Blanks and stops the page, dismisses the dialog while the activity still exists, and
	 * detaches both clients so no callback reaches this wrapper during destroy. The nulled fields
	 * make later onStart, onStop and reloadHome calls skip the WebView.
	 */
	public void onDestroy() {

		Logger.getInstance().debug(logTag, "in RcWebViewWrapper onDestroy()");

		webView.loadUrl("about:blank");

		webView.stopLoading();
		
		dismissErrorDialog();

		webView.setWebChromeClient(null);
		
		webView.setWebViewClient(null);
		
		webView.destroy();

		systemUiHider = null; 
		webView = null; 
		activity = null;
	}
	
	public void onStart() {

		Logger.getInstance().debug(logTag, "in RcWebViewWrapper onStart()");
		
		// resume the web view
		if ( this.webView != null ) {

			this.webView.onResume(); // API level 11
			// resumeTimers is process-wide, undoing the pauseTimers from onStop for every WebView.
			this.webView.resumeTimers(); 
			this.webView.requestFocus();
			this.systemUiHider.installVisibilityListener();
		}
	}

	public void onStop() {

		Logger.getInstance().debug(logTag, "in RcWebViewWrapper onStop()");

		dismissErrorDialog();

		if ( this.webView != null ) {
			this.webView.onPause(); // API level 11
			this.webView.pauseTimers(); 		
		}
	}

	/**
	 * Posts the load to the WebView's thread so it can be called from any thread; homeUrl is set
	 * only by the constructor.
	 */
	public void reloadHome() {
		lastErrorUrl = "";
		if (webView == null) { return; }
		
		Logger.getInstance().debug(logTag, "WebView reload Home");
		
		dismissErrorDialog();
		
		this.webView.post(new Runnable() {

			@Override
			public void run() {

				webView.loadUrl(homeUrl);
			}
		});
	}

}
