/*
 * Shows a match result passed in as the "score" intent extra by rendering it as an HTML string in
 * a WebView. A missing extra renders an empty page.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;

public class TihuiMatchScoreActivity extends SuZhouSafeActivity {

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.tihui_match_score_layout);

		setBarTitle("赛事结果");
		String score=getIntent().getStringExtra("score");
		
		WebView webView=(WebView) findViewById(R.id.web_main);
		
		// With a null base URL, relative links or resources in the HTML have no base to resolve
		// against.
		webView.loadDataWithBaseURL(null, score==null? "":score, "text/html", "UTF-8", null);
	}

}
