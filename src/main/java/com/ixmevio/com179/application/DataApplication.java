package com.ixmevio.com179.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.services.core.ServiceSettings;
import com.ixmevio.com179.activity.finalbean.ACache;
import com.ixmevio.suzhou.activity.match.MatchDetailDao;
import com.ixmevio.suzhou.activity.mine.myorder.SuZhouOrderEntry;
import com.ixmevio.suzhou.activity.stadium.stadiumcalendar.CalendarEntry;
import com.ixmevio.zhenjiang.bean.SportTypeBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: sets up what every screen uses (image loaders, the local database, the disk cache)
 * and holds the state that screens hand to each other.
 */
public class DataApplication extends Application {

	private static final String VALUES_PREFS = "datavalues";

	private static DataApplication app;
	/** Set in onCreate, before any screen or service runs. */
	public static Context applicationContext;

	/** The order picked in the order list, read by the order detail screen. */
	public static SuZhouOrderEntry.OrderBean.ListBean listBean;
	public static int orderitem;
	private static List<SportTypeBean> sportTypeBeans = new ArrayList<SportTypeBean>();

	/** Universal Image Loader display options. */
	public DisplayImageOptions options;
	/** xUtils image options. */
	public ImageOptions imageOptions;
	public FinalDb finalDb;
	public ACache aCache;

	/** The order and booking screens add themselves here. */
	private List<Activity> activityList = new ArrayList<Activity>();

	/** The time slots picked for a field order: time, title, price and id of each. */
	public List<String> timeNum = new ArrayList<String>();
	public List<String> titleNum = new ArrayList<String>();
	public List<String> priceNum = new ArrayList<String>();
	public List<String> idNum = new ArrayList<String>();
	public List<String> typenum = new ArrayList<String>();
	public List<Integer> listnum = new ArrayList<Integer>();
	public String singleOrderDate;
	public List<CalendarEntry> calendarlist = new ArrayList<CalendarEntry>();
	/** The match item picked on the match detail screen, read by the sign-up screen. */
	public MatchDetailDao.MatchItemBean matchItemBean1;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		applicationContext = getApplicationContext();

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		x.Ext.init(this);
		imageOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.build();

		finalDb = FinalDb.create(this);
		aCache = ACache.get(this);

		// The AMap search SDK refuses to build a PoiSearch until its privacy notice is marked shown and agreed.
		ServiceSettings.updatePrivacyShow(this, true, true);
		ServiceSettings.updatePrivacyAgree(this, true);
	}

	public static DataApplication getApp() {
		return app;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public static String getStringValue(String key) {
		return app.getSharedPreferences(VALUES_PREFS, MODE_PRIVATE).getString(key, "");
	}

	public static void setStringValue(String key, String value) {
		app.getSharedPreferences(VALUES_PREFS, MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static List<SportTypeBean> getSportTypeBeans() {
		return sportTypeBeans;
	}

	public static void setSportTypeBeans(List<SportTypeBean> list) {
		sportTypeBeans = list == null ? new ArrayList<SportTypeBean>() : new ArrayList<SportTypeBean>(list);
	}
}
