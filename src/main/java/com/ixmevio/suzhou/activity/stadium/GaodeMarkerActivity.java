/*
 * Shows stadiums as picture markers on a map whose camera follows the user's position.
 * onCreateSafe sets up the MapView and AMap, registers the activity as their LocationSource, and
 * calls getStadiumList. A worker thread then parses a JSON array into stadiumDetailItems2 and
 * posts LIST_LODING_SUCESS to the handler. On the main thread, the handler loads each stadium's
 * head image and adds a marker built from an inflated view. The back key, the header back button,
 * onPause and onDestroy all lead into stopLocation or deactivate, which stop the location client
 * and, in stopLocation's case, tear down the map.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.entity.StadiumEntity;
import com.ixmevio.com179.util.GetCityCode;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaodeMarkerActivity extends SafeActivity implements LocationSource {

	AMapOptions aMapOptions;
	/**
	 * Set by activate and nulled by deactivate; it holds the listener the map expects location
	 * fixes on.
	 */
	LocationSource.OnLocationChangedListener onLocationChangedListener;
	MapView mv_gaode_marker;
	AMap mAmap;
	AMapLocation aMapLocation;
	ArrayList<LatLng> mLocationList = new ArrayList<LatLng>();
	/**
	 * Stopped and set to null by both stopLocation and deactivate, so either one may run first and
	 * the other then skips it.
	 */
	private AMapLocationClient mLocationClient;
	MyLocationStyle myLocationStyle;
	JSONArray resultjsonss;
	/**
	 * Filled by the worker thread in getStadiumList and read by the handler after the success
	 * message, so the handler sees the list only once parsing has finished.
	 */
	private List<StadiumEntity> stadiumDetailItems2 = new ArrayList<StadiumEntity>();
	/**
	 * Message codes for the handler: getStadiumList posts one of these two once parsing ends.
	 */
	public static final int LIST_LODING_SUCESS = 0;
	public static final int LIST_LODING_FAIL = -1;
	/**
	 * A Handler made without a Looper binds to the thread that creates it, and field initializers
	 * run on the main thread, so handleMessage can touch views and the map.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the success code draws anything; LIST_LODING_FAIL falls to default and leaves
			// the map without stadium markers.
			switch (msg.what) {
			case LIST_LODING_SUCESS:
				MarkerOptions markerOptions = new MarkerOptions();
				// One image request per stadium, so a list of ten entries starts ten loads; the
				// markers then appear in the order the loads finish, not in list order.
				for (int i = 0; i < stadiumDetailItems2.size(); i++) {
					final StadiumEntity stadiumEntity = stadiumDetailItems2
							.get(i);

					// each marker is added once its head image has loaded
					ImageLoader.getInstance().loadImage(stadiumEntity.getHeadImage(), DataApplication.getApp().options
							, new SimpleImageLoadingListener() {
						// Only a finished load reaches this method; a stadium whose image fails
						// never gets a marker, because the failure callback is not overridden.
						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Built from the entity's latitude and longitude fields; this is where
							// the marker sits on the map.
							final LatLng latLng = new LatLng(stadiumEntity
									.getLatitude(), stadiumEntity.getLongitude());
							// Inflated with no parent so it can be turned into an icon instead of
							// being attached to the layout.
							final View views = View
									.inflate(GaodeMarkerActivity.this,
											R.layout.marker_view, null);
							TextView textView = (TextView) views
									.findViewById(R.id.tv_suzhou_mardic);
							textView.setText(stadiumEntity
									.getName());
							ImageView imageView = (ImageView) views
									.findViewById(R.id.iv_suzhou_marpic);
							imageView.setImageBitmap(loadedImage);
							markerOptions.position(latLng);

							// fromView renders the filled-in view, with the name and the loaded
							// bitmap, into the marker's icon image.
							markerOptions.icon(BitmapDescriptorFactory
									.fromView(views));

							mAmap.addMarker(markerOptions);

						}
					});
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);

		setContentView(R.layout.gaode_marker_activity);
		mv_gaode_marker = (MapView) findViewById(R.id.mv_gaode_marker);

		setTitle("附近场馆");
		setBarTitle("附近场馆");

		// The MapView needs the saved state and its onCreate before getMap is called on the next
		// lines.
		mv_gaode_marker.onCreate(savedInstanceState);
		aMapOptions = new AMapOptions();
		myLocationStyle = new MyLocationStyle();
		// Alpha 0 makes the accuracy circle's outline and fill invisible, and a zero stroke width
		// removes the outline, so only the location icon shows.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(0);
		mAmap = mv_gaode_marker.getMap();

		mAmap.setMyLocationStyle(myLocationStyle);

		// With this registration, the map asks the activity for positions through activate and
		// deactivate instead of its own provider.
		mAmap.setLocationSource(this);
		mAmap.getUiSettings().setMyLocationButtonEnabled(true);
		mAmap.setMyLocationEnabled(true);
		mAmap.setMyLocationType(2);
		// Sets only the zoom level; the camera target comes from the my-location settings above.
		mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// Runs after the map is set up, because the handler uses mAmap once parsing succeeds.
		getStadiumList();

		// The header back button tears down the same way as the hardware back key in onKeyDown:
		// stopLocation first, then finish.
		mHeaderLayout.bindBackEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopLocation();
				finish();
			}
		});

	}

	public void getStadiumList() {
		// Emptied on the calling thread before the worker starts, so a repeat call does not add
		// the stadiums a second time.
		stadiumDetailItems2.clear();
		new SafeThread() {
			@Override
			public void runSafe() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The current coordinates come from the PositionManager singleton, and the
					// city comes from GetCityCode, at the moment the thread runs.
					PositionManager pm = PositionManager.getInstance();
					double longitude = pm.getLongitude();
					double latitude = pm.getLatitude();

					params.add(new BasicNameValuePair("longitude", longitude
							+ ""));
					params.add(new BasicNameValuePair("latitude", latitude + ""));
					params.add(new BasicNameValuePair("city", GetCityCode
							.GetCode()));

					// hard-coded stadium list
					String urlString = "[{\"position\":\"南京奥林匹克体育中心网球馆\",\"phone\":\"13800000001\",\"single\":1,\"introduce\":\"环境优良、场地设施集全\",\"businesshour\":\"8:00-19:00\",\"scorecount\":0,\"type\":8,\"city\":97,\"id\":12,\"createtime\":\"2015-06-07 01:44:50\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":3,\"name\":\"成人票\",\"pricemodel\":188,\"stadiumareaid\":12,\"stadiumid\":1},{\"id\":4,\"name\":\"儿童票\",\"pricemodel\":190,\"stadiumareaid\":12,\"stadiumid\":1}],\"name\":\"常熟市体育中心\",\"province\":10,\"longitude\":120.788795,\"district\":1078,\"status\":1,\"ordercount\":12,\"averageprice\":20,\"headimage\":\"/res/userhead/f037ebff-f953-42ff-a866-66f9c9682241.jpg\",\"price\":\"工作日：20-30   节假日：40-50\",\"pricemodel\":17,\"images\":\"[\\\"/res/userhead/f037ebff-f953-42ff-a866-66f9c9682241.jpg\\\"]\",\"latitude\":31.658425,\"stadiumid\":1,\"averagescore\":4.0,\"collect\":10},"
							+ "{\"position\":\"昆山市体育馆\",\"phone\":\"13800000001\",\"single\":1,\"introduce\":\"阿斯顿发生大发水电费\",\"businesshour\":\"8:00-23:00\",\"scorecount\":2,\"type\":1,\"city\":97,\"id\":14,\"createtime\":\"2015-06-07 18:54:13\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":5,\"name\":\"成人票\",\"pricemodel\":193,\"stadiumareaid\":14,\"stadiumid\":1},{\"id\":6,\"name\":\"儿童票\",\"pricemodel\":null,\"stadiumareaid\":14,\"stadiumid\":1}],\"name\":\"昆山市体育馆\",\"province\":10,\"longitude\":120.977359,\"district\":1078,\"status\":1,\"ordercount\":4,\"averageprice\":40,\"headimage\":\"/res/userhead/9c012c07-0c11-4810-a0ef-5a6480ce0e4a.jpg\",\"price\":\"工作日：20-30   节假日：40-50\",\"pricemodel\":21,\"images\":\"[\\\"/res/userhead/9c012c07-0c11-4810-a0ef-5a6480ce0e4a.jpg\\\"]\",\"latitude\":31.387413,\"stadiumid\":1,\"averagescore\":4.0,\"collect\":7},"
							+ "{\"position\":\"苏州市体育场\",\"phone\":\"13800000001\",\"single\":1,\"introduce\":\"阿打发斯蒂芬\",\"businesshour\":\"全天\",\"scorecount\":3,\"type\":4,\"city\":97,\"id\":15,\"createtime\":\"2015-06-07 21:59:23\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":7,\"name\":\"成人票\",\"pricemodel\":194,\"stadiumareaid\":15,\"stadiumid\":1},{\"id\":8,\"name\":\"儿童票\",\"pricemodel\":195,\"stadiumareaid\":15,\"stadiumid\":1}],\"name\":\"苏州市体育场\",\"province\":10,\"longitude\":120.632925,\"district\":1078,\"status\":1,\"ordercount\":31,\"averageprice\":30,\"headimage\":\"/res/userhead/408997ea-45fa-4384-9851-2b1bdd873347.jpg\",\"price\":\"工作日：20-30   节假日：40-50\",\"pricemodel\":23,\"images\":\"[\\\"/res/userhead/408997ea-45fa-4384-9851-2b1bdd873347.jpg\\\"]\",\"latitude\":31.310068,\"stadiumid\":1,\"averagescore\":2.33333333333333,\"collect\":3},"
							+ "{\"position\":\"建业路\",\"phone\":\"13800000002\",\"single\":1,\"introduce\":\"篮球馆\",\"businesshour\":\"8：00-20：00\",\"scorecount\":0,\"type\":2,\"city\":97,\"id\":24,\"createtime\":\"2015-08-04 09:50:39\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":9,\"name\":\"成人票\",\"pricemodel\":196,\"stadiumareaid\":24,\"stadiumid\":1},{\"id\":10,\"name\":\"儿童票\",\"pricemodel\":null,\"stadiumareaid\":24,\"stadiumid\":1}],\"name\":\"苏州市体育中心体育馆\",\"province\":10,\"longitude\":120.583825,\"district\":1078,\"status\":1,\"ordercount\":10,\"averageprice\":20,\"headimage\":\"/res/userhead/59b3501d-9fb2-4390-a934-c3fad5e2c468.jpg\",\"price\":\"均价20\",\"pricemodel\":31,\"images\":\"[\\\"/res/userhead/59b3501d-9fb2-4390-a934-c3fad5e2c468.jpg\\\"]\",\"latitude\":31.300541,\"stadiumid\":1,\"averagescore\":0.0,\"collect\":7},"
							+ "{\"position\":\"南京奥林匹克体育中心游泳馆\",\"phone\":\"13800000001\",\"single\":0,\"introduce\":\"游泳馆\",\"businesshour\":\"9:00-17:00\",\"scorecount\":0,\"type\":6,\"city\":97,\"id\":1,\"createtime\":\"2014-08-27 10:07:54\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":1,\"name\":\"成人票\",\"pricemodel\":186,\"stadiumareaid\":1,\"stadiumid\":1},{\"id\":2,\"name\":\"儿童票\",\"pricemodel\":192,\"stadiumareaid\":1,\"stadiumid\":1}],\"name\":\"吴中体育馆\",\"province\":10,\"longitude\":吴中体育馆,\"district\":1078,\"status\":1,\"ordercount\":8,\"averageprice\":20,\"headimage\":\"/res/userhead/90ed91ae-573a-4cd7-a9ce-153e201da019.jpg\",\"price\":\"工作日：20-30   节假日：40-50\",\"pricemodel\":1,\"images\":\"[\\\"/res/userhead/90ed91ae-573a-4cd7-a9ce-153e201da019.jpg\\\"]\",\"latitude\":31.271074,\"stadiumid\":1,\"averagescore\":4.0,\"collect\":20},"
							+ "{\"position\":\"示例路1号\",\"phone\":\"025-00000001\",\"single\":1,\"introduce\":null,\"businesshour\":\"12：00-22：00\",\"scorecount\":0,\"type\":6,\"city\":97,\"id\":51,\"createtime\":\"2015-11-05 14:55:34\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":36,\"name\":\"成人票\",\"pricemodel\":222,\"stadiumareaid\":51,\"stadiumid\":26},{\"id\":37,\"name\":\"儿童票\",\"pricemodel\":223,\"stadiumareaid\":51,\"stadiumid\":26}],\"name\":\"星海游泳馆\",\"province\":10,\"longitude\":120.525671,\"district\":1074,\"status\":1,\"ordercount\":5,\"averageprice\":40,\"headimage\":\"/res/userhead/ff543bf9-add2-4d79-9076-7bd7e6d6dc93.jpg\",\"price\":\"均价20\",\"pricemodel\":37,\"images\":\"[\\\"/res/userhead/ff543bf9-add2-4d79-9076-7bd7e6d6dc93.jpg\\\"]\",\"latitude\":31.29873,\"stadiumid\":26,\"averagescore\":0.0,\"collect\":2},"
							+ "{\"position\":\"示例路2号\",\"phone\":\"025-00000002\",\"single\":1,\"introduce\":\"南京奥体羽毛球馆\",\"businesshour\":\"6：00-21：30\",\"scorecount\":0,\"type\":3,\"city\":97,\"id\":141,\"createtime\":\"2016-04-03 19:02:25\",\"distance\":\"未知\",\"details\":\"<span style=\\\"color:#333333;font-family:tahoma, arial, 'Hiragino Sans GB', 'WenQuanYi Micro Hei', 微软雅黑, 宋体, sans-serif;font-size:14px;line-height:30px;background-color:#FFFFFF;\\\">&nbsp;奥体中心共有两个羽毛球球馆，分别位于奥体中心体育馆内（奥体50号停车柱，共42片羽毛球场地，营业时间：9:00-21:00 &nbsp;联系电话：025-00000002），游泳馆内（奥体32号停车柱，共11片羽毛球场地，营业时间：12:00-21:00 联系电话：025-00000003）</span>\",\"ticket\":[{\"id\":11,\"name\":\"成人票\",\"pricemodel\":197,\"stadiumareaid\":141,\"stadiumid\":1},{\"id\":12,\"name\":\"儿童票\",\"pricemodel\":198,\"stadiumareaid\":141,\"stadiumid\":1}],\"name\":\"太阳岛高尔夫俱乐部\",\"province\":10,\"longitude\":120.708045,\"district\":1078,\"status\":1,\"ordercount\":0,\"averageprice\":50,\"headimage\":\"/res/userhead/0d4a8817-b878-417f-ba30-d425c6b7ae15.jpg\",\"price\":\"周一至周五9点至12点15元/时，12点至17点25元/时，17点至21点35元/时；         周六全天35元/时；         周日9点至17点35元/时，17点至21点25元/时\",\"pricemodel\":184,\"images\":\"[\\\"/res/userhead/0d4a8817-b878-417f-ba30-d425c6b7ae15.jpg\\\"]\",\"latitude\":31.368888,\"stadiumid\":1,\"averagescore\":0.0,\"collect\":14},"
							+ "{\"position\":\"示例路3号\",\"phone\":\"025-00000004\",\"single\":1,\"introduce\":null,\"businesshour\":\"11：00-24:00\",\"scorecount\":0,\"type\":7,\"city\":97,\"id\":98,\"createtime\":\"2015-11-07 20:28:08\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":86,\"name\":\"成人票\",\"pricemodel\":272,\"stadiumareaid\":98,\"stadiumid\":155},{\"id\":87,\"name\":\"儿童票\",\"pricemodel\":273,\"stadiumareaid\":98,\"stadiumid\":155}],\"name\":\" 生荣球馆 \",\"province\":10,\"longitude\":120.676951,\"district\":1082,\"status\":1,\"ordercount\":4,\"averageprice\":50,\"headimage\":\"/res/userhead/c1ee02ed-58b0-4cd5-9061-b63cb7690455.jpg\",\"price\":\"\",\"pricemodel\":171,\"images\":\"[\\\"/res/userhead/c1ee02ed-58b0-4cd5-9061-b63cb7690455.jpg\\\"]\",\"latitude\":31.32615,\"stadiumid\":155,\"averagescore\":0.0,\"collect\":1},"
							+ "{\"position\":\"示例路4号\",\"phone\":\"13800000001\",\"single\":1,\"introduce\":null,\"businesshour\":\"8：00-20：00\",\"scorecount\":0,\"type\":3,\"city\":97,\"id\":33,\"createtime\":\"2015-08-19 12:00:20\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":13,\"name\":\"成人票\",\"pricemodel\":199,\"stadiumareaid\":33,\"stadiumid\":20},{\"id\":14,\"name\":\"学生票\",\"pricemodel\":200,\"stadiumareaid\":33,\"stadiumid\":20}],\"name\":\"昆山太阳岛高尔夫会所\",\"province\":10,\"longitude\":120.955184,\"district\":1079,\"status\":1,\"ordercount\":13,\"averageprice\":30,\"headimage\":\"/res/userhead/7b88b669-c536-4615-a769-9ac14e349c61.jpg\",\"price\":\"1小时 \\t40元\",\"pricemodel\":139,\"images\":\"[\\\"/res/userhead/7b88b669-c536-4615-a769-9ac14e349c61.jpg\\\"]\",\"latitude\":31.256722,\"stadiumid\":20,\"averagescore\":0.0,\"collect\":1},"
							+ "{\"position\":\"示例路4号\",\"phone\":\"13800000001\",\"single\":1,\"introduce\":null,\"businesshour\":\"8：00-20：00\",\"scorecount\":0,\"type\":2,\"city\":97,\"id\":35,\"createtime\":\"2015-08-19 12:01:21\",\"distance\":\"未知\",\"details\":null,\"ticket\":[{\"id\":15,\"name\":\"成人票\",\"pricemodel\":201,\"stadiumareaid\":35,\"stadiumid\":20},{\"id\":16,\"name\":\"学生票\",\"pricemodel\":202,\"stadiumareaid\":35,\"stadiumid\":20}],\"name\":\"昆山太阳岛高尔夫会所\",\"province\":10,\"longitude\":120.955184,\"district\":1079,\"status\":1,\"ordercount\":5,\"averageprice\":40,\"headimage\":\"/res/userhead/734f36b9-d9b5-4942-943e-5acbfd5df429.jpg\",\"price\":\"工作日：20-30   节假日：40-50\",\"pricemodel\":140,\"images\":\"[\\\"/res/userhead/734f36b9-d9b5-4942-943e-5acbfd5df429.jpg\\\"]\",\"latitude\":31.256722,\"stadiumid\":20,\"averagescore\":0.0,\"collect\":3}]";
					// An empty string goes straight to the fail message without being parsed.
					if (!StringUtils.isEmpty(urlString)) {
						resultjsonss = new JSONArray(urlString);

						for (int i = 0; i < resultjsonss.length(); i++) {
							// Each element is cast to JSONObject and wrapped in a StadiumEntity,
							// which reads its own fields from the object.
							JSONObject jsonObject = (JSONObject) resultjsonss
									.get(i);
							stadiumDetailItems2
									.add(new StadiumEntity(jsonObject));
						}

						// Sent only after every element is added. If parsing throws partway
						// through, the entries already added stay in the list, but no success
						// message follows, so none of them is drawn.
						handler.sendEmptyMessage(LIST_LODING_SUCESS);

					} else {
						handler.sendEmptyMessage(LIST_LODING_FAIL);
					}
				} catch (JSONException e) {
					// Only JSONException is caught here; like an empty string, it ends in
					// LIST_LODING_FAIL.
					handler.sendEmptyMessage(LIST_LODING_FAIL);

				}

			}
		}.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the superclass does not handle it as well after
		// the activity has already stopped location and called finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopLocation();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * This can run several times, from back and onDestroy. The null checks and
	 * clearing mLocationClient make the later calls skip the client.
	 */
	private void stopLocation() {
		// Callers in this class call finish right after this method, except onDestroy, which is
		// already ending the screen.
		mv_gaode_marker.onDestroy();
		if (mAmap != null) {
			mAmap.clear();
			mAmap.removecache();
		}
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		mLocationClient = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView gets each lifecycle call of the activity forwarded to it; onPause and
		// onSaveInstanceState below do the same.
		mv_gaode_marker.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the map comes before deactivate, so the map and the location client both stop
		// while the screen is hidden.
		mv_gaode_marker.onPause();
		// deactivate stops the location client; the map itself stays for onResume.
		deactivate();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView's state goes into the same bundle that onCreateSafe later passes to the
		// MapView's onCreate.
		mv_gaode_marker.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the MapView, then clears its markers and cache. stopLocation does the same
		// again and drops the client; its null checks allow the repeat.
		mv_gaode_marker.onDestroy();
		if (mAmap != null) {
			mAmap.clear();
			mAmap.removecache();
		}
		stopLocation();
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map passes in the listener it wants fixes delivered to. It stays here until
		// deactivate clears it, either on pause or on the back key.
		this.onLocationChangedListener = onLocationChangedListener;

	}

	@Override
	protected boolean onKeyDownSafe(int keyCode, KeyEvent event) {
		// The same back handling as onKeyDown, except it goes through deactivate, which clears the
		// listener and stops the client; onDestroy then tears down the map.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deactivate();
			finish();
			return true;
		}
		return super.onKeyDownSafe(keyCode, event);
	}

	@Override
	public void deactivate() {
		// Clears the listener and stops the location client only: onPause calls this too, and
		// the map is torn down once, when the screen is destroyed.
		onLocationChangedListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		mLocationClient = null;

	}

}
