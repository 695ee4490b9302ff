/*
 * Shows the user agreement page in a WebView under the title 用户协议. progressBar1 tracks the load:
 * it becomes visible when a page starts, is updated with each progress value, and is made
 * invisible when loading finishes.
 */
package com.ixmevio.suzhou.activity.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouProtocolActivity extends SafeActivity {

    private WebView webview;
    private ProgressBar progressBar1;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.protocol_activity);
        setBarTitle("用户协议");
        webview = (WebView) findViewById(R.id.web_main);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        webview.loadUrl("http://app.example/procopol.html");
        // The client handles start and finish for every page loaded in this view, including
        // followed links, so the bar reappears each time.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE keeps the bar's layout space, so the content does not shift when
                // loading ends.
                progressBar1.setVisibility(View.INVISIBLE);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed straight to the bar without
                // scaling.
                progressBar1.setProgress(newProgress);
            }
        });
    }
}
