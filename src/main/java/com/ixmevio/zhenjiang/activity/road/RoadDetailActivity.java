/*
 * Shows one fitness trail's picture, name, location and description, all read from the extras that
 * generateInstance packs. Tapping the location row starts a one-shot location request. On a fix,
 * the current position and the trail's stored coordinates go to NavUtil for navigation.
 * onCreateSafe binds the views and reads the extras before paintUI fills them in.
 */
package com.ixmevio.zhenjiang.activity.road;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.suzhou.util.NavUtil;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

public class RoadDetailActivity extends SafeActivity {

	/**
	 * These keys are shared by generateInstance and getIntentData; renaming one side alone would
	 * leave the matching field null or 0.0.
	 */
	private static final String NAME = "NAME";
	private static final String URL = "URL";
	private static final String LOCATION = "LOCATION";
	private static final String LATITUDE = "LATITUDE";
	private static final String LONGITUDE = "LONGITUDE";
	private static final String DESCRIPTION = "DESCRIPTION";
	private ImageView avatar;
	private TextView nameTv;
	private TextView locationTv;
	private TextView introductionTv;
	private LinearLayout locationContainer;

	private String introduction;

	private String location;

	private double longitude;

	private double latitude;

	private String name;

	private String url;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_road_detail);
		// bindComponents and getIntentData must both run before paintUI, since paintUI writes the
		// extras into the bound views.
		bindComponents();
		getIntentData();
		paintUI();
		setBarTitle("健身步道");
	}

	private void getIntentData() {
		Intent intent = getIntent();
		name = intent.getStringExtra(NAME);
		url = intent.getStringExtra(URL);
		location = intent.getStringExtra(LOCATION);
		// Missing coordinates read as 0.0, and that value is passed on as the navigation
		// destination.
		latitude = intent.getDoubleExtra(LATITUDE, 0.0);
		longitude = intent.getDoubleExtra(LONGITUDE, 0.0);
		introduction = intent.getStringExtra(DESCRIPTION);
	}

	private void paintUI() {
		ImageLoadUtil.loadImage(url, avatar);
		locationTv.setText(location);
		nameTv.setText(name);
		introductionTv.setText(introduction);
		locationContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动定位
				final AMapLocationClient mLocationClient = new AMapLocationClient(RoadDetailActivity.this);
				AMapLocationClientOption option = new AMapLocationClientOption();
				option.setOnceLocation(true);
				mLocationClient.setLocationOption(option);
				mLocationClient.setLocationListener(new AMapLocationListener() {

					@Override
					public void onLocationChanged(AMapLocation amapLocation) {
						// A null result or an error code means no fix, so there is no starting
						// point for navigation. MyLocation takes longitude before latitude.
						mLocationClient.stopLocation();
						mLocationClient.onDestroy();
						if (amapLocation != null && amapLocation.getErrorCode() == 0) {
							NavUtil.nav(RoadDetailActivity.this,
									new MyLocation(amapLocation.getLongitude(), amapLocation.getLatitude(),
											"我的位置", ""),
									new MyLocation(longitude, latitude, name, ""));
						} else {
							ToastUtils.toast("定位失败");
						}
					}
				});
				mLocationClient.startLocation();
			}
		});
	}

	private void bindComponents() {
		avatar = (ImageView) findViewById(R.id.road_avatar);
		nameTv = (TextView) findViewById(R.id.road_name);
		locationTv = (TextView) findViewById(R.id.road_location);
		introductionTv = (TextView) findViewById(R.id.func_intro);
		locationContainer = (LinearLayout) findViewById(R.id.location_container);
	}

	/**
	 * Arguments come in latitude-then-longitude order, the reverse of MyLocation, so callers must
	 * pass them in that order.
	 */
	public static Intent generateInstance(Context context, String name, String avatarUrl, String location,
			double latitude, double longitude, String introduction) {
		Intent intent = new Intent(context, RoadDetailActivity.class);
		intent.putExtra(NAME, name);
		intent.putExtra(URL, avatarUrl);
		intent.putExtra(LOCATION, location);
		intent.putExtra(LATITUDE, latitude);
		intent.putExtra(LONGITUDE, longitude);
		intent.putExtra(DESCRIPTION, introduction);
		return intent;
	}
}
