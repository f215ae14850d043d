/*
 * Robolectric tests of CalcWebActivity, each started with id 7 against a fresh ServiceServer. They
 * drive the WebView through its shadow: the loaded URL and back history, the installed
 * WebViewClient's onPageStarted called by hand, the refresh listener taken out by reflection, the
 * download listener, and touches over a hit-tested link. The re-login tests put credentials in the
 * default preferences, then drain requests with AccountJobsTest.finishRequests.
 */
package com.example.gmapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import example.ServiceServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CalcWebActivityTest {
    /**
     * The page loaded with the client id appended. Tests compare it with id 7 from the start
     * intent, or with a newly registered id.
     */
    private static final String AUTH_SITE = "http://service.example/index.php?task=authSite&id=";
    private ServiceServer server;
    private CalcWebActivity activity;
    private WebView webView;

    @Before
    public void start() throws Exception {
        server = ServiceServer.start();
        activity = Robolectric.buildActivity(CalcWebActivity.class, new Intent().putExtra("id", "7")).setup().get();
        webView = activity.findViewById(R.id.webViewCalc);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void pageStarted(String url) {
        // Calls the activity's own WebViewClient as though the WebView had begun loading url, with
        // no favicon.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private void storeCredentials(String username, String pass) {
        // commit writes before returning, so the activity sees the values when the page event
        // comes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("username", username).putString("pass", pass).commit();
    }

    @Test
    public void loadsTheSiteAndGoesBackInItsHistory() {
        assertEquals(AUTH_SITE + "7", shadowOf(webView).getLastLoadedUrl());
        // Two history entries allow one goBack.
        shadowOf(webView).pushEntryToHistory(AUTH_SITE + "7");
        shadowOf(webView).pushEntryToHistory("http://service.example/index.php?view=projects");
        // The first Back must go back in the WebView history and leave the activity running.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With one entry left, Back finishes the activity instead.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginPageLogsInAgainWithTheStoredCredentials() throws Exception {
        String id = AccountJobsTest.register(server, "79001234567", "secret");
        storeCredentials("79001234567", "secret");
        pageStarted("http://service.example/index.php?option=com_users&view=login");
        // Reaching the login page does not reload at once. The site is reloaded with the new
        // client id only after the re-login request completes.
        assertEquals(AUTH_SITE + "7", shadowOf(webView).getLastLoadedUrl());
        // The new id differs from 7, so the URL check proves the reload used the server's answer.
        AccountJobsTest.finishRequests();
        assertEquals(AUTH_SITE + id, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusedReLoginShowsTheMessageAndClearsTheCredentials() throws Exception {
        // No account is registered, so the server refuses these credentials.
        storeCredentials("79001234567", "old");
        pageStarted("http://service.example/index.php?option=com_users&view=login");
        AccountJobsTest.finishRequests();
        // On refusal the URL keeps id 7, the server's message is shown as a toast, and both
        // preference keys are removed.
        assertEquals(AUTH_SITE + "7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Неверный номер телефона или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("username", null));
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("pass", null));
    }

    @Test
    public void refreshIsOffOnSketchPagesAndReloads() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // A sketch page turns swipe refresh off, and the next page of another kind turns it back
        // on.
        pageStarted("http://service.example/index.php?view=sketch&id=5");
        assertFalse(swipe.isEnabled());
        pageStarted("http://service.example/index.php?view=projects");
        assertTrue(swipe.isEnabled());

        // mListener is SwipeRefreshLayout's private field holding the listener. It is read by
        // reflection because the layout has no getter for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh must reload the WebView exactly once and end the refreshing indicator.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }

    private void touch(long duration) {
        // A down and an up at the same point, duration milliseconds apart on the event clock; only
        // the gap changes between calls.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, duration, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void downloadsAndShortTapsOnPdfLinksGoToTheDownloadManager() {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A download of any type becomes one DownloadManager request.
        shadowOf(webView).getDownloadListener().onDownloadStart(
                "http://service.example/files/estimate.xlsx", "", "", "application/vnd.ms-excel", 100);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());

        String pdf = "http://service.example/files/estimate.pdf";
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, pdf));
        // A 500 ms press on a PDF anchor queues nothing.
        touch(500);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        // A 50 ms tap does, so the activity's tap threshold lies between 50 and 500 ms.
        touch(50);
        assertEquals(2, shadowOf(downloadManager).getRequestCount());
    }
}
