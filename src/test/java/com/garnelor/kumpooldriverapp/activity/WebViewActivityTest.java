/*
 * A Robolectric test opens the web-page activity with a URL extra and checks three things: the
 * page loads with JavaScript on, links within the site open in the WebView itself, and the page's
 * "backToAndroid" bridge closes the activity.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.driver.ui.ViewIds;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class WebViewActivityTest extends AppTest {
    private static final String GUIDE = "https://www.driverapp.example/guide/";

    /** A tap on a link of the page. */
    private static WebResourceRequest link(String url) {
        // The request is a user-tapped GET in the main frame with no redirect and no headers, the
        // shape of an ordinary link click.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void pageLoadsKeepsItsLinksAndClosesFromItsBackButton() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", GUIDE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(ViewIds.webView);
        assertEquals(GUIDE, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // False from shouldOverrideUrlLoading means the WebView is left to load the link itself
        // instead of the app handling it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("https://www.driverapp.example/faq/")));

        Object bridge = shadowOf(page).getJavascriptInterface("backToAndroid");
        Method back = bridge.getClass().getMethod("onBackClicked");
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        back.setAccessible(true);
        back.invoke(bridge);
        assertTrue(activity.isFinishing());
    }
}
