/*
 * Checks that WebViewActivity, launched with no extras, points its WebView at the web app index
 * under MyConfig.BASE_URL, and that this index really answers 200. It then checks how the back key
 * is split between page history and closing the screen. History is faked by pushing two entries
 * into ShadowWebView, so only the first back press finds a page to go back to.
 */
package com.jaltelor.xf.web;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.utils.MyConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity loads the web app's index from BASE_URL; back steps back in the page, then closes. */
public class WebViewActivityTest extends AppTest {

    @Test
    public void loadsIndexAndBackGoesBackThenCloses() throws Exception {
        WebViewActivity activity = launch(WebViewActivity.class, null);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        String index = MyConfig.BASE_URL + "/10119firemencloudclass/webapp/index.html";
        assertEquals(index, web.getLastLoadedUrl());
        // This is a real HTTP call, so the test needs the server behind BASE_URL to be reachable;
        // try-with-resources closes the response.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(index).build()).execute()) {
            assertEquals(200, page.code());
        }
        web.pushEntryToHistory(index);
        web.pushEntryToHistory(MyConfig.BASE_URL + "/10119firemencloudclass/webapp/home.html");
        // True means the activity handled the back key itself, so the key is not passed on.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The count stays at 1 because, with one history entry left, the activity finishes instead
        // of calling goBack again.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
