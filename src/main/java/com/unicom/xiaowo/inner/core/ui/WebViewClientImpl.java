/*
 * Watches the hosted WebView's page loads and link clicks for the owning WebViewActivity, writing
 * straight into its webView, errorLayout, progressBar, pageType and startUrl fields. The shared
 * pageLoaded flag is set when a page starts and cleared on a load error, and onPageFinished reads
 * it to choose between showing the page and showing the error layout. Link clicks are sorted by
 * URL text: callback prefixes go to the activity, success URLs are stopped, and other URLs set a
 * page type and title before loading.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.xiaowo.inner.tools.log.Logger;

import java.util.Locale;

class WebViewClientImpl extends WebViewClient
{
  final WebViewActivity activity;
  /**
   * Cleared only by onReceivedError; because onPageStarted sets it, a finish that follows an
   * error-free start shows the page.
   */
  boolean pageLoaded = false;

  WebViewClientImpl(WebViewActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    if (this.pageLoaded)
    {
      this.activity.webView.setVisibility(View.VISIBLE);
      this.activity.errorLayout.setVisibility(View.GONE);
      this.pageLoaded = true;
    }
    else
    {
      if (this.pageLoaded)
        return;
      this.activity.webView.setVisibility(View.GONE);
      this.activity.errorLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    if (!this.pageLoaded)
      this.pageLoaded = true;
    if (this.activity.progressBar != null)
      this.activity.progressBar.setVisibility(View.VISIBLE);
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    super.onReceivedError(view, errorCode, description, failingUrl);
    // Cleared so the onPageFinished that follows this error keeps the error layout shown instead
    // of the page.
    this.pageLoaded = false;
    this.activity.webView.setVisibility(View.GONE);
    this.activity.errorLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (TextUtils.isEmpty(url))
      return true;
    Logger.debug("WebViewActivity", "souul:=" + url);
    // The lower-cased copy is used only for the two callback prefixes; the later substring tests
    // run case-sensitively on the raw URL, so "unOrder" does not match the lowercase "order" test.
    String lowerUrl = url.toLowerCase(Locale.ENGLISH);
    if (lowerUrl.startsWith("xiaowoordercheckcallback"))
    {
      this.activity.handleXiaowoCall(url);
      return true;
    }
    if (lowerUrl.startsWith("xiaowoclosecallback"))
    {
      this.activity.finish();
      return false;
    }
    if (url.contains("active_succ") || url.contains("order_succ") || url.contains("unorder_succ") || url.contains("flowquery_succ"))
    {
      // Returning true stops the WebView from loading these success URLs, and pageType and
      // startUrl keep their previous values.
      return true;
    }
    if (url.contains("activeUser"))
    {
      this.activity.pageType = 2;
    }
    else if (url.contains("order"))
    {
      this.activity.pageType = 0;
    }
    else if (url.contains("unOrder"))
    {
      this.activity.pageType = 1;
    }
    else if (url.contains("queryRelation"))
    {
      this.activity.pageType = 3;
    }
    else
    {
      if (url.contains("active_succ"))
        return true;
      if (url.contains("order_succ"))
        return true;
      this.activity.pageType = -1;
    }
    // The URL and title are recorded before returning false, which lets the WebView load the URL
    // itself.
    this.activity.startUrl = url;
    this.activity.updateTitle();
    return false;
  }
}
