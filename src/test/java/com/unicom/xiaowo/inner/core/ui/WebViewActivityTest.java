package com.unicom.xiaowo.inner.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unicom.xiaowo.AuthTypesTest;
import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> controller;

    private WebViewActivity open(String url, int pageType, int sdkType) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url)
                .putExtra("pageType", pageType).putExtra("mSdkType", sdkType);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return controller.get();
    }

    /** The first view under root whose text is the given one, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pageLoadsFailsRetriesSortsLinksReloadsAndSaysDismiss() {
        AuthTypesTest.resetControls();
        WebViewActivity activity = open("http://127.0.0.1/h5/unorder.html", 1, 1);
        ShadowWebView web = shadowOf(activity.webView);
        View root = activity.findViewById(android.R.id.content);
        assertNotNull(find(root, "返回"));
        assertEquals("流量退订", activity.titleView.getText().toString());
        assertEquals("http://127.0.0.1/h5/unorder.html", web.getLastLoadedUrl());
        assertSame(activity.webView.getParent(), activity.errorLayout.getParent());

        WebViewClient client = web.getWebViewClient();
        client.onReceivedError(activity.webView, -2, "no net", "http://127.0.0.1/h5/unorder.html");
        client.onPageFinished(activity.webView, "http://127.0.0.1/h5/unorder.html");
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());

        // Links set the page type and title; success pages are not loaded.
        String[][] links = {{"http://h/activeUser", "流量激活"}, {"http://h/unOrder", "流量退订"},
                {"http://h/queryRelation", "流量查询"}, {"http://h/x", ""}, {"http://h/order?a=1", "流量订购"}};
        for (String[] link : links) {
            assertFalse(client.shouldOverrideUrlLoading(activity.webView, link[0]));
            assertEquals(link[0], link[1], activity.titleView.getText().toString());
        }
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://h/active_succ"));
        assertEquals("流量订购", activity.titleView.getText().toString());

        find(root, "稍后重试").performClick();
        assertEquals("http://h/order?a=1", web.getLastLoadedUrl());
        client.onPageStarted(activity.webView, "http://h/order?a=1", null);
        client.onPageFinished(activity.webView, "http://h/order?a=1");
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertTrue(web.getOnLongClickListener().onLongClick(activity.webView));
        // Leaving the activity a while and coming back keeps the page the user got to.
        activity.webView.loadUrl("http://h/order?a=2");
        controller.pause().resume();
        assertEquals("http://h/order?a=2", web.getLastLoadedUrl());

        // AuthControl's start message sends the reload broadcast: its page and title are shown.
        AuthControl control = AuthControl.getOrCreateInstance(app, 1);
        control.reloadUrl = "http://127.0.0.1/h5/flowquery.html";
        control.pageType = 3;
        control.postStartMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("流量查询", activity.titleView.getText().toString());
        assertEquals("http://127.0.0.1/h5/flowquery.html", web.getLastLoadedUrl());

        // Back goes through the history, then closes; leaving tells the proxy dialog to go.
        web.setCanGoBack(true);
        ((View) find(root, "返回").getParent()).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        ((View) find(root, "返回").getParent()).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        Intent dismiss = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.xiaowo.inner.woproxy", dismiss.getAction());
        assertEquals("dismiss", dismiss.getStringExtra("dialog"));
    }

    @Test
    public void pageCallbacksReachReAuthWithOrderType() throws Exception {
        AuthTypesTest.resetControls();
        AuthControl.getOrCreateInstance(app, 3);
        ConfigStore.getInstance().putValues(3, Arrays.asList("cpid", "appid", "entrcy_key"),
                Arrays.asList("10000001", "20000001", "woflowkey01"));
        WebViewActivity activity = open("http://127.0.0.1/h5/order.html", 0, 3);
        WebViewLogic bridge = (WebViewLogic) shadowOf(activity.webView).getJavascriptInterface("xiaowo");

        bridge.WOSDKJsCallBack(0, 0, "18600000001", "");
        assertEquals("18600000001", ConfigStore.getInstance().getPhoneNumber(3));
        bridge.WOSDKJsCallBack("{\"type\":2,\"status\":0,\"phoneNum\":\"18600000002\",\"orderid\":\"idk2\"}");
        assertEquals("18600000002", ConfigStore.getInstance().getPhoneNumber(3));
        assertEquals("idk2", ConfigStore.getInstance().getIdKey(3));

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String payload = CipherUtil.encrypt("{\"woType\":2,\"woStatus\":0,\"phoneNumber\":\"18600000003\","
                + "\"woIdkey\":\"idk3\"}", WebViewActivity.MATO_KEY);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "xiaowoOrderCheckCallback://xiaowocall/" + payload));
        assertEquals("18600000003", ConfigStore.getInstance().getPhoneNumber(3));
        assertEquals("idk3", ConfigStore.getInstance().getIdKey(3));

        bridge.refreshTitle(3);
        assertEquals("流量查询", activity.titleView.getText().toString());
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "xiaowoclosecallback://"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlShowsErrorLayoutAndToastInTheGivenColours() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "").putExtra("pageType", 2)
                .putExtra("titleType", 0).putExtra("textColor", "#00ff00").putExtra("backgroundColor", "#0000ff");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("流量激活", activity.titleView.getText().toString());
        assertEquals(0xff00ff00, activity.titleView.getCurrentTextColor());
        assertEquals(0xff00ff00, find(activity.errorLayout, "稍后重试").getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals("url地址错误", ShadowToast.getTextOfLatestToast());
    }
}
