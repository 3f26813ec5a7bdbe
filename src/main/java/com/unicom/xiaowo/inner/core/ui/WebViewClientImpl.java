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

  WebViewClientImpl(WebViewActivity paramWebViewActivity)
  {
    this.activity = paramWebViewActivity;
  }

  @Override
  public void onPageFinished(WebView paramWebView, String paramString)
  {
    super.onPageFinished(paramWebView, paramString);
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
  public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    if (!this.pageLoaded)
      this.pageLoaded = true;
    if (this.activity.progressBar != null)
      this.activity.progressBar.setVisibility(View.VISIBLE);
    super.onPageStarted(paramWebView, paramString, paramBitmap);
  }

  @Override
  public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
    // Cleared so the onPageFinished that follows this error keeps the error layout shown instead
    // of the page.
    this.pageLoaded = false;
    this.activity.webView.setVisibility(View.GONE);
    this.activity.errorLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return true;
    Logger.debug("WebViewActivity", "souul:=" + paramString);
    // The lower-cased copy is used only for the two callback prefixes; the later substring tests
    // run case-sensitively on the raw URL, so "unOrder" does not match the lowercase "order" test.
    String c = paramString.toLowerCase(Locale.ENGLISH);
    if (c.startsWith("xiaowoordercheckcallback"))
    {
      this.activity.handleXiaowoCall(paramString);
      return true;
    }
    if (c.startsWith("xiaowoclosecallback"))
    {
      this.activity.finish();
      return false;
    }
    if (paramString.contains("active_succ") || paramString.contains("order_succ") || paramString.contains("unorder_succ") || paramString.contains("flowquery_succ"))
    {
      // Returning true stops the WebView from loading these success URLs, and pageType and
      // startUrl keep their previous values.
      return true;
    }
    if (paramString.contains("activeUser"))
    {
      this.activity.pageType = 2;
    }
    else if (paramString.contains("order"))
    {
      this.activity.pageType = 0;
    }
    else if (paramString.contains("unOrder"))
    {
      this.activity.pageType = 1;
    }
    else if (paramString.contains("queryRelation"))
    {
      this.activity.pageType = 3;
    }
    else
    {
      if (paramString.contains("active_succ"))
        return true;
      if (paramString.contains("order_succ"))
        return true;
      this.activity.pageType = -1;
    }
    // The URL and title are recorded before returning false, which lets the WebView load the URL
    // itself.
    this.activity.startUrl = paramString;
    this.activity.updateTitle();
    return false;
  }
}
