/*
 * Shows one training course fetched by the "trainId" intent extra. onCreateSafe binds the views
 * and starts a background post; the Handler, created on the UI thread, receives the result code
 * and fills the banner, price row, first comment, web content and header buttons. ScrollTask runs
 * every three seconds on a scheduled executor and only posts UPDATE_DETAIL, so every view change
 * stays on the UI thread. The loaded SuZhouTrainDetailEntry is the shared state that the adapters,
 * click handlers and collection toggle all read, and the header toggle keeps its icon in the left
 * field.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.EntryBean;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.amap.PoiActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the phone, location and "more comments" rows through the single
 * onClick switch below.
 */
public class SuZhouTrainDetailActivity extends SafeActivity implements
		View.OnClickListener {

	RatingBar rb_suzhou_train_detail_ratingBar;
	TextView tv_suzhou_train_detail_location;
	ScheduledExecutorService scheduledExecutorService;
	ImageView imageView;
	private TextView tv_user_comment;
	/**
	 * Pages shown by the banner ViewPager; loadImage refills it with exactly one ImageView before
	 * MyAdapter is attached.
	 */
	List<ImageView> imageViewList = new ArrayList<ImageView>();
	List<String> imageurls;
	int[] intuserima = new int[10];
	int[] intadminima = new int[10];
	/**
	 * Drawable id currently shown on the collect button; it also decides whether a tap adds or
	 * removes the collection.
	 */
	int left;
	private AlertDialog.Builder builder;
	/**
	 * Holds the ten dot view ids filled in init, looked up later by loadImage.
	 */
	private int[] dotIds = new int[10];
	/**
	 * Shared by ScrollTask, which advances it, and MyPageChangeListener, which resets it on a
	 * manual swipe.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ProgressDialog pg;
	private MyAdapter adapter;
	/**
	 * What codes the Handler switches on: UPDATE_DATA after a successful load, UPDATE_DETAIL for a
	 * banner tick, and -1 for any failure.
	 */
	private static final int UPDATE_DATA = 0;
	private static final int UPDATE_DETAIL = 10; // 更新详情
	// 培训详情对象
	private SuZhouTrainDetailEntry suzhouTrainDao;
	/**
	 * A second, detached inflation of the same layout; loadImage takes the dot views from here,
	 * not from the content view.
	 */
	View view;
	ViewPager vp_suzhou_banner;
	LinearLayout rt_suzhou_train_detail_location, rt_suzhou_train_detail_phone;
	RelativeLayout rt_suzhou_train_detail_more;
	TextView tv_suzhou_train_detail_phone;// 电话
	TextView tv_suzhou_train_detail_title;// 标题
	NoScrollListView nslv_suzhou_train_detail_book;
	NoScrollListView nslv_suzhou_train_detail_comments;
	private PriceAdater priceAdater;

	private Gson gson;
	// 培训详情内容
	WebView wv_suzhou_train_detail_wbdetail;
	private WebSettings webSettings;
	/**
	 * Dots that MyPageChangeListener highlights by page position; loadImage keeps only the first.
	 */
	private List<View> dots = new ArrayList<View>();
	/**
	 * Sent as the "id" parameter to the detail, collection and reply list requests and used in the
	 * share text.
	 */
	private String trainId;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		// Must run before setContentView so the base activity's header is ready for setBarTitle
		// and later mHeaderLayout calls.
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_train_detail);
		setBarTitle("培训详情");
		pg = DrawUtils.makeProgressDialog(this);

		trainId = getIntent().getStringExtra("trainId");

		// init has to come first because the Handler's UPDATE_DATA branch writes to the views it
		// looks up.
		init();
		gson = new Gson();
		initData();

		
	}



	public void init() {
		// Not attached to the window; only used as a source of the dot views.
		view = View.inflate(this, R.layout.suzhou_train_detail, null);
		tv_user_comment = (TextView) this.findViewById(R.id.tv_user_comment);
		vp_suzhou_banner = (ViewPager) this.findViewById(R.id.vp_suzhou_banner);
		tv_suzhou_train_detail_location = (TextView) this
				.findViewById(R.id.tv_suzhou_train_detail_location);
		tv_suzhou_train_detail_title = (TextView) this
				.findViewById(R.id.tv_suzhou_train_detail_title);
		rb_suzhou_train_detail_ratingBar = (RatingBar) this
				.findViewById(R.id.rb_suzhou_train_detail_ratingBar);

		nslv_suzhou_train_detail_book = (NoScrollListView) this
				.findViewById(R.id.nslv_suzhou_train_detail_book);

		rt_suzhou_train_detail_phone = (LinearLayout) this
				.findViewById(R.id.rt_suzhou_train_detail_phone);
		tv_suzhou_train_detail_phone = (TextView) this
				.findViewById(R.id.tv_suzhou_train_detail_phone);
		rt_suzhou_train_detail_location = (LinearLayout) this
				.findViewById(R.id.rt_suzhou_train_detail_location);
		rt_suzhou_train_detail_more = (RelativeLayout) this
				.findViewById(R.id.rt_suzhou_train_detail_more);
		nslv_suzhou_train_detail_comments = (NoScrollListView) this
				.findViewById(R.id.nslv_suzhou_train_detail_comments);
		wv_suzhou_train_detail_wbdetail = (WebView) findViewById(R.id.wv_suzhou_train_detail_wbdetail);
		rt_suzhou_train_detail_phone.setOnClickListener(this);
		rt_suzhou_train_detail_location.setOnClickListener(this);
		rt_suzhou_train_detail_more.setOnClickListener(this);

		// Fixed table of ten dot ids; the loop in loadImage walks all of them but shows only index
		// 0.
		dotIds[0] = R.id.v_dot0;
		dotIds[1] = R.id.v_dot1;
		dotIds[2] = R.id.v_dot2;
		dotIds[3] = R.id.v_dot3;
		dotIds[4] = R.id.v_dot4;
		dotIds[5] = R.id.v_dot5;
		dotIds[6] = R.id.v_dot6;
		dotIds[7] = R.id.v_dot7;
		dotIds[8] = R.id.v_dot8;
		dotIds[9] = R.id.v_dot9;
	}

	private void initData() {
		// The dialog stays up until the Handler dismisses it after handling any message.
		if (pg != null) {
			pg.show();
		}
		new SafeThread() {
			@Override
			public void runSafe() {

				// A fresh empty entry is set before the request so later reads don't hit null
				// while the post is in progress.
				suzhouTrainDao = new SuZhouTrainDetailEntry();

				imageurls = new ArrayList<String>();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", trainId));
				try {
					// Blocking post of the course id; this runs off the UI thread because it waits
					// for the network.
					String urlString = HttpUtils
							.post("http://api.example/train/getDetail", params);
					if (!StringUtils.isEmpty(urlString)) {
						JSONObject resultjsonss = new JSONObject(urlString);
						// optInt returns 0 when the status key is absent, so a body without it
						// falls to the failure branch unless SUCCESS is 0.
						int code = resultjsonss.optInt(ConsCode.STATUSCODE);
						if (code == ConsCode.SUCCESS) {
							// The whole response object maps onto the entry, so the top-level keys
							// must match the field names of SuZhouTrainDetailEntry.
							suzhouTrainDao = gson.fromJson(
									resultjsonss.toString(),
									SuZhouTrainDetailEntry.class);

							// 发送
							handler.sendEmptyMessage(UPDATE_DATA);

						} else {

							// Every failure path sends -1, which shows one toast and closes the
							// progress dialog.
							handler.sendEmptyMessage(-1);
						}

					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				}

			}
		}.start();
	}

	/**
	 * Builds a one-page banner from the course image and then fills the rest of the page; it must
	 * run on the UI thread since it creates views.
	 */
	private void loadImage() {
		imageViewList.clear();

		imageView = new ImageView(SuZhouTrainDetailActivity.this);
		String ss = suzhouTrainDao.train.img;
		if (!StringUtils.isEmpty(ss)) {
			// A path containing "http" in either case is used as a full URL; any other path is
			// appended to the file server prefix.
			if (ss.contains("http") || ss.contains("HTTP")) {
				ImageLoader.getInstance().displayImage(ss, imageView,
						DataApplication.getApp().options);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {

				ImageLoader.getInstance().displayImage(
						"http://files.example/file" + ss, imageView,
						DataApplication.getApp().options);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			}
		}

		// Added even when the image path is empty, so the banner always has one page and the
		// modulo in ScrollTask never divides by zero.
		imageViewList.add(imageView);

		dots.clear();
		// 添加小圆点
		for (int i = 0; i < dotIds.length; i++) {
			View dot = view.findViewById(dotIds[i]);
			if (i < 1) {
				dot.setVisibility(View.VISIBLE);
				dots.add(dot);
			}
		}
		  fillData();

	}

	/**
	 * 填充数据源
	 */
	private void fillData() {

		// Reads name, score, phone and address from the loaded entry; train must be non-null here.
		tv_suzhou_train_detail_title.setText(suzhouTrainDao.train.name);
		rb_suzhou_train_detail_ratingBar
				.setRating((float) suzhouTrainDao.averageScore);
		tv_suzhou_train_detail_phone.setText(suzhouTrainDao.phone);
		tv_suzhou_train_detail_location.setText(suzhouTrainDao.address);

		adapter = new MyAdapter();
		// The listener is set before the adapter so the first page selection already updates the
		// dots.
		vp_suzhou_banner.setOnPageChangeListener(new MyPageChangeListener());
		vp_suzhou_banner.setAdapter(adapter);

		priceAdater = new PriceAdater();
		nslv_suzhou_train_detail_book.setAdapter(priceAdater);

		// Each call creates a new executor; onDestroy shuts down whichever one this field holds
		// last.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 1秒后开始，每3秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * 
	 * @Description 页面轮播
	 * 
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (vp_suzhou_banner) {
				if (imageViewList != null) {
					// With one image the size is 1, so (0 + 1) % 1 gives 0 and the banner stays on
					// page 0 on every tick.
					currentItem = (currentItem + 1) % imageViewList.size();
					// The ViewPager is moved only by the Handler, because this task runs on the
					// executor's thread.
					handler.sendEmptyMessage(UPDATE_DETAIL);
				}
			}
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 记录上一次被选中的dot的位置
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			try {

				// Keeps the auto-scroll in step with a manual swipe, so the next tick continues
				// from the page the user chose.
				currentItem = position;
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position)
						.setBackgroundResource(R.drawable.dot_focused);

				oldPosition = position;
			} catch (Exception e) {
				// If the position has no dot, the method retries with position 0, the only dot
				// kept.
				onPageSelected(0);

			}
		}

	}

	/**
	 * Serves pages straight from imageViewList, so the list must not change while the pager is
	 * showing it.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the ImageViews themselves, so instantiateItem returns the view as its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(imageViewList.get(position));
		}

		/**
		 * 这个方法用来实例化页卡
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViewList.get(position));

			return imageViewList.get(position);
		}

		/**
		 * Older View-based overload; it only sets a click toast and adds nothing to the container.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {

			imageViewList.get(arg1).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(SuZhouTrainDetailActivity.this, "点击第"
									+ currentItem + "个item,type是",
									Toast.LENGTH_SHORT).show();
						}
					});

			return imageViewList.get(arg1);

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
	}

	/**
	 * Created with the no-argument constructor on the UI thread, so every message is handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case -1:
				ToastUtils.toast(SuZhouTrainDetailActivity.this, "获取数据失败");
				break;
			// Errors from setCurrentItem are swallowed so a tick arriving at a bad moment doesn't
			// end the activity.
			case UPDATE_DETAIL:
				try {
					vp_suzhou_banner.setCurrentItem(currentItem);
				} catch (Exception e) {

				}

				break;

			// Runs after a successful load: builds the page, then sets comments, web content,
			// comment list and header buttons in that order.
			case UPDATE_DATA:

				loadImage();


				// Each of the three empty cases (no comment object, no list, empty list) shows the
				// placeholder text and disables the "more" row.
				if (suzhouTrainDao.comment==null) {
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}else if(suzhouTrainDao.comment.list==null){
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}else if(suzhouTrainDao.comment.list.size()<=0){
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}

				// The placeholder is used when content is null. With a null base URL the content
				// is used as is and decoded as UTF-8.
				wv_suzhou_train_detail_wbdetail
						.loadDataWithBaseURL(null, (suzhouTrainDao.train.content != null ? suzhouTrainDao.train.content
								: "敬请期待!Q!!!"),
								"text/html", "UTF-8", null);

				// The adapter reads suzhouTrainDao when the list draws, so it has to be set after
				// the entry is loaded.
				nslv_suzhou_train_detail_comments
						.setAdapter(new MyReplyAdapter());

				// The starting icon follows the server's collection flag: uncollected shows
				// coll_nor, collected shows coll_pr.
				left = !suzhouTrainDao.collection ? (R.drawable.coll_nor)
						: R.drawable.coll_pr;

				// Puts the collect toggle and the share button in the header; both listeners read
				// trainId and the loaded entry.
				mHeaderLayout.initRightdoubleImage(left, R.drawable.shar_nor,

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a logged-in user the tap only opens the login screen, tagging
						// the source as "topicmain"; nothing is sent.
						if (!LocalUtils.isSuZhouUserLogin()) {
							ToastUtils
									.toast(getApplicationContext(),
											getApplicationContext()
													.getString(R.string.need_login_tip));
							Intent intent = new Intent(
									SuZhouTrainDetailActivity.this,
									SuzhouLoginActivity.class);
							intent.putExtra("WhereToLogin", "topicmain");
							SuZhouTrainDetailActivity.this.startActivity(intent);
						} else {
							final int requested = left;
							new SafeThread() {
								@Override
								public void runSafe() {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("id",
											trainId));
									String urlString;
									try {
										// requested holds left as it was at the tap. left changes
										// only after a successful response, on the UI thread.
										if (requested == R.drawable.coll_nor) {
											urlString = HttpUtils
													.post("http://api.example/train/addCollection",
															params);
										} else {
											urlString = HttpUtils
													.post("http://api.example/train/removeCollection",
															params);
										}
										if (!StringUtils.isEmpty(urlString)) {
											JSONObject resultjsonss = new JSONObject(
													urlString);
											int code = resultjsonss
													.optInt(ConsCode.STATUSCODE);
											if (code == ConsCode.SUCCESS) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// requested tells which call just succeeded, so this
														// branch flips the icon and the collection flag together.
														if (requested == R.drawable.coll_nor) {
															ToastUtils
																	.toast("收藏成功");
															suzhouTrainDao.collection = true;
															left = R.drawable.coll_pr;
															mHeaderLayout
																	.initRightdoubleImage(R.drawable.coll_pr);
														} else {
															left = R.drawable.coll_nor;
															ToastUtils
																	.toast("取消收藏成功");
															suzhouTrainDao.collection = false;
															mHeaderLayout
																	.initRightdoubleImage(R.drawable.coll_nor);
														}
													}
												});

											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (requested == R.drawable.coll_nor) {
															ToastUtils
																	.toast("收藏失败");
														} else {
															ToastUtils
																	.toast("取消收藏失败");
														}
													}
												});
											}
										} else {
											// An empty response reports through the same -1 path
											// as a load failure.
											handler.sendEmptyMessage(-1);
										}

									} catch (JSONException e) {
										handler.sendEmptyMessage(-1);
									}
								}
							}.start();

						}
					}
				},

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example trainId "12" gives "train-12", which is Base64-encoded from
						// the platform's default charset bytes and wrapped in # marks inside the
						// share text.
						String tobat = "train-" + trainId;
						String encodingJson = Base64.encode(tobat.getBytes());

						String shareText = "复制这条信息，打开→体汇← 即可看到【培训详情】#"
								+ encodingJson + "#";
						LocalUtils localUtils = new LocalUtils();
						localUtils.Share(SuZhouTrainDetailActivity.this,
								shareText);

					}
				});

				break;
			}

			// Runs for every message, including the three-second banner ticks, so the dialog is
			// dismissed again on each tick.
			if (pg != null) {
				pg.dismiss();
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner timer, which would otherwise keep posting to this Handler after the
		// activity is gone.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	public void onClick(View v) {

		// Routes the three rows registered in init; any other id is ignored.
		switch (v.getId()) {
		case R.id.rt_suzhou_train_detail_phone:

			// 去掉横线，取斜杠前的部分，再按空格拆分出各个号码
			String[] numbers = tv_suzhou_train_detail_phone.getText()
					.toString().replace("-", "").split("/")[0].split(" ");
			// 如果不止一个号码，那么弹出对话框，多选一，供用户选择
			if (numbers.length > 1) {
				final List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
				// 将电话号码逐条添加到数据链表当中去
				for (int i = 0; i < numbers.length; i++) {
					// Fragments shorter than three characters, such as an empty string left by a
					// double space, are left out of the chooser.
					if ((numbers[i].length() < 3)) {
						continue;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", numbers[i]);
					datalist.add(map);
				}
				// The cancel entry is always added last, and the dialog listener below relies on
				// that position.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", "取消");
				datalist.add(map);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("请选择要拨打的号码：");
				SimpleAdapter adapter = new SimpleAdapter(this, datalist,
						R.layout.simple_phone_list_item, new String[] { "phone" },
						new int[] { R.id.phone_item });

				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last index is the cancel entry, so choosing it closes the dialog
						// without dialling.
						if (which != datalist.size() - 1) {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:"
											+ datalist.get(which).get(
													"phone")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
				builder.show();
			} else {
				// With one fragment the number opens the dialer directly; ACTION_DIAL only fills
				// in the number and does not place the call.
				Intent mIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + numbers[0]));
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			}
			break;
		case R.id.rt_suzhou_train_detail_location:

			Intent intents = new Intent(SuZhouTrainDetailActivity.this,
					PoiActivity.class);
			// The coordinates come from the loaded entry. Before a successful load the entry has
			// no train, so the tap does nothing.
			if (suzhouTrainDao == null || suzhouTrainDao.train == null) {
				// The location row has no effect until a successful load has set train.
				break;
			}
			intents.putExtra("latitude", suzhouTrainDao.latitude);
			intents.putExtra("longitude", suzhouTrainDao.longitude);
			intents.putExtra("name", suzhouTrainDao.train.name);
			startActivity(intents);

			break;

		// Opens the full reply list for this course, since this screen shows only the first
		// comment.
		case R.id.rt_suzhou_train_detail_more:

			Intent intentread = new Intent(this,
					SuZhouTrainReplyListActivity.class);
			intentread.putExtra("id", trainId);
			startActivity(intentread);
			break;
		default:
			break;
		}

	}

	/**
	 * Caches the views of one reply row so a recycled convertView skips the findViewById lookups.
	 */
	static class ReplyViewHolder {

		RatingBar rb_suzhou_train_pinglun_ratingBar;
		TextView tv_date;
		TextView tv_reply_cont;
		TextView tv_username;
		ImageView iv_apply_userhead;
	}

	class MyReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Returns at most 1, so the list shows only the first comment and the same checks as
			// in the Handler apply.
			return (suzhouTrainDao.comment != null
					&& suzhouTrainDao.comment.list != null
					&& suzhouTrainDao.comment.list.size() != 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ReplyViewHolder holder;
			if (convertView == null) {
				holder = new ReplyViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.suzhoreply_item, null);

				holder.iv_apply_userhead = (ImageView) convertView
						.findViewById(R.id.iv_apply_userhead);
				holder.rb_suzhou_train_pinglun_ratingBar = (RatingBar) convertView
						.findViewById(R.id.rb_suzhou_train_pinglun_ratingBar);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_reply_cont = (TextView) convertView
						.findViewById(R.id.tv_reply_cont);
				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}

			// Always reads index 0 whatever the position, which is correct because getCount never
			// exceeds 1.
			SuZhouTrainDetailEntry.ListBean entrys = suzhouTrainDao.comment.list
					.get(0);

			holder.tv_reply_cont
					.setText(entrys.content == null ? "" : entrys.content);
			holder.tv_username
					.setText(entrys.nickname == null ? "" : entrys.nickname);

			holder.rb_suzhou_train_pinglun_ratingBar
					.setRating(entrys == null ? 0 : entrys.score);
			holder.tv_date.setText(entrys.date == null ? "" : entrys.date);
			// 每个人的头像地址不同，需要重新设置
			if (entrys.head_img != null) {
				String head_img = entrys.head_img;
				// The check is case-insensitive here; a path without "http" gets the file server
				// prefix, as in loadImage.
				if (!head_img.toLowerCase().contains("http")) {
					ImageLoader.getInstance().displayImage(
							"http://files.example/file" + head_img,
							holder.iv_apply_userhead,
							DataApplication.getApp().options);
				} else {
					ImageLoader.getInstance().displayImage(head_img,
							holder.iv_apply_userhead,
							DataApplication.getApp().options);
				}
			}

			// Set on every bind, since a recycled row may hold an image with another scale type.
			holder.iv_apply_userhead.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return convertView;
		}

	}

	static class ViewHolder {

		TextView tv_peixun;
		TextView tv_price;
		TextView tv_add;
		TextView tv_detil;
	}

	/**
	 * Shows a single sign-up row for the course, driven by the loaded train.
	 */
	class PriceAdater extends BaseAdapter {

		@Override
		public int getCount() {

			// One row when the train is loaded, none otherwise, so getView can rely on train being
			// non-null.
			return (suzhouTrainDao.train != null ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.price_after_item, null);

				holder = new ViewHolder();
				holder.tv_peixun = (TextView) view.findViewById(R.id.tv_peixun);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_add = (TextView) view.findViewById(R.id.tv_add);
				holder.tv_detil = (TextView) view.findViewById(R.id.tv_detil);

				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_peixun.setText(suzhouTrainDao.train.name);
			// A double price is printed as Java formats it, for example 120.0 followed by "元".
			holder.tv_price.setText(suzhouTrainDao.train.price + "元");
			holder.tv_add.setText("报名");
			// The listener is set again on every bind, so a recycled row always carries the
			// current course.
			holder.tv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(
							SuZhouTrainDetailActivity.this,
							SuzhouTrainUserKnowActivity.class);
					intent.putExtra("title", suzhouTrainDao.train.name);
					intent.putExtra("trainId", trainId);
					intent.putExtra("typetitle", suzhouTrainDao.train.name);
					// Price and id are sent as strings; istrain marks the sign-up as a course
					// rather than another booking type.
					intent.putExtra("price", "" + suzhouTrainDao.train.price);
					intent.putExtra("cardId", "" + suzhouTrainDao.train.id);
					// 标志是培训类型
					intent.putExtra("istrain", true);
					intent.putExtra("agreement", suzhouTrainDao.train.agreement);
					startActivity(intent);
				}
			});

			return view;
		}

	}
	
	
	/**
	 * Gson target for the detail response; its field names have to match the JSON keys exactly for
	 * values to be filled.
	 */
	private class SuZhouTrainDetailEntry extends EntryBean {

		/**
		 * The top-level fields carry the venue's address, phone and coordinates together with the
		 * average score and the user's collection flag.
		 */
		public int statusCode;
		public double averageScore;
		public String address;
		public String phone;
		public boolean collection; 
		public TrainBean train;
		public CommentBean comment;
		public double latitude;
		public double longitude;

		/**
		 * Course record: the name, price and agreement feed the sign-up intent, the img and
		 * content feed the banner and web view.
		 */
		public class TrainBean extends EntryBean {
			public int id;
			public int trainer_id;
			public int stadium_id;
			public int stadium_field_id;
			public String name;
			public String img;
			public String content; 
			public String brochure;
			public String agreement; 
			public double price;
			public String start_time;
			public String end_time;
			public String deadline; 
			public int total_number; 
			public int reserved_number; 

		}

		/**
		 * One page of comments; only list is read on this screen, and an empty or absent list
		 * counts as no comments.
		 */
		public class CommentBean extends EntryBean { 
			public boolean firstPage; 
			public boolean lastPage; 
			public int pageNumber; 
			public int pageSize; 
			public int totalPage; 
			public int totalRow;
			public List<ListBean> list;
		}

		/**
		 * One comment: score fills the row's rating bar and head_img may be a full URL or a
		 * relative file path.
		 */
		public class ListBean extends EntryBean {

			public String content; 
			public int score;
			public String date;
			public String nickname;
			public String head_img; 
		} 
	}


}
