/*
 * Hosts a WebView page for traffic ordering, unsubscribing, activation or query, built in code
 * with a title bar above the web view and a hidden error panel below it. onCreate registers a
 * reload receiver, reads url, pageType, titleType and mSdkType from the intent, and builds the
 * view. onResume then loads the start URL once, or shows the error panel when the URL is empty.
 * Page scripts reach a WebViewLogic exposed as "xiaowo", whose callbacks come back through
 * WebViewCallbackImpl. handleXiaowoCall turns an encrypted "xiaowocall/" URL into the same
 * reAuthWithOrderType call.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;
import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    /**
     * Package-visible so WebViewCallbackImpl can retitle it. Either title-bar builder sets it
     * before its first updateTitle call.
     */
    TextView titleView;
    WebView webView;
    /**
     * Stays empty when the intent has no url. onResume then shows the error panel instead of
     * loading.
     */
    String startUrl = "";
    /**
     * Values 0 to 3 select the order, unsubscribe, activate and query titles, and any other value
     * gives an empty title. WebViewCallbackImpl may change it after start.
     */
    int pageType = 0;
    ProgressBar progressBar;
    /**
     * 0 picks the code-built title bar. Any other value picks the inflated custom layout, whose
     * view ids come from startParams.
     */
    private int titleType = 0;
    /**
     * Defaults to 5 here and in parseStartParams. It is passed to WebViewLogic and picks the
     * AuthControl instance used by handleXiaowoCall.
     */
    int sdkType = 5;
    /**
     * Key given to CipherUtil.decrypt for the payload that follows "xiaowocall/".
     */
    public final static String MATO_KEY = "MATO_KEY_PLACEHOLDER";

    private WebViewLogic logic;
    private WebSettings webSettings;
    private WebChromeClientImpl webChromeClient;
    private WebViewClientImpl webViewClient;
    RelativeLayout errorLayout;
    /**
     * Holds the intent extras only when they contain titleType. When titleType is non-zero, this
     * is therefore never null.
     */
    private Bundle startParams = null;

    private LinearLayout rootLayout;
    private Context context;

    private BroadcastReceiver reloadReceiver = null;

    private void parseStartParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        startUrl = bundle.getString("url");
        pageType = bundle.getInt("pageType", 0);
        sdkType = intent.getIntExtra("mSdkType", 5);
        // The extras become startParams only when titleType is present. Without it, no colors,
        // images or layout ids are read and the default title bar uses black text.
        if (bundle.containsKey("titleType")) {
            startParams = bundle;
            titleType = startParams.getInt("titleType");
        } else {
            startParams = null;
            titleType = 0;
        }
        Log.e("WebViewActivity", "-------getStartParam----,mPageType=" + pageType + ",mTitleType=" + titleType+",mSdkType="+sdkType);
        Log.e("WebViewActivity", "-------getStartParam----,mUrl=" + startUrl);
    }

    final void handleXiaowoCall(String url) {
        // Everything after the last "xiaowocall/" is taken as cipher text; for example, a URL
        // ending in "xiaowocall/ABC" yields "ABC".
        String info = url.substring(url.lastIndexOf("xiaowocall/") + "xiaowocall/".length());
        String decodeStr = "";

        Logger.debug("WebViewActivity", "info:=" + info);
        try {
            // Any decryption failure is only printed. decodeStr then stays empty and the method
            // falls through to the error log at the end.
            decodeStr = CipherUtil.decrypt(info, MATO_KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug("WebViewActivity", "decodeStr:=" + decodeStr);

        if (!TextUtils.isEmpty(decodeStr)) {
            try {
                // The decrypted text must be a JSON object holding woType, woStatus, phoneNumber
                // and woIdkey. A missing or mistyped field throws JSONException and ends in the
                // same error log.
                JSONObject object = new JSONObject(decodeStr);
                int type = object.getInt("woType");
                int resCode = object.getInt("woStatus");
                String phoneNum = object.getString("phoneNumber");
                String idKey = object.getString("woIdkey");
                Logger.debug("WebViewActivity", "xiaowoOrderCheckCallback------mSdkType="+sdkType+",type=" + type + ",woStatus" + resCode + ",phoneNumber=" + phoneNum + ",idKey=" + idKey);
                AuthControl.getExistingInstance(sdkType).reAuthWithOrderType(context.getApplicationContext(), type, resCode, phoneNum, idKey);
                // Returning here keeps the error log below for the failure paths only.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("WebViewActivity", "callback reAuthWithOrderType error");

    }

    private void createView() {
        Logger.debug("WebViewActivity", "-----------createView--------------");
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Both builders add their bar to rootLayout before anything else, so the bar sits above
        // the web view in the vertical layout.
        if (titleType == 0) {
            createDefaultTitleBar();
        } else {
            createCustomTitleBar();
        }


        // The web view must exist before initWebView configures it.
        webView = new WebView(context);
        initWebView();

        errorLayout = new RelativeLayout(context);
        errorLayout.setBackgroundColor(Color.WHITE);
        createErrorView();

        // The web view and error panel both ask for MATCH_PARENT and are shown one at a time. The
        // lines below start with the web view visible.
        rootLayout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(errorLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        setContentView(rootLayout);
    }

    private void createErrorView() {
        LinearLayout errorContentLayout = new LinearLayout(context);
        errorContentLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView smileImageView = new ImageView(context);
        TextView errorTextView = new TextView(context);
        Button reloadButton = new Button(context);

        LinearLayout.LayoutParams smileParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        smileParams.gravity = Gravity.CENTER;
        smileParams.setMargins(0, 0, 0, PhoneInfoTools.dipToPx(context, 10));

        LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        reloadParams.gravity = Gravity.CENTER;
        reloadParams.setMargins(0, PhoneInfoTools.dipToPx(context, 10), 0, PhoneInfoTools.dipToPx(context, 10));

        // The not-found image is used only with the default title bar, and only when the start
        // params supply a drawable id under NotFoundImg.
        if (titleType == 0) {
            if (startParams != null && startParams.containsKey("NotFoundImg")) {
                smileImageView.setImageResource(startParams.getInt("NotFoundImg"));
                smileImageView.setVisibility(View.VISIBLE);
                errorContentLayout.addView(smileImageView, smileParams);
            }
        }

        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorParams.gravity = Gravity.CENTER;
        errorParams.setMargins(0, PhoneInfoTools.dipToPx(context, 10), 0, PhoneInfoTools.dipToPx(context, 10));

        errorTextView.setText("抱歉，页面内容打开失败");
        errorTextView.setTextSize(16);
        errorTextView.setGravity(Gravity.CENTER_VERTICAL);
        errorContentLayout.addView(errorTextView, errorParams);


        reloadButton.setText("稍后重试");
        reloadButton.setGravity(Gravity.CENTER);

        if (titleType == 0) {
            if (startParams != null && startParams.containsKey("backgroundColor")) {
                // A backgroundColor extra colors the retry button and also switches the error text
                // to a fixed color. Color.parseColor throws IllegalArgumentException for a string
                // it cannot parse.
                reloadButton.setBackgroundColor(Color.parseColor(startParams.getString("backgroundColor")));
                errorTextView.setTextColor(Color.parseColor("#ffb605"));
            }
            if (startParams != null && startParams.containsKey("textColor")) {
                reloadButton.setTextColor(Color.parseColor(startParams.getString("textColor")));
            } else {
                reloadButton.setTextColor(Color.BLACK);
            }
        }

        reloadButton.setTextSize(16);
        reloadButton.setPadding(5, 0, 5, 0);
        reloadButton.setOnClickListener(new RetryClickListener(WebViewActivity.this));
        errorContentLayout.addView(reloadButton, reloadParams);


        RelativeLayout.LayoutParams errorLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The message, optional image and retry button are centred as one block inside the error
        // panel.
        errorLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorLayout.addView(errorContentLayout, errorLayoutParam);
    }

    private void createDefaultTitleBar() {
        // This 50dp height, converted to pixels, is shared by the bar, the back area and the
        // title.
        int height = PhoneInfoTools.dipToPx(context, 50);

        RelativeLayout toolbarLayout = new RelativeLayout(context);

        if (startParams != null && startParams.containsKey("backgroundColor")) {
            toolbarLayout.setBackgroundColor(Color.parseColor(startParams.getString("backgroundColor")));
        }
        toolbarLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height
                )
        );

        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setOnClickListener(new TitleBackClickListener(WebViewActivity.this));
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                height
        );
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayoutParams.leftMargin = PhoneInfoTools.dipToPx(context, 10);
        backLayoutParams.gravity = Gravity.CENTER_VERTICAL;


        TextView backTextView = new TextView(context);
        backTextView.setText("返回");

        backTextView.setTextSize(16);
        backTextView.setPadding(5, 0, 5, 0);
        backTextView.setTextColor(Color.BLACK);
        backTextView.setGravity(Gravity.CENTER_VERTICAL);

        ImageView backImageView = new ImageView(context);

        // With a backImg drawable id, the back area shows a 30dp square image; otherwise it shows
        // the text label. Only the chosen view is added to backLayout.
        if (startParams != null && startParams.containsKey("backImg")) {
            backImageView.setVisibility(View.VISIBLE);
            backTextView.setVisibility(View.GONE);
            backImageView.setImageResource(startParams.getInt("backImg"));

            backLayoutParams.width = PhoneInfoTools.dipToPx(context, 30);
            backLayoutParams.height = PhoneInfoTools.dipToPx(context, 30);

            backLayout.addView(backImageView, backLayoutParams);
        } else {
            backImageView.setVisibility(View.GONE);
            backTextView.setVisibility(View.VISIBLE);
            backLayout.addView(backTextView, backLayoutParams);
        }

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                height
        );
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        toolbarLayout.addView(backLayout, backParams);

        titleView = new TextView(context);
        // Called as soon as titleView exists, so the bar shows the page type's title from the
        // start.
        updateTitle();
        titleView.setTextSize(16);
        // The same textColor extra used for the retry button colors the title; without it the
        // title is black.
        if (startParams != null && startParams.containsKey("textColor")) {
            titleView.setTextColor(Color.parseColor(startParams.getString("textColor")));
        } else {
            titleView.setTextColor(Color.BLACK);
        }
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                height
        );
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, backTextView.getId());

        toolbarLayout.addView(titleView, titleParams);

        rootLayout.addView(toolbarLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void createCustomTitleBar() {
        if (startParams == null) {
            return;
        }

        // The start params must give layoutId for a layout whose root is a FrameLayout. It must
        // also give ImageButton ids under backId, refreshId and closeId, and a TextView id under
        // titleId. Another root type throws ClassCastException.
        FrameLayout toolbarLayout = (FrameLayout) LayoutInflater.from(context).inflate(startParams.getInt("layoutId"), null);

        ImageButton backImageView = (ImageButton) toolbarLayout.findViewById(startParams.getInt("backId"));
        backImageView.setOnClickListener(new TitleBackClickListener(WebViewActivity.this));

        titleView = (TextView) toolbarLayout.findViewById(startParams.getInt("titleId"));
        updateTitle();
        titleView.setGravity(Gravity.CENTER);

        ImageButton refreshImageView = (ImageButton) toolbarLayout.findViewById(startParams.getInt("refreshId"));
        // The refresh and close buttons get listeners but start hidden.
        refreshImageView.setVisibility(View.GONE);
        refreshImageView.setOnClickListener(new RetryClickListener(WebViewActivity.this));

        ImageButton closeImageView = (ImageButton) toolbarLayout.findViewById(startParams.getInt("closeId"));
        closeImageView.setVisibility(View.GONE);
        closeImageView.setOnClickListener(new CloseClickListener(WebViewActivity.this));

        // progressBar is set only when progressId is given, so it can stay null.
        if (startParams.containsKey("progressId")) {
            progressBar = (ProgressBar) toolbarLayout.findViewById(startParams.getInt("progressId"));
        }

        rootLayout.addView(toolbarLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void initWebView() {
        webViewClient = new WebViewClientImpl(WebViewActivity.this);
        webChromeClient = new WebChromeClientImpl(WebViewActivity.this);
        // WebViewLogic gets its callback before any page can call it through the interface added
        // below.
        logic = new WebViewLogic(context, sdkType);
        logic.setWebViewCallback(new WebViewCallbackImpl(WebViewActivity.this));

        //webkit cache
        webView.clearCache(true);
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Public methods of logic become callable from page scripts under the name "xiaowo". This
        // relies on JavaScript being enabled above.
        webView.addJavascriptInterface(logic, "xiaowo");
        webView.setOnLongClickListener(new TitleLongClickListener(WebViewActivity.this));
    }

    /**
     * Uses the same mapping as WebViewCallbackImpl.refreshTitle; for example, pageType 2 shows the
     * activation title, and 9 shows an empty one.
     */
    final void updateTitle() {
        if (titleView != null) {
            String title = "";
            switch (pageType) {
                case 0:
                    title = "流量订购";
                    break;
                case 1:
                    title = "流量退订";
                    break;
                case 2:
                    title = "流量激活";
                    break;
                case 3:
                    title = "流量查询";
                    break;
            }
            titleView.setText(title);
        }
    }

    private void registerReloadReceiver() {
        // The receiver is registered in onCreate and unregistered in onDestroy, which checks the
        // field for null first.
        IntentFilter intentFilter = new IntentFilter("com.unicom.xiaowo.inner.core.ui.reload.webview");
        reloadReceiver = new ReloadReceiver(WebViewActivity.this);
        registerReceiver(reloadReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before any content is set, so it comes ahead of
        // createView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Every view builder uses this field, so it must be set before createView.
        context = WebViewActivity.this;

        registerReloadReceiver();

        // parseStartParams must run before createView, because titleType, startParams and sdkType
        // decide the layout and the WebViewLogic's SDK type.
        parseStartParams();

        createView();
    }

    @Override
    protected void onDestroy() {
        if (reloadReceiver != null) {
            unregisterReceiver(reloadReceiver);
        }

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        // Broadcasts a dialog-dismiss extra on the com.xiaowo.inner.woproxy action each time this
        // activity is destroyed.
        Intent intent = new Intent("com.xiaowo.inner.woproxy");
        intent.putExtra("dialog", "dismiss");
        context.sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("WebViewActivity", "------------onResume---");
        // Any exception during the first load is only printed, and the activity stays open.
        try {
            // The start page loads on the first resume; a page already shown keeps the user's place.
            if (webView.getUrl() != null) {
                return;
            }
            // The cache is cleared again right before the first load, so with LOAD_DEFAULT the
            // start page comes from the network.
            webView.clearCache(true);
            if (!TextUtils.isEmpty(startUrl)) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(startUrl);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this, "url地址错误", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
