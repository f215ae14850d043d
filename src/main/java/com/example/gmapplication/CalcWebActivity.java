/*
 * Hosts a full-screen WebView that opens a site page signed in with the client id passed in the
 * intent, and keeps the user signed in while they browse. The WebViewClient checks each page
 * start. It turns pull-to-refresh off for URLs containing sketch, calculate or mainpage. When a
 * login URL appears, it sends the credentials stored in default shared preferences through GetData
 * and loads the auth URL again with the returned id. Downloads announced by the page, and short
 * taps on PDF links, are handed to the system DownloadManager. WebView history is saved and
 * restored with the activity state, and Back walks that history before leaving.
 */
package com.example.gmapplication;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.gmapplication.data.model.GetData;

public class CalcWebActivity extends AppCompatActivity {
    private WebView webViewCalc;
    private SwipeRefreshLayout mySwipe;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_calc_web);

        mySwipe = findViewById(R.id.swipeContainer);
        // Only the first load below uses this id; later sign-ins use the id that GetData returns.
        final String id = getIntent().getStringExtra("id");
        webViewCalc = findViewById(R.id.webViewCalc);

        webViewCalc.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Because this runs on every page start, the swipe state always follows the page
                // being loaded: a URL containing calculate disables refresh, and the next URL
                // without any of the three words enables it again.
                if (url.contains("sketch") || url.contains("calculate") || url.contains("mainpage"))
                    mySwipe.setEnabled(false);
                else
                    mySwipe.setEnabled(true);
                // Session expired: log in again with the stored credentials
                if (url.contains("login")){
                    // Credentials are read again each time a login page starts loading; a missing
                    // key falls back to an empty string, which is still sent.
                    SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String username = sharedPreferences.getString("username", "");
                    String password = sharedPreferences.getString("pass", "");
                    new GetData(CalcWebActivity.this,username, password){
                        // The returned id goes into the same auth URL as the first load, so the
                        // WebView lands on a signed-in page again.
                        @Override
                        protected void onPostExecute(String clientId) {
                            // A refused login gives no id: reloading would bring the login page back endlessly
                            if (!clientId.isEmpty())
                                webViewCalc.loadUrl("http://service.example/index.php?task=authSite&id="+clientId);
                        }
                    }.execute();
                }
            }
        });
        // These settings are applied before the first loadUrl below, so the first page already
        // runs with them.
        WebSettings webSettings = webViewCalc.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available through the built-in controls while the on-screen zoom
        // buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webViewCalc.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the URL is passed on; the user agent, content disposition, MIME type and
                // length reported by the page are not used.
                downloadFile(url);
            }
        });
        webViewCalc.setOnTouchListener(new View.OnTouchListener() {
            // Compared with the difference of MotionEvent times, which are in milliseconds: a
            // press held 80 ms counts as a tap, and one held 150 ms is ignored.
            private static final long MAX_TOUCH_DURATION = 100;
            long m_DownTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_DownTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Short tap on a PDF link starts a download
                        if (event.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                            // The hit test describes the element under the last touch; for
                            // SRC_ANCHOR_TYPE the extra is the link target, and any target
                            // containing ".pdf" anywhere, such as one ending in "file.pdf?x=1", is
                            // downloaded.
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            String extra = hr.getExtra();
                            if (extra != null) {
                                Log.d("HR", extra);
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP && hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                if (extra != null && extra.contains(".pdf")) {
                                    Log.d("Extra", extra);
                                    downloadFile(extra);
                                }
                            }
                        }
                }
                // Returning false leaves the event to the WebView, so scrolling and normal link
                // handling still work.
                return false;
            }
        });
        webViewCalc.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebView", consoleMessage.message());
                // Returning true marks the console message as handled once it is logged under the
                // WebView tag.
                return true;
            }
        });
        // On recreation the page comes from the WebView state restored in onRestoreInstanceState,
        // and loading here would replace it.
        if(savedInstanceState == null)
            webViewCalc.loadUrl("http://service.example/index.php?task=authSite&id="+id);

        mySwipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        webViewCalc.reload();
                        // The spinner is cleared right after reload starts, not when the page
                        // finishes loading.
                        mySwipe.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Enqueuing returns at once and the system does the transfer; the notification is shown while
     * the file downloads and stays after it completes.
     */
    private void downloadFile(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the WebView's back/forward history into the bundle; restoreState below reads it
        // back.
        webViewCalc.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webViewCalc.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited in the WebView first and closes the activity only when
        // there is no history left.
        if (webViewCalc.canGoBack()) {
            webViewCalc.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
