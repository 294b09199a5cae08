/*
 * Robolectric tests that start MainActivity through Start.launch and then check the shadow
 * WebView, its WebViewClient, the DownloadManager shadow and the intents the activity starts. Each
 * test launches a fresh activity and calls the client callbacks directly instead of loading real
 * pages. The main result checked is the last URL loaded into activity.webView, including the
 * javascript: calls sent to the error page.
 */
package com.syderex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The id query value equals the ANDROID_ID that Start.launch writes, so the expected home URL
     * carries that device id.
     */
    private static final String HOME = "https://www.read.example?version=3&id=1a2b3c4d5e6f7081";

    private static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Builds the exact javascript: URL the activity is expected to load, with the resolved string
     * resource in quotes; tests compare it with assertEquals, so the quoting and the trailing
     * semicolon must match exactly.
     */
    private static String errorScript(MainActivity activity, int message) {
        return "javascript:error('" + activity.getString(message) + "');";
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * WebResourceRequest is an interface, so a dynamic proxy stands in for it and every method
     * returns mainFrame; this only holds for calls to boolean methods, because a method with
     * another return type would fail when the Boolean is cast.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void startOpensTheHomePageWithTheWebViewSetUp() {
        MainActivity activity = Start.launch(null);
        assertEquals(HOME, lastUrl(activity));
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
    }

    @Test
    public void aWebLinkIsOpenedAndAnyOtherOpensTheHomePage() {
        assertEquals("https://www.read.example/kitap.php?id=7", lastUrl(Start.launch("https://www.read.example/kitap.php?id=7")));
        assertEquals(HOME, lastUrl(Start.launch("intent://www.read.example/kitap.php?id=7")));
    }

    @Test
    public void afterEachPageTheErrorScriptGetsTheConnectionMessage() {
        MainActivity activity = Start.launch(null);
        // Calling onPageFinished directly is enough, since the check only concerns the script
        // loaded after it.
        client(activity).onPageFinished(activity.webView, HOME);
        assertEquals(errorScript(activity, R.string.error_connection), lastUrl(activity));
    }

    @Test
    public void aLoadErrorShowsTheErrorPageWithTheMessageForTheNetworkState() throws Exception {
        MainActivity online = Start.launch(null);
        // An error on a subresource request leaves the home page in place; only a main-frame error
        // loads the error script.
        client(online).onReceivedError(online.webView, request(false), null);
        assertEquals(HOME, lastUrl(online));
        client(online).onReceivedError(online.webView, request(true), null);
        assertEquals(errorScript(online, R.string.error_default), lastUrl(online));

        // The test relies on the activity launched next seeing this cleared network state, which
        // is what makes it offline.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Start.launch(null);
        // A separate WebView is passed as the failing view, showing that the error page goes into
        // the view given to the callback while the message script still goes to activity.webView.
        WebView failed = new WebView(offline);
        client(offline).onReceivedError(failed, request(true), null);
        assertEquals("file:///android_asset/error.html", shadowOf(failed).getLastLoadedUrl());
        assertEquals(errorScript(offline, R.string.error_connection), lastUrl(offline));

        // Checks that the asset defines the error(text) function the javascript: calls rely on.
        try (InputStream page = offline.getAssets().open("error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("function error(text)"));
        }
    }

    @Test
    public void aQuoteIsDownloadedAndSharedAndOtherPagesAreNot() throws Exception {
        // Points the public directory at external storage so the download destination resolves
        // under a writable path.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = Start.launch(null);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A page that is not a quote must neither queue a download nor start any activity.
        client(activity).doUpdateVisitedHistory(activity.webView, "https://www.read.example/kitap.php?id=7", false);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        client(activity).doUpdateVisitedHistory(activity.webView, "https://www.read.example/quotes.php#quote-12", false);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("https://read.example/medya/quotes/12.jpeg", request.getUri().toString());
        File image = new File(request.getDestination().getPath());
        assertTrue(image.getPath().endsWith("Pictures/Kitap Diyarı/kitap-12.jpeg"));
        // Sharing waits for the download to finish, so nothing has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The shadow manager writes no file, so the file is created by hand; both calls must
        // return true.
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());
        // The broadcast carries download id 0, the id the test expects for the queued request.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The receiver runs on the main looper, which must be idled before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI, not a file path, is what gets shared.
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void backGoesBackInTheHistoryElseLeaves() {
        MainActivity activity = Start.launch(null);
        // Two history entries make going back possible, so back calls goBack once and keeps the
        // activity open.
        shadowOf(activity.webView).pushEntryToHistory(HOME);
        shadowOf(activity.webView).pushEntryToHistory("https://www.read.example/kitap.php?id=7");
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A fresh activity has no history in the shadow, so back finishes it.
        MainActivity home = Start.launch(null);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
