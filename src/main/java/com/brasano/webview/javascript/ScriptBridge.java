/*
 * Runs JavaScript in a WebView and dispatches DOM events on its window from native code. When the
 * page-finished callback invoke arrives, it marks the page loaded and fires the page-finished
 * event; before that, messages, errors and named events are dropped rather than queued. Events are
 * built from script templates and sent as javascript: URLs posted to the WebView's thread, while
 * evaluateScript uses evaluateJavascript.
 */
package com.brasano.webview.javascript;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brasano.webview.api.Callback;
import com.brasano.webview.api.ValueSource;
import com.brasano.webview.events.AppEvent;
import com.brasano.webview.log.Logger;

public class ScriptBridge implements com.brasano.webview.api.ScriptBridge, Callback {
	
	private final String logTag = ScriptBridge.class.getSimpleName();
	
	// The web view the scripts are run in
    protected WebView webView;
    
    // Indicates if page loaded
    protected boolean pageLoaded;
    
	public ScriptBridge(WebView webView) {
		
		this.webView = webView;
		this.pageLoaded = false;
	}

	@Override
	public String evaluateScript(final String script, final ValueCallback<String> callback) {
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
		
			if ( callback == null ) {
				
				this.webView.post(new Runnable() {
				
					@Override
					public void run() {
						
						webView.evaluateJavascript(script, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String response) {
							}
						});
					}
				});
			} else {
				this.webView.post(new Runnable() {
				
					@Override
					public void run() {
						
						webView.evaluateJavascript(script, callback);
					}
				});
			}
		}
		
		return null;
	}
	
	@Override
	public void invoke() {
		
		this.pageLoaded = true;
		
		this.dispatchEvent(AppEvent.ON_PAGE_FINISHED);
	}
	
	@Override
	public void dispatchEvent(ValueSource event) {
		
			dispatchNamedEvent(event.getValue());
	}
	
	@Override
	public void postError(String message) {

		this.postMessage("androidError", message);
	}

	@Override
	public void postMessage(String eventType, String eventData) {
		
		if ( !this.pageLoaded ) {
			return;
		}
		
		Logger.getInstance().debug(this.logTag, "dispatchEvent("+eventType+"): "+eventData);

		String jsCodeTemplate = 
			"(function() { "+
			    "var customEvent, eventType = '%s', eventData = '%s'; "+
			    "if (document.createEvent) { "+
			        "customEvent = document.createEvent('CustomEvent'); "+
			        "customEvent.initCustomEvent(eventType, false, true, eventData); "+
			    "} else { "+
			        "customEvent = new Event(eventType, eventData); "+
			    "} "+
			    "window.dispatchEvent(customEvent); "+
			"}());";
		
		// Both values sit inside single quotes, so both are escaped; for example, it's 50% becomes
		// it\'s 50\x25, so neither the quote nor the URL's percent-decoding breaks the script.
		String jsCode = String.format(jsCodeTemplate, escapeScriptString(eventType), escapeScriptString(eventData));

		loadUrlOnUiThread("javascript:"+jsCode);
	}

	// Escapes text for a single-quoted JavaScript string inside a javascript: URL, where '%' would
	// be URL-decoded before the script runs. A null text stays "null", as String.format gives it.
	private static String escapeScriptString(String text) {
		StringBuilder escaped = new StringBuilder();
		for (char c : String.valueOf(text).toCharArray()) {
			switch (c) {
				case '\\': escaped.append("\\\\"); break;
				case '\'': escaped.append("\\'"); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				// '%' becomes a JavaScript hex escape, so percent-decoding of the javascript: URL
				// cannot turn "%41" into "A".
				case '%': escaped.append("\\x25"); break;
				// Line and paragraph separators can end a string literal in older JavaScript, so
				// they are escaped the same way as \n.
				case '\u2028': escaped.append("\\u2028"); break;
				case '\u2029': escaped.append("\\u2029"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
    public void dispatchNamedEvent(String eventName) {
        
    	if ( !this.pageLoaded ) {
    		return;
    	}
    	
    	Logger.getInstance().debug(this.logTag, "dispatchEvent("+eventName+")");

        String jsCodeTemplate = 
    		"(function() { "+
			"var customEvent; "+
			"if (document.createEvent) { "+
			"customEvent = document.createEvent('Event'); "+
			"customEvent.initEvent('%s', false, true); "+
			"} else { "+
			"customEvent = new Event('%s'); "+
			"} "+
			"window.dispatchEvent(customEvent); "+
			"}());";
        
        // The name goes unescaped into both quoted slots, so it must contain no quote or percent
        // sign.
        String jsCode = String.format(jsCodeTemplate, eventName, eventName);
        
    	loadUrlOnUiThread("javascript:"+jsCode);
    }
	
    /**
     * loadUrl must run on the WebView's thread, so the call is posted, and scripts run in the
     * order they were posted.
     */
    protected void loadUrlOnUiThread(final String url) {
        
    	this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
