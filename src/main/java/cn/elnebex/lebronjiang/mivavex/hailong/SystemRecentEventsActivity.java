/*
 * Loads the intent's url into a WebView that keeps navigation inside the activity, and uses the
 * page history for the back key.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Mivavex.R;

/**
 * Shows the web page given as the extra "url" (events, ads, about us).
 */
public class SystemRecentEventsActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_recent_events);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Without the extra the WebView stays blank; nothing is loaded.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through visited pages first and closes the screen only when no history is
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
