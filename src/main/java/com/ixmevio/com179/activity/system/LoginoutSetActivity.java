/*
 * Settings screen with location and push toggles, the cache size and a cache clear action, and an
 * about page. Each toggle starts from the value stored through LocalUtils and writes its new
 * checked state back on every click. The cache label shows the computed total size, or "0.0KB" if
 * computing it throws or after a clear.
 */
package com.ixmevio.com179.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmevio.com179.util.DataCleanManager;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouAboutActivity;
import com.ixmevio.tihui.R;

public class LoginoutSetActivity extends Activity implements View.OnClickListener{
	private LinearLayout cleanCaches2;
	private LinearLayout about1792;
   private TextView tv_caches2,tv_back2;
   private ToggleButton dingwei2,tuisong2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginoutset_layout);
		dingwei2 =(ToggleButton) findViewById(R.id.dingwei2);
		tuisong2 =(ToggleButton) findViewById(R.id.tuisong2);
		cleanCaches2 =(LinearLayout) findViewById(R.id.cleanCaches2);
		about1792 =(LinearLayout) findViewById(R.id.about1792);
		tv_caches2 =(TextView) findViewById(R.id.tv_caches2);
		tv_back2 =(TextView) findViewById(R.id.tv_back2);
		// Initial states come from the stored preferences, so the toggles reflect earlier choices.
		dingwei2.setChecked(LocalUtils.getLocated(this));
		tuisong2.setChecked(LocalUtils.getReceive(this));
		dingwei2.setOnClickListener(this);
		tv_back2.setOnClickListener(this);
		tuisong2.setOnClickListener(this);
		cleanCaches2.setOnClickListener(this);
		about1792.setOnClickListener(this);
		
		//显示当前缓存大小
		try {
			String totalCacheSize = DataCleanManager
					.getTotalCacheSize(getApplicationContext());
			tv_caches2.setText(totalCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
			tv_caches2.setText("0.0KB");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back2:
			finish();
			overridePendingTransition(R.anim.login_out, R.anim.login_in2);
			break;
		case R.id.dingwei2:
			 // By the time onClick runs the toggle has already flipped, so isChecked is the new
			 // value to store.
			 LocalUtils.setLocated(this, dingwei2.isChecked());
			 
			break;
		case R.id.tuisong2:
			LocalUtils.setReceive(this, tuisong2.isChecked());
			break;
		case R.id.cleanCaches2://清除缓存
			DataCleanManager.clearAllCache(getApplicationContext());
			// The label is set directly rather than recomputing the size after clearing.
			tv_caches2.setText("0.0KB");
			ToastUtils.toast(getApplicationContext(), "缓存清除完毕");
			break;
		case R.id.about1792://关于
			Intent intentabout =new Intent(this, SuzhouAboutActivity.class);
			startActivity(intentabout);
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		// Finishes with the same exit animation as the back text before the default back handling
		// runs.
		this.finish();
		overridePendingTransition(R.anim.login_out, R.anim.login_in2);
		super.onBackPressed();
	}
}
