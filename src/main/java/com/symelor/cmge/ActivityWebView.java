/*
 * A full-screen in-app browser. open() starts it with the URL as an intent extra, and onCreate
 * builds a WebView, configures it and loads that URL. Link clicks go through WebViewClientImpl,
 * which keeps web, mail and file links inside the view and passes every other scheme to other apps
 * through an ACTION_VIEW intent. The back key walks the page history before closing the screen,
 * and onDestroy tears the WebView down.
 */
package com.symelor.cmge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class ActivityWebView extends Activity {
	private static final String EXTRA_URL = "mobi.xunyou.innerwebview.url";

	private WebView webView;

	/**
	 * Returns false and starts nothing when the URL is null or empty. Otherwise it returns true
	 * once the start request has been made.
	 */
	public static boolean open(Activity activity, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Intent intent = new Intent(activity, ActivityWebView.class);

		if (!TextUtils.isEmpty(url)) {
			intent.putExtra(EXTRA_URL, url);
		}

		activity.startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		webView = new WebView(this);

		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		initWebView(webView);

		// If the extra is missing or empty, nothing is loaded and the view stays blank.
		String home = getIntent().getStringExtra(EXTRA_URL);
		if (!TextUtils.isEmpty(home)) {
			webView.loadUrl(home);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history. The activity only closes when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webview) {
		// The client starts external intents from the current Unity activity, not from this
		// activity. That is why it adds FLAG_ACTIVITY_NEW_TASK.
		webview.setWebViewClient(new WebViewClientImpl(UnityPlayer.currentActivity));

		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(false);
		// The two file-URL settings exist only from API 16 (JELLY_BEAN), so they are guarded by
		// the SDK version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
	}

	/**
	 * Safe to call more than once, because the field is nulled after the first teardown.
	 */
	private void cleanup() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	private static class WebViewClientImpl extends WebViewClient {
		private static final String[] NO_OVERRIDE_URL_PREFIX = { "http://", "https://", "ftp://", "mailto:", "file://" };

		private final Context context;

		WebViewClientImpl(Context context) {
			this.context = context;
		}

		private static boolean needURLOverride(String url) {
			for (String prefix : NO_OVERRIDE_URL_PREFIX) {
				if (url.startsWith(prefix)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (needURLOverride(url)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				view.loadUrl(url);
			}
			// Always returns true, so the WebView never navigates by itself. Listed schemes are
			// loaded here explicitly. For other schemes, if no app can handle the intent, the
			// exception is printed and the current page stays.
			return true;
		}
	}
}
