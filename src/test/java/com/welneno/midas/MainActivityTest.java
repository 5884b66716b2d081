/*
 * Robolectric tests that check how MainActivity's WebClient routes links: site pages stay in the
 * WebView, launcher links start GameActivity, .apk links start DownloadAPKActivity, which queues a
 * download, and other links become intents for other apps or a toast. A further test checks that
 * requests get a wrapper header.
 */
package com.welneno.midas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Field initialisers run once per test instance, so every test gets a newly created activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView webView = webViewOf(activity);
    private final WebClient client = (WebClient) shadowOf(webView).getWebViewClient();

    private static WebView webViewOf(Activity activity) {
        // setContentView makes the WebView the only child of the content frame, hence index 0.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Asserts that the client claimed the link, then returns the intent it started, or null when
     * none was started.
     */
    private Intent open(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensSite() {
        assertEquals(MainActivity.URL, shadowOf(webView).getLastLoadedUrl());
        // A www subdomain counts as the site, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.welneno.com/"));
    }

    @Test
    public void launcherLinkOpensGame() {
        String url = MainActivity.URL + "launcher";
        Intent intent = open(url);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(webViewOf(game)).getLastLoadedUrl());
    }

    @Test
    public void apkLinkDownloads() {
        String url = MainActivity.URL + "midas.apk";
        Intent intent = open(url);
        assertEquals(DownloadAPKActivity.class.getName(), intent.getComponent().getClassName());
        DownloadManager manager = Robolectric.buildActivity(DownloadAPKActivity.class, intent).setup().get()
                .getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The destination is a file in the Downloads directory named midas.apk, taken from the
        // link.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Download/midas.apk"));
    }

    @Test
    public void otherLinksGoToOtherApps() {
        for (String url : new String[] {"https://other.org/", "mailto:a@welneno.com"}) {
            Intent intent = open(url);
            assertEquals(url, intent.getDataString());
        }
        // Neither of these links starts an activity, and each shows one toast, giving the count of
        // 2; market only fails after checkActivities(true) makes the shadow refuse intents that no
        // activity resolves.
        assertNull(open("itms-services://?action=download-manifest"));
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(open("market://details"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("This action is not compatible with your device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marksRequests() {
        Map<String, String> headers = new HashMap<>();
        // The proxy answers getUrl with the site address and every other WebResourceRequest method
        // with the map, so getRequestHeaders returns the map the client writes into.
        client.shouldInterceptRequest(webView, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(MainActivity.URL) : headers));
        assertEquals("1", headers.get("X-Client-Wrapper"));
    }
}
