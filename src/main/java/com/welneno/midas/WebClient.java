/*
 * Routes every navigation in a web view through one decision: both shouldOverrideUrlLoading
 * overloads pass the url string to uriHandler. It then either lets the web view load the url or
 * launches another screen or app and reports the load as handled. The allowed host lives in
 * mWebViewDomain, which setWebViewDomain must set before navigation; while it is null or empty no
 * host matches, so every plain url leaves the web view. Errors from the newer error callback are
 * passed on to the older one, and each intercepted request gets an extra header before default
 * handling.
 */
package com.welneno.midas;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

import static android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class WebClient extends WebViewClient {

    /**
     * Used to start activities and show toasts; because every intent carries
     * FLAG_ACTIVITY_NEW_TASK, it may be a non-activity context.
     */
    private Context mContext;
    /**
     * Compared against url hosts in isWebViewHost; null until setWebViewDomain is called.
     */
    private String mWebViewDomain;

    public WebClient(Context context) {
        mContext = context;
    }

    public void setWebViewDomain(String webViewDomain) {
        mWebViewDomain = webViewDomain;
    }

    public String getWebViewDomain() {
        return mWebViewDomain;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older callback; delegating keeps both API levels on the same routing rules.
        return uriHandler(url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return uriHandler(request.getUrl().toString());
    }

    /**
     * Decides how a url is handled: launcher urls open the game screen, apk links open the
     * download screen, urls on the web view's own host load in the web view, and anything
     * else is handed to another app (itms-services links only show a message).
     *
     * @param url url
     * @return true if the web view should not load the url itself
     */
    private boolean uriHandler(String url) {
        Uri webUrl = Uri.parse(url);
        // The substring tests run in order, so a url containing "/launcher" anywhere, even on the
        // web view's own host or in a query, opens GameActivity, and ".apk" beats the host test
        // the same way.
        if (url.contains("/launcher")) {
            Intent intent = new Intent(mContext, GameActivity.class);
            intent.putExtra("url", url);
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
            mContext.startActivity(intent);
        } else if (url.contains(".apk")) {
            // With no content disposition or mime type the name comes from the url path, so a path
            // ending in game.apk gives game.apk.
            String fileName = URLUtil.guessFileName(url, null,null);
            Intent intent = new Intent(mContext, DownloadAPKActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("url", url);
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        } else if (isWebViewHost(webUrl.getHost())) {
            // The only branch that lets the web view load the url itself; every other branch
            // reaches the final return true.
            return false;
        } else if (!url.contains("itms-services")) {
            // Otherwise allow the OS to handle it
            Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the view intent, the toast replaces the exception
                // startActivity would throw.
                Toast.makeText(mContext, "This action is not compatible with your device", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Urls containing itms-services are never handed to the system; they only get the
            // message.
            Toast.makeText(mContext, "This action is not compatible with your device", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private boolean isWebViewHost(String host) {
        String domain = getWebViewDomain();
        // The host is null for urls without an authority, such as mailto:, so those go to another
        // app.
        if (host == null || domain == null || domain.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        // Matching ignores case and accepts the domain or any subdomain: with domain "shop", host
        // "m.Shop" matches but "myshop" does not, because the suffix must begin with a dot.
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
        // Redirect to deprecated method, so you can use it in all SDK versions
        onReceivedError(view,
                error.getErrorCode(), error.getDescription().toString(),
                req.getUrl().toString());
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Map<String, String> headers = request.getRequestHeaders();
        // Puts the marker header into the map from getRequestHeaders, then defers to the default
        // handling, which returns null so the web view loads the request itself.
        headers.put("X-Client-Wrapper", "1");
        return super.shouldInterceptRequest(view, request);
    }
}
