/*
 * Shows one health article in a WebView, loading a fixed URL path with the launching intent's "id"
 * extra appended; both click handlers just close the page.
 */
package com.ixmevio.com179.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixmevio.tihui.R;

public class HealthyItemActivity extends Activity {
    private WebView webView;
    private String article_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthy_xiang);

        init();
    }

    private void init() {

		article_id = getIntent().getStringExtra("id");

		webView = (WebView) findViewById(R.id.webView);
		// If no "id" extra was sent, article_id is null and string concatenation ends the URL with
		// the text "null".
		webView.loadUrl("http://health.example/adviceDetailPage/" + article_id);

    }
	public void zouren(View view) {
		finish();
	}
	public void kexue_back(View view) {
		finish();
	}


}
